// Stand-in for the old Facebook Android SDK's Facebook session. Facebook's old login and APIs
// are not available: a login or dialog reports a DialogError to its listener, and a request
// throws IOException.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

    static final String UNAVAILABLE = "Facebook is not available";

    /** Access token, null when not logged in. */
    public String accessToken;
    /** Token expiry time in milliseconds, 0 when not logged in. */
    public long accessExpires;

    public Facebook(String appId) {
    }

    /** Logs in with the given permissions. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Fails at once with a DialogError, where the old SDK's authorize starts a Facebook login
        // and reports its outcome to the listener later.
        listener.onError(new DialogError(UNAVAILABLE));
    }

    /** Passes on the login activity's result; no login activity is ever started. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** REST API request. */
    public String request(Bundle parameters) throws IOException {
        throw new IOException(UNAVAILABLE);
    }

    /** Graph API request for the path. */
    public String request(String graphPath) throws IOException {
        throw new IOException(UNAVAILABLE);
    }

    /** Shows the dialog for the action. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onError(new DialogError(UNAVAILABLE));
    }

    /** Listener for a login or dialog. */
    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);
    }
}
