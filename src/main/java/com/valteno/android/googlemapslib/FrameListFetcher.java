/*
 * Fetches the valid frame timestamps for comma-separated layers from the tile server and passes
 * them to a weakly held callback. run() resets the success flag and enqueues an OkHttp request,
 * whose MainThreadCallback sends the body to parseResponse or a failure to deliverResult.
 * parseResponse builds a ValidFrames of each layer's timestamp strings. deliverResult then calls
 * onFramesReady or onError, depending on the success flag.
 */
package com.valteno.android.googlemapslib;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainThreadCallback;

class FrameListFetcher implements Runnable {
    private boolean success;
    private WeakReference<FrameListCallback> listenerRef;
    private String[] layerIds;
    private String requestUrl;
    private Call call;

    public FrameListFetcher(FrameListCallback listener, String layers) {
        this.listenerRef = new WeakReference<FrameListCallback>(listener);
        // Example: "a,b" gives layerIds {"a","b"}, and parseResponse expects a JSON array under
        // each key.
        this.layerIds = layers.split(",");
        requestUrl = String.format("%s/swarmweb/valid_frames?products=%s&format=json",
                WDTSwarmManager.getInstance().getBaseUrl(), layers);

    }

    @Override
    public void run() {
        // Reset so that a rerun reports an error unless parsing succeeds again.
        success = false;
        sendRequest();
    }

    private void sendRequest() {
        OkHttpClient client = WDTSwarmManager.getInstance().getHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);

        MainThreadCallback callback = new MainThreadCallback(true) {
            @Override
            public void onSuccess(Call call, Response response, byte[] data) {
                parseResponse(data);
            }

            @Override
            public void onError(Call call, Response response, IOException e) {
                // Request failed or was cancelled
                deliverResult(null, e.getLocalizedMessage());
            }
        };

        // Keeping the Call lets isCancelled() check its cancel state until a result is delivered.
        call = client.newCall(builder.build());
        call.enqueue(callback);
    }

    private void parseResponse(byte[] data) {

        ValidFrames frames = null;

        String errorMsg = null;

        try {
            String jsonString = new String(data);
            JSONObject obj = new JSONObject(jsonString);
            // Extract timestamps for the specified layer
            frames = new ValidFrames();
            for (int i = 0; i < layerIds.length; i++) {
                // A missing layer key throws JSONException, which fails the whole response.
                JSONArray timestamps = obj.getJSONArray(layerIds[i]);

                List<String> timestampList = new ArrayList<String>();
                for (int j = 0; j < timestamps.length(); j++) {
                    timestampList.add(timestamps.getString(j));
                }
                frames.putFrames(layerIds[i], timestampList);
            }

            success = true;
        } catch (JSONException ex) {
            errorMsg = ex.getLocalizedMessage();
            frames = null;
        }

        deliverResult(frames, errorMsg);
    }

    protected void deliverResult(ValidFrames frames, String message) {
        // A result with no frames and no message is dropped silently, e.g. an exception whose
        // localized message is null.
        boolean error = (frames == null || frames.isEmpty()) && message == null;
        // Notify listener of the result if it is available
        if (!isCancelled() && !error) {
            call = null;
            FrameListCallback listener = listenerRef.get();
            if (listener != null) {
                if (success) {
                    listener.onFramesReady(frames);
                } else {
                    listener.onError(message);
                }
            }
        }
    }

    public boolean isCancelled() {
        // Reports not cancelled before a request exists and after delivery clears it.
        return call != null ? call.isCanceled() : false;
    }
}
