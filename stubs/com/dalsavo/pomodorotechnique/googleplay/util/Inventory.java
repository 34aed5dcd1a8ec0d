// Stand-in for the store billing client, which is not to be had here: it answers unpaid.
package com.dalsavo.pomodorotechnique.googleplay.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's item details by SKU; this stand-in's store lists none.
 */
public class Inventory {
    private Map<String, SkuDetails> skuMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
