/*
 * Holds upload URL entries in a shared queue that MediaUploadTask reads from, and sends the server
 * a request token when more entries are needed.
 */
package mobi.normerio.lib.im;

import java.util.Random;

import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.util.FreshItemQueue;
import mobi.normerio.lib.wire.control.EntryList;
import mobi.normerio.lib.wire.control.Token;

public enum UploadUrlPool {
  INSTANCE;

  public FreshItemQueue<UrlEntry> queue = new FreshItemQueue<UrlEntry>(10);

  /**
   * Asks the server for more upload URLs.
   */  
  static void requestUploadUrl() {
    // Each request gets a random numeric id in its token.
    String id = Integer.toString(new Random().nextInt());
    Token request = new Token(id, 1);
    ConnectionManager.getInstance().sendMessage(request);
  }
  
  /**
   * Every entry in the list gets the list's secure flag.
   */
  public final void addUrls(EntryList el) {
    for (EntryList.ListEntry le : el.entries) {
      queue.offer(new UrlEntry(le, el.secure));
    }
  }

  /**
   * Pairs one list entry with its list's secure flag; the entry's address is the upload target and
   * its name is stored as the message URL.
   */
  final class UrlEntry {
    final EntryList.ListEntry info;
    final boolean secure;

    private UrlEntry(EntryList.ListEntry entry, boolean secure) {
      this.info = entry;
      this.secure = secure;
    }
  }
  
}
