package mobi.normerio.lib.im;

import java.util.Comparator;

import mobi.normerio.app.ptt.client.TiklChat;

/**
 * Orders chats newest first: a larger lastMessageTime sorts earlier, and equal times compare as 0.
 */
public final class ChatTimeComparator implements Comparator {
  @Override
  public final int compare(Object arg0, Object arg1) {
    TiklChat chat1 = (TiklChat)arg0;
    TiklChat chat2 = (TiklChat)arg1;

    long t1 = chat1.lastMessageTime;
    long t2 = chat2.lastMessageTime;
    return t1 > t2 ? -1 : t1 == t2 ? 0 : 1;
  }
}
