// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code for a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
