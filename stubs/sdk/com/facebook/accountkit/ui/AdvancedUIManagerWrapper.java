// Stand-in for Facebook Account Kit's AdvancedUIManagerWrapper: the UI manager around an
// AdvancedUIManager, with a theme id.
package com.facebook.accountkit.ui;

public class AdvancedUIManagerWrapper implements UIManager {

    final AdvancedUIManager advanced;
    int themeId;

    public AdvancedUIManagerWrapper(AdvancedUIManager advanced, int themeId) {
        this.advanced = advanced;
        this.themeId = themeId;
    }

    @Override
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
