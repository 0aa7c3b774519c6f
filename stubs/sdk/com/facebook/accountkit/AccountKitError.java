// Stand-in for Facebook Account Kit's AccountKitError: why a login gave no account.
package com.facebook.accountkit;

public final class AccountKitError {

    private final String message;

    public AccountKitError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
