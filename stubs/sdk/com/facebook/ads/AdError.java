// Stand-in for the Facebook Audience Network SDK's AdError: why a load failed.
package com.facebook.ads;

public final class AdError {

    public final String errorMessage;

    public AdError(String message) {
        this.errorMessage = message;
    }
}
