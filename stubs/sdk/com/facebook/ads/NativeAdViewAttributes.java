// Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes: background colour,
// button colour and button text colour.
package com.facebook.ads;

public class NativeAdViewAttributes {

    public int backgroundColor;
    public int buttonColor;
    public int buttonTextColor;
}
