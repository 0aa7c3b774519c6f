// Stand-in for Facebook Account Kit's Account: the verified phone number.
package com.facebook.accountkit;

public final class Account {

    public final PhoneNumber phoneNumber;

    public Account(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
