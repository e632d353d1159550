package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the unpacker as the phone does, in a private user.home, and drives it as a user would. */
final class Phone {
  static File home;

  /** Puts each resource in c/, then starts Main headless with the JSR-75 files. */
  static Main start(String... resources) throws Exception {
    return start(resources, "--impl", "org.microemu.cldc.file.FileSystem");
  }

  /** Starts Main with the resources in c/ and opens c/. */
  static Main inC(String... resources) throws Exception {
    Main m = start(resources);
    pick(m, "c/");
    return m;
  }

  /** The same with other launcher options (a device, its file protocol). */
  static Main start(String[] resources, String... options) throws Exception {
    launch(resources, options);
    long end = deadline();
    while (!(MIDletBridge.getCurrentMIDlet() instanceof Main)) tick(end);
    return (Main) MIDletBridge.getCurrentMIDlet();
  }

  /** Returns once MicroEmulator has started Main (or Main has ended in its constructor). */
  static void launch(String[] resources, String... options) throws Exception {
    // Each start gets a fresh home under target, so files from earlier tests are not seen.
    home = Files.createTempDirectory(new File("target").toPath(), "phone").toFile();
    // The emulator's file system lives under user.home, where file() looks.
    System.setProperty("user.home", home.getPath());
    // "e" is an empty second root, listed beside c/.
    file("e").mkdirs();
    for (String r : resources) put(r, "c/" + r);
    // The system class loader lets the test cast the current MIDlet to Main and read its fields.
    List<String> args = new ArrayList<>(Arrays.asList("--usesystemclassloader"));
    args.addAll(Arrays.asList(options));
    args.add("unnamed.Main");
    Headless.main(args.toArray(new String[0]));
  }

  static File file(String path) {
    return new File(home, ".microemulator/filesystem/" + path);
  }

  static void put(String resource, String path) throws Exception {
    file(path).getParentFile().mkdirs();
    try (InputStream in = Phone.class.getResourceAsStream("/" + resource)) {
      Files.copy(in, file(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static long deadline() {
    // Every wait gives up after 30 seconds.
    return System.currentTimeMillis() + 30000;
  }

  static void tick(long end) throws InterruptedException {
    // Fails the test instead of hanging when the app never reaches the awaited state.
    assertTrue("timed out", System.currentTimeMillis() < end);
    Thread.sleep(5);
  }

  /** Waits until the list shows name. */
  static void listed(Main m, String name) throws Exception {
    long end = deadline();
    while (current(m) != m.list || !Arrays.asList(m.filelist).contains(name)) tick(end);
  }

  static void shown(Main m, Displayable d) throws Exception {
    long end = deadline();
    while (current(m) != d) tick(end);
  }

  static Displayable current(Main m) {
    return MIDletBridge.getMIDletAccess(m).getDisplayAccess().getCurrent();
  }

  /** Waits for the list to show name, selects it and presses OK. */
  static void pick(Main m, String name) throws Exception {
    listed(m, name);
    // This takes the list rows to be in filelist order.
    m.list.setSelectedIndex(Arrays.asList(m.filelist).indexOf(name), true);
    m.commandAction(m.comOK, m.list);
  }

  /** Picks the archive, presses OK on the form and waits until the unpack thread ends. */
  static void unpack(Main m, String name) throws Exception {
    pick(m, name);
    shown(m, m.form);
    m.commandAction(m.comOK, m.form);
    long end = deadline();
    while (m.thread.isAlive()) tick(end);
  }

  static String sha(String path) throws Exception {
    // The whole file is read into memory.
    byte[] d = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file(path).toPath()));
    StringBuilder s = new StringBuilder();
    for (byte b : d) s.append(String.format("%02x", b));
    return s.toString();
  }
}
