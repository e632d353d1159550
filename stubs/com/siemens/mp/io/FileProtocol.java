/*
 * Stand-in for the file:// connections of the Siemens x55-x75 phones (no JSR-75 there): Connector.open("file:///0:/a")
 * gives a StreamConnection over the drive file that File maps "0:/a" to. On these phones skip(n) on such a stream
 * moves to byte n of the file, which Main's non-JSR-75 paths rely on. Not part of the Siemens API: MicroEmulator
 * takes it as the phone's "file" protocol with --impl com.siemens.mp.io.FileProtocol (instead of its FileSystem).
 */
package com.siemens.mp.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class FileProtocol extends ConnectorAdapter implements ImplementationInitialization {
  public void registerImplementation(Map parameters) {
    ImplFactory.registerGCF("file", this);
  }

  public void notifyMIDletStart() {
  }

  public void notifyMIDletDestroyed() {
  }

  public Connection open(String name, int mode, boolean timeouts) throws IOException {
    final java.io.File f = File.host(name.substring("file:///".length()));
    if (!f.isFile()) throw new ConnectionNotFoundException(name);
    return new StreamConnection() {
      public InputStream openInputStream() throws IOException {
        return new FileInputStream(f) {
          // Unlike FileInputStream.skip, which moves n bytes on from the current position, this
          // moves to byte n of the file and returns that position.
          public long skip(long n) throws IOException {
            long pos = Math.min(n, getChannel().size());
            getChannel().position(pos);
            return pos;
          }
        };
      }

      public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
      }

      public OutputStream openOutputStream() throws IOException {
        throw new IOException("written through com.siemens.mp.io.File");
      }

      public DataOutputStream openDataOutputStream() throws IOException {
        throw new IOException("written through com.siemens.mp.io.File");
      }

      public void close() {
      }
    };
  }
}
