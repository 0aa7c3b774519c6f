// Stand-in for Facebook Account Kit's ThemeUIManager, built from a theme id.
package com.facebook.accountkit.ui;

public class ThemeUIManager implements UIManager {

    int themeId;

    public ThemeUIManager(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
