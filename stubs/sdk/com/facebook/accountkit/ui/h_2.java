// Stand-in for Facebook Account Kit's UI manager around an advanced UI manager (ui.h_2), with a
// theme id.
package com.facebook.accountkit.ui;

public class h_2 implements au_2 {

    final g_2 advanced;
    int themeId;

    public h_2(g_2 advanced, int themeId) {
        this.advanced = advanced;
        this.themeId = themeId;
    }

    @Override
    public void a(int themeId) {
        this.themeId = themeId;
    }
}
