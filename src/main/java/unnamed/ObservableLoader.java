/*
 * Base for loaders that fetch content and report it to observers. load starts a fetch only when
 * not LOADING, with no pending call, and when forced or the cache has expired. The fetch is either
 * an HTTP request built from buildUrl and headers, or a bundled asset. The base sets state, error
 * and lastUpdated before calling handleResponse, where subclasses turn the result into their own
 * data.
 */
package unnamed;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.Observable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ObservableLoader extends Observable {

    public enum LoadState {DONE, LOADING, FAILED}

    protected LoadState state;
    /**
     * This field is null until first read. getLastUpdated then sets it to the epoch, so a new
     * loader always counts as stale.
     */
    protected WDTDate lastUpdated;
    protected String error;

    private Call call;
    private long cacheMillis = 0;

    public final WDTDate getLastUpdated() {

        if (lastUpdated == null) {
            lastUpdated = WDTDate.epochUtc();
        }

        return lastUpdated;
    }

    public final void setCacheMillis(long cacheMillis) {
        this.cacheMillis = cacheMillis;
    }


    /**
     * A cacheMillis of 0 makes every load a reload.
     */
    protected final boolean shouldReload() {
        // With cacheMillis 60000 and a last update ten minutes ago, the sum lies in the past, so a
        // reload runs. The cast to int keeps only the low 32 bits of cacheMillis.
        return cacheMillis == 0 || WDTDate.plus(getLastUpdated(), Calendar.MILLISECOND, (int)this.cacheMillis).isInPast();
    }

    protected boolean usesRemote() {
        return true;
    }

    protected String getLocalResource() {
        return null;
    }

    public void load(boolean force) {
        if (state == null || state != LoadState.LOADING) {
            if (call == null && (force || shouldReload())) {

                state = LoadState.LOADING;

                if (usesRemote()) {
                    fetchRemote();
                }
                else {
                    loadLocal();
                }
            }
        }
    }

    private void fetchRemote() {

        String url = buildUrl();

        if (url != null) {
            Request request = HttpUtils.buildRequest(url, headers(), null);

            MainThreadCallback callback = new MainThreadCallback(true) {

                @Override
                public void onSuccess(Call call, Response response, byte[] responseBytes) {

                    ObservableLoader.this.state = LoadState.DONE;
                    ObservableLoader.this.error = null;
                    ObservableLoader.this.lastUpdated = WDTDate.now();

                    // call is cleared only after handleResponse returns, so a load started by an
                    // observer during that call is refused.
                    ObservableLoader.this.handleResponse(responseBytes, null);

                    ObservableLoader.this.call = null;
                }

                @Override
                public void onError(Call call, Response response, IOException error) {

                    ObservableLoader.this.state = LoadState.FAILED;
                    ObservableLoader.this.error = HttpUtils.describeError(response, error);

                    ObservableLoader.this.call = null;

                    // Failures notify observers with null, so observers must treat a null argument
                    // as a failed load.
                    ObservableLoader.this.setChanged();
                    ObservableLoader.this.notifyObservers(null);
                }
            };

            this.call = WDTBaseApplication.getInstance().getHttpClient().newCall(request);
            this.call.enqueue(callback);
        } else {
            // Nothing to fetch: the load fails at once, so a later load can start.
            state = LoadState.FAILED;
        }
    }

    private void loadLocal() {
        // The local path runs synchronously, and handleResponse gets the asset bytes before load
        // returns.
        byte[] body = AssetUtils.readAssetBytes(getLocalResource());

        state = LoadState.DONE;
        error = null;
        call = null;
        lastUpdated = WDTDate.now();

        handleResponse(body, null);
    }

    public void cancel() {

        if (call != null) {
            call.cancel();
            call = null;
        }

        // cancel sets FAILED even when no call was pending, so the next load is never blocked by a
        // LOADING state.
        state = LoadState.FAILED;
    }

    protected abstract void handleResponse(Object response, String error);

    protected abstract String buildUrl();

    protected abstract Map<String, String> headers();
}
