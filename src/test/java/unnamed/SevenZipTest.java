package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** A 7z (LZMA, plain header) unpacks byte-exact; one whose layout the parser does not take shows its error. */
public class SevenZipTest {
  @Test
  public void unpacks7z() throws Exception {
    Main m = Phone.inC("s.7z", "bad.7z");
    Phone.unpack(m, "s.7z");
    assertEquals("6c55bef214a69003cbe61f6a420f0ba305e7503d47b3be27c0f0f4ea012c7948", Phone.sha("c/s/hello.txt"));
    assertEquals("3ba3301ad7d5a00023d4d6ec9a2f7d39613506d8922804d2cae937d988f9a83c", Phone.sha("c/s/rand.bin"));
    assertEquals("02e21a068ceaccb27357d6f52f8df4be63b49efdf7d3bef2888ced7e3f7bdadc", Phone.sha("c/s/sub/inner.txt"));
    Phone.unpack(m, "bad.7z");
    assertEquals("Error: 9", ((StringItem) m.form.get(4)).getText());
    assertEquals("Wrong Title", ((StringItem) m.form.get(5)).getText());
  }
}
