/*
 * Stand-in for the Siemens phones' file API (com.siemens.mp.io.File, x55-x75 series), over java.io.
 * A drive path "0:/a/b" is the host path ${user.home}/.microemulator/filesystem/0:/a/b: the folder where
 * MicroEmulator's FileConnection finds "file:///0:/a/b", so both APIs see the same files.
 */
package com.siemens.mp.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class File {
  private static final Hashtable open = new Hashtable();
  private static int last;

  static java.io.File host(String name) {
    return new java.io.File(System.getProperty("user.home") + "/.microemulator/filesystem/" + name);
  }

  /** Opens a file for writing from its start, creating it (and its folders) if missing; returns its handle. */
  public int open(String name) throws IOException {
    java.io.File f = host(name);
    f.getParentFile().mkdirs();
    synchronized (open) {
      open.put(new Integer(++last), new FileOutputStream(f));
      return last;
    }
  }

  public int write(int fd, byte[] buf, int off, int len) throws IOException {
    stream(fd).write(buf, off, len);
    return len;
  }

  public int close(int fd) throws IOException {
    stream(fd).close();
    open.remove(new Integer(fd));
    return 0;
  }

  private static FileOutputStream stream(int fd) throws IOException {
    FileOutputStream os = (FileOutputStream) open.get(new Integer(fd));
    if (os == null) throw new IOException("bad handle " + fd);
    return os;
  }

  /** Free bytes on the phone's drives, at most Integer.MAX_VALUE. */
  public static int spaceAvailable() throws IOException {
    return (int) Math.min(Integer.MAX_VALUE, host("").getUsableSpace());
  }

  public static boolean isDirectory(String name) throws IOException {
    return host(name).isDirectory();
  }

  /** Names in a folder, relative to it. */
  public static String[] list(String name) throws IOException {
    String[] names = host(name).list();
    if (names == null) throw new IOException("not a folder: " + name);
    return names;
  }
}
