/*
 * Keeps one shared client for a push-notification web API. It stores the device's identity (uuid,
 * registration token, media station, enabled flag) in Preferences, gets a Google Cloud Messaging
 * token, and sends JSON requests for the device record, its locations, lightning and custom alert
 * registrations, active events and alert types. Most request methods first check uuid, base URL
 * and auth header through validateState, then build an OkHttp Request that carries a Basic
 * Authorization header and enqueue it on the shared client. Each reply goes through an
 * AsyncCallback to a ResponseCallback as (json, null) or (null, error). setAuthToken must run
 * before any request can be built.
 */
package com.valteno.android.pushlib;

import unnamed.FixedThreadPool;
import com.valteno.android.common.location.LocationCodes;
import unnamed.JsonUtils;
import unnamed.UserAgentInterceptor;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Performs Push API calls using OkHttp and handles GCM registration.
 */
final class PushClient {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static PushClient instance;
    /**
     * Media type for every POST and PUT body that buildRequestWithBody attaches.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built once by createHttpClient during initialize and shared by every request method.
     */
    private OkHttpClient httpClient;

    /**
     * Stays null until setAuthToken runs. While it is null, all three request builders return null
     * and validateState reports the manager as not initialized.
     */
    private String authHeader;
    /**
     * Ends with a slash, so paths are appended straight after it. For example, the base URL plus
     * "apps/com.example.app/devices" forms the device collection URL.
     */
    private String baseUrl;
    private String appId;
    /**
     * Server-side device id. It comes from the "id" field of the createDevice reply or the
     * "deviceID" field of the readTokenRegistration reply, and it is persisted under PUSH_UUID.
     * Its presence decides whether createDevice posts a new device or falls through to
     * updateDevice.
     */
    private String uuid;
    /**
     * Registration token with '<' and '>' stripped. Requests read the persisted copy through
     * storedToken instead of this field.
     */
    private String token;
    /**
     * Sent as "stationID" in device bodies when non-null, and persisted under PUSH_MEDIA_STATION.
     */
    private String mediaStation;
    private String senderId;

    private Location location;

    /**
     * updateDevice compares each new device body against this value and skips the PUT when they
     * are equal. Both outcomes of that PUT set it back to null.
     */
    private JsonObject pendingDictionary;
    /**
     * Copy of the last device body that a PUT delivered. An identical body is not sent again, and
     * a failed PUT leaves this value unchanged.
     */
    private JsonObject sentDictionary;
    /**
     * Last known list of alert types. It is set from the "types" array of a readTypes reply, or
     * from the argument of updateTypes when the server answers with apiVersion "1.0".
     */
    private JsonArray types;
    /**
     * Added to device bodies as "expirationTime" only when non-null.
     */
    private String expirationTime;

    /**
     * Path prefix shared by every endpoint, of the form "apps/<package name>".
     */
    private String appPath;

    /**
     * Delay before the next GCM registration attempt. It is passed to postDelayed, so the unit is
     * milliseconds, and it doubles after each failed attempt.
     */
    private int retryDelayMs;
    /**
     * A single instance is kept so that the same object is posted on every retry. It calls
     * registerWithGcm again, which does nothing once a token has been stored.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            registerWithGcm();
        }
    };

    // logging
    private boolean debugEnabled;
    /**
     * Passed to Log.d only while debugEnabled is true.
     */
    private String logTag;

    /**
     * Private so that getInstance is the only way to create the client.
     */
    private PushClient() {}

    /**
     * Synchronized so that two threads asking at the same moment get one instance. initialize runs
     * inside the lock, so no caller sees a half-built client.
     */
    synchronized static PushClient getInstance() {
        if (instance == null) {
            instance = new PushClient();
            instance.initialize();
        }
        return instance;
    }

    private void initialize() {
        // Restores the device id saved by an earlier setUuid. If none was saved, uuid stays null
        // and validateState rejects the device-scoped calls until one is set.
        uuid = Preferences.getString("PUSH_UUID");
        setToken(Preferences.getString("PUSH_TOKEN"));
        // If PUSH_TOKEN gives no token, the token stored under the older gcmRegId key is tried and
        // re-saved under PUSH_TOKEN by setToken.
        if (token == null) {
            String oldToken = Preferences.getString("gcmRegId");
            if (oldToken != null) {
                setToken(oldToken);
            }
        }
        // appId is the package name taken from AlertManager's context, so AlertManager must
        // already hold a context when getInstance first runs.
        appId = Utils.getPackageName(AlertManager.getInstance().getContext());
        mediaStation = Preferences.getString("PUSH_MEDIA_STATION");

        // For example, the package com.example.app gives the appPath "apps/com.example.app".
        appPath = String.format("apps/%s", appId);

        // Starts on the production endpoint; setStaging can switch it later.
        baseUrl = "https://mobile.api.pushservice.example/v1/";
        // First retry delay, before any doubling. For example, a baseDelayMs of 100 gives 3000 ms.
        retryDelayMs = Utils.baseDelayMs * 30;

        debugEnabled = false;
        logTag = null;
        // Must run after the fields above because createHttpClient reads the app label through
        // AlertManager's context.
        createHttpClient();
    }

