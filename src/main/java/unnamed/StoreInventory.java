/*
 * Holds SKU details keyed by product ID and purchases keyed by SKU in memory. Package-private add
 * methods fill the two maps, keeping the first entry for each key and ignoring later duplicates.
 * The public lookups and the package-private list queries only read them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreInventory {
    private Map<String, StoreSkuDetails> skuDetailsMap;
    private Map<String, StorePurchase> purchaseMap;
    
    StoreInventory() {
        DeviceLog.debug("constructing new WDTStoreInventory");
        skuDetailsMap = new HashMap<String,StoreSkuDetails>();
        purchaseMap = new HashMap<String, StorePurchase>();
    }
    
    public StoreSkuDetails getSkuDetails(String sku) {
        DeviceLog.debug("getSkuDetails - " + sku + ", size: " + skuDetailsMap.size());
        
        return skuDetailsMap.get(sku);
    }


    public boolean hasPurchase(String productId) {
        return purchaseMap.containsKey(productId);
    }


    public boolean hasSkuDetails(String productId) {
        return skuDetailsMap.containsKey(productId);
    }


    List<String> getPurchaseIdsByType(String type) {
        List<String> result = new ArrayList<>();

        for(StorePurchase p : purchaseMap.values()) {
            // Matches the type exactly and collects SKUs; with no match the list is empty, never
            // null.
            if(p.getType().equals(type)) {
                result.add(p.getSku());
            }
        }

        return result;
    }

    List<StorePurchase> getAllPurchases() {
        // Returns a copy, so callers can change the list without touching the map.
        return new ArrayList<>(purchaseMap.values());
    }


    void addSkuDetails(StoreSkuDetails s) {
        // A second entry with the same product ID is ignored, so the first details stay.
        if(!hasSkuDetails(s.getProductId())) {
            DeviceLog.debug("addSkuDetails - " + s.getProductId());
            skuDetailsMap.put(s.getProductId(), s);
        }
    }


    void addPurchase(StorePurchase p) {
        if(!hasPurchase(p.getSku())) {
            DeviceLog.debug("addPurchase - " + p.getSku());
            purchaseMap.put(p.getSku(), p);
        }
    }
}
