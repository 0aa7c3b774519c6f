// Stand-in for Facebook Account Kit's SkinManager: a Skin and a tint colour.
package com.facebook.accountkit.ui;

public class SkinManager implements UIManager {

    final Skin skin;
    final int tintColor;
    int themeId = -1;

    public SkinManager(Skin skin, int tintColor) {
        this.skin = skin;
        this.tintColor = tintColor;
    }

    @Override
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public enum Skin {
        /**
         * The library's Skin also has CONTEMPORARY and TRANSLUCENT.
         */
        CLASSIC
    }
}
