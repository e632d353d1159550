package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** On a Siemens SL75 started with an archive on its command line, Main unpacks it and ends. */
public class CmdLineTest {
  @Test
  public void unpacksAndEnds() throws Exception {
    System.setProperty("cmdline", "c/z.zip");
    // Launch returns once Main has started or has already ended, so no wait follows.
    Phone.launch(new String[] {"z.zip"}, "--device", "org/microemu/device/default/SL75.xml", "--impl", "org.microemu.cldc.file.FileSystem");
    assertEquals("3ba3301ad7d5a00023d4d6ec9a2f7d39613506d8922804d2cae937d988f9a83c", Phone.sha("c/z/sub/rand.bin"));
    assertEquals("02e21a068ceaccb27357d6f52f8df4be63b49efdf7d3bef2888ced7e3f7bdadc", Phone.sha("c/z/sub/text.txt"));
    // Having unpacked, Main has ended and is no longer the current MIDlet.
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);
  }
}
