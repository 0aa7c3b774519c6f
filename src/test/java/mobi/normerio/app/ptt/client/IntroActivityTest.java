/*
 * Follows a first start through MainActivity, IntroActivity and the AccountKitActivity login
 * screen. A rejected number must leave the intro open, and a valid one must save the number and
 * region and open the main screen. started is the application shadow, whose queue of started
 * intents is consumed in order, so each getNextStartedActivity call takes the intent the previous
 * step produced. verify drives one attempt and polls PhoneNumberVerifier.verifying until it
 * clears.
 */
package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import mobi.normerio.lib.phone.DeviceInfo;

/** First start: MainActivity forwards to the intro, the number is verified, the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication started = shadowOf(app);

	@Test
	public void verifiedNumberOpensTheMainScreenAndABadOneAllowsASecondTry() throws Exception {
		// the platform skips onStart and onResume of an activity finished in onCreate
		Robolectric.buildActivity(MainActivity.class).create();
		Intent toIntro = started.getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();

		// "12" is rejected, so the intro stays open. showintro stays true, and a missing key also
		// counts as true because of the default.
		verify(intro, "12");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertFalse(intro.isFinishing());
		assertTrue(prefs.getBoolean("showintro", true));

		// The formatted number is accepted and stored as region "us" plus the ten national digits.
		verify(intro, "+1 415 555 2671");
		assertTrue(intro.isFinishing());
		assertFalse(prefs.getBoolean("showintro", true));
		assertEquals("us", prefs.getString("region_code", null));
		assertEquals("4155552671", DeviceInfo.INSTANCE.getPhoneNumber());

		Intent toMain = started.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		assertFalse(main.isFinishing());
		// Drains the remaining started intents. None may lead back to the intro, and an intent
		// with no component is allowed.
		for (Intent next; (next = started.getNextStartedActivity()) != null; ) {
			assertNotEquals(IntroActivity.class.getName(),
					next.getComponent() == null ? null : next.getComponent().getClassName());
		}
	}

	/** Accept, type the number into the Account Kit stand-in, and wait for the watcher's outcome. */
	private void verify(IntroActivity intro, String number) throws InterruptedException {
		intro.acceptButton.performClick();
		Intent login = started.getNextStartedActivity();
		assertEquals(AccountKitActivity.class.getName(), login.getComponent().getClassName());
		// verifying is already true once the login screen has been started, before any number is
		// entered.
		assertTrue(PhoneNumberVerifier.verifying);
		AccountKitActivity screen = Robolectric.buildActivity(AccountKitActivity.class, login).setup().get();
		// The form is the content view's first child. Its child 0 is the number field and child 1
		// is the submit control.
		ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(number);
		form.getChildAt(1).performClick();
		// Polls up to 100 × 100 ms, running main-looper work between checks.
		for (int i = 0; i < 100 && PhoneNumberVerifier.verifying; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("the watcher did not finish", PhoneNumberVerifier.verifying);
	}
}
