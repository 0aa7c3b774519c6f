// Stand-in for the old Facebook Android SDK's Util: clearCookies clears Facebook's cookies,
// parseJson parses a JSON response.
package com.facebook.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    /** Clears the session cookies; this stand-in never signs in, so none are held. */
    public static void clearCookies(Context context) {
    }

    public static JSONObject parseJson(String response) throws JSONException {
        return new JSONObject(response);
    }
}
