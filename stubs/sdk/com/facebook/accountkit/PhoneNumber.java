// Stand-in for Facebook Account Kit's PhoneNumber: national number a and country calling code b;
// prints as "+" + country code + national number.
package com.facebook.accountkit;

public final class PhoneNumber {

    public final String a;
    public final String b;

    public PhoneNumber(String countryCode, String nationalNumber) {
        this.b = countryCode;
        this.a = nationalNumber;
    }

    @Override
    public String toString() {
        return "+" + b + a;
    }
}
