/*
 * Holds one SKU's details parsed from its JSON text. optString turns a missing key into an empty
 * string, and the title loses a " (<app name>)" suffix. On malformed JSON only the stack trace is
 * printed, sku and the raw text are kept, and the parsed fields stay null, so getters can then
 * return null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreSkuDetails {
    private String productId;
    private String type;
    private String price;
    private String title;
    private String description;
    
    private String sku;
    
    private String originalJson;
    
    
    public StoreSkuDetails(String sku, String jsonSkuDetails) {
        try {
            this.sku = sku;
            this.originalJson = jsonSkuDetails;
            JSONObject o = new JSONObject(this.originalJson);
            
            productId = o.optString("productId");
            type = o.optString("type");
            price = o.optString("price");
            title = o.optString("title");
            description = o.optString("description");
            
            // Strip the app name suffix " (<app name>)" from the title.
            title = title.replace(String.format(" (%s)", AppConfig.getInstance().getAppName()), "");                        
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
        
    public String getProductId() {
        return productId;
    }
    
    public String getPrice() {
        return price;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getDescription() {
        return description;
    }
    
    @Override
    public String toString() {
        return "SkuDetails:" + originalJson;
    }
}
