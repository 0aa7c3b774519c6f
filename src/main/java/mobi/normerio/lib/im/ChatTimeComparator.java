/*
 * Orders chats by lastMessageTime, newest first: times 500 and 300 compare as -1, so the chat at
 * 500 sorts earlier.
 */
package mobi.normerio.lib.im;

import java.util.Comparator;

import mobi.normerio.app.ptt.client.TiklChat;

public final class ChatTimeComparator implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    TiklChat chat1 = (TiklChat)first;
    TiklChat chat2 = (TiklChat)second;

    long t1 = chat1.lastMessageTime;
    long t2 = chat2.lastMessageTime;
    return t1 > t2 ? -1 : t1 == t2 ? 0 : 1;
  }
}
