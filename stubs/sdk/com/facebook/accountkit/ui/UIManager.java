// Stand-in for Facebook Account Kit's UIManager: the look of the login screen; setThemeId sets
// its theme.
package com.facebook.accountkit.ui;

public interface UIManager {

    void setThemeId(int themeId);
}
