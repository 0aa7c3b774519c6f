// Stand-in for the Facebook Audience Network SDK's ad template enum.
package com.facebook.ads.internal;

public enum AdTemplate {
    NATIVE_UNKNOWN
}
