// Stand-in for Facebook Account Kit's themed UI manager (ui.as_2), built from a theme id.
package com.facebook.accountkit.ui;

public class as_2 implements au_2 {

    int themeId;

    public as_2(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public void a(int themeId) {
        this.themeId = themeId;
    }
}
