package unnamed;

import com.siemens.mp.io.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.LZMAInputStream;

import multime.MultiME;

// raw LZMA decoder as SevenZip drives it; xz-java's LZMAInputStream does the decoding
public class Decode
	{
	// lc=3 lp=0 pb=2, the properties 7-Zip writes for LZMA (the archive's own are not read)
	static final byte PROPS = 0x5D;
	// window that holds a plain (not encoded) header
	static final int HEADERWINDOW = 1 << 16;

	OutWindow m_OutWindow = new OutWindow();

	static
		{
		MultiME.classLoaded("Decode");
		}

	boolean SetDecoderProperties()
		{
		try
			{
			// A failed allocation is reported as false rather than thrown.
			m_OutWindow._buffer = new byte[HEADERWINDOW];
			}
		catch (OutOfMemoryError e)
			{
			return false;
			}
		return true;
		}

	// decodes outSize bytes from is: with no os and no fd into m_OutWindow._buffer from 0 (the header),
	// else to os or to the Siemens file fd, through inBuf; false when the data is corrupt
	boolean Code(Main main, byte[] inBuf, InputStream is, OutputStream os, int outSize, int fd, File fs)
		{
		// Header mode means no stream and fd 0, so fd 0 cannot stand for a file here.
		boolean header = os == null && fd == 0;
		// The header buffer grows to hold the whole header and never shrinks.
		if (header && m_OutWindow._buffer.length < outSize)
			m_OutWindow._buffer = new byte[outSize];
		byte[] out = header ? m_OutWindow._buffer : inBuf;
		int pos = 0, n;
		try
			{
			// a dictionary of outSize covers every distance in the stream
			LZMAInputStream lzma = new LZMAInputStream(is, outSize, PROPS, outSize);
			// A stop request ends the loop; the call then returns true with fewer bytes written.
			while (pos < outSize && !main.stop)
				{
				// A header fills the buffer at pos. Otherwise each chunk reuses inBuf from 0 and
				// is written out before the next read.
				n = lzma.read(out, header ? pos : 0, header ? outSize - pos : Math.min(out.length, outSize - pos));
				// The stream ending before outSize bytes counts as corrupt.
				if (n < 0) return false;
				if (os != null) os.write(out, 0, n);
				else if (!header) fs.write(fd, out, 0, n);
				pos += n;
				// percent steps once per chunk and wraps to 0 past maxpercent.
				if (++main.percent > main.maxpercent) main.percent = 0;
				main.gauge.setValue(main.percent);
				}
			}
		catch (IOException e)
			{
			return false;
			}
		return true;
		}

	void closeWindow()
		{
		// SetDecoderProperties must run again before the next header decode.
		m_OutWindow._buffer = null;
		}

	public static void staticClinitSuperClone()
		{
		MultiME.classLoaded("Decode");
		}

	public static void staticSuperCleaningRoutine()
		{
		}

	}
