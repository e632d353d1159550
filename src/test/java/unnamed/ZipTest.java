package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** A ZIP made by plain zip (extra fields), with a stored and a deflated entry in a sub-folder, unpacks byte-exact. */
public class ZipTest {
  private static Main m;

  /** One phone per JVM: both tests use it, from c/. */
  @BeforeClass
  public static void start() throws Exception {
    m = Phone.inC("z.zip");
  }

  @Test
  public void unpacksZip() throws Exception {
    // Covers the archive's own extra fields, with one stored and one deflated entry in a
    // sub-folder.
    Phone.unpack(m, "z.zip");
    assertEquals("3ba3301ad7d5a00023d4d6ec9a2f7d39613506d8922804d2cae937d988f9a83c", Phone.sha("c/z/sub/rand.bin"));
    assertEquals("02e21a068ceaccb27357d6f52f8df4be63b49efdf7d3bef2888ced7e3f7bdadc", Phone.sha("c/z/sub/text.txt"));
  }

  /** The first 32 KB chunk of a deflated entry ends just as it fills the 64 KB it inflates to; the rest still comes out. */
  @Test
  public void unpacksDeflatedEntryPastAFullChunk() throws Exception {
    int x = 0;
    byte[] head = new byte[1000];
    // Finds x such that deflating x zeros ends, after a full flush, in exactly h = x - 32773
    // bytes; it repeats until the size stops changing.
    for (int h = 0; h != x - 32773; ) {
      Deflater d = new Deflater(9, true);
      // nowrap gives raw deflate with no zlib header, as ZIP entries use.
      d.setInput(new byte[x = h + 32773]);
      // FULL_FLUSH ends byte-aligned and with BFINAL unset, so stored blocks can follow.
      h = d.deflate(head, 0, head.length, Deflater.FULL_FLUSH);
      d.end();
    }
    byte[] data = new byte[115536], small = "small\n".getBytes();
    // The data is zeros up to x, then random bytes from a fixed seed so that runs repeat.
    byte[] rnd = new byte[data.length - x];
    new Random(12).nextBytes(rnd);
    System.arraycopy(rnd, 0, data, x, rnd.length);
    ByteBuffer packed = ByteBuffer.allocate(data.length).order(ByteOrder.LITTLE_ENDIAN).put(head, 0, x - 32773);
    // The first stored block takes the output to 65536; its 5-byte header puts it at h + 5 + 65536
    // - x = 32768 compressed bytes. The second block holds 115536 - 65536 = 50000 bytes.
    for (int off = x, len = 65536 - x; off < data.length; off += len, len = data.length - off) {
      // Flag 1 marks only the last stored block as final; after it come LEN and its one's
      // complement, little-endian.
      packed.put((byte) (off + len == data.length ? 1 : 0)).putShort((short) len).putShort((short) ~len).put(data, off, len);
    }
    // There is room for the packed entry of about 83 KB, the second entry and all the headers.
    ByteBuffer z = ByteBuffer.allocate(150000).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer c = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
    entry(z, c, "big.bin", 8, data, Arrays.copyOf(packed.array(), packed.position()));
    entry(z, c, "small.txt", 0, small, small);
    int cd = z.position();
    // End of central directory: signature, both disk numbers 0, then 2 entries on this disk and 2
    // in all.
    z.put(c.array(), 0, c.position()).putInt(0x06054b50).putInt(0).putShort((short) 2).putShort((short) 2);
    // Then the directory size, its offset and a comment length of 0.
    z.putInt(c.position()).putInt(cd).putShort((short) 0);
    Files.write(Phone.file("c/b.zip").toPath(), Arrays.copyOf(z.array(), z.position()));
    m.commandAction(m.comback, m.list);
    Phone.pick(m, "c/");
    Phone.unpack(m, "b.zip");
    assertArrayEquals(data, Files.readAllBytes(Phone.file("c/b/big.bin").toPath()));
    assertArrayEquals(small, Files.readAllBytes(Phone.file("c/b/small.txt").toPath()));
  }

  /** 600 entries make a central directory of 38 KB: the entries past its first 32 KB unpack too. */
  @Test
  public void unpacksZipWithLargeDirectory() throws Exception {
    // Each central header takes 46 bytes plus an 18-character name, so 600 * 64 = 38400 bytes,
    // past 32768.
    try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(Phone.file("c/many.zip").toPath()))) {
      for (int i = 0; i < 600; i++) {
        z.putNextEntry(new ZipEntry(String.format("many/entry%03d.txt", i)));
        z.write(("entry " + i + "\n").getBytes());
      }
    }
    m.commandAction(m.comback, m.list);
    Phone.pick(m, "c/");
    Phone.unpack(m, "many.zip");
    // The archive's folder "many" plus the entries' own "many/" prefix.
    assertEquals(600, Phone.file("c/many/many").list().length);
    assertEquals("entry 599\n", new String(Files.readAllBytes(Phone.file("c/many/many/entry599.txt").toPath())));
  }

  /** Writes a local header with its data into z and the central header into c. */
  private static void entry(ByteBuffer z, ByteBuffer c, String name, int method, byte[] data, byte[] packed) {
    CRC32 crc = new CRC32();
    crc.update(data);
    int off = z.position();
    // Local header: version 20, flags 0, method, and a time and date of 0.
    z.putInt(0x04034b50).putShort((short) 20).putShort((short) 0).putShort((short) method).putInt(0);
    // The final int writes the name length in its low half and an extra field length of 0 in its
    // high half.
    z.putInt((int) crc.getValue()).putInt(packed.length).putInt(data.length).putInt(name.length());
    z.put(name.getBytes()).put(packed);
    // The version made by and the version needed are both 20, packed into one int.
    c.putInt(0x02014b50).putInt(20 | 20 << 16).putShort((short) 0).putShort((short) method).putInt(0);
    c.putInt((int) crc.getValue()).putInt(packed.length).putInt(data.length).putInt(name.length());
    // The 10 zero bytes are the comment length, start disk, internal attributes and external
    // attributes, followed by the local header's offset.
    c.putLong(0).putShort((short) 0).putInt(off).put(name.getBytes());
  }
}
