// Stand-in for the Facebook Audience Network SDK's NativeAdView, used for its size enum Type.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_100
    }
}
