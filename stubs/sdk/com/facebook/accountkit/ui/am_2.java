// Stand-in for Facebook Account Kit's skin UI manager (ui.am_2): a skin a_2 and a tint colour.
package com.facebook.accountkit.ui;

public class am_2 implements au_2 {

    final a_2 skin;
    final int tintColor;
    int themeId = -1;

    public am_2(a_2 skin, int tintColor) {
        this.skin = skin;
        this.tintColor = tintColor;
    }

    @Override
    public void a(int themeId) {
        this.themeId = themeId;
    }

    public enum a_2 {
        CLASSIC
    }
}
