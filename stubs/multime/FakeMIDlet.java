/*
 * Stand-in for the MultiME runtime's FakeMIDlet, the base class of every program in the bundle.
 * Here it is a real MIDlet, so MicroEmulator starts each program directly, one at a time.
 */
package multime;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
