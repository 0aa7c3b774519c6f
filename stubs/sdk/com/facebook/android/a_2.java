// Stand-in for the old Facebook Android SDK's DialogError (a_2): a Facebook dialog could not be
// shown.
package com.facebook.android;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
