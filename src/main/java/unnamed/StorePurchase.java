package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the item type ("inapp" or "subs") and the purchase JSON.
 */
public class StorePurchase {
    private final String type;
    private final String sku;
    private final String originalJson;

    public StorePurchase(String type, String jsonPurchaseInfo) throws JSONException {
        this.type = type;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.getString("productId");
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + type + "):" + originalJson;
    }
}
