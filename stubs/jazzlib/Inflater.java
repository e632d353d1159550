/*
 * Stand-in for jazzlib's Inflater (the deflate library the unpacker uses), handing the work on to
 * java.util.zip.Inflater. alloc() makes the inflater (with its window) for an archive, free() releases it.
 */
package jazzlib;

public class Inflater {
  private final boolean nowrap;
  private java.util.zip.Inflater inf;

  public Inflater(boolean nowrap) {
    this.nowrap = nowrap;
  }

  public void alloc(int windowSize) {
    if (inf == null) inf = new java.util.zip.Inflater(nowrap);
  }

  public void free() {
    if (inf != null) inf.end();
    inf = null;
  }

  public void reset() {
    inf.reset();
  }

  public void setInput(byte[] buf, int off, int len) {
    inf.setInput(buf, off, len);
  }

  /** Inflates into buf; returns the bytes produced, 0 when it needs more input or is done. */
  public int inflate(byte[] buf, int off, int len) throws DataFormatException {
    try {
      return inf.inflate(buf, off, len);
    } catch (java.util.zip.DataFormatException e) {
      throw new DataFormatException(e.getMessage());
    }
  }
}
