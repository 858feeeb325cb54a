/*
 * Declares the callbacks an app overrides to hear billing answers. ResponseHandler finds the
 * registered observer and calls post, so each callback runs later on the Handler given to the
 * constructor rather than on the caller's thread.
 */
package com.pelsatro.darksaint;

import android.app.Activity;
import android.os.Handler;

/**
 * Gets the billing service's answers, through {@link ResponseHandler}, on its own handler's thread.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    /**
     * Queues the runnable on the constructor's handler, so it runs on that handler's looper after
     * the caller returns.
     */
    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
