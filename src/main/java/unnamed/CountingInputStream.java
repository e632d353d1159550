/*
 * Reads another InputStream through a 512-byte buffer and counts in count the bytes handed to
 * callers; close adds that count to HomeScreen.totalBytesRead. Single-byte reads come from the
 * buffer, which is refilled from the source when empty. Array reads drain the buffer first, then
 * read straight from the source into the caller's array.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public final class CountingInputStream extends InputStream
{
    private int bufferRemaining = 0;
    private int bufferPos = 0;
    private byte[] buffer = null;
    InputStream source = null;
    /**
     * Bytes pulled from the source, including buffered bytes not yet handed out.
     */
    private int totalRead = 0;

    public int count = 0;

    public CountingInputStream(InputStream is) {
        bufferRemaining = 0;
        buffer = new byte[512];
        source = is;
        totalRead = 0;
    }

    public final int read() throws IOException
    {
        // At end of stream bufferRemaining stays negative, so every later call reads the source
        // again and returns -1.
        if (bufferRemaining < 1) {
            bufferPos = 0;
            bufferRemaining = source.read(buffer, 0, 512);

            if (bufferRemaining > 0) {
                totalRead += bufferRemaining;
            }

            if (bufferRemaining < 0) {
                return -1;
            }
        }

        bufferRemaining--;
        count++;
        return buffer[bufferPos++] & 0xFF;
    }
    
    public final int read(byte[] b, int off, int len) throws IOException
    {
        int totalBytes = 0;
        int bytesRead  = 0;

        if (bufferRemaining > 0)
        {
            int spaceBytes = Math.min(bufferRemaining, len);
            System.arraycopy(buffer, bufferPos, b, off, spaceBytes);
            
            bufferRemaining -= spaceBytes;
            bufferPos += spaceBytes;
            count += spaceBytes;
            off += spaceBytes;
            len -= spaceBytes;	
            totalBytes = spaceBytes;
        }

        // Loops until len bytes are copied, so the call blocks until the request is filled or the
        // source ends. At end of stream it returns the partial total, or -1 only if nothing was
        // copied; len 0 returns 0.
        while (len > 0)	{
            bytesRead = source.read(b, off, len);
            
            if (bytesRead < 0) {
                if (totalBytes == 0) {
                    return -1;
                }

                return totalBytes;
            }

            count += bytesRead;
            totalRead += bytesRead;
            totalBytes += bytesRead;
            off += bytesRead;
            len -= bytesRead;
        }

        return totalBytes;
    }

    public final boolean markSupported() {
        return false;
    }

    public final void close() throws IOException
    {
        super.close();

        HomeScreen.totalBytesRead += count;
        // Zeroed after being added, so a second close does not add the same bytes again.
        count = 0;

        if (source != null) {
            source.close();
        }

        buffer = null;
        source = null;
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bz");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("bz");
	}
}
