package unnamed;

import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.BlockHeader;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.unpack.ComprDataIO;
import com.github.junrar.unpack.Unpack;

import java.io.IOException;

import multime.MultiME;

// RAR 1.5-4.x unpacker as Main drives it: packed data comes through Main.UnpRead into InBuf,
// unpacked data leaves through Main.UnpWrite from Window; junrar's Unpack does the decompression.
public class Rar
extends ComprDataIO
{
  Main main;
  Unpack unpack;
  FileHeader header;
  /**
   * Checked after each write, so a suspend takes effect once the current chunk has been passed on.
   */
  boolean Suspended;
  byte[] InBuf;
  byte[] Window;
  long DestUnpSize;

  // block header of a file (type 0x74, 32 bytes) and its fields from UNP_SIZE on: method 0x33, name "x"
  static final byte[] HEAD={0,0,0x74,0,0,32,0};
  static final byte[] FILE={0,0,0,0, 0, 0,0,0,0, 0,0,0,0, 29, 0x33, 1,0, 0,0,0,0, 'x'};

  static {
    MultiME.classLoaded("Rar");
  }

  public Rar(Main main)
  {
    super(null);
    this.main=main;
  }
  // per archive; the window is junrar's own 4 MB one, so buf serves only as the first InBuf
  void UnpackInit(byte[] buf, int size) {
    Suspended=false;
    InBuf=buf;
    unpack=new Unpack(this);
    unpack.init(null);
  }
  // unpacks DestUnpSize bytes of a file packed by RAR version unpver; solid keeps the dictionary
  void DoUnpack(int unpver, boolean solid) throws IOException {
    try {
      // junrar reads the file header through getSubHeader, so it is built before doUnpack and anew
      // for each file.
      header=new FileHeader(new BlockHeader(new BaseBlock(HEAD), new byte[4]), FILE);
      unpack.setDestSize(DestUnpSize);
      unpack.doUnpack(unpver, solid);
    }
    catch( RarException e ) {
      // Callers see only IOException; the RarException's text is kept in the message.
      throw new IOException(e.toString());
    }
  }
  void UnpackFree() {
    // A second call does nothing, because unpack is then null.
    if( unpack!=null ) unpack.cleanUp();
    unpack=null;
  }
  public FileHeader getSubHeader() {
    return header;
  }
  public int unpRead(byte[] buf, int off, int count) {
    // junrar passes its own buffer, which is kept so that Main.UnpRead fills it at off.
    InBuf=buf;
    return main.UnpRead(off, count);
  }
  public void unpWrite(byte[] buf, int off, int len) {
    // Main.UnpWrite takes the len bytes at off from Window.
    Window=buf;
    main.UnpWrite(off, len);
    // A suspend set during the write stops unpacking right after this chunk.
    if( Suspended ) unpack.setSuspended(true);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("Rar");
  }

  public static void staticSuperCleaningRoutine() {}
}
