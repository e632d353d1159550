/*
 * Stand-in for the MultiME runtime's PublicKeys: the key handlers a canvas offers MultiME, which calls
 * them once its own hot keys have seen the key.
 */
package multime.misc;

public interface PublicKeys {
  void __keyPressed(int keyCode);

  void __keyReleased(int keyCode);

  void __keyRepeated(int keyCode);
}
