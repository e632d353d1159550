package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** Stored RAR entries (Main's own copy) and a compressed RAR 2.9 made on Unix unpack byte-exact, each output closed. */
public class RarTest {
  @Test
  public void unpacksRar() throws Exception {
    Main m = Phone.inC("st.rar", "test.rar");
    // its last entry has a 256-byte name: the unpack stops there, the list comes back
    Phone.unpack(m, "st.rar");
    assertEquals("6c55bef214a69003cbe61f6a420f0ba305e7503d47b3be27c0f0f4ea012c7948", Phone.sha("c/st/hello.txt"));
    assertEquals("3ba3301ad7d5a00023d4d6ec9a2f7d39613506d8922804d2cae937d988f9a83c", Phone.sha("c/st/sub/rand.bin"));
    // After the stop the unpack is no longer in progress.
    assertFalse(m.process);
    Phone.unpack(m, "test.rar");
    assertEquals("41f67b02c0a44ef221cad10de26a4d7dfd22730f8f7c9898971ba954ead7319a", Phone.sha("c/test/testContent/hello.txt"));
    assertEquals("13da723e802888cbb94b8cb16b5579be01f702a193842af0ed87d14720d86256", Phone.sha("c/test/testContent/pug.jpg"));
    try {
      // The write must fail; if it succeeds, the last output was left open.
      m.os.write(0);
      fail("the output of the compressed pug.jpg is still open");
    } catch (IOException closed) {
    }
  }
}
