// Stand-in for the old Facebook Android SDK's Util (e_2): a(Context) clears Facebook's cookies,
// b(String) parses a JSON response.
package com.facebook.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class e_2 {

    /** Clears the session cookies; this stand-in never signs in, so none are held. */
    public static void a(Context context) {
    }

    public static JSONObject b(String response) throws JSONException {
        return new JSONObject(response);
    }
}
