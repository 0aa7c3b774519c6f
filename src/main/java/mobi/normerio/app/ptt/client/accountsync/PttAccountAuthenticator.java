package mobi.normerio.app.ptt.client.accountsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import mobi.normerio.lib.phone.DeviceInfo;

/**
 * This Authenticator tells Android how our users can add accounts. Only
 * addAccount is supported; all other requests are rejected.
 */
public final class PttAccountAuthenticator extends AbstractAccountAuthenticator {
	private static final String TAG = "Authenticator";
	private final Context context;

  public PttAccountAuthenticator(Context context) {
    super(context);
    this.context = context;
    // The system may bind the authenticator in a process where no screen has run yet.
    DeviceInfo.INSTANCE.init(context);
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		Bundle reply = null;
		String phoneNumber = DeviceInfo.INSTANCE.getPhoneNumber();

		// Set up the local sync account, using the phone number as the account name.
		Account account = new Account(phoneNumber, "mobi.normerio.app.ptt.client");
		// addAccountExplicitly returns false when the account already exists. A repeat add for the
		// same number therefore gets a null reply, not an error.
		boolean didAdd = AccountManager.get(context).addAccountExplicitly(account, null, null);

		Log.isLoggable(TAG, Log.VERBOSE);
		if (didAdd) {
			// Success
			reply = new Bundle();
			reply.putString(AccountManager.KEY_ACCOUNT_NAME, phoneNumber);
			reply.putString(AccountManager.KEY_ACCOUNT_TYPE, "mobi.normerio.app.ptt.client");
		}

		// Null when the add failed. Only a successful add returns the account name and type.
		return reply;
	}

	/**
	 * Every request except addAccount throws, so these callers get an
	 * UnsupportedOperationException instead of a result bundle.
	 */
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) {
		// This Sync authenticator does not use an authentication service.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		// This Authenticator has no editable properties.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		// This Sync authenticator does not use an authentication service.
		// There is no auth-token to get.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// There are no auth-tokens to label.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) {
		// This Sync authenticator does not use an authentication service.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options) {
		// This Sync authenticator does not use an authentication service.
		// There is no auth-token to update/clear.
		throw new UnsupportedOperationException();
	}
}
