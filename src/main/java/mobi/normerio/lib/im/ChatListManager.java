/*
 * Keeps the one process-wide list of chats and the chat now on screen, and routes incoming chat
 * messages and delivery acks into them. receiveMessage picks the local identity, filters repeats
 * through receivedIds, replaces that identity in the recipient array with the sender, finds or
 * creates the chat, then saves and acks; processAck looks the acked id up in messageCache.
 * loadChatList must run before any method that walks chats, and saveChatList rewrites the whole
 * list after each add or removal. The methods that change the list are synchronized on the enum
 * instance.
 */
package mobi.normerio.lib.im;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import mobi.normerio.app.ptt.client.ChatActivity;
import mobi.normerio.app.ptt.client.ChatListActivity;
import mobi.normerio.app.ptt.client.StoredChatMsg;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.CallRoute;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.util.LRUCache;
import mobi.normerio.lib.util.TimeConstants;
import mobi.normerio.lib.wire.control.ChatMessage;
import app.social.FacebookManager;
import app.storage.TiklDataFile;

public enum ChatListManager {
	INSTANCE;

	public LinkedList<TiklChat> chats;
	public TiklChat currentChat;
	private GlobalizedNumber localNumber;
	/**
	 * Capacity shared by both caches below.
	 */
	private final int cacheSize = 25;
	public final String chatListFileName = "TiklChatListFile";

	/**
	 * Keyed by the decimal string of an id, the same form processAck builds from ack.routeId.
	 */
	public transient LRUCache<String, StoredChatMsg> messageCache = new LRUCache<String, StoredChatMsg>(
			cacheSize);
	public transient LRUCache<String, String> receivedIds = new LRUCache<String, String>(
			cacheSize);
	public Random random = new Random(System.currentTimeMillis());

	int pendingCount = 0;

	ChatListManager() {
	}

	// Diagnostic messages are built but not logged.
	private static void debug(String message) {
	}

	/**
	 * Any exception, such as an index below zero or past the end, gives null instead, which
	 * selectChatAt relies on; getChat(-1) returns null.
	 */
	public final TiklChat getChat(int position) {
		TiklChat c = null;
		try {
			c = chats.get(position);
		} catch (Exception e) {
			debug("Exception while getting chat.. " + e);
		}
		return c;
	}

	/**
	 * The view is refreshed only when the acked message is still cached and a chat is selected.
	 */
	public final synchronized void processAck(CallRoute ack) {
		debug("Processing ack...id = " + ack.routeId + " from:"
				+ ack.caller.phoneNumber_);
		StoredChatMsg msg = messageCache.get(Integer.toString(ack.routeId));
		if (msg != null) {
			msg.processAck(ack.caller);
			if (currentChat != null)
				currentChat.refreshChatView();
		}
	}

