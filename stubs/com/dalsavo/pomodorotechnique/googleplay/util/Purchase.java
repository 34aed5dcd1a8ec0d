// Stand-in for the store billing client, which is not to be had here: it answers unpaid.
package com.dalsavo.pomodorotechnique.googleplay.util;

/**
 * A purchase of one SKU. Only a test builds one (see IabHelper.setTestPurchase).
 */
public class Purchase {
    private String sku;
    private long purchaseTime;

    public Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " at " + purchaseTime;
    }
}
