// Stand-in for Facebook Account Kit's AccountKit entry point. A login is the phone number the
// person types into the stand-in ui.AccountKitActivity, which hands its outcome to logIn.
// getCurrentAccessToken() is the access token, non-null once a login has finished;
// getCurrentAccount delivers the account, or the login's error (which ends that login), on the
// main thread.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class AccountKit {

    private static String accessToken;
    private static Account account;
    private static AccountKitError error;

    private AccountKit() {
    }

    /** The current access token, or null when no login has finished. */
    public static synchronized String getCurrentAccessToken() {
        // A String here; the library returns an AccessToken object.
        return accessToken;
    }

    /** Ends a login with either the verified account or the error that stopped it. */
    public static synchronized void logIn(Account verified, AccountKitError failure) {
        account = verified;
        error = failure;
        // Made locally from System.nanoTime(), even for a failed login; the library's token comes
        // from its server.
        accessToken = Long.toHexString(System.nanoTime());
    }

    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account current;
        final AccountKitError failure;
        synchronized (AccountKit.class) {
            current = accessToken == null ? null : account;
            failure = current != null ? null
                    : error != null ? error : new AccountKitError("Not logged in");
            if (current == null) {
                accessToken = null;
                error = null;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    callback.onSuccess(current);
                } else {
                    callback.onError(failure);
                }
            }
        });
    }
}
