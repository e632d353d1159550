/*
 * Browses the phone's file system for RAR, 7Z and ZIP archives and unpacks the chosen one into a
 * folder named after it, on a worker thread. The constructor picks the FileConnection API (jsr) or
 * the proprietary File class by platform string. It then either unpacks an archive named on the
 * command line and exits, or shows the root listing. Commands go through domenu to getlist and
 * setlist for navigation, and to formcreate and threadstart for unpacking. run dispatches by
 * extension to unzip, unrar or un7z. The flags stop and process, plus gauge, is, os and handle,
 * are shared by the UI thread, the worker and the Rar callbacks UnpRead and UnpWrite.
 */
package unnamed;

import com.siemens.mp.io.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import jazzlib.DataFormatException;
import jazzlib.Inflater;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class Main
extends FakeMIDlet
implements CommandListener, Runnable
{
  FakeDisplay display;
  List list;

  Command comOK;
  Command comback;
  Command comcancel;
  Thread  thread;
  Gauge   gauge;

  /**
   * Upper bound of the progress gauge; percent cycles 0..maxpercent as an activity indicator
   * rather than a true share of work.
   */
  final int maxpercent=8;
  int percent;

  String path;
  String[] filelist;
  String[] li;
  /**
   * archname is the full path of the selected archive and stays null until one is picked, which
   * commandAction checks before starting or cancelling.
   */
  String archname=null, zipname="";
  CmdLine cmdline;
  boolean jsr;
  boolean s75;
  /**
   * True when unpacking was started from the command line; run then skips refreshing the listing
   * because the app exits afterwards.
   */
  boolean cmd;

  Form form;
  private Form help;

  Image imageZip;
  Image image7z;
  Image imageRar;
  Image imageFolder;
  Image[] images;
  StreamConnection con;
  FileConnection fc;
  OutputStream os;
  InputStream is;
  
  Rar rar=null;
  SevenZip sevenzip=null;
  /**
   * Cancellation flag set from the UI thread and polled by the unpack loops on the worker thread.
   */
  boolean stop;
  /**
   * True while the worker runs; it blocks a second start and ends the constructor's polling loop
   * when cleared.
   */
  boolean process;
  /**
   * Handle from the File class for the current output file in non-jsr mode, used by unpack and
   * UnpWrite.
   */
  int handle;
  File file;

  int menupos=0;
  Inflater inflater=null;
  static final int zipbufsize=32768;
  static final int outbufsize=32768;
  static final int zipwindowsize=32768;
  /**
   * Shared buffer: it holds ZIP input chunks, serves as the copy buffer for stored RAR files, and
   * is handed to the RAR decoder in unrar.
   */
  byte[] zipbuf;
  byte[] outbuf;
  /**
   * ZIP end-of-central-directory record: signature 0x06054b50 and a fixed size of 22 bytes;
   * central directory headers use 0x02014b50 and 46 bytes plus variable fields.
   */
  static final int pk0506size=22;
  static final int pk0506=0x06054b50;
  static final int pk0102=0x02014b50;
  static final int pk0102size=46;
  /**
   * zipdir holds the whole central directory; zipidx[0] is the entry count and zipidx[1..count]
   * are offsets of each header inside zipdir.
   */
  byte[] zipdir=null;
  int[] zipidx=null;
  /**
   * Holds the 30-byte fixed part of a ZIP local file header.
   */
  byte[] sign;
  int numinzip=0;

  static {
    MultiME.classLoaded("Main");
  }

  public Main()
  {
    form=new Form("MobileRar 0.8");
    form.append("Unpacker for RAR, 7Z, and ZIP archives");
    display=FakeDisplay.getDisplay(this);
    display.setCurrent(form);
    comOK=new Command("OK", Command.OK, 1);
    comback=new Command("Back", Command.BACK, 1);
    comcancel=new Command("Cancel", Command.STOP, 1);
    rar=new Rar(this);
    sevenzip=new SevenZip(this);
    inflater=new Inflater(true);
    zipbuf=new byte[zipbufsize];
    sign=new byte[30];	
    stop=false;
    process=false;
    file=null;
    cmd=false;
    try {
      imageFolder=MultiME.createImage("/Folder.png", "Main");
      imageRar=MultiME.createImage("/MobileRar.png", "Main");
      imageZip=MultiME.createImage("/Zip.png", "Main");
      image7z=MultiME.createImage("/7Z.PNG", "Main");
    }
    catch( IOException e ) {}
    // With jsr, no File object is made; every non-jsr path goes through file and the static File
    // methods.
    if( ( jsr=getmobilejsr() ) ) {
    } else {
      file=new File();
    }
    if( s75 || jsr==false ) {
      cmdline=new CmdLine();
      // Headless mode: the archive is unpacked at once from "0:/", the thread polls every 500 ms
      // until process clears, and the app exits without showing a listing.
      if( ( archname=cmdline.getcmdline() ) != null ) {
        path="0:/";
        cmd=true;
        try {
          if( formcreate() ) {
            threadstart();
            do {
              Thread.sleep(500);
            }
            while( process );
          }
        }
        catch( Exception e ) {}
        destroyApp(false);
        notifyDestroyed();
        return;
      }
    }
    // An empty path means the root list; non-jsr starts inside drive "0:/".
    getlist(jsr? "":"0:/");
  }
  /**
   * Returns true to use FileConnection and false to use the File class; the first marker also sets
   * s75, which enables the command-line check. Unlisted platforms default to true.
   */
  boolean getmobilejsr() {
    String val=System.getProperty("microedition.platform").toUpperCase();
    if( val.indexOf("S75") >= 0 || val.indexOf("SL75") >= 0 ) {
      s75=true;
      return true;
    }
    if( val.indexOf("750") >= 0 ) {
      return true;
    }
    if( val.endsWith("55") || val.endsWith("60") || val.endsWith("65") ||
        val.endsWith("70") || val.endsWith("75") || val.startsWith("CF62")
        || val.endsWith("6V") || val.endsWith("6T") ) {
      return false;
    }
    return true;
  }
  protected void startApp() {}
  protected void pauseApp() {}
  protected void destroyApp(boolean unconditional) {}
  /**
   * OK on the list opens the selected entry; OK on the confirmation form starts unpacking once.
   * Back on the list acts like choosing "..". Cancel on the form stops a running unpack through
   * both flags, or else returns to the list.
   */
  public void commandAction(Command c, Displayable d) {
    if( MultiME.previewCommandAction(this,c,d) ) return;
    if( c==comOK ) {
      if( d==list ) {
        domenu(list.getSelectedIndex());
      } else if( d==form ) {
        if( archname!=null && process==false ) {
          threadstart();
        }
      }
    } else if( c==comback || c==comcancel ) {
      if( d==list ) {
        domenu(0);
      } else if( d==form && archname != null ) {
        if( process == true ) {
          rar.Suspended = true;
          stop = true;
        } else
        {
          display.setCurrent(list);
        }
      }
    }
  }
  /**
   * Fills filelist and images in parallel, always with ".." at index 0. The jsr root list
   * enumerates FileSystemRegistry twice, once to count and once to fill, so roots sit at 1..n.
   */
  void getlist(String path) {
      this.path=path;
      if( this.path.length() == 0 ) {
        if( jsr ) {
          int n=0;
          Enumeration elements=FileSystemRegistry.listRoots();
          while( elements.hasMoreElements() ) {
            elements.nextElement();
            n++;
          }
          n++;
          filelist=new String[n];
          images=new Image[n];
          filelist[0]="..";
          images[0]=null;
          n=0;
          elements=FileSystemRegistry.listRoots();
          while( elements.hasMoreElements() ) {
            filelist[++n]=(String)elements.nextElement();
            images[n]=imageFolder;
          }
        } else {
          // Non-jsr roots are a fixed set of three drive names.
          filelist=new String[4];
          images=new Image[4];
          filelist[0]="..";
          filelist[1]="0:";
          filelist[2]="3:";
          filelist[3]="4:";
          images[0]=null;
          images[3]=images[2]=images[1]=imageFolder;
        }
      } else {
          int nso=0, nsf=0;
          li=Filelist(this.path);
          // A null listing gives only the ".." entry.
          nsf=(li==null ? 0 : li.length);
          nso=nsf+1;
          filelist=new String[nso];
          images=new Image[nso];
          filelist[0]="..";images[0]=null;
          int n=1;
          for( int i=0; i<nsf; ++i ) {
            // Icons follow the extension case-insensitively, so "A.Zip" gets the ZIP icon; other
            // files get none.
            if( FileisDirectory(this.path+li[i]) )
              images[n]=imageFolder;
            else if( li[i].toUpperCase().endsWith(".ZIP") )
              images[n]=imageZip;
            else if( li[i].toUpperCase().endsWith (".RAR") )
              images[n]=imageRar;
            else if( li[i].toUpperCase().endsWith (".7Z") )
              images[n]=image7z;
            else
              images[n]=null;
            filelist[n++]=li[i];
          }
      }
    setlist();
  }
  void setlist() {
    list=new List("Select RAR, 7Z or ZIP file",List.IMPLICIT,filelist,images);
    list.addCommand(comback);
    list.setSelectCommand(comOK);
    list.setCommandListener(this);
    display.setCurrent(list);
  }

  /**
   * Index 0 goes up a level or exits at the top; other indices descend into a directory or, for a
   * file, open the unpack prompt.
   */
  void domenu(int index) {
    if( index < 0 ) return;
    if( index==0 ) {
        if( jsr ) {
          if( path.length() < 2 ) {
            destroyApp(false);
            notifyDestroyed();
            return;
          }
          // The search starts before the trailing slash, so "e:/a/b/" (length 7) finds '/' at 4
          // and gives "e:/a/"; with no slash, n is 0 and the root list appears.
          int n=path.lastIndexOf('/',path.length()-2)+1;
          if( n < 0 ) getlist("");
          else getlist(path.substring(0,n));
        } else {
          // Paths under four characters, such as "0:/", lead back to the drive list; from the
          // drive list itself, ".." exits.
          if( path.length() < 4 ) {
            if( path.length() > 0 ) getlist("");
            else {
              destroyApp(false);
              notifyDestroyed();
              return;
            }
          }
          else
          {
            int n=path.lastIndexOf('/',path.length()-2)+1;
            getlist(path.substring(0,n));
          }
      }
    } else if( path.length() < 1
        || FileisDirectory(path+filelist[index]) )
      if( filelist[index].endsWith("/") )
        getlist(path+filelist[index]);
      else
        getlist(path+filelist[index]+"/");
    else {
      archname= path+filelist[index];
      formcreate();
    }
  }
  /**
   * Reads a little-endian 32-bit value, as used throughout ZIP and RAR headers.
   */
  public int getlong(byte[] b, int off) {
    return (b[off]&0xFF) | ((b[off+1]&0xFF)<<8) | ((b[off+2]&0xFF)<<16) | ((b[off+3]&0xFF)<<24);
  }
  /**
   * Writes only the low three bytes of n, little-endian.
   */
  void int2bytes(int n, byte b[], int off)
  {
    b[off]=(byte)n;n>>=8;
    b[++off]=(byte)n;n>>=8;
    b[++off]=(byte)n;
  }
  int getint3b(byte[] b, int off) {
    return (b[off]&0xFF) | ((b[off+1]&0xFF)<<8) | ((b[off+2]&0xFF)<<16);
  }
  /**
   * The result is signed, so callers mask it with 0xFFFF to get lengths up to 65535.
   */
  short getshort(byte[] b, int off) {
    return (short)( (b[off]&0xFF) | ((b[off+1]&0xFF)<<8) );
  }
  // a stream may give or skip fewer bytes than asked at a time: these go on until all are done or the stream ends
  int readfully(InputStream is, byte[] b, int off, int len) throws IOException {
    int n, done=0;
    while( done < len && ( n=is.read(b,off+done,len-done) ) > 0 ) done+=n;
    return done;
  }
  /**
   * Stops early if skip returns 0, leaving the stream short of the target.
   */
  void skipfully(InputStream is, long n) throws IOException {
    long k;
    while( n > 0 && ( k=is.skip(n) ) > 0 ) n-=k;
  }
  /**
   * Finds the end record in the last 22 bytes of the file, so it is found only when it ends the
   * file. When available() reports 0, the length is measured by skipping as far as possible and
   * the stream is reopened. Example: a 1000-byte file skips 978 bytes and reads 22.
   */
  StreamConnection loadzipdir(String zipname) {
    StreamConnection con=null;
    InputStream is=null;
    try {
      con = (StreamConnection)Connector.open("file:///" + zipname);
      is = con.openInputStream();
    }
    catch(IOException ioe) {
      return con=null;
    }
    byte buf[]=new byte[pk0506size];
    int n=0;
    try {
      n=is.available();
      if( n==0 ) {
        n=(int)is.skip(0x0FFFFFFF);
        if( n > 0 ) {
          is.close();
          is = con.openInputStream();
        }
      }
      n -= pk0506size;
      if( n < 0 ) { is.close(); con.close(); return con=null; }
      skipfully(is,n);
      readfully(is,buf,0,pk0506size);
      if( getlong(buf,0) != pk0506 ) { is.close(); con.close(); return con=null; }
      // Offset 16 of the end record is where the central directory starts, offset 12 its size,
      // offset 8 the entry count.
      n=getlong(buf,16);
      is.close();
      is = con.openInputStream();
      skipfully(is,n);
      n=getshort(buf,8)&0xFFFF;
      zipdir=new byte[getlong(buf,12)];
      zipidx=new int[n+1];
      n=1;
      int off=0;
      readfully(is,zipdir,0,zipdir.length);
      // Each header's length is 46 plus its name, extra and comment lengths at offsets 28, 30 and
      // 32; the next header starts there. A bad signature aborts the whole load.
      for( int i=1; i < zipidx.length; i++ ) {
        if( getlong(zipdir,off) != pk0102 ) { is.close(); con.close(); return con=null; }
        zipidx[n++]=off;
        off+=pk0102size+(getshort(zipdir,off+28)&0xFFFF)+(getshort(zipdir,off+30)&0xFFFF)+(getshort(zipdir,off+32)&0xFFFF);
      }
      zipidx[0]=n-1;
      is.close();
      return con;
    }
    catch(IOException ioe) {
      return con=null;
    }
  }
  void unzip(String name) {
    if( (con=loadzipdir(name))==null ) return;
    name = (jsr ? "file:///" : "") +
    name.substring(0,name.length()-4) + "/";
    if( jsr ) {
      try {
        fc=(FileConnection)Connector.open(name);
        if( fc.exists()==false ) fc.mkdir();
        fc.close();
      }
      catch(IOException ioe) {return;}
    }
    int n=1;
    int off=0;
    outbuf=new byte[zipwindowsize];
    inflater.alloc(zipwindowsize);
    try {
      // Offset 24 is the entry's uncompressed size. Unpacking stops at the first entry needing
      // more than that plus 10000 bytes of free space, or on cancel.
      while( n <= zipidx[0] && stop == false && FilespaceAvailable() >= 10000 + getlong(zipdir,(off=zipidx[n])+24) ) {
        n++;
        String entry = tostring(zipdir,off+pk0102size,getshort(zipdir,off+28)&0xFFFF);
        String component = (jsr ? "" : name) + entry;
        // Directory entries and names that are absolute or contain a ".." segment are skipped, so
        // files stay inside the output folder.
        if( component.endsWith("/") || leavesFolder(entry) ) continue;
        if( jsr ) {
          if( (fc=createfile(name,component)) != null ) {
            os = fc.openOutputStream();
            unpack(con,zipdir,off,outbuf,0);
            os.close();
            fc.close();
          }
        } else
        {
          handle=file.open(component);
          unpack(con,zipdir,off,outbuf,0);
          file.close(handle);
        }
      }
      con.close();
    }
    catch(IOException ioe) {}
    outbuf=null;
    inflater.free();
  }
  /**
   * Backslashes count as separators. Example: "a\..\b" becomes "a/../b", whose middle segment ".."
   * returns true.
   */
  private static boolean leavesFolder(String entry) {
    String e=entry.replace('\\','/');
    if( e.startsWith("/") ) return true;
    int start=0, end;
    do {
      end=e.indexOf('/',start);
      String seg=end<0 ? e.substring(start) : e.substring(start,end);
      if( seg.equals("..") ) return true;
      start=end+1;
    }
    while( end >= 0 );
    return false;
  }
  /**
   * Creates each parent folder for every '/' in component, e.g. "x/y/z.txt" opens "x/" and "x/y/",
   * then creates the file. It returns the open connection, which the caller must close, or null on
   * any I/O error.
   */
  FileConnection createfile(String path,String component)
  {
    int n=0;
    try {
      while( ( n=component.indexOf('/',n)+1 ) > 0 ) {
        fc=(FileConnection)Connector.open(path+component.substring(0,n));
        if( fc.exists()==false ) fc.mkdir();
        fc.close();
      }
      fc=(FileConnection)Connector.open(path+component);
      if( fc.exists()==false ) fc.create();
    }
    catch(IOException ioe) {
      return null;
    }
    return fc;
  }
  /**
   * Central header offsets 42, 20 and 24 give the local header position and the compressed and
   * uncompressed sizes. Returns the bytes written, or 0 for an empty entry, cancel or error; an
   * empty entry leaves its created file empty.
   */
  int unpack(StreamConnection con, byte[] zipdir, int araddr, byte[] out, int delta) {
    int csize, usize, n, n0;
    n0=getlong(zipdir,araddr+42);
    csize=getlong(zipdir,araddr+20);
    usize=getlong(zipdir,araddr+24);
    if( usize==0 ) return 0;
    int written=0;
    inflater.reset();
    try {
      InputStream is = con.openInputStream();
      skipfully(is,n0);
      readfully(is,sign,0,30);
      // For jsr the stream is reopened so the following skip counts from the archive start.
      if( jsr ) {
        is.close();
        is = con.openInputStream();
      }
      // local header: file name length at 26, extra field length at 28
      skipfully(is,n0+30+(getshort(sign,26)&0xFFFF)+(getshort(sign,28)&0xFFFF));
      n=csize;
      // Equal sizes mean the data is stored: it is copied directly until usize bytes are written
      // or a read returns nothing.
      if( csize==usize ) {
        do {
          n0=is.read(out,delta,Math.min(out.length-delta,usize-written));
          if( jsr==false ) {
            file.write(handle,out,delta,n0);
          } else
          {
            os.write(out,delta,n0);
          }
          written+=n0;
          if( ++percent > maxpercent ) percent=0;
          gauge.setValue(percent);
        }
        while( n0 > 0 && written < usize );
      } else {
          do {
            // Compressed input is fed in chunks of up to 32768 bytes. n drops by a full chunk each
            // round, so after the last partial chunk it is zero or negative and the loop ends.
            readfully(is,zipbuf,0,n < zipbufsize ? n:zipbufsize);
            inflater.setInput(zipbuf,0,n < zipbufsize ? n:zipbufsize);
            n-=zipbufsize;
            try {
              do {
                n0=inflater.inflate(out,delta,out.length-delta);
                if( jsr==false ) {
                  file.write(handle,out,delta,n0);
                } else
                {
                  os.write(out,delta,n0);
                }
                written+=n0;
                if( ++percent > maxpercent ) percent=0;
                gauge.setValue(percent);
                if( stop ) { is.close(); return 0; }
              }
              while( n0==out.length-delta );
            }
            catch( DataFormatException e ) {
              is.close();
              return 0;
            }
          }
          while( written < usize && n > 0 );
      }
      is.close();
    }
    catch( IOException ioe ) {
      return 0;
    }
    return written;
  }
  /**
   * Bytes below 128 pass through unchanged; higher bytes are shifted by fixed offsets into the
   * range from 0x400, e.g. 0x80 becomes 0x80-0x70+0x400 = 0x410.
   */
  static String tostring(byte[] sign, int start, int size)
  {
    char[] s=new char[size];
    int p=start, n;
    for( size=0; size < s.length; size++ ) {
      if( ( n=sign[p++]&0xFF )<128 ) n&=0x7F;
      else  {
        if( n<0xB0 ) n-=0x70;
        else if( n>=0xE0 && n<0xF0 ) n-=0xA0;
        else if( n==0xF0 ) n=1;
        else if( n==0xF1 ) n=0x51;
        else n=-992;
        n+=0x400;
      }
      s[size]=(char)n;
    }
    return new String(s);
  }
  // the packed size is not known here: bytes past the archive's end are never decoded; -1 (read error) ends the entry
  int UnpRead(int offset, int packedbufsize) { 
    try { 
      readfully(is,rar.InBuf,offset,packedbufsize);
    }
    catch(IOException ioe) {return -1;}
    if( ++percent > maxpercent ) percent=0;
    gauge.setValue(percent);
    return packedbufsize;
  }
  /**
   * Writes decoded bytes from the RAR window to the current output. A failed write sets both stop
   * flags, so the decoder and unrar's block loop both halt.
   */
  void UnpWrite(int rarbufpos, int wincopied) {
    try {
      if( jsr == true ) {
        os.write(rar.Window,rarbufpos,wincopied);
      } else
      {
          file.write(handle,rar.Window,rarbufpos,wincopied);
      }
    }
    catch(IOException ioe) {
      rar.Suspended = true;
      stop = true;
    }
  }



  /**
   * Output folder is the path minus ".7z". A nonzero result from SevenZip is shown on the form
   * with a message and held for a second; an I/O error returns 0, the same as success.
   */
  int un7z(String absname) {
    try {
      con = (StreamConnection)Connector.open("file:///" + absname);
      absname=(jsr ? "file:///" : "") + absname.substring(0,absname.length()-3) + "/";
      if( jsr ) {
        fc=(FileConnection)Connector.open(absname);
        if( fc.exists()==false ) fc.mkdir();
        fc.close();
      }
      int n=sevenzip.unpack(con,absname);
      if( sevenzip.decoder!=null ) {
        sevenzip.decoder.closeWindow();
      }
      if( n!=0 ) {
        form.append("Error: "+Integer.toString(n));
        switch(n)
        {
          case 7:
          case 8:
          case 9:
          case 10:
            form.append("Wrong Title");
            break;
          case 6:
          case 11:
            form.append("Error in data stream");
            break;
          case 1:
          case 2:
            form.append("Short Title");
            break;
          case 12:
            form.append("Error Opening/Read a file");
            break;
          case 3:
            form.append("Incorrect Configuration");
            break;
          case 4:
            form.append("Unknown Method");
            break;
          case 5:
            form.append("Not found the size of the header");
            break;
          default:
            form.append("Unknown error");
            break;
        }
        try{Thread.sleep(1000);}catch( Exception e) {}
      }
      con.close();
      return n;
    }
    catch(IOException ioe) {
      return 0;
    }
  }




  /**
   * Returns 1 after walking the blocks and 0 on a bad signature or I/O error; the decoder's
   * buffers are freed on both paths.
   */
  int unrar(String absname) {
int btype, bflags, bsize, off, size=0, n, n0, available;
byte buf[]=new byte[256];
String filename=null;
    try {
      con = (StreamConnection)Connector.open("file:///" + absname);
      is = con.openInputStream();
      absname=(jsr ? "file:///" : "") + absname.substring(0,absname.length()-4) + "/";
      if( jsr ) {
        fc=(FileConnection)Connector.open(absname);
        if( fc.exists()==false ) fc.mkdir();
        fc.close();
      }
      // The archive length is measured as in loadzipdir; if it stays 0, the block loop never runs.
      if( (available=is.available()) == 0 ) {
        available=(int)is.skip(0x0FFFFFFF);
        if( available > 0 ) {
          is.close();
          is = con.openInputStream();
        } else {
          available=0;
        }
      }
      // Only the first three bytes of the seven-byte marker are checked.
      if( readfully(is,buf,0,7) < 7 || buf[0]!='R' || buf[1]!='a' || buf[2]!='r' ) {
        con.close();
        is.close();
        return 0;
      }
      rar.UnpackInit(zipbuf,zipwindowsize);
      // Blocks start after the 7-byte marker and the 13-byte archive header; each block is reached
      // by reopening (jsr) and skipping from the start to off.
      off=20;
      while( stop == false && off < available-10 ) {
        if( jsr==true ) {
          is.close();
          is = con.openInputStream();
        }
        skipfully(is,off);
        if( readfully(is,buf,0,32) < 32 ) break;
        // File header layout: type at 2, flags at 3, header size at 5, packed size at 7, unpacked
        // size at 11, host OS at 15, version at 24, name length at 26, attributes at 28.
        btype=buf[2]&0xFF;
        bflags=((buf[3]&0xFF))|((buf[4]&0xFF)<<8);
        bsize=(buf[5]&0xFF)|(((buf[6]&0xFF)<<8));
        size=((buf[7]&0xFF))|((buf[8]&0xFF)<<8)|((buf[9]&0xFF)<<16)|((buf[10]&0xFF)<<24);
        n=((buf[11]&0xFF))|((buf[12]&0xFF)<<8)|((buf[13]&0xFF)<<16)|((buf[14]&0xFF)<<24);
        int version=buf[24]&0xFF;
        int hostos=buf[15]&0xFF;
        int filenamelen=(buf[26]&0xFF)|((buf[27]&0xFF)<<8);
        // The name must fit the 256-byte buffer with room for the terminating zero.
        if( filenamelen >= buf.length ) break;
        int fileattr=buf[28]&0xFF;
        if( jsr==true ) {
          readfully(is,buf,0,filenamelen);
          buf[filenamelen]=0;
          filename=tostring(buf,0,filenamelen).replace('\\','/');
        }
        // Flags with all of 0xE0 set mark a directory entry; it is skipped without creating
        // anything.
        if( ( bflags & 0xE0 ) == 0xE0 ) {
          off+=bsize+size; continue;
        }
        if( jsr==false ) {
          readfully(is,buf,0,filenamelen);
          buf[filenamelen]=0;
          if( File.spaceAvailable() < size + 10000 ) { // out of file space
            off+=bsize+size; continue;
          }
          filename=tostring(buf,0,filenamelen).replace('\\','/');
          if( leavesFolder(filename) ) {
            off+=bsize+size; continue;
          }
          handle=file.open(absname+filename);
        } else {
          if( leavesFolder(filename) || (fc=createfile(absname,filename)) == null ) {
            off+=bsize+size; continue;
          }
          os = fc.openOutputStream();
          // The name has already been read, so the stream is reopened to skip from the start to
          // the packed data at off+bsize.
          is.close();
          is = con.openInputStream();
        }
        skipfully(is,off+bsize);
        off+=bsize+size;
        rar.DestUnpSize=n;
        // Equal packed and unpacked sizes mean stored data, copied through zipbuf in chunks of up
        // to 32768 bytes; n of 0 or less writes nothing.
        if( n==size || n <= 0 ) {
          while( n > 0 ) {
            n0=n < zipbuf.length ? n:zipbuf.length;
            readfully(is,zipbuf,0,n0);
            if( jsr==true ) {
              os.write(zipbuf,0,n0);
            } else
            {
                file.write(handle,zipbuf,0,n0);
            }
            n-=n0;
          }
          if( jsr==true ) {
            os.close();
            fc.close();
          }
        } else {
          // Flag 0x10 is passed to the decoder as the solid flag; data then flows through UnpRead
          // and UnpWrite.
          rar.DoUnpack(version, (bflags & 0x10)!=0);
          if( jsr==true ) { os.close(); fc.close(); }
        }
        if( jsr==false ) {
          file.close(handle);
        }
      }
      is.close();
      con.close();
    }
    catch( IOException ioe ) {
      rar.UnpackFree();
      return 0;
    }
    rar.UnpackFree();
    return 1;
  }
  public void run() {
    process=true;
    if( archname.toUpperCase().endsWith(".RAR") )
      unrar(archname);
    else if( archname.toUpperCase().endsWith(".ZIP") )
      unzip(archname);
    else if( archname.toUpperCase().endsWith(".7Z") )
      un7z(archname);
    // Fills the gauge to signal completion, then refreshes the listing in interactive mode so the
    // new folder appears.
    gauge.setValue(maxpercent);
    if( cmd == false) {
      getlist(path);
    }
    process=false;
  }
  boolean FileisDirectory(String name) {
    if( jsr == false ) {
      try {
        return File.isDirectory(name);
      } catch( IOException e ) {}
    } else {
        // With FileConnection, listed directory names end in '/', so the name alone decides.
        return name.endsWith("/");
    }
    return false;
  }
  int FilespaceAvailable() {
    // Without a real query, 0x00FFFFFF (16777215) bytes are assumed, so unzip's space check passes
    // for entries up to 16767215 bytes.
    if( jsr ) return 0x00FFFFFF;
    try {
      return File.spaceAvailable();
    } catch( IOException e ) {
      return 0x00FFFFFF;
    }
  }
  String[] Filelist(String path) {
    if( jsr == false ) {
      try {
        return File.list(path);
      } catch( IOException e ) {}
    } else {
      int n=0;
      String[] str=null;
      try {
        // The directory is listed three times: once to count, then folders first and files second,
        // so folders sort ahead of files. An empty folder or an error returns null.
        fc=(FileConnection)Connector.open("file:///" + path);
        Enumeration elements=fc.list();
        while( elements.hasMoreElements() ) {
          elements.nextElement();
          n++;
        }
        if( n>0 ) {
          str=new String[n];
          n=0;
          elements=fc.list();
          while( elements.hasMoreElements() ) {
            String path1 = (String)elements.nextElement();
            if( path1.endsWith("/") ) str[n++]=path1;
          }
          elements=fc.list();
          while( elements.hasMoreElements() ) {
            String path1 = (String)elements.nextElement();
            if( path1.endsWith("/") == false ) str[n++]=path1;
          }
        }
        fc.close();
      } catch( IOException e ) {}
      return str;
    }
    return null;
  }
  /**
   * Resets the cancel flag and progress, appends a new gauge of range 0..8 to the current form,
   * then starts run on a new thread.
   */
  void threadstart() {
    process=true;
    stop=false;
    percent=0;
    form.append((gauge=new Gauge("Unpacking:", false, maxpercent, 0)));
    display.setCurrent(form);
    stop=false;
    process=true;
    (thread=new Thread(this)).start();
  }
  /**
   * Returns false, without changing the display, unless the name ends in .RAR, .ZIP or .7Z in any
   * letter case.
   */
  boolean formcreate() {
    if( archname.toUpperCase().endsWith(".RAR") == false &&
        archname.toUpperCase().endsWith(".ZIP") == false &&
        archname.toUpperCase().endsWith(".7Z") == false ) return false;
    form=new Form("");
    form.append("Unpack the archive:");
    form.append(archname);
    form.append("?");
    form.addCommand(comOK);
    form.addCommand(comcancel);
    form.setCommandListener(this);
    display.setCurrent(form);
    return true;
  }

  /**
   * Registers the class with MultiME, as the static initializer does.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("Main");
  }

  public static void staticSuperCleaningRoutine() {}
}