    /**
     * Reads the user-visible application label from the PackageManager. createHttpClient hands it
     * to UserAgentInterceptor.
     */
    private String getAppName() {
        Context context = AlertManager.getInstance().getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Only requests built after this call use the new base URL, because each request method
     * formats baseUrl at build time. appPath and the persisted ids are left as they are.
     */
    void setStaging(boolean toStaging) {
        if (toStaging) {
            baseUrl = "http://mobileapistaging.pushservice.example/v1/";
        } else {
            baseUrl = "https://mobile.api.pushservice.example/v1/";
        }
    }

    /**
     * The client gets a Dispatcher backed by FixedThreadPool(1), and OkHttp runs every enqueued
     * call on that executor. Each request method in this class goes through this one client.
     */
    private void createHttpClient() {
        final String appName = getAppName();
        final UserAgentInterceptor appNameInterceptor = new UserAgentInterceptor(appName);

        final Dispatcher dispatcher = new Dispatcher(new FixedThreadPool(1));
        httpClient = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .addInterceptor(appNameInterceptor)
                .build();
    }

    /**
     * Expects credentials that are already Base64-encoded and only prefixes them. For example,
     * "abc" becomes "Basic abc". Every request builder copies this header into the Authorization
     * field.
     */
    void setAuthToken(String userTokenBase64) {
        assert userTokenBase64 != null;
        authHeader = String.format("Basic %s", userTokenBase64);
    }

    /**
     * Request.Builder defaults to GET, so only DELETE, POST and PUT cause extra builder calls in
     * the methods below.
     */
    private enum HttpMethod {
        METHOD_GET, METHOD_DELETE, METHOD_POST, METHOD_PUT
    }

    /**
     * Builds a body-less request, or returns null when no auth header has been set. Only
     * METHOD_DELETE changes the method; any other verb leaves the OkHttp default GET.
     */
    private Request buildRequest(HttpMethod verb,
                                 String url) {
        Request request = null;

        if (authHeader != null) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url);
            // The same two headers are added by all three builders, including for GET and DELETE.
            requestBuilder.addHeader("Content-type", "application/json");
            requestBuilder.addHeader("Authorization", authHeader);
            if (verb == HttpMethod.METHOD_DELETE) {
                requestBuilder.delete();
            }
            request = requestBuilder.build();
        }

