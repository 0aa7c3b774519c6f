/*
 * Drives C2DMReceiver with built push intents and reads back the shadow notification manager, so
 * each push type is checked by the title or text posted under its id. The setup leaves a verified
 * US user and resets shared state: the group map and NotificationHelper's rate-limit time. The
 * second test schedules a delayed missed-call notice, checks the alarm's trigger window, then
 * fires the alarm and idles the main looper so the notice is posted.
 */
package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import codec.NumberCodec;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.FriendsManager;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;

/**
 * Push messages and the notifications they post; the delayed missed-call notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private ShadowNotificationManager notifications;

	/**
	 * Runs before each test; the stored number is the one the MISSED_CALL test encodes as its
	 * destination.
	 */
	@Before
	public void verified() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showintro", false)
				.putString("region_code", "us").putString("phone_number", "4155552671").commit();
		TiklService.init(app);
		DeviceInfo.INSTANCE.init(app);
		// A fresh map keeps groups from earlier tests out of getLastGroup after FRIEND_JOINED.
		GroupStore.getInstance().groups = new TreeMap<String, OneTiklGroup>();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// notifyUserWithDelay takes one call a minute; earlier tests in this process may have made one
		Field last = NotificationHelper.class.getDeclaredField("lastNotifyTime");
		last.setAccessible(true);
		// The field is static, so the target is null; zero puts the last call far enough back that
		// a test's first notifyUserWithDelay is not dropped.
		last.setLong(null, 0);
	}

	/**
	 * Extras come in key and value pairs after the type, e.g. push("SYSTEM", "Msg", "Service
	 * notice") adds one Msg extra; onReceive is called directly, with no broadcast routing.
	 */
	private void push(String type, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("PushType", type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		new C2DMReceiver().onReceive(app, intent);
	}

	/**
	 * Reads whatever is posted under the id now; a later post under the same id replaces it, as
	 * FRIEND_JOINED replaces the missed call under id 2.
	 */
	private String title(int id) {
		return shadowOf(notifications.getNotification(id)).getContentTitle().toString();
	}

	private String text(int id) {
		return shadowOf(notifications.getNotification(id)).getContentText().toString();
	}

	@Test
	public void eachPushTypeHasItsEffect() {
		GlobalizedNumber me = new GlobalizedNumber("us", "4155552671");
		// Only the title's prefix and its digits are checked, so any formatting of the caller's
		// number passes.
		push("MISSED_CALL", "Source", "us#4155550101", "Destinations", NumberCodec.encode(new GlobalizedNumber[] { me }));
		assertTrue(title(2), title(2).startsWith("Missed call from "));
		assertTrue(title(2), title(2).replaceAll("[^0-9]", "").endsWith("4155550101"));

		push("MISSED_CHAT");
		assertEquals(app.getString(R.string.new_tikl_chat_message), text(1));

		push("FRIEND_JOINED", "Source", "us#4155550105");
		assertTrue(FriendsManager.INSTANCE.friends.containsKey("us#4155550105"));
		OneTiklGroup friend = GroupStore.getInstance().getLastGroup();
		assertEquals("4155550105", friend.phoneNumbers[0]);
		assertEquals(String.format(app.getString(R.string.friend_joined_tikl), friend.name), text(2));

		push("SYSTEM", "Msg", "Service notice");
		assertEquals("Service notice", text(4));

		// An unknown type must post nothing, judged by the count before and after.
		int posted = notifications.size();
		push("NO_SUCH_TYPE");
		assertEquals(posted, notifications.size());

		// A REGISTRATION intent has no PushType; its registration_id must reach
		// ConnectionManager.registrationId.
		new C2DMReceiver().onReceive(app,
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", ConnectionManager.registrationId);
	}

	@Test
	public void delayedMissedCallNotificationFiresThroughItsReceiver() throws Exception {
		long before = System.currentTimeMillis();
		// 30 is seconds: the alarm must fall between 30000 ms after the start and 30000 ms after
		// now, and nothing is posted before it fires.
		NotificationHelper.notifyUserWithDelay("Ann", R.string.blank, 30);
		assertNull(notifications.getNotification(2));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 30000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30000);

		// send() delivers the alarm's intent; idling the main looper lets its receiver run and
		// post id 2.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification missed = notifications.getNotification(2);
		assertEquals("Missed call from Ann", shadowOf(missed).getContentTitle().toString());
		// a second call within the minute is dropped
		NotificationHelper.notifyUserWithDelay("Bob", R.string.blank, 0);
		assertEquals("Missed call from Ann", title(2));
	}
}
