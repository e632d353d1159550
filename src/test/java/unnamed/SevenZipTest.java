package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

/** A 7z (LZMA, plain header) unpacks byte-exact, also as 7-Zip pads it and from a stream that comes in pieces; one whose layout the parser does not take shows its error. */
public class SevenZipTest {
  /**
   * One phone serves all three tests, so each test unpacks into its own folder under c/.
   */
  private static Main m;

  /** One phone per JVM, its files read through Pieces. */
  @BeforeClass
  public static void start() throws Exception {
    // Every file connection opens through Pieces; Pieces.on starts false, so the other tests read
    // each file whole.
    m = Phone.start(new String[] {"s.7z", "bad.7z", "k.7z"}, "--impl", Pieces.class.getName());
    // p.7z holds the bytes of s.7z, so its output under c/p is checked against the same hashes as
    // c/s.
    Phone.put("s.7z", "c/p.7z");
    Phone.pick(m, "c/");
  }

  @Test
  public void unpacks7z() throws Exception {
    Phone.unpack(m, "s.7z");
    unpacked("s");
    Phone.unpack(m, "bad.7z");
    assertEquals("Error: 9", ((StringItem) m.form.get(4)).getText());
    assertEquals("Wrong Title", ((StringItem) m.form.get(5)).getText());
  }

  /** k.7z holds s.7z's files as 7-Zip writes them (7zz a -t7z -m0=LZMA -ms=off -mhc=off): a kDummy record pads the one before the names. */
  @Test
  public void unpacks7zWithPaddedNames() throws Exception {
    Phone.unpack(m, "k.7z");
    unpacked("k");
  }

  /** The same archive read as a network connection may give it: its 216-byte header in pieces, its skips short. */
  @Test
  public void unpacks7zReadInPieces() throws Exception {
    // Set before the unpack starts, because Pieces reads the switch when a stream is opened.
    Pieces.on = true;
    try {
      Phone.unpack(m, "p.7z");
    } finally {
      // Reset in finally so that a failed unpack does not leave later tests reading in pieces.
      Pieces.on = false;
    }
    unpacked("p");
  }

  /** The files of s.7z came out of it byte-exact into c/folder. */
  private static void unpacked(String folder) throws Exception {
    assertEquals("6c55bef214a69003cbe61f6a420f0ba305e7503d47b3be27c0f0f4ea012c7948", Phone.sha("c/" + folder + "/hello.txt"));
    assertEquals("3ba3301ad7d5a00023d4d6ec9a2f7d39613506d8922804d2cae937d988f9a83c", Phone.sha("c/" + folder + "/rand.bin"));
    assertEquals("02e21a068ceaccb27357d6f52f8df4be63b49efdf7d3bef2888ced7e3f7bdadc", Phone.sha("c/" + folder + "/sub/inner.txt"));
  }

  /** The phone's JSR-75 files; while on, their input streams give at most 64 bytes a read and skip at most 1024 a call. */
  public static class Pieces extends FileSystem {
    /**
     * Volatile, so a phone thread that opens the file sees the value the test thread set.
     */
    static volatile boolean on;

    public void registerImplementation(Map parameters) {
      super.registerImplementation(parameters);
      // The real file connector, fetched after super has registered it and before "file" is
      // registered again below.
      final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
      ImplFactory.registerGCF("file", new ConnectorAdapter() {
        public Connection open(String name, int mode, boolean timeouts) throws IOException {
          final Connection c = files.open(name, mode, timeouts);
          // Only FileConnection is proxied; every call goes on to the real connection unchanged.
          return (Connection) Proxy.newProxyInstance(Pieces.class.getClassLoader(), new Class[] {FileConnection.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
              Object r;
              try {
                r = method.invoke(c, args);
              } catch (InvocationTargetException e) {
                // Rethrows the real cause; an InvocationTargetException thrown from invoke would
                // reach the caller wrapped as an UndeclaredThrowableException.
                throw e.getCause();
              }
              // Only streams opened while on are cut; a stream opened earlier keeps whole reads.
              if (!on || !method.getName().equals("openInputStream")) return r;
              return new FilterInputStream((InputStream) r) {
                public int read(byte[] b, int off, int len) throws IOException {
                  // Array reads return at most 64 bytes. FilterInputStream.read(byte[]) also comes
                  // here, but the one-byte read() is not capped.
                  return super.read(b, off, Math.min(len, 64));
                }

                public long skip(long n) throws IOException {
                  // A skip may return less than asked, so the parser has to loop until the whole
                  // count is skipped.
                  return super.skip(Math.min(n, 1024));
                }
              };
            }
          });
        }
      });
    }
  }
}
