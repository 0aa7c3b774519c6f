/*
 * Android service that carries in-app billing traffic between the app and the Play store's
 * MarketBilling interface. onStart picks work by intent action. It can confirm notification ids or
 * fetch purchase information. It can verify a signed purchase-state change, pass each purchase to
 * PurchaseNotifier and confirm the ids that came with it. It can also drop a tracked request when
 * its response code arrives. Each request goes through runOrQueue: it is sent at once when the
 * store is bound, otherwise a bind starts and the request waits in a queue. onServiceConnected
 * drains that queue in order and then calls stopSelf. The connection, the queue and the
 * sent-request map are static, so every instance shares them.
 */
package mobi.normerio.lib.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import marketbilling.MarketBilling;

public class BillingService extends Service implements ServiceConnection {

    /**
     * Null until onServiceConnected, and reset to null on disconnect or on a RemoteException.
     */
    private static MarketBilling marketService;
    /**
     * FIFO of requests waiting for the bind to finish.
     */
    private static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    /**
     * Requests keyed by the id the store returned, removed when a RESPONSE_CODE intent carrying
     * that id arrives.
     */
    private static HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();
    private static final String BILLING_REQUEST = "BILLING_REQUEST";
    private static final String API_VERSION = "API_VERSION";
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String REQUEST_ID = "REQUEST_ID";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final String CONFIRM_NOTIFICATIONS_REQUEST = "CONFIRM_NOTIFICATIONS";
    private static final String ACTION_CONFIRM_NOTIFICATION = "mobi.normerio.lib.billing.CONFIRM_NOTIFICATION";

    private static final String CONFIRM_NOTIFICATIONS_ARRAY_ID = "notification_id";

    private static final String GET_PURCHASE_INFORMATION_REQUEST = "GET_PURCHASE_INFORMATION";
    private static final String ACTION_GET_PURCHASE_INFORMATION = "mobi.normerio.lib.billing.GET_PURCHASE_INFORMATION";

    private static final String GET_PURCHASE_INFORMATION_NOTIFY_IDS = "NOTIFY_IDS";
    private static final String GET_PURCHASE_INFORMATION_NONCE = "NONCE";

