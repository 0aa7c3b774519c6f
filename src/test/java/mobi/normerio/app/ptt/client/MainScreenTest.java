/*
 * Checks the main screen, the favourites manager, settings, region picker, group list, invite and
 * volume boost. The setup is a verified US number and two favourites: Team with two members and
 * Zoo with one. The @Before method saves both through the GroupStore singleton with Team as the
 * last group, then empties the in-memory store, so every screen must load them back from storage.
 * press clicks a dialog button and idles the main looper, so the click's posted work is finished
 * before the assertions.
 */
package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.normerio.lib.audio.SpeexVoiceEngine;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.unused.TiklGroups;

/**
 * The main screen and the screens around it, with a verified number and two saved favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;

	@Before
	public void verifiedWithTwoFavourites() {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showintro", false)
				.putString("region_code", "us").putString("phone_number", "4155552671").commit();
		TiklService.init(app);
		DeviceInfo.INSTANCE.init(app);
		GroupStore store = GroupStore.getInstance();
		// A TreeMap keeps favourites sorted by name, so Team always comes before Zoo.
		store.groups = new TreeMap<String, OneTiklGroup>();
		HashMap<String, String> team = new HashMap<String, String>();
		team.put("4155550101", "Ann");
		team.put("4155550102", "Bob");
		store.addGroup(new OneTiklGroup("Team", team, false));
		HashMap<String, String> zoo = new HashMap<String, String>();
		zoo.put("4155550103", "Cy");
		store.addGroup(new OneTiklGroup("Zoo", zoo, false));
		// Saved as the last group, so the main spinner opens on Team.
		store.setLastGroupName("Team");
		store.save();
		// the screens load them back from the database
		store.groups = new TreeMap<String, OneTiklGroup>();
		// Cleared in memory only, after the save.
		store.setLastGroupName("");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void mainScreenShowsTheSavedGroupAndCallInfoDeletesIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Spinner spinner = (Spinner) main.findViewById(R.id.mainspinner);
		// Spinner entries read as the name followed by the member count in parentheses.
		assertEquals("Team (2)", spinner.getSelectedItem());
		// no ad network serves an ad: the banner falls back from one to the other and stays empty
		idle();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.topAdLayout)).getChildCount());

		main.findViewById(R.id.callinfo).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadowInfo = shadowOf(info);
		// The title begins with the name, a newline and the count. Each item is a member's name, a
		// newline and the number.
		assertTrue(shadowInfo.getTitle().toString().startsWith("Team\n( 2 "));
		assertEquals(2, shadowInfo.getItems().length);
		assertTrue(Arrays.toString(shadowInfo.getItems()).contains("Ann\n4155550101"));

		// The negative button asks to delete the group and the positive one confirms. Zoo is then
		// the only entry and becomes both the selected group and the stored last group.
		press(info, DialogInterface.BUTTON_NEGATIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// the spinner was refreshed, and the deletion holds after a reload
		assertEquals(1, spinner.getCount());
		assertEquals("Zoo (1)", spinner.getSelectedItem());
		GroupStore.getInstance().groups = new TreeMap<String, OneTiklGroup>();
		GroupStore.getInstance().load();
		assertEquals("[Zoo]", GroupStore.getInstance().groups.keySet().toString());
		assertEquals("Zoo", GroupStore.getInstance().getLastGroup().name);
	}

	@Test
	public void favouritesManagerDeletesAFavourite() {
		FavoriteManagerActivity manager = Robolectric.buildActivity(FavoriteManagerActivity.class).setup().get();
		ListView list = manager.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is Zoo because of the sorted order.
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("Zoo", row.getText().toString());

		// Clicking a row asks to delete it. Confirming leaves only Team and removes Zoo from the
		// store.
		row.performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, manager.getListView().getAdapter().getCount());
		assertEquals("Team", manager.getItem(0));
		assertNull(GroupStore.getInstance().getGroup("Zoo"));
	}

	@Test
	public void settingsScreenShowsItsEntriesAndHints() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		// chat and auto-reply entries are hidden
		assertNull(prefs.findPreference("chat_prefs"));
		assertNull(prefs.findPreference("auto_reply_mode"));
		assertNull(prefs.findPreference("auto_reply_text"));
		assertNotNull(prefs.findPreference("status"));
		// The summary is the own number followed by the region in upper case.
		assertEquals("4155552671 US", prefs.findPreference("myphoneinfo").getSummary());
		assertEquals(TiklService.version, prefs.findPreference("tiklsoftversion").getSummary());
		assertTrue(prefs.findPreference("server_status").getSummary().toString().startsWith("Last Contact: "));

		CheckBoxPreference boost = (CheckBoxPreference) prefs.findPreference("volumeboost");
		boost.setChecked(true);
		// The listener is called directly, because setChecked does not fire a click. With the box
		// checked, the hint dialog must appear.
		boost.getOnPreferenceClickListener().onPreferenceClick(boost);
		assertEquals(app.getString(R.string.volumeboost_hint),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void regionPickerSavesTheChosenRegion() {
		RegionPickerActivity picker = Robolectric.buildActivity(RegionPickerActivity.class).setup().get();
		ListAdapter regions = picker.getListAdapter();
		ListView list = picker.getListView();
		// Finds the row with code "DE", which must read "Germany". Clicking it saves the
		// lower-case code and closes the picker.
		for (int i = 0; i < regions.getCount(); i++) {
			if ("DE".equals(regions.getItem(i))) {
				TextView row = (TextView) regions.getView(i, null, list);
				assertEquals("Germany", row.getText().toString());
				row.performClick();
			}
		}
		assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app).getString("region_code", null));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void groupListSelectsAGroupAndEnablesTalk() {
		// Loads the saved favourites into the store before the list is built.
		GroupStore.getInstance().load();
		TiklGroups groups = Robolectric.buildActivity(TiklGroups.class).setup().get();
		ListView list = groups.getListView();
		// Talk stays disabled until a row is selected. Edit then shows the selected group's title
		// with its count.
		assertTrue(!groups.findViewById(R.id.talk_group).isEnabled());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(groups.findViewById(R.id.talk_group).isEnabled());

		groups.findViewById(R.id.edit_group).performClick();
		assertEquals("Team (2)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void inviteOpensTheGroupChatOrTellsWhyNot() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Empties the queue of started activities, so the next intent read is the one the invite
		// click starts.
		while (shadowOf(app).getNextStartedActivity() != null) { }
		main.findViewById(R.id.invite).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// without an own number the button explains why, and offers the FAQ
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phone_number", "").commit();
		// A new MainActivity is built so that it reads the now empty number.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (shadowOf(app).getNextStartedActivity() != null) { }
		main.findViewById(R.id.invite).performClick();
		AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.phone_number_is_empty), shadowOf(why).getTitle().toString());
		// The negative button opens the FAQ page.
		press(why, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://info.ptt.example/frequently-asked-questions",
				shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void volumeUpPastTheMaximumBoostsUpToFourStepsAndKeepsThem() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("volumeboost", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With the stream at its maximum, further volume-up presses raise the boost step instead.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		// Six presses past the maximum stop at step 4. One volume-down press lowers it to 3, and
		// both the step and the stream maximum are saved to preferences.
		for (int i = 0; i < 6; i++) {
			main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertEquals(4, SpeexVoiceEngine.volumeStep);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, SpeexVoiceEngine.volumeStep);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("booststep", -1));
		assertEquals(max, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefvolume", -1));
	}
}
