// Stand-in for Facebook Account Kit's AccountKitCallback: the result of a request, or its error.
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
