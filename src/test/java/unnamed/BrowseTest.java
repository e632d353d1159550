/*
 * Walks Main's file list on a fresh phone file system: the roots, then c/ with two folders and two
 * archives, then c/y/, then Back twice up to the roots. Each step checks m.path.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The roots are listed, a folder lists its folders before its files, Back goes up a level. */
public class BrowseTest {
  @Test
  public void browses() throws Exception {
    Main m = Phone.start("z.zip", "s.7z");
    assertTrue(Phone.file("c/b").mkdir() && Phone.file("c/y").mkdir() && Phone.file("c/y/in").mkdir());
    Phone.listed(m, "c/");
    String[] roots = m.filelist.clone();
    Arrays.sort(roots);
    assertArrayEquals(new String[] {"..", "c/", "e/"}, roots);
    Phone.pick(m, "c/");
    Phone.listed(m, "y/");
    String[] c = m.filelist.clone();
    // Only each group's place is fixed, so the folders at 1-2 and the archives at 3-4 are sorted
    // separately, and ".." stays first.
    Arrays.sort(c, 1, 3);
    Arrays.sort(c, 3, 5);
    assertArrayEquals(new String[] {"..", "b/", "y/", "s.7z", "z.zip"}, c);
    Phone.pick(m, "y/");
    Phone.listed(m, "in/");
    assertEquals("c/y/", m.path);
    m.commandAction(m.comback, m.list);
    Phone.listed(m, "b/");
    assertEquals("c/", m.path);
    m.commandAction(m.comback, m.list);
    Phone.listed(m, "e/");
    assertEquals("", m.path);
  }
}
