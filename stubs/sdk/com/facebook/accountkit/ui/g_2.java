// Stand-in for Facebook Account Kit's advanced UI manager type (ui.g_2), which h_2 wraps.
package com.facebook.accountkit.ui;

public interface g_2 {
}
