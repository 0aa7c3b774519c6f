/*
 * Drives the chat list and chat screens under Robolectric, with chats built directly in the shared
 * ChatListManager singleton. setUp stores a US number and region, initialises TiklService and
 * DeviceInfo, and empties the manager's list and current chat, so each test starts with no chats.
 * The chat helper makes one chat per number with a chosen age. Each test builds an activity,
 * clicks a menu item, accepts the dialog through confirm, and then checks both the adapter on
 * screen and the count that loadChatList reads back from storage.
 */
package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import codec.NumberCodec;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;

/** The chat list and the deletes, with no connection: chats are kept in the app's files. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	/**
	 * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000. The L suffix makes the product, and
	 * the multiples used below, long arithmetic.
	 */
	static final long DAY = 24L * 3600 * 1000;

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These are committed before the two init calls below, so the values are already in the
		// preferences when those calls run.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("phone_number", "6505551234").putString("region_code", "us").commit();
		TiklService.init(app);
		DeviceInfo.INSTANCE.init(app);
		// ChatListManager.INSTANCE outlives a single test, so its list and open chat are replaced
		// here. Otherwise chats from earlier tests would carry over.
		ChatListManager.INSTANCE.chats = new LinkedList<TiklChat>();
		ChatListManager.INSTANCE.currentChat = null;
	}

	/**
	 * Gets or creates the chat for one US number through findOrCreateChat, then sets
	 * lastMessageTime to age milliseconds before now. For example, an age of 3 * DAY gives a chat
	 * whose last message is three days old. The sort order and the seven-day delete both depend on
	 * this time.
	 */
	static TiklChat chat(String number, long age) {
		TiklChat c = ChatListManager.INSTANCE.findOrCreateChat(
				new GlobalizedNumber[] { new GlobalizedNumber("us", number) });
		c.lastMessageTime = System.currentTimeMillis() - age;
		return c;
	}

	/**
	 * Clicks the positive button of the latest AlertDialog, then runs the main looper's pending
	 * work so that anything the click posts has finished before the caller asserts. It takes
	 * whatever dialog is latest, so it must follow directly after the action that opens the
	 * dialog.
	 */
	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Names show numbers formatted, e.g. (650) 555-0004. */
	static String digits(CharSequence text) {
		// Strips everything but digits, so "(650) 555-0004" becomes "6505550004" and can be
		// compared with a raw number.
		return text.toString().replaceAll("\\D", "");
	}

	/**
	 * Rereads the saved chats with loadChatList. A count that survives this reload shows that a
	 * delete was stored and not only applied in memory.
	 */
	static int reloadedCount() {
		ChatListManager.INSTANCE.loadChatList();
		return ChatListManager.INSTANCE.chats.size();
	}

	/** Newest first; "older than 7 days" drops only the old one, "all" the rest; both stay saved. */
	@Test
	public void listIsNewestFirstAndBothDeletesAreSaved() {
		// Ages of 10 days, 0 and 3 days give the newest-first order 0002, 0003, 0001 that is
		// checked below.
		chat("6505550001", 10 * DAY);
		chat("6505550002", 0);
		chat("6505550003", 3 * DAY);
		ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();

		ListAdapter rows = activity.getListAdapter();
		String[] order = { "6505550002", "6505550003", "6505550001" };
		assertEquals(3, rows.getCount());
		for (int i = 0; i < order.length; i++) {
			// Builds each row from the adapter and reads its name label. contains is used because
			// the label holds more than the bare digits.
			TextView label = (TextView) rows.getView(i, null, activity.getListView()).findViewById(R.id.chatname);
			assertTrue(label.getText() + " at " + i, digits(label.getText()).contains(order[i]));
		}

		// Menu item 2 is the seven-day delete. Only the 10-day-old chat is past that bound, so two
		// rows remain.
		shadowOf(activity).clickMenuItem(2);
		confirm();
		// The adapter fetched before the delete is read again, so the list on screen must have
		// updated in place.
		assertEquals(2, rows.getCount());
		assertEquals(2, reloadedCount());

		// Menu item 1 deletes all chats, leaving none on screen and none after the reload.
		shadowOf(activity).clickMenuItem(1);
		confirm();
		assertEquals(0, rows.getCount());
		assertEquals(0, reloadedCount());
	}

	/** "Delete this chat" in the chat screen: the chat is gone from the list after a reload. */
	@Test
	public void deletedChatStaysDeletedAfterReload() {
		chat("6505550004", 0);
		// Both chats have age 0. The second becomes currentChat, which is the chat ChatActivity
		// shows when it is built.
		TiklChat doomed = chat("6505550005", 0);
		ChatListManager.INSTANCE.currentChat = doomed;
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();

		// Menu item 3 deletes the current chat once confirmed, and the activity then finishes.
		shadowOf(activity).clickMenuItem(3);
		confirm();

		assertEquals(1, reloadedCount());
		// After the reload only index 0 is left, so getChat(1) is null, and the remaining title
		// carries the other number.
		assertNull(ChatListManager.INSTANCE.getChat(1));
		assertTrue(digits(ChatListManager.INSTANCE.getChat(0).getTitleHtml()).contains("6505550004"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Text shared from another app goes into the chat picked in the list; the chat screen follows the
	 * input and font-size settings, and its "create shortcut" hands the launcher a way back to it.
	 */
	@Test
	public void sharedTextGoesIntoPickedChatWhichKeepsItsSettingsAndMakesAShortcut() {
		TiklChat picked = chat("6505550006", 0);
		// The settings are committed before ChatActivity is created: word prediction off,
		// auto-capitalisation off and font size large.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("chatWordPrediction", false)
				.putBoolean("chatAutoCapSentence", false).putString("fontSize", "large").commit();
		// A plain-text share with a subject and a body. It starts the list, which keeps the shared
		// text until a chat is picked.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "News").putExtra(Intent.EXTRA_TEXT, "look at this");
		ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, share).setup().get();
		ListView rows = list.getListView();
		// The only chat is row 0. Clicking it starts ChatActivity, and the started intent is used
		// to build that screen. The screen then adds the text as the message "subject - text".
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

		Intent open = shadowOf(list).getNextStartedActivity();
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertTrue(picked.getMessageHtml(0).toString().contains("News - look at this"));

		// Masking with the three flags ignores every other bit. With both settings off, only
		// NO_SUGGESTIONS may be set, and neither AUTO_CORRECT nor CAP_SENTENCES.
		int input = ((EditText) activity.findViewById(R.id.tiklchatedit)).getInputType();
		assertEquals(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, input & (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
		// A freshly inflated chat row, untouched by the settings, gives the base size. The "large"
		// setting must scale it by 1.25, within 0.01.
		float base = ((TextView) LayoutInflater.from(activity).inflate(R.layout.chatrow, null)
				.findViewById(R.id.tiklchatmessage)).getTextSize();
		TextView text = (TextView) activity.getListAdapter().getView(0, null, activity.getListView())
				.findViewById(R.id.tiklchatmessage);
		assertEquals(base * 1.25f, text.getTextSize(), 0.01f);

		// Menu item 6 creates the shortcut, and the last broadcast is the launcher install
		// request. Its inner intent must carry the participants encoded by NumberCodec under
		// "destNumbers", and its name must be the chat's display destinations.
		shadowOf(activity).clickMenuItem(6);
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent back = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(NumberCodec.encode(picked.getParticpants()), back.getStringExtra("destNumbers"));
		assertEquals(picked.getDestinationsForDisplay(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}
}
