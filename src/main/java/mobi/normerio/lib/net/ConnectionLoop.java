/*
 * Single blocking entry point that ReconnectingThread runs on its own thread.
 */
package mobi.normerio.lib.net;

public interface ConnectionLoop {
  public void runLoop();
}
