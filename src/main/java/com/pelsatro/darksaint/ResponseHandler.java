/*
 * Keeps at most one static PurchaseObserver and forwards each billing answer to it. Every
 * forwarding method reads the observer once under the class lock, then posts a Runnable that calls
 * the matching callback, so answers arrive on the observer's handler thread. When nothing is
 * registered, an answer is dropped without any error. register replaces any earlier observer, and
 * unregister clears it only when given that same instance.
 */
package com.pelsatro.darksaint;

/**
 * Hands the billing service's answers to the registered {@link PurchaseObserver}.
 */
public class ResponseHandler {
    /**
     * Shared by all callers and read or written only through the synchronized register, unregister
     * and observer methods.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Compares identity, so an old observer that unregisters after a newer one registered
        // leaves the newer one in place.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    private static synchronized PurchaseObserver observer() {
        return sPurchaseObserver;
    }

    public static void checkBillingSupportedResponse(final boolean supported) {
        // Held in a final local so the Runnable calls the observer read now, even if it is
        // unregistered before the post runs.
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    public static void purchaseResponse(final Consts.PurchaseState purchaseState, final String productId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
                }
            });
        }
    }

    public static void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    public static void responseCodeReceived(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = observer();
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRestoreTransactionsResponse(request, responseCode);
                }
            });
        }
    }
}
