// Stand-in for the old Facebook Android SDK's DialogError: a Facebook dialog could not be shown.
package com.facebook.android;

public class DialogError extends Exception {

    public DialogError(String message) {
        super(message);
    }
}
