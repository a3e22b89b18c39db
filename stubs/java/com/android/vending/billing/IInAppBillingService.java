package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3), which needs
 * the Play Store app. It answers unpaid: it holds no products and no purchases. Only a test's own
 * call (Stub.addProduct, Stub.addPurchase) adds them, in memory.
 */
public interface IInAppBillingService {
    int BILLING_RESPONSE_RESULT_OK = 0;
    int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    int isBillingSupported(int apiVersion, String packageName, String type);

    /** skusBundle holds "ITEM_ID_LIST"; the answer holds "RESPONSE_CODE" and "DETAILS_LIST". */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    /** The answer holds "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST" and "INAPP_PURCHASE_DATA_LIST". */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    final class Stub implements IInAppBillingService {
        private static final Stub store = new Stub();
        private final Map<String, String> products = new LinkedHashMap<String, String>();
        private final Map<String, String> purchases = new LinkedHashMap<String, String>();

        private Stub() {
        }

        /** The store, as binding to the Play Store's service would give it. */
        public static IInAppBillingService getService() {
            return store;
        }

        /** A test's own call: the store offers this product (its details JSON, with "productId"). */
        public static void addProduct(String detailsJson) throws JSONException {
            synchronized (store) {
                store.products.put(new JSONObject(detailsJson).getString("productId"), detailsJson);
            }
        }

        /**
         * A test's own call: the user buys productId. Returns the result the store's purchase
         * screen hands back to the app's onActivityResult.
         */
        public static Intent addPurchase(String packageName, String productId) throws JSONException {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "order." + productId)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token." + productId);
            synchronized (store) {
                store.purchases.put(productId, purchase.toString());
            }
            return new Intent()
                    .putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                    .putExtra("INAPP_DATA_SIGNATURE", "");
        }

        /** Back to the unpaid store. */
        public static void reset() {
            synchronized (store) {
                store.products.clear();
                store.purchases.clear();
            }
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (ids != null) {
                for (String id : ids) {
                    if (products.containsKey(id)) {
                        details.add(products.get(id));
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(purchases.keySet()));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases.values()));
            return answer;
        }
    }
}
