/*
 * Registers itself with a BillingClient on construction and turns the client's events into
 * Listener calls. SETUP, PURCHASE and QUERY_PURCHASES each dismiss any progress dialog and call
 * onDone, while ERROR dismisses it and passes the client's last error to onError. The client is
 * held through a weak reference, so this observer does not keep it alive, and once it is collected
 * an ERROR reaches no listener.
 */
package unnamed;

import android.app.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public final class PurchaseFlowObserver implements Observer {
    private ProgressDialog progressDialog;
    private Listener listener;
    private WeakReference<BillingClient> storeRef;


    public PurchaseFlowObserver(BillingClient store, Listener listener) {
        this.storeRef = new WeakReference<BillingClient>(store);
        this.listener = listener;

        store.addObserver(this);
    }


    @Override
    public void update(Observable observable, Object data) {
        // Notifications whose data is not a BillingClient.Event are ignored, and enum values
        // without a case fall through the switch untouched.
        if(data instanceof BillingClient.Event) {
            BillingClient.Event evt = (BillingClient.Event)data;

            switch(evt) {
                case SETUP:
                    onSetupDone();
                    break;
                case PURCHASE:
                    onPurchaseDone();
                    break;
                case QUERY_PURCHASES:
                    onQueryDone();
                    break;
                case ERROR:
                    onErrorDone();
                    break;
            }
        }
    }


    private void onSetupDone() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(listener != null) {
            listener.onDone();
        }
    }


    private void onPurchaseDone() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(listener != null) {
            listener.onDone();
        }
    }


    private void onQueryDone() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(listener != null) {
            listener.onDone();
        }
    }


    private void onErrorDone() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Reads the error from the client at the time of the event, so it must still be set when
        // ERROR is sent.
        BillingClient store = storeRef.get();
        if(store != null && listener != null) {
            listener.onError(store.getLastError());
        }
    }


    public interface Listener {
        void onDone();
        void onError(StoreError result);
    }
}
