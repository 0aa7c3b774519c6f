/*
 * Checks that PttAccountAuthenticator, built on the bare application with only a stored phone
 * number, adds an account of the app's type named after that number, in its reply and in
 * AccountManager.
 */
package mobi.normerio.app.ptt.client.accountsync;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account type: the system binds the authenticator in a process where no screen has run. */
@RunWith(RobolectricTestRunner.class)
public class PttAccountAuthenticatorTest {

	@Test
	public void addsAnAccountNamedAfterTheVerifiedNumber() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phone_number", "4155552671").commit();
		// Only the account type is given; the response, token type, features and options are null.
		Bundle reply = new PttAccountAuthenticator(app).addAccount(null, "mobi.normerio.app.ptt.client", null, null, null);
		assertEquals("4155552671", reply.getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals("4155552671",
				AccountManager.get(app).getAccountsByType("mobi.normerio.app.ptt.client")[0].name);
	}
}