    @Override
    public void onStart (Intent intent, int startId) {

        // A null intent is ignored.
        if(intent!=null) {
        	String action = intent.getAction ();

        	if (ACTION_CONFIRM_NOTIFICATION.equals (action)) {
        		String[] notifyIds = intent.getStringArrayExtra (CONFIRM_NOTIFICATIONS_ARRAY_ID);
        		confirmNotifications(startId, notifyIds);
        	} else if (ACTION_GET_PURCHASE_INFORMATION.equals (action)) {
        		// The single id is wrapped in a one-element array; the extra key is the same
        		// string as CONFIRM_NOTIFICATIONS_ARRAY_ID.
        		String[] notifyIds = { intent.getStringExtra ("notification_id") };
        		
        		new GetPurchaseInfoRequest (startId, notifyIds).runOrQueue ();
        	} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals (action)) {
        		String signedData = intent.getStringExtra("inapp_signed_data");
        		String signature = intent.getStringExtra ("inapp_signature");

        		// When verification returns null, nothing is notified or confirmed.
        		ArrayList<PurchaseVerifier.VerifiedPurchase> purchases = PurchaseVerifier.verifyPurchase (signedData, signature);

        		if (purchases != null) {
        			ArrayList<String> notifyList = new ArrayList<String> ();
        			for (PurchaseVerifier.VerifiedPurchase purchase : purchases) {
        				// Every verified purchase is passed to the notifier, but only those with a
        				// notification id are confirmed back to the store.
        				if (purchase.notificationId != null) {
        					notifyList.add(purchase.notificationId);
        				}
        				PurchaseNotifier.notifyPurchase (purchase.purchaseState, purchase.productId, purchase.orderId, purchase.purchaseTime, purchase.developerPayload);
        			}

                    if (!notifyList.isEmpty()) {
                    	String[] notifyIds = notifyList.toArray (new String[notifyList.size ()]);
                    	confirmNotifications (startId, notifyIds);
                    }
        			
        		}
        	} else if ("com.android.vending.billing.RESPONSE_CODE".equals (action)) {
				// -1 is used when the request id is missing, and RESULT_ERROR when the response
				// code is missing.
				long requestId = intent.getLongExtra("request_id", -1);
				int responseCode = intent.getIntExtra ("response_code", BillingConstants.ResponseCode.RESULT_ERROR.ordinal());
                BillingConstants.ResponseCode.valueOf (responseCode);

        		BillingRequest request = sentRequests.get (requestId);

        		// Removing an id that is not present does nothing.
        		sentRequests.remove (requestId);
        	}

        	
        }

    }


    private boolean bindMarketService() {
       
    	try { 
            // The intent is limited to the com.android.vending package; a SecurityException from
            // binding is caught and reported as false.
            if (bindService (new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE)) {
                return true;
            }
        } catch (SecurityException e) {
            new StringBuilder("Security exception: ").append(e);
        }

        return false;
    }

    @Override
    public IBinder onBind (Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    private boolean confirmNotifications(int startId, String[] notifyIds) {
        BillingRequest request = new ConfirmNotificationsRequest(startId, notifyIds);
        return request.runOrQueue();
    }

    abstract class BillingRequest
    {
        final int startId;

        protected long requestId;

        public BillingRequest (int startId) {
            this.startId = startId;
        }

        /**
         * Returns true when the request was sent now or queued for the bind; false only when the
         * store is not connected and binding fails.
         */
        public final boolean runOrQueue () {
            if (tryExecute())
                return true;
            if (bindMarketService()) {
                pendingRequests.add (this);
            } else {
                return false;
            }

            return true;
        }
        
        public final boolean tryExecute (){
        	if(marketService!=null) {
        		try {
        			requestId = sendRequest ();
        			// A negative id is not tracked, but the request still counts as executed.
        			if (requestId >= 0) {
        				sentRequests.put (requestId, this);
        			}
        			return true;
        		} catch (RemoteException e) {
        			// Clears marketService so the next runOrQueue binds again; the method then
        			// returns false.
        			onRemoteException(e);
        		}
        	}
        	return false;
        }

        protected void onRemoteException (RemoteException e) {
            marketService = null;
        }

        protected final Bundle makeRequestBundle (String request) {
        	Bundle bundle = new Bundle ();
        	bundle.putString (BILLING_REQUEST, request);
        	bundle.putInt (API_VERSION, 1);
        	bundle.putString (PACKAGE_NAME, getPackageName ());
        	return bundle;
        }

        protected abstract long sendRequest () throws RemoteException;

        protected static void checkResponseCode(Bundle response) {
            BillingConstants.ResponseCode.valueOf (response.getInt(RESPONSE_CODE));
        }
    }

    final class ConfirmNotificationsRequest extends BillingRequest {
        final String[] notifyIds;

        public ConfirmNotificationsRequest (int startId, String[] notifyIds) {
            super(startId);
            this.notifyIds = notifyIds;
        }

        @Override
        protected final long sendRequest() throws RemoteException {
            Bundle request = makeRequestBundle(CONFIRM_NOTIFICATIONS_REQUEST);
            // The ids go under the NOTIFY_IDS key, the same key GetPurchaseInfoRequest uses.
            request.putStringArray (GET_PURCHASE_INFORMATION_NOTIFY_IDS, notifyIds);

            Bundle response = marketService.sendBillingRequest (request);
            checkResponseCode (response);
            return response.getLong(REQUEST_ID, BillingConstants.INVALID_REQUEST_ID);
        }

    }
    
    final class GetPurchaseInfoRequest extends BillingRequest {
        long nonce;
        final String[] notifyIds;

        public GetPurchaseInfoRequest (int startId, String[] notifyIds) {
            super(startId);
            this.notifyIds = notifyIds;
        }

        @Override
        protected final long sendRequest () throws RemoteException {
            // A fresh nonce is made for each send and kept in the field so that onRemoteException
            // can discard it.
            nonce = PurchaseVerifier.generateNonce ();

            Bundle request = makeRequestBundle (GET_PURCHASE_INFORMATION_REQUEST);
            request.putLong (GET_PURCHASE_INFORMATION_NONCE, nonce);
            request.putStringArray (GET_PURCHASE_INFORMATION_NOTIFY_IDS, notifyIds);

            Bundle response = marketService.sendBillingRequest (request);

            checkResponseCode (response);
            return response.getLong(REQUEST_ID, BillingConstants.INVALID_REQUEST_ID);
        }

        @Override
        protected final void onRemoteException (RemoteException e) {
            super.onRemoteException (e);
            PurchaseVerifier.removeNonce (nonce);
        }
    }

    @Override
    public void onServiceConnected (ComponentName name, IBinder service) {
        marketService = MarketBilling.Stub.asInterface (service);

        // Highest startId among the drained requests; -1 means none was drained.
        int maxStartId = -1;

        while (true) {
            BillingRequest request = pendingRequests.peek ();
            if (request == null) break;

            // The failed request stays at the head of the queue, because removal happens only
            // after success.
            if (!request.tryExecute()) {
				// service went away again: rebind and keep the remaining requests queued
				bindMarketService();
                return;
            }

            pendingRequests.remove ();

            if (maxStartId < request.startId)
                maxStartId = request.startId;
        }

        // stopSelf(id) stops the service only when id is its latest start: for example, after
        // draining starts 3 and 5 it calls stopSelf(5), and the service keeps running if a start 6
        // has since arrived.
        if (maxStartId >= 0) {
            stopSelf (maxStartId);
        }
    }

    @Override
    public void onServiceDisconnected (ComponentName name) {
        // Later requests will bind again through runOrQueue.
        marketService = null;
    }
}
