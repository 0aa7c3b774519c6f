// Stand-in for Facebook Account Kit's LoginType enum: login by PHONE.
package com.facebook.accountkit.ui;

public enum LoginType {
    /**
     * The library's LoginType also has EMAIL.
     */
    PHONE
}
