/*
 * Runs a ConnectionLoop on a thread named "ServerSocketThread"; if the loop throws, the thread
 * waits 30 seconds and then ends with a RuntimeException.
 */
package mobi.normerio.lib.net;

public final class ReconnectingThread extends Thread {
  private ConnectionLoop loop;

  public ReconnectingThread(ConnectionLoop loop) {
    super("ServerSocketThread");
    this.loop = loop;
  }

  @Override
  public final void run() {
    try {
      loop.runLoop();
    } catch (Throwable e) {
      try {
        sleep(30 * 1000);
      } catch (InterruptedException e1) {
      }
      throw new RuntimeException("Force restart of thread");
    }
  }
}
