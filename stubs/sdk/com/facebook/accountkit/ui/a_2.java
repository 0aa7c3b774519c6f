// Stand-in for Facebook Account Kit's AccountKitConfiguration (ui.a_2): the login screen's
// settings, handed to AccountKitActivity as an Intent extra. a_3 is its builder. Only the login
// type b, the response type c and the text options d..l go through a Parcel; the UI manager stays
// behind.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class a_2 implements Parcelable {

    final au_2 a;
    final ac_2 b;
    final AccountKitActivity.a_2 c;
    final String d, e, f, g, h, i, j, k, l;

    public a_2(au_2 a, ac_2 b, AccountKitActivity.a_2 c, String d, String e, String f, String g,
            String h, String i, String j, String k, String l, byte unused) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(b == null ? null : b.name());
        out.writeString(c == null ? null : c.name());
        out.writeStringArray(new String[] {d, e, f, g, h, i, j, k, l});
    }

    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            String loginType = in.readString();
            String responseType = in.readString();
            String[] s = in.createStringArray();
            return new a_2(null, loginType == null ? null : ac_2.valueOf(loginType),
                    responseType == null ? null : AccountKitActivity.a_2.valueOf(responseType),
                    s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], (byte) 0);
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };

    public static final class a_3 {

        /** UI manager. */
        public au_2 a;
        /** Login type. */
        public ac_2 b;
        /** Response type. */
        public AccountKitActivity.a_2 c;
        /** Text options, unset by default. */
        public String d, e, f, g, h, i, j, k, l;
        /** Theme id, -1 for none. */
        public int m = -1;

        public a_3(ac_2 loginType, AccountKitActivity.a_2 responseType) {
            this.b = loginType;
            this.c = responseType;
        }
    }
}