	public final synchronized void receiveMessage(ChatMessage msg) {
		GlobalizedNumber me;
		// A sender whose country code is "fb" in any case is answered from the Facebook identity
		// rather than the device number.
		if (msg.from.countryCode_.compareToIgnoreCase("fb") == 0) {
			me = FacebookManager.getInstance().getGlobalizedNumber();
		} else {
			// The device number is fetched once and kept; while it is null the message is dropped
			// with no ack, and the lookup is tried again on the next message.
			if (localNumber == null) {
				localNumber = DeviceInfo.INSTANCE.getLocalNumber();
			}
			me = localNumber;
		}
		if (me != null) {
			// Duplicates are caught only while their id is still held in receivedIds, which is
			// created with a capacity of 25. A repeated message is still acknowledged.
			String seen = receivedIds.get(Integer.toString(msg.msgId));
			if (seen != null) {
				debug("Got a duplicate message..discarding id =" + msg.msgId
						+ " msg" + msg.message);
				sendAck(msg.msgId, me, msg.from);
				return;
			}
			debug("Adding chat message: " + msg.message);
			// Changes msg.to in place so the array names the other party: for a reply from B
			// addressed to [me], it becomes [B] and matches the chat already held with B.
			swapParticipant(me, msg.from, msg.to);
			try {
				TiklChat c = findOrCreateChat(msg.to);
				c.addIncomingMessage(msg);
				saveChatList();
				// The id is recorded and the ack sent only after the message is stored and saved. If
				// any step throws, no ack goes out, so the sender resends and the resend is not
				// treated as a duplicate.
				receivedIds.put(Integer.toString(msg.msgId), "Received");
				sendAck(msg.msgId, me, msg.from);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Linear scan where the first matching chat wins and is loaded; an exception during the scan
	 * ends it, and a new chat is then created, appended, loaded and saved.
	 */
	public final synchronized TiklChat findOrCreateChat(
			GlobalizedNumber[] participants) {
		debug("Finding chat for.." + participants);
		try {
			for (TiklChat c : chats) {
				if (c.matchParticipants(participants)) {
					c.loadChat();
					return c;
				}
			}
		} catch (Exception e) {
			debug("Exception while finding chat.." + e);
		}
		TiklChat c = new TiklChat(participants);
		chats.add(c);
		c.loadChat();
		saveChatList();
		return c;
	}

	public final synchronized void selectChat(GlobalizedNumber[] participants) {
		currentChat = findOrCreateChat(participants);
		currentChat.printChatInfo();
	}

	/**
	 * An invalid index leaves currentChat unchanged.
	 */
	public final synchronized void selectChatAt(int index) {
		TiklChat c = getChat(index);
		if (c != null) {
			c.loadChat();
			currentChat = c;
			currentChat.printChatInfo();
		}
	}

	/**
	 * The ack reuses CallRoute: routeId carries the message id, caller is the local identity and
	 * callee the original sender, the same fields processAck reads from an incoming ack.
	 */
	public static void sendAck(int msgId, GlobalizedNumber me,
			GlobalizedNumber to) {
		CallRoute ack = new CallRoute();
		ack.routeId = msgId;
		ack.caller = me;
		ack.callee = to;
		debug("Sending Ack message...id =" + msgId + " from:" + me.toString()
				+ " to:" + to.toString());
		ConnectionManager.getInstance().sendMessage(ack);
	}

	/**
	 * Every entry equal to me is replaced by from; other entries stay as they are.
	 */
	private static void swapParticipant(GlobalizedNumber me,
			GlobalizedNumber from, GlobalizedNumber[] participants) {
		String s = new String();
		debug("Swapping From: " + from.toString());
		s += "Swapping To: ";
		for (int i = 0; i < participants.length; i++) {
			s += participants.toString();
			if (me.equals(participants[i])) {
				debug("Incoming reply swap.."
						+ participants[i].toString() + " to "
						+ from.toString());
				participants[i] = from;
			}
			s += "\n\n";
		}
	}

	public static void openChatActivity(Context context) {
		// NEW_TASK lets a non-activity context such as a service start the screen; CLEAR_TOP with
		// SINGLE_TOP reuses an instance already in the task and drops the screens above it.
		Intent i = new Intent(context, ChatActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	public static void openChatListActivity(Context context) {
		Intent i = new Intent(context, ChatListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * Adds one placeholder label per chat so the adapter's count equals chats.size(); the labels
	 * carry no chat content.
	 */
	public final void fillMessageList(ChatListAdapter chatAdapter) {
		int i, count;
		count = chats.size();
		chatAdapter.clear();
		for (i = 0; i < count; i++) {
			chatAdapter.add("Chat Message Number" + i);
		}
	}

	/**
	 * Writes the entire list in one go, so TiklService.appContext must already be set.
	 */
	private synchronized void saveChatList() {
		TiklDataFile f = new TiklDataFile(TiklService.appContext, chatListFileName);
		f.openForWriting();
		f.write(this.chats);
		f.close();
	}

	public final synchronized void deleteAllChats() {
		for (TiklChat chat : chats) {
			chat.delete();
		}
		chats.clear();
		saveChatList();
	}

	public final synchronized void deleteOldChats() {
		Iterator<TiklChat> iterator = chats.iterator();
		while (iterator.hasNext()) {
			TiklChat chat = iterator.next();
			// A chat goes once more than a week has passed since its last message: with a last
			// message at T, it is removed when now is past T + _1_WEEK.
			long weekAfterLast = chat.lastMessageTime + TimeConstants._1_WEEK;
			if (weekAfterLast < System.currentTimeMillis()) {
				debug("Deleting old chat " + chat.getTitleHtml());
				chat.delete();
				// Remove through the iterator while walking the list.
				iterator.remove();
			}
		}
		// Runs even when nothing was removed.
		saveChatList();
	}

	public final synchronized void loadChatList() {
		TiklDataFile df = new TiklDataFile(TiklService.appContext, chatListFileName);
		df.openForReading();
		try {
			// A missing file, a read error or a wrong type all end in the catch, and both paths
			// close the file.
			chats = (LinkedList<TiklChat>) df.read();
			df.close();
		} catch (Exception e) {
			debug("Exception while loading tikl chatlist.." + e.getMessage());
			df.close();
			chats = null;
		}
		// A read that returns null also leaves an empty list, so chats is never null after this
		// method.
		if (chats == null) {
			chats = new LinkedList<TiklChat>();
		}
	}

	public final synchronized void removeChat(TiklChat chat) {
		// Only takes the chat out of the list and saves; unlike the delete methods it does not
		// call chat.delete().
		chats.remove(chat);
		saveChatList();
	}
}
