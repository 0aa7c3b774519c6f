// Stand-in for Facebook Account Kit's AccountKitConfiguration: the login screen's settings, handed
// to AccountKitActivity as an Intent extra, with its AccountKitConfigurationBuilder. Only the login
// type, the response type and the text options d..l go through a Parcel; the UI manager stays
// behind.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {

    final UIManager uiManager;
    final LoginType loginType;
    final AccountKitActivity.ResponseType responseType;
    final String d, e, f, g, h, i, j, k, l;

    public AccountKitConfiguration(UIManager uiManager, LoginType loginType,
            AccountKitActivity.ResponseType responseType, String d, String e, String f, String g,
            String h, String i, String j, String k, String l, byte unused) {
        this.uiManager = uiManager;
        this.loginType = loginType;
        this.responseType = responseType;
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
        out.writeString(loginType == null ? null : loginType.name());
        out.writeString(responseType == null ? null : responseType.name());
        out.writeStringArray(new String[] {d, e, f, g, h, i, j, k, l});
    }

    public static final Parcelable.Creator<AccountKitConfiguration> CREATOR =
            new Parcelable.Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            String loginType = in.readString();
            String responseType = in.readString();
            String[] s = in.createStringArray();
            // uiManager comes back null, so a configuration read from the Intent has none; the
            // library's configuration parcels its UI manager as well.
            return new AccountKitConfiguration(null,
                    loginType == null ? null : LoginType.valueOf(loginType),
                    responseType == null ? null
                            : AccountKitActivity.ResponseType.valueOf(responseType),
                    s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], (byte) 0);
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    /**
     * Public fields and no build(); the library's builder is filled through setters and finished
     * with build().
     */
    public static final class AccountKitConfigurationBuilder {

        public UIManager uiManager;
        public LoginType loginType;
        public AccountKitActivity.ResponseType responseType;
        /** Text options, unset by default. */
        public String d, e, f, g, h, i, j, k, l;
        /** Theme id, -1 for none. */
        public int theme = -1;

        public AccountKitConfigurationBuilder(LoginType loginType,
                AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }
    }
}
