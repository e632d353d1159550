/*
 * Builds inputs with java.util.zip.Deflater and TeaCipher and reads them back through
 * ZipInflaterStream. Each stream needs its calls in this order: enableCipher if the bytes are
 * enciphered, raw readByte calls, then startInflating followed by start before inflated reads.
 * TeaCipher(true) enciphers and TeaCipher(false) deciphers, both in place when the output array
 * and offset equal the input.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import org.junit.Test;

/**
 * The reads under every answer: TEA blocks (the known vectors), a zlib section after raw bytes, enciphered, and a
 * skip past the 4 KB ring, then a read into the middle of a buffer; a zlib section or raw
 * bytes cut short fail their read.
 */
public class ThAnswerTest
{
	/**
	 * Two hex characters make one byte, and an odd final character is dropped: "abc" gives one
	 * byte, 0xab.
	 */
	static byte[] hex(String s)
	{
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void teaVectors()
	{
		String[][] vectors = {{"0001020304050607", "73e121ba89af6b36"}, {"4142434445464748", "d781fc8fe9ae6e99"},
			{"0000000000000000", "b2fa79b790fe96e5"}};
		for (String[] v : vectors)
		{
			byte[] block = hex(v[0]);
			new TeaCipher(true).process(block, 0, 8, block, 0);
			// The plaintext hex is the message, so a failure names its vector; deciphering must
			// then restore the original block.
			assertArrayEquals(v[0], hex(v[1]), block);
			new TeaCipher(false).process(block, 0, 8, block, 0);
			assertArrayEquals(v[0], hex(v[0]), block);
		}
	}

	@Test
	public void enciphersAndInflates() throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++)
			text.append("line ").append(i).append(" of the page\n");
		byte[] plain = text.toString().getBytes("UTF-8");
		Deflater deflater = new Deflater(9);
		deflater.setInput(plain);
		deflater.finish();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Three plain bytes come before the zlib section and are read one by one before inflating
		// starts.
		body.write(new byte[] {'R', 'A', 'W'});
		byte[] chunk = new byte[4096];
		while (!deflater.finished())
			body.write(chunk, 0, deflater.deflate(chunk));
		// TEA works on 8-byte blocks, so the body is zero-padded: 3 raw bytes plus 125 deflated
		// bytes would become 128.
		while (body.size() % 8 != 0)
			body.write(0);
		byte[] sent = body.toByteArray();
		new TeaCipher(true).process(sent, 0, sent.length, sent, 0);

		ZipInflaterStream in = new ZipInflaterStream(new ByteArrayInputStream(sent));
		// The cipher is on before the first read, so the raw bytes are deciphered too.
		in.enableCipher();
		assertEquals('R', in.readByte());
		assertEquals('A', in.readByte());
		assertEquals('W', in.readByte());
		in.startInflating();
		in.start();
		byte[] read = new byte[plain.length];
		for (int i = 0; i < read.length; i++)
			read[i] = in.readByte();
		assertArrayEquals(plain, read);
	}

	@Test(timeout = 10000)
	public void skipsPastTheRingAndReadsAtAnOffset() throws Exception
	{
		// period 251: every back-reference stays inside the inflater's 4 KB window
		byte[] plain = new byte[8000];
		for (int i = 0; i < plain.length; i++)
			plain[i] = (byte) (i % 251);
		Deflater deflater = new Deflater(9);
		deflater.setInput(plain);
		deflater.finish();
		// A single deflate call into an 8000-byte buffer takes all of the output only because the
		// periodic data compresses far below that size.
		byte[] body = new byte[plain.length];
		ZipInflaterStream in = new ZipInflaterStream(new ByteArrayInputStream(body, 0, deflater.deflate(body)));
		in.startInflating();
		in.start();
		// 5000 bytes is more than the 4096-byte ring holds. The 10 bytes then land at read[3..13)
		// and must equal plain[5000..5010).
		assertEquals(5000, in.skip(5000));
		byte[] read = new byte[13];
		in.readFully(read, 3, 10);
		assertArrayEquals(java.util.Arrays.copyOfRange(plain, 5000, 5010), java.util.Arrays.copyOfRange(read, 3, 13));
	}

	@Test(timeout = 10000)
	public void aCutStreamFailsItsRead() throws Exception
	{
		byte[] plain = "a page answer that the connection cuts short".getBytes("UTF-8");
		Deflater deflater = new Deflater(9);
		deflater.setInput(plain);
		deflater.finish();
		byte[] body = new byte[100];
		// Only half the compressed bytes are offered, for example 20 of 40, so inflating runs out
		// before the text ends. The read must fail with an IOException, and the timeout catches a
		// hang.
		ZipInflaterStream in = new ZipInflaterStream(new ByteArrayInputStream(body, 0, deflater.deflate(body) / 2));
		in.startInflating();
		in.start();
		try
		{
			for (int i = 0; i < plain.length; i++)
				in.readByte();
			fail("the cut stream reads as if whole");
		}
		catch (Exception e)
		{
			assertTrue(e.toString(), e instanceof java.io.IOException);
		}
		in = new ZipInflaterStream(new ByteArrayInputStream(plain, 0, 3));
		in.readByte();
		try
		{
			in.read(new byte[10]);
			fail("the cut raw bytes read as if whole");
		}
		catch (Exception e)
		{
			assertTrue(e.toString(), e instanceof java.io.IOException);
		}
	}
}