        return request;
    }

    /**
     * Like buildRequest, but attaches the JSON text as the body for POST or PUT. It also returns
     * null while authHeader is null.
     */
    private Request buildRequestWithBody(HttpMethod verb,
                                         String url,
                                         JsonObject jsonObject) {
        Request request = null;

        if (authHeader != null) {
            Request.Builder requestBuilder = new Request.Builder().url(url);
            requestBuilder.addHeader("Content-type", "application/json");
            requestBuilder.addHeader("Authorization", authHeader);

            // With a null jsonObject no body is attached, so a POST or PUT verb leaves the builder
            // at its GET default.
            if(jsonObject != null) {
                // getBytes() uses the platform default charset, which is UTF-8 on Android,
                // matching the charset declared in JSON_MEDIA_TYPE.
                final byte[] requestBody = jsonObject.toString().getBytes();

                if (verb == HttpMethod.METHOD_POST) {
                    requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, requestBody));
                } else if (verb == HttpMethod.METHOD_PUT) {
                    requestBuilder.put(RequestBody.create(JSON_MEDIA_TYPE, requestBody));
                }
            }
            // A DELETE never carries a body here, because only the POST and PUT branches above
            // attach one.
            if (verb == HttpMethod.METHOD_DELETE) {
                requestBuilder.delete();
            }
            request = requestBuilder.build();
        }

        return request;
    }

    /**
     * Adds each map entry to the URL as a query parameter, encoded by HttpUrl.Builder, and then
     * builds a request without a body. A null map adds no parameters. HttpUrl.parse needs an
     * absolute http or https URL.
     */
    private Request buildRequestWithQuery(HttpMethod verb,
                                          String url,
                                          Map<String, String> queryParams) {
        Request request = null;

        if (authHeader != null) {
            final HttpUrl httpUrl = HttpUrl.parse(url);
            final HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

            if(queryParams != null) {
                // Entries come from a HashMap, so their order in the query string is not fixed.
                // The callers in this class pass at most one entry.
                for (String key : queryParams.keySet()) {
                    httpUrlBuilder.addQueryParameter(key, queryParams.get(key));
                }
            }
            final HttpUrl urlWithQuery = httpUrlBuilder.build();

            final Request.Builder requestBuilder = new Request.Builder().url(urlWithQuery);
            requestBuilder.addHeader("Content-type", "application/json");
            requestBuilder.addHeader("Authorization", authHeader);

            if (verb == HttpMethod.METHOD_DELETE) {
                requestBuilder.delete();
            }
            request = requestBuilder.build();
        }

        return request;
    }

    /**
     * Asks GCM for a registration id on a background thread, but only when no token is held yet.
     * On success the id is handed to AlertManager.registerUser and stored through setToken.
     * onPostExecute runs on the main thread and schedules retryRunnable while the token is still
     * missing.
     */
    void registerWithGcm() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Starts as an empty string so that onPostExecute always receives a non-null
                // message, even when register returns null.
                String msg = "";
                try {
                    final Context context = AlertManager.getInstance().getContext();
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // register is a blocking network call, which is why it sits in doInBackground.
                    // It uses whatever sender id setSenderId last stored.
                    String regId = gcm.register(getSenderId());
                    if (regId != null) {
                        msg = "Device registered, registration ID=" + regId;

                        // AlertManager receives the new id before setToken stores it in this
                        // client.
                        AlertManager.getInstance().registerUser(regId, null);
                        setToken(regId);
                    }

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                if (msg != null && debugEnabled) {
                    Log.d(logTag, msg);
                }

                // Checked after the background work, so a null register result and an IOException
                // both lead to a retry.
                if (getToken() == null ) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("Google Cloud Messaging registration failed, will retry in %d seconds.",
                                retryDelayMs));
                    }
                    // Posts the same Runnable instance each time, so
                    // removeCallbacks(retryRunnable) on the main handler cancels a pending retry.
                    // The delay doubles after each failed attempt: D, then 2D, then 4D, where D
                    // starts at Utils.baseDelayMs * 30.
                    Utils.getMainHandler().postDelayed(retryRunnable, retryDelayMs);
                    retryDelayMs *= 2;
                }
            }
        };

        // Checked again on every call, including calls from retryRunnable. Once any attempt has
        // stored a token, later scheduled retries end here without starting a task.
        if ( getToken() == null ) {
            task.execute(null, null, null);
        }
    }

    /**
     * Returns true when the client cannot make device-scoped requests, meaning uuid, baseUrl or
     * authHeader is null. The error goes to the callback through the main handler, so it arrives
     * later on the main thread even if the caller is already there. With a null callback nothing
     * is reported, but true is still returned.
     */
    private boolean validateState(final ResponseCallback callback) {
        final boolean missingUuid = uuid == null;
        final boolean missingUrl = baseUrl == null;
        final boolean missingAuth = authHeader == null;

        final boolean invalidState = missingUuid || missingUrl || missingAuth;
        if (invalidState && callback != null) {
            Utils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A missing URL or auth header takes priority over a missing uuid. For
                    // example, a null uuid together with a null auth header reports the "not been
                    // properly initialized" message.
                    final String errorMsg = (missingUrl || missingAuth) ?
                            "The push manager has not been properly initialized." :
                            "The device ID is not set.";

                    final IOException exception = new IOException(errorMsg);
                    callback.onResult(null, exception);
                }
            });
        }

        return invalidState;
    }

    /**
     * Builds the base device body shared by createDevice and updateDevice. The activeFlag field
     * reflects PUSH_DEVICE_STATE and tileName holds the encoded location tile. Callers then add
     * token, stationID and expirationTime as needed.
     */
    private JsonObject buildLocationDictionary(String tileName) {
        String deviceStateFlag = deviceStateFlag();

        JsonObject result = new JsonObject();
        result.addProperty("name", "Current Location");
        result.addProperty("carrierCode", "att");
        result.addProperty("activeFlag", deviceStateFlag);
        result.addProperty("tileName", tileName);
        return result;
    }

    void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    String getSenderId() {
        return senderId;
    }

    /**
     * Empty input is ignored and keeps the current token. Otherwise '<' and '>' are removed, so
     * "<abc>" becomes "abc". If the remainder fails Utils.hasValue, PUSH_TOKEN is removed while
     * the field still takes that remainder.
     */
    void setToken(final String token) {
        if (!Utils.isEmpty(token)) {
            String t = token.replace("<", "");
            t = t.replace(">", "");
            this.token = t;
            if (Utils.hasValue(t)) {
                // Preferences.putString takes the value first and the key second, here and in
                // every other setter of this class.
                Preferences.putString(t, "PUSH_TOKEN");
            } else {
                Preferences.remove("PUSH_TOKEN");
            }
            Preferences.applyEdits();
        }
    }

    String getToken() {
        return token;
    }

    /**
     * Unlike setToken, a null or empty value is accepted: it clears both the field and the stored
     * preference.
     */
    void setMediaStation(final String mediaStation) {
        this.mediaStation = mediaStation;
        if (Utils.hasValue(mediaStation)) {
            Preferences.putString(mediaStation, "PUSH_MEDIA_STATION");
        } else {
            Preferences.remove("PUSH_MEDIA_STATION");
        }
        Preferences.applyEdits();
    }

    String getMediaStation() {
        return mediaStation;
    }

    String getUuid() {
        return uuid;
    }

    /**
     * Passing null clears PUSH_UUID, after which validateState fails for every device-scoped
     * request until a new uuid is set.
     */
    void setUuid(String uuid) {
        this.uuid = uuid;
        if (Utils.hasValue(uuid)) {
            Preferences.putString(uuid, "PUSH_UUID");
        } else {
            Preferences.remove("PUSH_UUID");
        }
        Preferences.applyEdits();
    }

    /**
     * Only persists the flag. It reaches the server as activeFlag the next time createDevice or
     * updateDevice builds a body.
     */
    void setDeviceState(boolean state) {
        Preferences.putBoolean(state, "PUSH_DEVICE_STATE");
        Preferences.applyEdits();
    }

    /**
     * Kept in memory only; currentTile prefers it over the stored tile.
     */
    void setLocation(Location l) {
        location = l;
    }

    /**
     * Picks the tile in this order: the live location if one is set, then PUSH_LAST_TILE, then the
     * tile encoded from coordinates 0.0, 0.0. For example, with no location and no stored tile,
     * the 0.0, 0.0 tile is sent.
     */
    private String currentTile() {
        String tileAtLoc = Preferences.getString("PUSH_LAST_TILE");
        if (location != null) {
            tileAtLoc = LocationCodes.encodeLocation(location);
        }
        if (tileAtLoc == null) {
            tileAtLoc = LocationCodes.encodeCoordinates(0.0, 0.0);
        }
        return tileAtLoc;
    }

    /**
     * Reads the persisted token rather than the field and strips '<' and '>' again. The literal
     * "invalid" counts as no token, so "<invalid>" yields null and device bodies then omit
     * "token".
     */
    private String storedToken() {
        String token = null;
        String str = Preferences.getString("PUSH_TOKEN");
        if (str != null) {
            str = str.replace("<", "");
            str = str.replace(">", "");
            if (!str.equals("invalid")) {
                token = str;
            }
        }
        return token;
    }

    /**
     * Defaults to enabled when PUSH_DEVICE_STATE has never been written.
     */
    boolean isDeviceEnabled() {
        boolean enabled = true;
        if (Preferences.contains("PUSH_DEVICE_STATE")) {
            enabled = Preferences.getBoolean("PUSH_DEVICE_STATE");
        }
        return enabled;
    }

    /**
     * Maps the enabled state to the "y" or "n" value used for activeFlag.
     */
    private String deviceStateFlag() {
        return isDeviceEnabled() ? "y" : "n";
    }

    /**
     * Without a token the callback is called at once, on the calling thread, with (null, null). On
     * success a "deviceID" in the reply replaces the stored uuid; a reply without it leaves uuid
     * unchanged. This path does not go through validateState; before setAuthToken the error
     * reaches the callback on the main thread.
     */
    void readTokenRegistration(final ResponseCallback callback) {
        if (token == null) {
            if (callback != null) {
                callback.onResult(null, null);
            }
            return;
        }

        // The token is URL-encoded as a single path segment. The final URL is the base URL
        // followed by "apps/<package>/tokens/<encoded token>".
        final String encodedToken = Utils.urlEncode(token);
        final String subPath = appPath.concat("/tokens");
        final String urlString = String.format("%s%s/%s", baseUrl, subPath, encodedToken);
        final Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

        final AsyncCallback callbackHandler = new AsyncCallback(true) {
            @Override
            public void onBytes(Call call, Response response, byte[] data) {
                final JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                if (jsonObject != null) {
                    final String uuid = JsonUtils.getString(jsonObject, "deviceID");

                    // A reply without "deviceID" keeps the current uuid instead of clearing it.
                    if (uuid != null) {
                        setUuid(uuid);
                    }
                }
                if (callback != null) {
                    callback.onResult(jsonObject, null);
                }
            }

            @Override
            public void onError(Call call, Response response, IOException networkError) {
                if (debugEnabled) {
                    Log.d(logTag, String.format("READ TOKEN ERROR: %s", networkError.getLocalizedMessage()));
                }
                if (callback != null) {
                    callback.onResult(null, networkError);
                }
            }
        };

        // request is null only when authHeader was null when it was built.
        if (request != null) {
            httpClient.newCall(request).enqueue(callbackHandler);
        } else {
            // The missing-auth case is passed through the same AsyncCallback as a network failure,
            // with a null Call.
            callbackHandler.onFailure(null, new IOException("The push manager has not been properly initialized."));
        }
    }

    /**
     * With a known uuid this becomes an update by PUT. Otherwise the device is created with POST,
     * and the reply's "id" becomes the uuid. A reply without "id" passes null to setUuid, which
     * removes PUSH_UUID. A POST before setAuthToken reports an error on the main thread.
     */
    void createDevice(final ResponseCallback callback) {
        if (uuid != null) {
            updateDevice(callback);
        } else {
            // The tile is captured before sending, so the PUSH_LAST_TILE written on success is the
            // tile that was actually sent, even if the location changes in the meantime.
            final String tile = currentTile();
            // Taken from Preferences through storedToken, so a token saved as "invalid" is left
            // out of the body.
            final String token = storedToken();
            final JsonObject device = buildLocationDictionary(tile);
            if (token != null) {
                device.addProperty("token", token);
            }
            if (mediaStation != null) {
                device.addProperty("stationID", mediaStation);
            }
            if (expirationTime != null) {
                device.addProperty("expirationTime", expirationTime);
            }
            String subPath = appPath.concat("/devices");
            String urlString = String.format("%s%s", baseUrl, subPath);
            Request request = buildRequestWithBody(HttpMethod.METHOD_POST, urlString, device);

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (jsonObject != null) {
                        String uuid = JsonUtils.getString(jsonObject, "id");
                        setUuid(uuid);
                        // The tile is persisted only when the reply parses as a JSON object, the
                        // same condition under which the uuid is taken from it.
                        Preferences.putString(tile, "PUSH_LAST_TILE");
                        Preferences.applyEdits();
                    }
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("CREATE DEVICE ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            if (request != null) {
                httpClient.newCall(request).enqueue(callbackHandler);
            } else {
                callbackHandler.onFailure(null, new IOException("The push manager has not been properly initialized."));
            }
        }
    }

    /**
     * Fetches the device record by GET on devices/<encoded uuid>. The reply object is passed on
     * unchanged, without updating any local state.
     */
    void readDevice(final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            String subPath = appPath.concat("/devices");
            String urlString = String.format("%s%s/%s", baseUrl, subPath, encodedUuid);
            // validateState has just confirmed that authHeader is set, so buildRequest returns a
            // request here.
            final Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

            final AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    final JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ DEVICE ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        // An unknown device (404) is reported as FileNotFoundException, which is what
                        // AlertManager.registerDevice looks for before it registers the device again.
                        boolean unknownDevice = response != null && response.code() == 404;
                        callback.onResult(null, unknownDevice ? new java.io.FileNotFoundException(networkError.getMessage()) : networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Sends the current device body by PUT to devices/<encoded uuid>, unless it equals the pending
     * or last-sent body. In those two cases the callback gets (null, null) and no request is made,
     * which the ResponseCallback contract does not count as success.
     */
    void updateDevice(final ResponseCallback callback) {
        boolean hasError = validateState(callback);
        if (!hasError) {
            final String tile = currentTile();
            final String token = storedToken();
            final JsonObject device = buildLocationDictionary(tile);
            if (token != null) {
                device.addProperty("token", token);
            }
            if (mediaStation != null) {
                device.addProperty("stationID", mediaStation);
            }
            if (expirationTime != null) {
                device.addProperty("expirationTime", expirationTime);
            }

            // Gson JsonObject.equals compares members by value. For example, an unchanged tile,
            // token, station and enabled flag produce an equal object, so the PUT is skipped.
            if (device.equals(pendingDictionary)) {
                if (debugEnabled) {
                    Log.d(logTag, String.format("This dictionary is already in flight."));
                }
                if (callback != null) {
                    callback.onResult(null, null);
                }
            } else if (device.equals(sentDictionary)) {
                if (debugEnabled) {
                    Log.d(logTag, String.format("This dictionary already successfully sent."));
                }
                if (callback != null) {
                    callback.onResult(null, null);
                }
            } else {
                String subPath = appPath.concat("/devices");
                String encodedUuid = getEncodedUuid();
                String urlString = String.format("%s%s/%s", baseUrl, subPath, encodedUuid);
                Request request = buildRequestWithBody(HttpMethod.METHOD_PUT, urlString, device);

                AsyncCallback callbackHandler = new AsyncCallback(true) {
                    @Override
                    public void onBytes(Call call, Response response, byte[] data) {
                        // Recorded even when the reply body does not parse, so the next identical
                        // body is not resent. PUSH_LAST_TILE is written only for a parsed reply.
                        sentDictionary = JsonUtils.copyJsonObject(device);
                        pendingDictionary = null;
                        JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                        if (jsonObject != null) {
                            Preferences.putString(tile, "PUSH_LAST_TILE");
                            Preferences.applyEdits();
                        }
                        if (callback != null) {
                            callback.onResult(jsonObject, null);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, IOException networkError) {
                        if (debugEnabled) {
                            Log.d(logTag, String.format("UPDATE DEVICE ERROR: %s", networkError.getLocalizedMessage()));
                        }
                        // sentDictionary is left alone on failure, so calling again with the same
                        // body sends the PUT again.
                        pendingDictionary = null;
                        if (callback != null) {
                            callback.onResult(null, networkError);
                        }
                    }
                };

                httpClient.newCall(request).enqueue(callbackHandler);
            }
        }
    }

    /**
     * Works on a copy, so the caller's object is not modified. The copy gets authFlag "y" and the
     * app id, replacing any existing values for those keys, and is POSTed to devices/<encoded
     * uuid>/locations.
     */
    void createLocation(JsonObject locationObject,
                        final ResponseCallback callback) {
        boolean hasError = validateState(callback);
        if (!hasError) {
            final JsonObject locationCopy = JsonUtils.copyJsonObject(locationObject);
            locationCopy.addProperty("authFlag", "y");
            locationCopy.addProperty("appID", appId);

            String encodedUuid = getEncodedUuid();
            String subPath = appPath.concat("/devices");
            String urlString = String.format("%s%s/%s/locations", baseUrl, subPath, encodedUuid);
            Request request = buildRequestWithBody(HttpMethod.METHOD_POST, urlString, locationCopy);

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (jsonObject != null) {
                        if (debugEnabled) {
                            // The created location id is read only for the debug log; the caller
                            // gets the whole reply object.
                            String locationID = JsonUtils.getString(jsonObject, "id");
                            Log.d(logTag, String.format("Created id: %s", locationID));
                        }
                    }
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("CREATE LOCATION ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * With a null appId it returns without calling the callback, so the caller hears nothing in
     * that case. Otherwise it GETs devices/<encoded uuid>/locations and passes the reply object
     * on.
     */
    void readLocations(final ResponseCallback callback) {
        if (appId == null) {
            return;
        }
        boolean hasError = validateState(callback);
        if (!hasError) {
            String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            String urlString = String.format("%s%s/%s/locations", baseUrl, subPath, encodedUuid);
            final Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("readLocations success"));
                    }
                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("readLocations error: ", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);

            if (debugEnabled) {
                Log.d(logTag, String.format("readLocations request: ", urlString));
            }
        }
    }

    /**
     * A null locationId also returns without calling the callback. The id is URL-encoded and sent
     * as DELETE on devices/<encoded uuid>/locations/<id>.
     */
    void deleteLocation(final String locationId,
                        final ResponseCallback callback) {
        if (locationId == null) {
            return;
        }
        boolean hasError = validateState(callback);
        if (!hasError) {
            String encodedLocationId = Utils.urlEncode(locationId);
            String encodedUuid = getEncodedUuid();

            String subPath = appPath.concat("/devices");
            String urlString = String.format("%s%s/%s/locations/%s", baseUrl, subPath, encodedUuid, encodedLocationId);

            Request request = buildRequest(HttpMethod.METHOD_DELETE, urlString);

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("DELETE LOCATION ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Null arguments default to "30". Both values are sent as JSON strings, so radius 50 with a
     * null timeout sends {"radius":"50","allClearTimeout":"30"}. The body is POSTed to
     * devices/<encoded uuid>/lightning_alert_registrations.
     */
    void enableLightningAlerts(Integer radius,
                               Integer allClearTimeout,
                               ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String radiusStr = (radius != null) ? String.valueOf(radius) : "30";
            final String allClearTimeoutStr = (allClearTimeout != null) ? String.valueOf(allClearTimeout) : "30";
            final JsonObject requestObject = new JsonObject();
            requestObject.addProperty("radius", radiusStr);
            requestObject.addProperty("allClearTimeout", allClearTimeoutStr);

            String encodedUuid = getEncodedUuid();
            String subPath = appPath.concat("/devices");
            String urlString =
                    String.format("%s%s/%s/lightning_alert_registrations", baseUrl, subPath, encodedUuid);
            Request request = buildRequestWithBody(HttpMethod.METHOD_POST, urlString, requestObject);

            if (debugEnabled) {
                Log.d(logTag, String.format("POST: %s",urlString));
            }

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("ENABLE LIGHTNING ALERTS OK: %d", response.code()));
                    }

                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("ENABLE LIGHTNING ALERTS WITH RADIUS ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        // HTTP 409 (Conflict) is reported as success with an empty object rather
                        // than as an error.
                        if (response != null && response.code() == 409) {
                            callback.onResult(new JsonObject(), null);
                        } else {
                            callback.onResult(null, networkError);
                        }
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Sends a DELETE without a body to the same lightning_alert_registrations path that
     * enableLightningAlerts posts to.
     */
    void disableLightningAlerts(final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            String encodedUuid = getEncodedUuid();
            String subPath = appPath.concat("/devices");
            String urlString = String.format("%s%s/%s/lightning_alert_registrations", baseUrl, subPath, encodedUuid);

            Request request = buildRequest(HttpMethod.METHOD_DELETE, urlString);

            if (debugEnabled) {
                Log.d(logTag, String.format("DELETE: %s",urlString));
            }

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("UPDATE LIGHTNING ALERTS WITH RADIUS OK: %d", response.code()));
                    }

                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("UPDATE LIGHTNING ALERTS WITH RADIUS ERROR: %s", networkError.getLocalizedMessage()));
                    }

                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * GETs the same lightning_alert_registrations path; the reply object goes to the callback
     * without any local caching.
     */
    void readLightningAlerts(final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            String encodedUuid = getEncodedUuid();
            String subPath = appPath.concat("/devices");
            String urlString = String.format("%s%s/%s/lightning_alert_registrations", baseUrl, subPath, encodedUuid);
            Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

            if (debugEnabled) {
                Log.d(logTag, String.format("GET: %s",urlString));
            }

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ LIGHTNING ALERTS OK: %d", response.code()));
                    }

                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ LIGHTNING ALERTS ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Unlike readLightningAlerts, this reads the lightning_alerts path under the device rather
     * than the registrations path.
     */
    void readLightningAlertList(final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/lightning_alerts", baseUrl, subPath, encodedUuid);
            final Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

            if (debugEnabled) {
                Log.d(logTag, String.format("GET: %s",urlString));
            }

            final AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    final JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ LIGHTNING ALERTS ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * eventId is inserted into the path as given, without Utils.urlEncode. An empty JSON object is
     * posted, so the POST always carries the body "{}".
     */
    void enableCustomAlert(final String eventId,
                           final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final JsonObject requestObject = new JsonObject();
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/custom_alert_registrations/%s", baseUrl, subPath, encodedUuid, eventId);
            final Request request = buildRequestWithBody(HttpMethod.METHOD_POST, urlString, requestObject);

            if (debugEnabled) {
                Log.d(logTag, String.format("POST: %s",urlString));
            }

            final AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("ENABLE CUSTOM ALERTS OK: %d", response.code()));
                    }

                    final JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("ENABLE CUSTOM ALERTS ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        // As with lightning alerts, HTTP 409 becomes a success with an empty
                        // object.
                        if (response != null && response.code() == 409) {
                            callback.onResult(new JsonObject(), null);
                        } else {
                            callback.onResult(null, networkError);
                        }
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Sends a DELETE on the same custom_alert_registrations/<eventId> path used by
     * enableCustomAlert.
     */
    void disableCustomAlert(final String eventId,
                            final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/custom_alert_registrations/%s", baseUrl, subPath, encodedUuid, eventId);
            final Request request = buildRequest(HttpMethod.METHOD_DELETE, urlString);

            if (debugEnabled) {
                Log.d(logTag, String.format("DELETE: %s",urlString));
            }

            final AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("DISABLE CUSTOM ALERTS OK: %d", response.code()));
                    }

                    final JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("DISABLE CUSTOM ALERTS ERROR: %s", networkError.getLocalizedMessage()));
                    }

                    if (callback != null) {
                        // A 404 is treated as already disabled and reported as success with an
                        // empty object.
                        if (response != null && response.code() == 404) {
                            callback.onResult(new JsonObject(), null);
                        } else {
                            callback.onResult(null, networkError);
                        }
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * GETs the registration for one event id, which is inserted into the path unencoded.
     */
    void readCustomAlert(final String eventId,
                         final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/custom_alert_registrations/%s", baseUrl, subPath, encodedUuid, eventId);
            final Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

            if (debugEnabled) {
                Log.d(logTag, String.format("GET: %s",urlString));
            }

            final AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ CUSTOM ALERTS OK: %d", response.code()));
                    }

                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ CUSTOM ALERTS ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        // A 404 is reported as (null, null): no error, but no JSON object either,
                        // which the ResponseCallback contract does not count as success.
                        if (response != null && response.code() == 404) {
                            callback.onResult(null, null);
                        } else {
                            callback.onResult(null, networkError);
                        }
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * GETs custom_events/<eventId> for this device, with eventId inserted unencoded. Every failure
     * is passed to the callback unchanged.
     */
    void readCustomEvent(final String eventId,
                         final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/custom_events/%s", baseUrl, subPath, encodedUuid, eventId);
            final Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

            if (debugEnabled) {
                Log.d(logTag, String.format("GET: %s",urlString));
            }

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ CUSTOM EVENTS FOR OWNER ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * GETs the device's active_events, optionally limited to the given field names. A 404 is
     * reported as success with an empty object.
     */
    void readActiveEvents(final String[] fields,
                          final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/active_events", baseUrl, subPath, encodedUuid);
            final Map<String,String> queryParams;
            // A null or empty array sends no query at all. Otherwise the names are joined with
            // commas, so {"a","b"} adds fields=a,b to the URL.
            if(fields != null && fields.length > 0) {
                final String fieldsList = Utils.join(fields,",");
                queryParams = new HashMap<>();
                queryParams.put("fields", fieldsList);
            } else {
                queryParams = null;
            }

            final Request request = buildRequestWithQuery(HttpMethod.METHOD_GET, urlString, queryParams);

            if (debugEnabled) {
                Log.d(logTag, String.format("GET: %s",urlString));
            }


            final AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    final JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ ACTIVE EVENTS ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        if (response != null && response.code() == 404) {
                            callback.onResult(new JsonObject(), null);
                        } else {
                            callback.onResult(null, networkError);
                        }
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * The path puts locationId before eventId, and both are inserted unencoded. Field handling and
     * 404 handling match readActiveEvents.
     */
    void readAlertableActiveEvents(final String eventId,
                                   final String locationId,
                                   final String[] fields,
                                   final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/alertable_locations/%s/active_events/%s", baseUrl, subPath, encodedUuid, locationId, eventId);
            final Map<String,String> queryParams;
            if(fields != null && fields.length > 0) {
                final String fieldsList = Utils.join(fields,",");
                queryParams = new HashMap<>();
                queryParams.put("fields", fieldsList);
            } else {
                queryParams = null;
            }

            final Request request = buildRequestWithQuery(HttpMethod.METHOD_GET, urlString, queryParams);

            if (debugEnabled) {
                Log.d(logTag, String.format("GET: %s",urlString));
            }


            final AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    final JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ ACTIVE EVENTS ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        if (response != null && response.code() == 404) {
                            callback.onResult(new JsonObject(), null);
                        } else {
                            callback.onResult(null, networkError);
                        }
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Besides passing the reply on, it caches the reply's "types" array in the types field
     * whenever the reply parses.
     */
    void readTypes(final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/types", baseUrl, subPath, encodedUuid);
            final Request request = buildRequest(HttpMethod.METHOD_GET, urlString);

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (jsonObject != null) {
                        types = JsonUtils.getJsonArray(jsonObject, "types");
                    }
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("READ TYPES ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Removes duplicate entries and PUTs {"types":[...]} to devices/<encoded uuid>/types. Going
     * through a HashSet drops the original order, so ["a","b","a"] is sent as two entries in an
     * unspecified order.
     */
    void updateTypes(final JsonArray types,
                     final ResponseCallback callback) {
        final boolean hasError = validateState(callback);
        if (!hasError) {
            final JsonArray uniqueTypes;
            { // Uniquify the JsonArray
                final ArrayList typeList = JsonUtils.toStringList(types);
                final HashSet typeSet = new HashSet(typeList);
                uniqueTypes = JsonUtils.toJsonArray(new ArrayList<String>(typeSet));
            }

            final JsonObject typesObject = new JsonObject();
            typesObject.add("types", uniqueTypes);

            final String encodedUuid = getEncodedUuid();
            final String subPath = appPath.concat("/devices");
            final String urlString = String.format("%s%s/%s/types", baseUrl, subPath, encodedUuid);
            final Request request = buildRequestWithBody(HttpMethod.METHOD_PUT, urlString, typesObject);

            AsyncCallback callbackHandler = new AsyncCallback(true) {
                @Override
                public void onBytes(Call call, Response response, byte[] data) {
                    JsonObject jsonObject = JsonUtils.parseJsonObjectBytes(data);
                    if (jsonObject != null) {
                        String version = JsonUtils.getString(jsonObject, "apiVersion");
                        if ("1.0".equals(version)) {
                            // The cache takes the caller's array, duplicates included, and only
                            // when the server's apiVersion is exactly "1.0"; otherwise the cached
                            // types stay unchanged.
                            PushClient.this.types = types;
                        }
                    }
                    if (callback != null) {
                        callback.onResult(jsonObject, null);
                    }
                }

                @Override
                public void onError(Call call, Response response, IOException networkError) {
                    if (debugEnabled) {
                        Log.d(logTag, String.format("UPDATE TYPES ERROR: %s", networkError.getLocalizedMessage()));
                    }
                    if (callback != null) {
                        callback.onResult(null, networkError);
                    }
                }
            };

            httpClient.newCall(request).enqueue(callbackHandler);
        }
    }

    /**
     * Supplies the device path segment for every device-scoped request. Those callers reach it
     * only after validateState has confirmed a non-null uuid.
     */
    String getEncodedUuid() {
        return Utils.urlEncode(uuid);
    }

    /**
     * The request methods above may turn specific HTTP codes (409 or 404) into an empty object or
     * into (null, null) instead of passing the error on.
     */
    interface ResponseCallback {
        /**
         * Success is when onResult contains a non-null json param AND error is null.
         *
         * @param jsonObject   If non-null and error is null, the request succeeded.
         * @param networkError If non-null, json param will be null and this contains the error.
         */
        void onResult(JsonObject jsonObject, IOException networkError);
    }
}
