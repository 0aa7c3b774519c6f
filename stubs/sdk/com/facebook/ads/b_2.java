// Stand-in for the Facebook Audience Network SDK's AdListener (b_2): a(a_2) on a failed load,
// a() on a loaded ad.
package com.facebook.ads;

public interface b_2 {

    void a(a_2 error);

    void a();
}
