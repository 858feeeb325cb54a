/*
 * Stand-in for the app's door to the store's in-app billing service (Android Market), which is not rebuilt.
 * It answers through ResponseHandler on the main looper, after the call returns, as a store does, and it
 * answers unpaid: a purchase gets RESULT_USER_CANCELED, a restore gets RESULT_OK with nothing restored.
 * Only a test's own call marks a product paid (sPaidProducts); then its purchase gets PURCHASED and
 * RESULT_OK, and a restore hands it back as PURCHASED before its RESULT_OK.
 */
package com.pelsatro.darksaint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    /** The products that a test has marked paid. */
    static final Set<String> sPaidProducts = new HashSet<String>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    public void setContext(Context context) {
    }

    public boolean checkBillingSupported() {
        mHandler.post(new Runnable() {
            public void run() {
                ResponseHandler.checkBillingSupportedResponse(true);
            }
        });
        return true;
    }

    public boolean requestPurchase(final String productId, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                if (sPaidProducts.contains(productId)) {
                    ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
                            System.currentTimeMillis(), developerPayload);
                    ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.RESULT_OK);
                } else {
                    ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
                            Consts.ResponseCode.RESULT_USER_CANCELED);
                }
            }
        });
        return true;
    }

    public boolean restoreTransactions() {
        mHandler.post(new Runnable() {
            public void run() {
                for (String productId : sPaidProducts) {
                    ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
                            System.currentTimeMillis(), "");
                }
                ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
            }
        });
        return true;
    }

    public void unbind() {
    }
}
