/*
 * Stand-in for jazzlib's DataFormatException (the deflate library the unpacker uses): the compressed data is corrupt.
 */
package jazzlib;

public class DataFormatException extends Exception {
  public DataFormatException(String msg) {
    super(msg);
  }
}
