// Stand-in for Android Market's in-app billing service interface (MarketBilling). Billing is not
// available: every request is answered with RESPONSE_CODE "billing unavailable" and no REQUEST_ID.
// Stub.asInterface gives that answerer for any binder, unless the binder carries its own local
// MarketBilling (as a test's own Binder may).
package marketbilling;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MarketBilling {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    final class Stub {

        public static final String DESCRIPTOR = "marketbilling.MarketBilling";

        /** Market's response code for "billing is not available". */
        static final int RESULT_BILLING_UNAVAILABLE = 3;

        private Stub() {
        }

        public static MarketBilling asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MarketBilling) {
                return (MarketBilling) local;
            }
            // Answers locally without using the binder, where a generated AIDL Stub returns a
            // proxy that sends each call over it.
            return new MarketBilling() {
                @Override
                public Bundle sendBillingRequest(Bundle request) {
                    Bundle response = new Bundle();
                    response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return response;
                }
            };
        }
    }
}
