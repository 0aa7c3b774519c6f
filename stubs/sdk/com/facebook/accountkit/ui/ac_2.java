// Stand-in for Facebook Account Kit's LoginType enum (ui.ac_2): login by PHONE.
package com.facebook.accountkit.ui;

public enum ac_2 {
    PHONE
}
