/*
 * Gets a JSON document for the current location code over HTTP, or from a bundled asset when
 * remote loading is off, and passes the parsed object to observers. load does nothing until
 * setLocationCode has given a non-null code. Changing the code resets state, so the next load can
 * begin even while an older request is pending. A failure sets state and error but does not notify
 * observers.
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads content for one location code. Its load() replaces the base one, so cacheMillis, force and
 * the pending-call check play no part.
 */
public class ClientContentLoader extends ObservableLoader {
    private String locationCode;
    private boolean remoteEnabled = true;

    public void setRemoteEnabled(boolean enabled) {
        remoteEnabled = enabled;
    }

    public void setLocationCode(String code) {
        // A null code always counts as a change. An equal code leaves state alone, so a running
        // load is not disturbed.
        if (code == null || !code.equals(locationCode)) {
            locationCode = code;

            // Allow load to start.
            lastUpdated = WDTDate.epochUtc();
            // Setting DONE lets load start even with an older request still in flight, because
            // load refuses only while LOADING.
            state = LoadState.DONE;
        }
    }

    @Override
    public void load(boolean force) {
        if (locationCode != null) {
            if (state == null || state != LoadState.LOADING) {
                state = LoadState.LOADING;

                if (remoteEnabled) {
                    requestContent();
                } else {
                    // With remote loading off, state returns straight to DONE and the default
                    // asset is delivered before load returns.
                    state = LoadState.DONE;
                    error = null;
                    lastUpdated = new WDTDate();

                    loadDefaultContent();
                }
            }
        }
    }

    @Override
    protected void handleResponse(Object response, String error) {
        if (response != null && error == null) {

            JsonObject body = JsonUtils.parseJsonObjectBytes((byte[]) response);

            // If the bytes do not parse to an object, observers are not told.
            if (body != null) {
                setChanged();
                notifyObservers(body);
            }
        }
    }

    //do actual http call
    private void requestContent() {

        Request request = HttpUtils.buildRequest(buildUrl(), headers(), null);
        // The code is captured now so the reply can be compared with whatever code is current when
        // it arrives.
        final String requestedCode = locationCode;

        MainThreadCallback callback = new MainThreadCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] responseBytes) {
                // A reply for a code that has since changed is dropped.
                if (!requestedCode.equals(locationCode)) {
                    return;
                }

                ClientContentLoader.this.state = LoadState.DONE;
                ClientContentLoader.this.error = null;
                ClientContentLoader.this.lastUpdated = new WDTDate();

                ClientContentLoader.this.handleResponse(responseBytes, null);
            }

            @Override
            public void onError(Call call, Response response, IOException error) {

                // Unlike onSuccess, the error path does not compare codes, so a late failure for
                // an old code still marks the loader FAILED.
                ClientContentLoader.this.state = LoadState.FAILED;
                ClientContentLoader.this.error = HttpUtils.describeError(response, error);
            }
        };

        Call call = WDTBaseApplication.getInstance().getHttpClient().newCall(request);
        call.enqueue(callback);
    }

    public void loadDefaultContent() {
        byte[] data = AssetUtils.readAssetBytes("plist/default.json");

        if (data != null)
            handleResponse(data, null);
    }

    @Override
    protected String buildUrl() {
        String packageId = WDTBaseApplication.getInstance().getPackageName();

        String contentUrl = "https://content.provider.example/clients/APP/%s/%s/%s_3.json";

        // The code fills both the folder and the file name: package p and code ABC give
        // …/p/ABC/ABC_3.json.
        return String.format(Locale.getDefault(), contentUrl, packageId, locationCode, locationCode);
    }

    @Override
    protected Map<String, String> headers() {
        return null;
    }

}
