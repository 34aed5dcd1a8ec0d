// Stand-in for the store billing client, which is not to be had here: it answers unpaid.
package com.dalsavo.pomodorotechnique.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Setup, inventory queries and purchases all fail with "billing unavailable", so no purchase is
 * ever made. Only a test may call setTestPurchase: then a purchase flow reports that purchase and
 * its consumption succeeds. Results are posted to the main looper.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static Purchase testPurchase;

    private Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test hook only; nothing in the app calls it. Null puts the stand-in back to unpaid. */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(unavailable());
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(unavailable(), null);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        final Purchase purchase = testPurchase;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onPurchaseFinished(unavailable(), null);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws IabAsyncInProgressException {
        final boolean paid = purchase != null && purchase == testPurchase;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, paid ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success") : unavailable());
            }
        });
    }

    /** No store page is ever started, so no activity result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
