/*
 * Starts the emulator as a CX65 with the Siemens file protocol and puts a ZIP on drive 0:. It then
 * goes up from 0:/ to the drive list, picks 0:, unpacks the archive and checks the digests of two
 * unpacked files. The drive list must hold exactly "..", 0:, 3: and 4:, in that order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** On a Siemens x65 the drives 0:, 3:, 4: are listed and a ZIP unpacks through the Siemens file API. */
public class SiemensTest {
  @Test
  public void unpacksOnDrive0() throws Exception {
    Main m = Phone.start(new String[0], "--device", "org/microemu/device/default/CX65.xml", "--impl", "com.siemens.mp.io.FileProtocol");
    Phone.put("z.zip", "0:/z.zip");
    assertFalse(m.jsr);
    assertEquals("0:/", m.path);
    // The back command on the list at 0:/ leaves the folder for the list of drives.
    m.commandAction(m.comback, m.list);
    Phone.listed(m, "3:");
    assertArrayEquals(new String[] {"..", "0:", "3:", "4:"}, m.filelist);
    Phone.pick(m, "0:");
    Phone.unpack(m, "z.zip");
    assertEquals("3ba3301ad7d5a00023d4d6ec9a2f7d39613506d8922804d2cae937d988f9a83c", Phone.sha("0:/z/sub/rand.bin"));
    assertEquals("02e21a068ceaccb27357d6f52f8df4be63b49efdf7d3bef2888ced7e3f7bdadc", Phone.sha("0:/z/sub/text.txt"));
  }
}
