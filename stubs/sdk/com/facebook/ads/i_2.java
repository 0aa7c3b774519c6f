// Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes (i_2): background colour
// b, button colour e and button text colour f.
package com.facebook.ads;

public class i_2 {

    public int b;
    public int e;
    public int f;
}
