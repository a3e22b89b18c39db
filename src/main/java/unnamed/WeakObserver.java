/*
 * Observer that holds its owner weakly and forwards updates to a callback only while that owner is
 * still reachable. On the first update after the owner is collected it unregisters itself and
 * drops both references.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class WeakObserver implements Observer {

    private WeakReference<Object> owner;
    private Callback callback;

    public WeakObserver(Object owner) {
        this.owner = new WeakReference<Object>(owner);
    }

    public final void observe(Observable observable, Callback _callback) {
        // Registers only once; later calls are ignored while a callback is set, and a null
        // observable is ignored.
        if (callback == null && observable != null) {
            callback = _callback;
            observable.addObserver(this);
        }
    }

    @Override
    public final void update(Observable observable, Object data) {
        // The owner reference is cleared after cleanup, so this check also handles updates that
        // arrive after unregistering.
        Object observer = owner == null ? null : owner.get();
        // If the owner is gone, remove listener to avoid memory leaks and
        // wasted updates.
        if (observer == null) {
            // Unregisters from the observable that sent this update.
            observable.deleteObserver(this);
            callback = null;
            owner = null;

        } else if (callback != null) {
            callback.onUpdate(observable, data);
        }
    }

    public interface Callback {
        public void onUpdate(Observable observable, Object data);
    }
}
