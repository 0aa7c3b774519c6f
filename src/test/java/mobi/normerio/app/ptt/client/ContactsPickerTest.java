/*
 * Exercises the contacts picker tabs, the friend sync and caller-name lookup against FakeContacts,
 * a ContentProvider that serves the two PEOPLE rows. setUp registers the provider, initialises the
 * service and device info, and sets region "us" and the own number 2125550100, which the sync
 * later sends hashed. The sync tests point the system property friends.url at a local server from
 * serveMatches. That server records every posted JSON body and answers 1 for the chosen friend's
 * hash and 0 for every other hash, while the test polls the main looper for results. tearDown
 * stops any executor a test installed for AsyncTasks.
 */
package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.social.FriendsCache;
import hashing.NumberHasher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.FriendsManager;
import mobi.normerio.lib.serverproxy.TiklService;

/** The contacts picker, friend matching and name lookup over a contacts provider of two people. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPickerTest {

	/** Rows: name, number. */
	static final String[][] PEOPLE = { { "Ann Lee", "(415) 555-2671" }, { "Bob Day", "(650) 253-0000" } };

	/** The phone list (Phone.CONTENT_URI) and the phone lookup of the contacts provider. */
	public static class FakeContacts extends ContentProvider {
		/**
		 * Holds every cursor handed out, so assertAllClosed can check that each was closed. It is
		 * static and shared across tests, so tests clear it before a lookup.
		 */
		static final List<Cursor> OPENED = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// phone_lookup: the lookup since SDK 5; phones/filter: the old provider's (authority "contacts")
			boolean lookup = uri.getPath().startsWith("/phone_lookup/") || uri.getPath().startsWith("/phones/filter/");
			// A lookup cursor takes the caller's projection, but each row is filled with exactly
			// two values, name then number. Because addRow needs one value per column, a lookup
			// must ask for exactly two columns. The phone list always gets the columns _id,
			// display_name and data1.
			MatrixCursor c = new MatrixCursor(lookup ? projection : new String[] { "_id", "display_name", "data1" });
			OPENED.add(c);
			for (int i = 0; i < PEOPLE.length; i++) {
				// Matching uses digits only, so "415-555-2671" and "(415) 555-2671" both match
				// 4155552671. A lookup whose last path segment matches nobody returns an empty
				// cursor.
				String digits = PEOPLE[i][1].replaceAll("\\D", "");
				if (!lookup) {
					// Phone-list ids are i + 1, which gives 1 and 2.
					c.addRow(new Object[] { i + 1, PEOPLE[i][0], PEOPLE[i][1] });
				} else if (digits.equals(uri.getLastPathSegment().replaceAll("\\D", ""))) {
					c.addRow(new Object[] { PEOPLE[i][0], PEOPLE[i][1] });
				}
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ExecutorService tasks;

	@Before
	public void setUp() {
		// Registered under "com.android.contacts". The old-SDK test additionally registers the
		// provider under "contacts".
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		TiklService.init(app);
		DeviceInfo.INSTANCE.init(app);
		RegionPickerActivity.saveRegion("us", app);
		DeviceInfo.setPhoneNumber("2125550100");
	}

	@After
	public void tearDown() {
		if (tasks != null) {
			// shutdownNow interrupts pool threads still blocked in a sync, so they do not run into
			// later tests.
			tasks.shutdownNow();
		}
	}

	@Test
	public void phoneTabListsContactsTalksToThemAndSavesAFavourite() {
		Ctabs tabs = Robolectric.buildActivity(Ctabs.class).setup().get();
		// Robolectric's TabHost keeps each tab's intent without starting it
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("phone")).getContentAsIntent();
		// The "phone" tab must point at PhoneContacts, and the activity is built from that same
		// intent.
		assertEquals(PhoneContacts.class.getName(), tab.getComponent().getClassName());
		PhoneContacts phone = Robolectric.buildActivity(PhoneContacts.class, tab).setup().get();
		ListView list = phone.getListView();
		assertEquals(2, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		// Selects Ann Lee's row, whose item id is 1. The toast that follows must contain "1".
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));

		// The save dialog's view is an EditText for the name. After OK, the in-memory groups are
		// cleared and reloaded, so "Lunch" is found only if it was stored.
		phone.groupSaveButton.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText("Lunch");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GroupStore.getInstance().groups.clear();
		GroupStore.getInstance().load();
		assertNotNull("favourite not stored", GroupStore.getInstance().getGroup("Lunch"));

		// Talk records the selection as the last group, named after the one selected contact, and
		// then closes the picker.
		phone.talkButton.performClick();
		assertEquals("Ann Lee", GroupStore.getInstance().getLastGroup().name);
		assertTrue(phone.isFinishing());
	}

	/** The Facebook tab lists the cached friends; enabling Facebook, from the tab or the menu, says it failed. */
	@Test
	public void facebookTabListsFriendsAndEnablingReportsAnError() {
		// Seeds the friends cache with one id and name before the tabs are built, so that tab
		// lists exactly this one row.
		FriendsCache.getInstance().friendNames.put("1001", "Cy Fox");
		Ctabs tabs = Robolectric.buildActivity(Ctabs.class).setup().get();
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("facebook")).getContentAsIntent();
		FbContacts fb = Robolectric.buildActivity(FbContacts.class, tab).setup().get();
		ListView list = fb.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Cy Fox", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name))
				.getText().toString());
		assertEquals(View.GONE, fb.talkButton.getVisibility());

		// Enabling must show fb_error both from the tab and from menu item 1. reset clears the
		// first toast, so the second check cannot pass on a stale toast.
		fb.findViewById(R.id.enable_facebook_button).performClick();
		assertEquals(app.getString(R.string.fb_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(tabs).clickMenuItem(1);
		assertEquals(app.getString(R.string.fb_error), ShadowToast.getTextOfLatestToast());
		// Menu item 2 starts a view of the help page.
		shadowOf(tabs).clickMenuItem(2);
		assertEquals(Uri.parse("http://info.ptt.example/help"), shadowOf(tabs).getNextStartedActivity().getData());
	}

	/** The first start of the main screen with a verified number syncs the friends. */
	@Test
	public void firstStartPostsHashesAndKeepsTheMatches() throws Exception {
		// Keys have the form region#digits. Both are posted, but the server marks only Ann as a
		// friend.
		String ann = "us#4155552671", bob = "us#6502530000";
		List<JSONObject> posted = new CopyOnWriteArrayList<>();
		ServerSocket server = serveMatches(ann, posted);
		// the sync's last step waits a minute before writing the file: run the tasks on threads tearDown stops
		tasks = Executors.newCachedThreadPool(r -> { Thread d = new Thread(r); d.setDaemon(true); return d; });
		// Makes Robolectric run AsyncTasks on that pool, so the sync's network step runs on a real
		// thread while this thread polls.
		ShadowPausedAsyncTask.overrideExecutor(tasks);

		// Turning showintro off lets MainActivity open the main screen, and its first start runs
		// the sync.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showintro", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		FriendsManager friends = FriendsManager.INSTANCE;
		// Polls up to 100 × 100 ms, about ten seconds, and idles the main looper each round so
		// results posted back get delivered. It stops as soon as Ann appears.
		for (int i = 0; i < 100 && !friends.friends.containsKey(ann); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After close, accept throws, the server loop sees the closed socket and ends.
		server.close();
		assertFalse("nothing posted", posted.isEmpty());
		// The first post carries the own hash as "me" and both contacts' hashes in "values". Only
		// Ann comes back as a friend.
		assertEquals(NumberHasher.hash("us#2125550100"), posted.get(0).getString("me"));
		String values = posted.get(0).getJSONArray("values").toString();
		assertTrue(values, values.contains(NumberHasher.hash(ann)) && values.contains(NumberHasher.hash(bob)));
		assertTrue(friends.friends.containsKey(ann));
		assertFalse(friends.friends.containsKey(bob));
	}

	/** A second sync in the same process posts only its own batch; the minute's wait before saving holds up no task. */
	@Test
	public void secondSyncPostsOnlyItsOwnBatchAndTheWaitHoldsUpNoTask() throws Exception {
		String ann = "us#4155552671";
		List<JSONObject> posted = new CopyOnWriteArrayList<>();
		ServerSocket server = serveMatches(ann, posted);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showintro", false).commit();
		FriendsManager friends = FriendsManager.INSTANCE;
		for (int run = 1; run <= 2; run++) {
			// last_run_version is reset before each start, and the test expects one post per
			// start.
			friends.prefs.edit().putInt("last_run_version", 0).commit();
			Robolectric.buildActivity(MainActivity.class).setup();
			// Waits until the post count reaches the run number, 1 in the first round and 2 in the
			// second.
			for (int i = 0; i < 100 && posted.size() < run; i++) {
				step();
			}
			for (int i = 0; i < 10; i++) {
				step(); // the upload's end, and any later post
			}
			// another task on the app's default executor runs at once
			friends.new SaveFriendsTask().execute().get(5, TimeUnit.SECONDS);
		}
		server.close();
		// Exactly two posts, so the second sync did not send the first sync's batch again.
		assertEquals(2, posted.size());
		assertTrue(friends.friends.containsKey(ann));
	}

	@Test
	public void resolveNameFindsTheContactOrKeepsTheNumber() {
		// resolveName queries through this context. Bob's number gives his name, and an unknown
		// number comes back unchanged.
		CallerNameResolver.setContext(app);
		FakeContacts.OPENED.clear();
		assertEquals("Bob Day", CallerNameResolver.resolveName("6502530000"));
		assertEquals("3105550199", CallerNameResolver.resolveName("3105550199"));
		assertAllClosed();
	}

	/** SDK 4 and below look the name up in the old contacts provider. */
	@Test
	public void resolveNameOnAnOldSdkClosesItsCursor() {
		Robolectric.setupContentProvider(FakeContacts.class, "contacts");
		CallerNameResolver.setContext(app);
		FakeContacts.OPENED.clear();
		String sdk = Build.VERSION.SDK;
		// Build.VERSION.SDK is set to "4" through reflection and restored in finally, so a failed
		// assertion cannot leave later tests on the old path.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "4");
		try {
			assertEquals("Ann Lee", CallerNameResolver.resolveName("415-555-2671"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		}
		assertAllClosed();
	}

	/**
	 * Fails first if nothing was queried, so a lookup that never reached the provider cannot pass
	 * without checking anything.
	 */
	private static void assertAllClosed() {
		assertFalse("no lookup made", FakeContacts.OPENED.isEmpty());
		for (Cursor c : FakeContacts.OPENED) {
			assertTrue("cursor left open", c.isClosed());
		}
	}

	/**
	 * One polling step: sleep 100 ms, then run the pending main-looper work.
	 */
	private static void step() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers each friend-match post, marking the hash of the number given as a friend, until closed. */
	private static ServerSocket serveMatches(String friend, List<JSONObject> posted) throws Exception {
		// Port 0 picks any free port, with a backlog of 5, on loopback only. friends.url is a
		// JVM-wide property that the sync reads.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		System.setProperty("friends.url", "http://127.0.0.1:" + server.getLocalPort() + "/match");
		// Serves one connection at a time until the socket is closed, then the loop ends.
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					s.setSoTimeout(10000);
					JSONObject in = new JSONObject(readBody(s.getInputStream()));
					posted.add(in);
					// The answer has one entry per posted value, in the same order. The request's
					// "batch" is echoed back in the reply.
					JSONArray values = in.getJSONArray("values"), answer = new JSONArray();
					for (int i = 0; i < values.length(); i++) {
						answer.put(values.getString(i).equals(NumberHasher.hash(friend)) ? 1 : 0);
					}
					byte[] body = new JSONObject().put("batch", in.getInt("batch")).put("values", answer).toString()
							.getBytes(StandardCharsets.UTF_8);
					OutputStream out = s.getOutputStream();
					// Content-Length marks where the body ends, and Connection: close ends the
					// exchange after it.
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.write(body);
					out.flush();
				} catch (Exception e) {
					// the assertions report it
				}
			}
		});
		// A daemon thread, so an accept that is still blocked cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return server;
	}

	/**
	 * Reads the request header byte by byte up to the blank line and takes Content-Length, which
	 * defaults to 0. It then loops until exactly that many body bytes are read, because one read
	 * may return fewer.
	 */
	private static String readBody(InputStream in) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("US-ASCII").endsWith("\r\n\r\n")) {
			head.write(in.read());
		}
		int length = 0;
		for (String line : head.toString("US-ASCII").split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				// substring(15) skips the 15 characters of "content-length:", which is matched in
				// any case. "Content-Length: 42" gives 42.
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		for (int n = 0; n < length; ) {
			n += in.read(body, n, length - n);
		}
		return new String(body, StandardCharsets.UTF_8);
	}
}
