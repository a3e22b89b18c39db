package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The app's in-app billing helper over the store's billing service (API 3). Observers get an
 * Event: SETUP when the store is ready, QUERY_PURCHASES when the owned products were read,
 * PURCHASE when a purchase came back, EXPIRED when a product owned before is gone, ERROR with
 * getLastError set.
 */
public final class BillingClient extends Observable {
    public enum Event {
        SETUP,
        PURCHASE,
        QUERY_PURCHASES,
        ERROR,
        EXPIRED
    }

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String publicKey;
    private String packageName;
    private List<String> productIds = new ArrayList<String>();

    private IInAppBillingService service;
    private StoreInventory inventory = new StoreInventory();
    private StoreError lastError;

    public BillingClient(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = new ArrayList<String>(productIds);
    }

    /**
     * Connects to the store on the main thread's next turn (after the package name and products
     * are set), then reads the owned products.
     */
    public void startSetup() {
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                service = IInAppBillingService.Stub.getService();
                int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                if (response != IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                    fail(response, "Billing is not supported");
                    return;
                }
                notifyEvent(Event.SETUP);
                queryPurchases();
            }
        });
    }

    /**
     * Reads the store's details of the app's products and the owned products into a new
     * inventory.
     */
    public void queryPurchases() {
        StoreInventory fresh = new StoreInventory();

        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));
        Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, skus);
        int response = details.getInt("RESPONSE_CODE");
        if (response != IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            fail(response, "Product details query failed");
            return;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            StoreSkuDetails sku = new StoreSkuDetails(ITEM_TYPE_INAPP, json);
            fresh.addSkuDetails(sku);
        }

        Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        response = owned.getInt("RESPONSE_CODE");
        if (response != IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            fail(response, "Purchases query failed");
            return;
        }
        try {
            for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                fresh.addPurchase(new StorePurchase(ITEM_TYPE_INAPP, json));
            }
        } catch (JSONException e) {
            fail(-1002, "Bad purchase data: " + e.getMessage());
            return;
        }

        boolean expired = false;
        for (StorePurchase p : inventory.getAllPurchases()) {
            if (!fresh.hasPurchase(p.getSku())) {
                expired = true;
            }
        }
        inventory = fresh;
        notifyEvent(expired ? Event.EXPIRED : Event.QUERY_PURCHASES);
    }

    public boolean isPurchased(String productId) {
        return inventory.hasPurchase(productId);
    }

    public StoreError getLastError() {
        return lastError;
    }

    /**
     * The result of the store's purchase screen: the purchase is added to the inventory
     * (PURCHASE), or the store's response code becomes the last error (ERROR).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            fail(-1002, "Null data in purchase result");
            return;
        }
        int response = data.getIntExtra("RESPONSE_CODE", IInAppBillingService.BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != IInAppBillingService.BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            fail(response, "Purchase failed");
            return;
        }
        try {
            inventory.addPurchase(new StorePurchase(ITEM_TYPE_INAPP, purchaseData));
        } catch (JSONException e) {
            fail(-1002, "Bad purchase data: " + e.getMessage());
            return;
        }
        notifyEvent(Event.PURCHASE);
    }

    private void fail(int code, String message) {
        lastError = new StoreError(code, message);
        notifyEvent(Event.ERROR);
    }

    private void notifyEvent(Event event) {
        setChanged();
        notifyObservers(event);
    }
}
