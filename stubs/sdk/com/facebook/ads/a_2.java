// Stand-in for the Facebook Audience Network SDK's AdError (a_2): i is the error message.
package com.facebook.ads;

public final class a_2 {

    public final String i;

    public a_2(String message) {
        this.i = message;
    }
}
