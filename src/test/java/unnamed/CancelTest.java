package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Back on the question form returns to the list; Cancel during an unpack stops it and the list comes back. */
public class CancelTest {
  @Test
  public void cancels() throws Exception {
    Main m = Phone.inC("big.zip");
    Phone.pick(m, "big.zip");
    Phone.shown(m, m.form);
    // Cancel on the question form returns to the list without unpacking.
    m.commandAction(m.comcancel, m.form);
    Phone.shown(m, m.list);
    Phone.pick(m, "big.zip");
    Phone.shown(m, m.form);
    m.commandAction(m.comOK, m.form);
    long end = Phone.deadline();
    while (!m.process) Phone.tick(end);
    m.commandAction(m.comcancel, m.form);
    while (m.thread.isAlive()) Phone.tick(end);
    Phone.listed(m, "big.zip");
    // A short part1 and no part4 show the unpack stopped partway.
    assertTrue(Phone.file("c/big/big/part1.bin").length() < 15000000);
    assertFalse(Phone.file("c/big/big/part4.bin").exists());
  }
}
