/*
 * Starts BillingService with a purchase-information request while Robolectric's bind hook hands it
 * a binder holding a local Recorder. The Recorder logs each request and the answer from the
 * MarketBilling that Stub.asInterface gives for a fresh Binder, and the test checks the request
 * kind, the unavailable response and that the service stopped itself. A second start with signed
 * purchase data must send no further request.
 */
package mobi.normerio.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import marketbilling.MarketBilling;

/**
 * BillingService against the market stand-in, whose answers a recorder in the test passes on.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
	/**
	 * Requests the service sent and the answers handed back, in matching order.
	 */
	private final List<Bundle> requests = new ArrayList<Bundle>();
	private final List<Bundle> answers = new ArrayList<Bundle>();

	@Test
	public void requestIsAnsweredUnavailableAndNoPurchaseIsVerified() {
		Application app = RuntimeEnvironment.getApplication();
		// The binder bindService delivers; attachInterface makes a queryLocalInterface with the
		// MarketBilling descriptor return the Recorder.
		final Binder binder = new Binder();
		final MarketBilling market = MarketBilling.Stub.asInterface(new Binder());
		class Recorder implements MarketBilling, IInterface {
			@Override
			public Bundle sendBillingRequest(Bundle request) throws RemoteException {
				requests.add(request);
				Bundle answer = market.sendBillingRequest(request);
				answers.add(answer);
				return answer;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}
		}
		binder.attachInterface(new Recorder(), MarketBilling.Stub.DESCRIPTOR);
		// Binding with the market's BIND action and package yields this component and binder, so
		// the service talks to the Recorder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), binder);

		ServiceController<BillingService> service = Robolectric.buildService(BillingService.class,
				new Intent("mobi.normerio.lib.billing.GET_PURCHASE_INFORMATION").putExtra("notification_id", "n1"));
		// Start id 1 queues the request; idling the looper lets the bind complete and the request
		// run.
		service.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, requests.size());
		assertEquals("GET_PURCHASE_INFORMATION", requests.get(0).getString("BILLING_REQUEST"));
		// The integer in the answer is mapped back to the enum through valueOf.
		assertEquals(BillingConstants.ResponseCode.RESULT_BILLING_UNAVAILABLE,
				BillingConstants.ResponseCode.valueOf(answers.get(0).getInt("RESPONSE_CODE")));
		// the queued request ran, so the service stopped itself
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// a signed purchase notice: nothing can be verified, so nothing is confirmed
		service.withIntent(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n1\",\"purchaseState\":0}]}")
				.putExtra("inapp_signature", "c2lnbmF0dXJl")).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Start id 2 reuses the created service; the count staying at one is the check.
		assertEquals(1, requests.size());
	}
}
