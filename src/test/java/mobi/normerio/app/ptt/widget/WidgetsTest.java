/*
 * Exercises the home-screen widgets through Robolectric's widget manager. A configure activity
 * picks a group or chat, the provider draws the widget's label and badge, a refresh or an incoming
 * message redraws it, and a click sends a launch intent that the launch activity turns into the
 * chosen group or chat before starting the main or chat screen. Setup mirrors a process started by
 * a widget or link: a verified US number, no intro, and TiklService given the context. The last
 * test covers tel: and smsto: data on the launchers and the two shortcut creators' results.
 */
package mobi.normerio.app.ptt.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mobi.normerio.app.ptt.client.ChatActivity;
import mobi.normerio.app.ptt.client.ChatListActivity;
import mobi.normerio.app.ptt.client.GroupStore;
import mobi.normerio.app.ptt.client.MainActivity;
import mobi.normerio.app.ptt.client.OneTiklGroup;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.wire.control.ChatMessage;

/**
 * Home-screen parts: each widget configured, shown with its label, updated by its refresh and
 * tapped; the launch activities with their extras and tel:/sms: data; the shortcut pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void verified() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showintro", false)
				.putString("region_code", "us").putString("phone_number", "4155552671").commit();
		// as in a process a widget or a link starts: the service's init hands the context on
		TiklService.init(app);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * The widget id the configure activities start with; the call test checks it comes back in the
	 * result intent.
	 */
	private static Intent configure(int widgetId) {
		return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The widget's tap, as the home screen sends it. */
	private Intent tap(View widget, int id) {
		// The click goes through the view; idling the main looper lets the resulting activity
		// start, read back as the next started one.
		widget.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void callWidgetShowsItsFavouriteAndOpensItsGroup() {
		GroupStore store = GroupStore.getInstance();
		HashMap<String, String> team = new HashMap<String, String>();
		team.put("4155550101", "Ann");
		store.addGroup(new OneTiklGroup("Team", team, false));
		store.save();
		int id = widgets.createWidget(TiklCallWidgetProvider.class, R.layout.launchwidget);

		TiklCallWidgetConfigureActivity config = Robolectric
				.buildActivity(TiklCallWidgetConfigureActivity.class, configure(id)).setup().get();
		ListView list = config.getListView();
		// The "Team" row is found by its index in the configure list and clicked, as a user would
		// pick it.
		list.getAdapter().getView(config.getListItems().indexOf("Team"), null, list).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		View widget = widgets.getViewFor(id);
		assertEquals("Team", text(widget, R.id.tiklwidgetlabel));
		// No missed call yet, so the badge stays hidden.
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.tiklwidgetbadge).getVisibility());

		// a missed call 18 hours ago
		TiklCallWidgetProvider.refreshFavWidget(app, "Team", System.currentTimeMillis() - 18 * 3600 * 1000L);
		widget = widgets.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.tiklwidgetbadge).getVisibility());
		// The badge text is x_hours_ago formatted with the whole hours as a long, 18 here.
		assertEquals(String.format(app.getString(R.string.x_hours_ago), 18L), text(widget, R.id.tiklwidgetbadge));

		Intent launch = tap(widget, R.id.tiklwidgetlayout);
		assertEquals(MainLaunchActivity.class.getName(), launch.getComponent().getClassName());
		// Clearing the last group shows it is the launch intent, not earlier state, that makes
		// "Team" current.
		store.setLastGroupName("");
		// create() alone is enough: the launch activity selects the group and starts MainActivity
		// while being created.
		Robolectric.buildActivity(MainLaunchActivity.class, launch).create();
		assertEquals("Team", store.getLastGroup().name);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatWidgetShowsItsChatAndUnreadCountAndOpensTheChat() {
		ChatListManager chats = ChatListManager.INSTANCE;
		// The list is loaded first so findOrCreateChat adds Ann's chat to it before the list is
		// dropped.
		chats.loadChatList();
		GlobalizedNumber[] ann = { new GlobalizedNumber("us", "4155550101") };
		TiklChat chat = chats.findOrCreateChat(ann);
		int id = widgets.createWidget(TiklChatWidgetProvider.class, R.layout.launchwidget_chat);
		chats.chats = null; // the home screen may start the screen before anything loaded the list

		TiklChatWidgetConfigureActivity config = Robolectric
				.buildActivity(TiklChatWidgetConfigureActivity.class, configure(id)).setup().get();
		// the screen loaded the list again from its file
		int position = 0;
		// The reloaded list need not keep the same positions or objects, so the chat is found
		// again by its participants.
		while (!chats.getChat(position).matchParticipants(ann)) {
			position++;
		}
		chat = chats.getChat(position);
		// Called directly with the chat's position; the view and id are given as null and 0.
		config.onListItemClick(config.getListView(), null, position, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		View widget = widgets.getViewFor(id);
		assertEquals(chat.getDestinationsForDisplay(), text(widget, R.id.tiklwidgetlabelchat));
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.tiklwidgetbadgechat).getVisibility());

		// an incoming message raises the unread count, which refreshes the widget
		ChatMessage msg = new ChatMessage();
		msg.from = new GlobalizedNumber("us", "4155550101");
		msg.to = new GlobalizedNumber[] { new GlobalizedNumber("us", "4155552671") };
		msg.msgId = 77;
		msg.message = "hi";
		msg.mediaType = 0;
		// Message 77 from Ann to the user's number arrives as unread; the widget, fetched again
		// from the manager, must show 1.
		chats.receiveMessage(msg);
		widget = widgets.getViewFor(id);
		assertEquals("1", text(widget, R.id.tiklwidgetbadgechat));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.tiklwidgetbadgechat).getVisibility());

		Intent launch = tap(widget, R.id.tiklwidgetlayoutchat);
		assertEquals(ChatLaunchActivity.class.getName(), launch.getComponent().getClassName());
		// Cleared so only the launch intent can select the chat again.
		chats.currentChat = null;
		Robolectric.buildActivity(ChatLaunchActivity.class, launch).create();
		assertEquals(chat, chats.currentChat);
		assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchersTakeTelAndSmsNumbersAndShortcutPickersAnswer() {
		// A VIEW intent with tel: data makes the launcher build a group around that number, read
		// back as the last group, then go on to MainActivity.
		Robolectric.buildActivity(MainLaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4155550109")))
				.create();
		OneTiklGroup last = GroupStore.getInstance().getLastGroup();
		assertEquals("4155550109", last.phoneNumbers[0]);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ChatListManager.INSTANCE.loadChatList();
		// SENDTO with smsto: data opens a chat whose participant carries the stored region, giving
		// "us#4155550108".
		Robolectric.buildActivity(ChatLaunchActivity.class, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:4155550108")))
				.create();
		assertEquals("us#4155550108", ChatListManager.INSTANCE.currentChat.getParticpants()[0].toString());
		assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Each shortcut creator answers at once with RESULT_OK and an intent whose
		// EXTRA_SHORTCUT_INTENT opens its target screen; the call one is named tikl_call.
		Activity call = Robolectric.buildActivity(MainActivityShortcutCreator.class).create().get();
		Intent shortcut = shadowOf(call).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());
		assertEquals(MainActivity.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(app.getString(R.string.tikl_call), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Activity chat = Robolectric.buildActivity(ChatListActivityShortcutCreator.class).create().get();
		assertEquals(ChatListActivity.class.getName(), ((Intent) shadowOf(chat).getResultIntent()
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertTrue(chat.isFinishing());
	}
}
