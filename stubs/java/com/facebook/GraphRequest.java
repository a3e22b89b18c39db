// Stand-in for the Facebook Android SDK: GraphRequest. executeAsync fetches the graph path over
// HTTP from https://graph.facebook.com/<path>?<parameters> on a background thread and hands the
// parsed JSON to the callback on the main thread, as the SDK does, with the access token, when
// there is one, as the access_token parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

    private static final String GRAPH_BASE_URL = "https://graph.facebook.com/";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /**
     * Returns nothing here, unlike the Facebook SDK, whose executeAsync returns a
     * GraphRequestAsyncTask for the running request.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(fetch());
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        }, "GraphRequest " + graphPath).start();
    }

    private JSONObject fetch() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buildUrl()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            // A non-2xx status, an I/O error or a body that is not a JSON object all end as a
            // response with a null JSON object and no error details, unlike the SDK, whose
            // GraphResponse reports failures through getError().
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String buildUrl() throws UnsupportedEncodingException {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        StringBuilder url = new StringBuilder(GRAPH_BASE_URL).append(path);
        char separator = '?';
        if (accessToken != null) {
            url.append("?access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            separator = '&';
        }
        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value == null) {
                    continue;
                }
                url.append(separator).append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
                separator = '&';
            }
        }
        return url.toString();
    }
}
