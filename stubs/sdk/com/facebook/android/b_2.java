// Stand-in for the old Facebook Android SDK's Facebook session (b_2). Facebook's old login and APIs
// are not available: a login or dialog reports a DialogError (a_2) to its listener, and a request
// throws IOException.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class b_2 {

    static final String UNAVAILABLE = "Facebook is not available";

    /** Access token, null when not logged in. */
    public String d;
    /** Token expiry time in milliseconds, 0 when not logged in. */
    public long e;

    public b_2(String appId) {
    }

    /** Logs in with the given permissions. */
    public void a(Activity activity, String[] permissions, a_2 listener) {
        listener.a(new com.facebook.android.a_2(UNAVAILABLE));
    }

    /** Passes on the login activity's result; no login activity is ever started. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** REST API request. */
    public String a(Bundle parameters) throws IOException {
        throw new IOException(UNAVAILABLE);
    }

    /** Graph API request for the path. */
    public String a(String graphPath) throws IOException {
        throw new IOException(UNAVAILABLE);
    }

    /** Shows the dialog for the action. */
    public void a(Context context, String action, Bundle parameters, a_2 listener) {
        listener.a(new com.facebook.android.a_2(UNAVAILABLE));
    }

    /** Listener for a login or dialog. */
    public interface a_2 {

        void a(Bundle values);

        void a(c_2 error);

        void a(com.facebook.android.a_2 error);
    }
}
