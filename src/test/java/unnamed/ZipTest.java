package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A ZIP made by plain zip (extra fields), with a stored and a deflated entry in a sub-folder, unpacks byte-exact. */
public class ZipTest {
  @Test
  public void unpacksZip() throws Exception {
    Main m = Phone.inC("z.zip");
    Phone.unpack(m, "z.zip");
    assertEquals("3ba3301ad7d5a00023d4d6ec9a2f7d39613506d8922804d2cae937d988f9a83c", Phone.sha("c/z/sub/rand.bin"));
    assertEquals("02e21a068ceaccb27357d6f52f8df4be63b49efdf7d3bef2888ced7e3f7bdadc", Phone.sha("c/z/sub/text.txt"));
  }
}
