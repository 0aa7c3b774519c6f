// Stand-in for Facebook Account Kit's UI manager type (ui.au_2): the look of the login screen;
// a(int) sets its theme.
package com.facebook.accountkit.ui;

public interface au_2 {

    void a(int themeId);
}
