// Stand-in for the Facebook Audience Network SDK's ad template enum (internal.i_2).
package com.facebook.ads.internal;

public enum i_2 {
    NATIVE_UNKNOWN
}
