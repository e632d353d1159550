/*
 * Extracts archive entries read over a StreamConnection, writing each through a JSR file
 * connection or a Siemens File handle, depending on main.jsr. unpack reads the 32-byte start
 * header to get the header offset and length, then reopens the stream to reach the header. A
 * header whose first bytes are 1,4,6 is copied straight into the decoder's output window;
 * otherwise it is run through the decoder and then read from that same buffer. Parsing goes
 * through get8b, which advances the shared getpos cursor.
 */
package unnamed;

import com.siemens.mp.io.File;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.StreamConnection;

import multime.MultiME;

public class SevenZip
	{
	/**
	 * Parse cursor shared by get8b, getempty's callers and unpack; setting it back, as to 2,
	 * rewinds parsing.
	 */
	int getpos = 0;


	Main main;
	Decode decoder = null;

	static
		{
		MultiME.classLoaded("SevenZip");
		}
	
	SevenZip(Main main)
		{
		this.main = main;
		}

	// reads a variable-length number: leading one bits give the count of extra bytes
	int get8b(byte [] b)
		{
		byte bb;
		int n = 0, r;
		// Each leading one bit adds one extra byte, e.g. 0x85 then 0x20: the shift leaves 0x0A
		// with n=1, r=5, result (5<<8)|0x20 = 1312, and getpos moves on by two.
		bb = b[getpos];
		while (bb<0)
			{
			bb <<= 1;
			n++;
			}
		r = bb >>> n;
		switch(n)
			{
			case 0:
				break;
			case 1:
				r = (r << 8) | (b[++getpos] & 0xFF);
				break;
			case 2:
				r = (r << 16) | (b[++getpos] & 0xFF) | (b[++getpos] & 0xFF) << 8;
				break;
			case 3:
				r = (r << 24) | (b[++getpos] & 0xFF) | (b[++getpos] & 0xFF) << 8 | (b[++getpos] & 0xFF) << 16;
				break;
			}
		
		getpos++;
		return r;
		}
	
	/**
	 * Returns 0 on success or the code of the failing step, 12 for any IOException; the stream is
	 * reopened before each skip because skipping only goes forward.
	 */
	public int unpack(StreamConnection con, String path)
		{
		File fs = null;
		int fd=0, i, j;
		byte [] fb;
		try
			{
			InputStream is = con.openInputStream();
			main.os = null;
			if (!main.jsr) fs = new File();
			fb = new byte[32];
			if (main.readfully(is, fb, 0, 32) != 32) return 1;
			// Little-endian ints at offsets 12 and 20; packpos counts from the end of the 32-byte
			// start header, hence the +32 below.
			int packpos = (fb[12] & 0xFF) | (fb[13] & 0xFF)<<8 | (fb[14] & 0xFF) << 16 | (fb[15] & 0xFF) << 24;
			int destpos = (fb[20] & 0xFF) | (fb[21] & 0xFF)<<8 | (fb[22] & 0xFF) << 16 | (fb[23] & 0xFF) << 24;
			is.close();
			is = con.openInputStream();
			main.skipfully(is, packpos+32);
			if (main.readfully(is, fb, 0, 32) != 32) return 2;
			decoder = new Decode();
			if (!decoder.SetDecoderProperties()) return 3;
			if (fb[0] == 1 && fb[1] == 4 && fb[2] == 6)
				{
				System.arraycopy(fb, 0, decoder.m_OutWindow._buffer, 0, 32);
				// destpos covers the 32 bytes already copied, so only the rest is read.
				main.readfully(is, decoder.m_OutWindow._buffer, 32, destpos-32);
				}
			else
			if (fb[0] == 0x17 && fb[1] == 6)
				{
				for (getpos = 2;getpos < 31 && !(fb[getpos] == 0 && fb[getpos+1] == 12);getpos++);
				if (fb[++getpos] != 12) return 5;
				// decode simple 7Z block
				getpos++;
				destpos = get8b(fb);
				is.close();
				is = con.openInputStream();
				// The first number after byte 2 is reread as the packed header's offset past the
				// start header.
				getpos = 2;
				main.skipfully(is, get8b(fb) + 32);
				if (!decoder.Code(main, main.zipbuf, is, main.os, destpos, fd, fs)) return 6;
				}
			else
				return 4;
			// finished simple block, start to decode 7Z block
			fb = decoder.m_OutWindow._buffer;
			// verify 7z block
			if (!(fb[0] == 1 && fb[1] == 4 && fb[2] == 6 && fb[3] == 0))
				return 7;
			getpos = 4;
			int numbl = get8b(fb);
			if (fb[getpos++] != 9) return 8;
			int[] pkssize = new int[numbl];
			for (i=0;i<numbl;i++)
				pkssize[i] = get8b(fb);
			// Bounded by destpos-1 so getpos+1 stays inside the header.
			for (;getpos < destpos-1 && !(fb[getpos] == 0 && fb[getpos+1] == 12);getpos++);
			if (fb[++getpos] != 12) return 9;
			// decode sizes
			getpos++;
			int[] unpkssize = new int[numbl];
			for (i=0;i<numbl;i++)
				unpkssize[i] = get8b(fb);
			// look for files info
			for (i=0;getpos < destpos-1 && !(fb[getpos] == 0 && fb[getpos+1] == 5);getpos++);
			if (fb[++getpos] != 5) return 10;
			getpos++;
			get8b(fb);
			int empty = 0;		
			if (fb[getpos] == 14)
				{
				getpos++;
				// getpos is advanced first, so the count starts at the byte after it.
				empty = getempty(fb, ++getpos, numbl >> 3);
				getpos += numbl >> 3;
				while (fb[++getpos] == 0);
				}
			// 7-Zip pads the record before the names with a kDummy one
			if (fb[getpos] == 25)
				{
				getpos++;
				int dummy = get8b(fb);
				getpos += dummy;
				}
			if (fb[getpos] == 17)
				{
				getpos++;
				get8b(fb);
				}
			// read filenames			
			getpos--;
			while (fb[++getpos] == 0);
			// Two bytes per char, so names cannot outgrow the header.
			char[] fn = new char[destpos>>1];
			int ie = 0, fe;
			// Chars are little-endian; while empty is positive a terminator resets i to 0,
			// dropping that name. E.g. empty=1 and "d,a,b" keeps "a\0b\0".
			for (i = 0, ie = 0; i<fn.length && (ie < numbl); i++)
				{
				fn[i] = (char)((fb[getpos++] & 0xff) + ((fb[getpos++]&0xFF) << 8));
				if (fn[i] == 0)
					{
					if (empty > 0)
						{
						ie = 0;
						i = 0;
						i--;
						empty--;
						}
					else
						ie++;
					}
				}
			// fe and ie now mark the end and start of the current name.
			fe = i = ie = 0;
			// files
			
			j = 32; // packed data
			// Setting main.stop ends the loop early, and unpack still returns 0.
			for (i=0;i<numbl && !main.stop;)
				{
				for (;fn[fe] != 0;fe++);
				String name = new String(fn, ie, fe-ie);
				if (!isRelativeName(name)) return 13;
				if (main.jsr)
					{
					main.fc = main.createfile(path, name);
					main.os = main.fc.openOutputStream();
					}
				else
					fd = fs.open(path+name);
				fe++;
				ie = fe;
				is.close();
				is = con.openInputStream();
				main.skipfully(is, j);
				// The result is checked only after the outputs are closed, so they close on
				// failure too.
				boolean done = decoder.Code(main, main.zipbuf, is, main.os, unpkssize[i], fd, fs);
				// Entries' packed data is taken to follow one another in order from offset 32.
				j += pkssize[i++];
				if (main.jsr)
					{
					main.os.close();
					main.fc.close();
					}
				else
					fs.close(fd);
				if (!done) return 11;
				}
			is.close();
			}
		catch (IOException e)
			{
			return 12;
			}
		return 0;
		}
	
	// a stored name must stay below the target folder: no root, drive or ".." part
	private static boolean isRelativeName(String name)
		{
		int len = name.length();
		if (len > 0 && (name.charAt(0) == '/' || name.charAt(0) == '\\')) return false;
		if (name.indexOf(':') >= 0) return false;
		int start = 0;
		// k==len acts as a final separator so the last segment is checked; "a/../b" fails, "a..b"
		// passes.
		for (int k = 0; k <= len; k++)
			{
			if (k == len || name.charAt(k) == '/' || name.charAt(k) == '\\')
				{
				if (k - start == 2 && name.charAt(start) == '.' && name.charAt(start+1) == '.') return false;
				start = k + 1;
				}
			}
		return true;
		}

	/**
	 * Compares l chars at two offsets of the same array; l of 0 or less gives true.
	 */
	boolean strcmp(char [] c1, int i1, int i2, int l)
		{
		while (--l>=0)
			{
			if (c1[i1++] != c1[i2++]) return false;
			}
		return true;
		}

	/**
	 * Counts set bits from the top of buf[offs], running on into later bytes, e.g. 0xFF,0xC0 gives
	 * 10; w is reused as the bit counter.
	 */
	int getempty(byte [] buf, int offs, int w)
		{
		int i, j;
		i = 0;
		while(true)
			{
			j = buf[offs++] & 255;
			for (w = 0;w < 8;w++)
				{
				if ((j & 128) == 0)
					return i;
				j <<= 1;
				i++;
				}
			}
		}

	public static void staticClinitSuperClone()
		{
		MultiME.classLoaded("SevenZip");
		}

	public static void staticSuperCleaningRoutine()
		{
		}

	}
