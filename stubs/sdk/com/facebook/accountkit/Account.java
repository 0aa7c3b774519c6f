// Stand-in for Facebook Account Kit's Account: the verified phone number b.
package com.facebook.accountkit;

public final class Account {

    public final PhoneNumber b;

    public Account(PhoneNumber phoneNumber) {
        this.b = phoneNumber;
    }
}
