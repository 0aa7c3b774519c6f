// Stand-in for Facebook Account Kit's PhoneNumber: the national number and the country calling
// code; prints as "+" + country code + national number.
package com.facebook.accountkit;

public final class PhoneNumber {

    public final String phoneNumber;
    public final String countryCode;

    public PhoneNumber(String countryCode, String nationalNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = nationalNumber;
    }

    @Override
    public String toString() {
        return "+" + countryCode + phoneNumber;
    }
}
