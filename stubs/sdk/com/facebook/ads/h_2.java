// Stand-in for the Facebook Audience Network SDK's NativeAdView (h_2), used for its size enum a_2.
package com.facebook.ads;

public class h_2 {

    public enum a_2 {
        HEIGHT_100
    }
}
