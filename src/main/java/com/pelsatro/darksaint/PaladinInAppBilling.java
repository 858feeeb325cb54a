/*
 * Activity that runs one in-app billing request and finishes with a result for its caller.
 * onCreate creates a BillingService with this activity as its context, registers a purchase
 * observer, picks a product code from the ItemTier extra and then, depending on
 * DarkSaint.purchaseType, either requests a purchase or restores transactions. Responses arrive
 * through the observer, which records success in m_nBuyResult, may set hero unlock bits in
 * DarkSaint, and calls End. End turns m_nBuyResult into RESULT_OK or RESULT_CANCELED and closes
 * the activity. The observer is registered while the activity is started and unregistered on stop,
 * and the service is unbound on destroy.
 */
package com.pelsatro.darksaint;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PaladinInAppBilling extends Activity {
    private static final String TAG = "PaladinIAB";

    private PaladinPurchaseObserver mPaladinPurchaseObserver;
    private BillingService mBillingService;
    /**
     * 1 after a successful response and 0 otherwise; End reads it to choose the activity result
     * and then resets it to 0.
     */
    int m_nBuyResult;
	/**
	 * Taken from the ItemTier extra: values of 10 or more select a hero code at index value minus
	 * 10, and lower values select an item code at that index.
	 */
	int m_nItemTierKind;

    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private Handler mHandler;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paladin_iab);

        mHandler = new Handler();
        mPaladinPurchaseObserver = new PaladinPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        // Registered here as well as in onStart, so the observer is already in place before the
        // requests below are sent.
        ResponseHandler.register(mPaladinPurchaseObserver);

        // Check if billing is supported.
        if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
        
        Bundle extras = getIntent().getExtras();
        String userData = "";
        // The starting intent must carry extras, since getInt is called on them directly.
        m_nItemTierKind = extras.getInt("ItemTier");
        m_nBuyResult = 0;
        
        String itemcode = "";
        // Example: ItemTier 11 uses DarkSaint.herocode[1], and ItemTier 3 uses
        // DarkSaint.itemcode[3].
        if (m_nItemTierKind >= 10) itemcode = DarkSaint.herocode[m_nItemTierKind - 10];
        else itemcode = DarkSaint.itemcode[m_nItemTierKind];
        
        // Any purchaseType other than purchase restores earlier transactions instead, and the
        // chosen item code is then not sent.
        if (DarkSaint.purchaseType == DarkSaint.PurchaseType.purchase) {
			if (!mBillingService.requestPurchase(itemcode, userData)) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
        } else {
            if (!mBillingService.restoreTransactions()) {
            	showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        	
        }
       
    }

 
    @Override
    protected void onStart() {
        super.onStart();
        ResponseHandler.register(mPaladinPurchaseObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(mPaladinPurchaseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingService.unbind();
    }

    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application.
     */
    private class PaladinPurchaseObserver extends PurchaseObserver {
        public PaladinPurchaseObserver(Handler handler) {
            super(PaladinInAppBilling.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	if (m_nItemTierKind >= 10) {
            		// Only hero purchases set bits: herocode[0] sets bit 1 and herocode[1] sets
            		// bit 2 of DarkSaint.unlockhero, so owning both gives 3.
            		if (itemId.equals(DarkSaint.herocode[0])) {
            			DarkSaint.unlockhero |= 1;
            		} else if (itemId.equals(DarkSaint.herocode[1])) {
            			DarkSaint.unlockhero |= 2;
            		}
            	}
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,Consts.ResponseCode responseCode) {
        	Log.d(TAG, request.mProductId + ": " + responseCode);
        	// Every branch ends the activity; only RESULT_OK leads to RESULT_OK for the caller,
        	// while a cancel or any other code gives RESULT_CANCELED.
        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
        		Log.i(TAG, "purchase was successfully sent to server");
        		m_nBuyResult = 1;
                End();
        	} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
        		Log.i(TAG, "user canceled purchase");
        		m_nBuyResult = 0;
                End();
        	} else {
        		Log.i(TAG, "purchase failed");
        		m_nBuyResult = 0;
                End();
        	}
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                DarkSaint.restoreComplete();
            	m_nBuyResult = 1;
            	// After a successful restore, End runs on the Timer's thread about one second
            	// later rather than at once.
            	ScheduledJob timerjob = new ScheduledJob();
            	Timer timer = new Timer();
        		timer.schedule(timerjob, 1000);
            	
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
                m_nBuyResult = 0;
                End();
            }
        }
        
        class ScheduledJob extends TimerTask {
			@Override
			public void run() {
				End();
			}
        }
    }

    public void End() {
    	// The result is set before finish so the caller receives it; m_nBuyResult is cleared
    	// afterwards.
    	if (m_nBuyResult == 1) this.setResult(RESULT_OK);
    	else this.setResult(RESULT_CANCELED);
        m_nBuyResult = 0;
    	finish();    	
    }

}
