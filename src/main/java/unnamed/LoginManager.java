/*
 * Keeps the sign-in state for the app. init restores the user, login date and saved password from
 * preferences and builds a Retrofit client for the host of the configured loginUrl. login posts
 * the credentials, stores a successful result, updates the authenticated flag and broadcasts
 * LOGIN_ACTION locally, which FeatureManager listens for in order to recompute features.
 * scheduleCredentialCheck sets up an hourly task that logs in again with the saved password once
 * more than six hours have passed since the last login, and signs the user out when credentials
 * are missing.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;

import java.io.IOException;
import java.net.URL;
import java.util.Observable;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class LoginManager extends Observable {

    /**
     * Computed when the class loads, by appending ".login" to the application package name, so the
     * action is unique to this app.
     */
    public static final String LOGIN_ACTION = WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".login";

    private static final String LOGIN_USER = "WHT_LOGIN_USER";
    private static final String LOGIN_DATE = "WHT_LOGIN_DATE";
    /**
     * Preference keys for the stored user JSON, login date and saved password.
     */
    private static final String LOGIN_CREDENTIAL = "WHT_LOGIN_CREDENTIAL";

    public interface LoginCallback {
        public void onResult(JsonObject result, IOException error);
    }

    private static LoginManager instance;

    public final boolean isAuthenticated() {
        return authenticated;
    }

    private String loginUrl;
    private JsonObject user;

    private WDTDate loginDate;

    private String savedPassword;
    private boolean authenticated;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {

            instance = new LoginManager();
            instance.init();
        }

        return instance;
    }

    private void init() {

        loginUrl = AppConfig.getInstance().getStringConfig("loginUrl");

        user = AppPreferences.getDateTimeValue(LOGIN_USER);
        // A restored user counts as signed in only if the stored JSON has a "username" field.
        authenticated = (user != null) ? user.has("username") : false;
        loginDate = AppPreferences.getWDTDate(LOGIN_DATE);
        savedPassword = AppPreferences.getProtectedString(LOGIN_CREDENTIAL);

        // Fallback base used when loginUrl is missing or cannot be parsed. Otherwise only the
        // protocol and host are kept, and LoginApi supplies the path.
        String host = "https://auth-service.example";
        try {
            URL url = new URL(loginUrl);
            host = url.getProtocol() + "://" + url.getHost();

        } catch (Exception e) {
        }

        // The cookie jar keeps cookies set by the login response for later calls through this
        // client.
        CookieJar cookieJar = HttpUtils.createCookieJar();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();

        Retrofit retroFit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        loginApi = retroFit.create(LoginApi.class);
    }

    // LoginAPI
    private LoginApi loginApi;
    private Runnable credentialCheck;
    private RepeatingTask credentialChecker;

    /**
     * Sends no broadcast itself; callers follow up with broadcastAuthState.
     */
    private void setAuthenticated(boolean authenticated) {
        if (this.authenticated != authenticated) {
            FeatureManager.getInstance();         // make sure the feature manager listens for login broadcasts
            this.authenticated = authenticated;
        }
    }

    /**
     * Retrofit returns a null body for non-2xx responses, so success means a 2xx reply with a
     * body. 401 and 403 sign the user out and produce an error, while any other failing status
     * leaves the stored state unchanged and gives a null result with no error.
     */
    public void login(final String username, final String password, final LoginCallback callback) {

        if ((username != null) && (password != null)) {
            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("password", password);
            loginApi.login(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject result = response.body();
                    IOException error = null;
                    if (result != null) {
                        loginDate = new WDTDate();
                        user = result;
                        savedPassword = password;

                        AppPreferences.putDateTimeValue(user, LOGIN_USER);
                        AppPreferences.putProtectedString(savedPassword, LOGIN_CREDENTIAL);
                        AppPreferences.putWDTDate(loginDate, LOGIN_DATE);
                        AppPreferences.applyChanges();

                        setAuthenticated(true);
                    }

                    final int statusCode = response.code();
                    if ((statusCode == 401) || (statusCode == 403)) {
                        setAuthenticated(false);

                        AppPreferences.remove(LOGIN_USER);
                        AppPreferences.applyChanges();

                        error = new IOException(response.toString());
                    }

                    if (callback != null)
                        callback.onResult(result, error);

                    // Broadcasts after every response, even when the state did not change, and
                    // only after the callback has run.
                    broadcastAuthState();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network failures leave the sign-in state untouched and send no broadcast.
                    if (callback != null)
                        callback.onResult(null, new IOException(t.getLocalizedMessage()));

                    UiUtils.showToast(String.format("Login failed: %s", t.getLocalizedMessage()));
                }
            });

        } else if (callback != null) {
            // With a missing argument no request is made; without a callback the call does
            // nothing.
            callback.onResult(null, new IOException("Login: Missing username/password arguments."));
        }
    }

    private void broadcastAuthState() {
        Intent intent = new Intent(LOGIN_ACTION);

        UiUtils.showToast((authenticated ? "Authenticated" : "Logged out"));

        LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Creates the task only once; later calls do nothing while credentialChecker is set. The check
     * runs on an hourly delay.
     */
    public void scheduleCredentialCheck() {
        if (credentialChecker == null) {
            credentialCheck = new Runnable() {
                @Override
                public void run() {

                    // For example, a login seven hours ago gives a delta above six hours, so a new
                    // login with the saved password is attempted.
                    long delta = new WDTDate().durationSince(loginDate).getMillis();
                    if (authenticated) {

                        final String username = JsonUtils.getString(user, "username");
                        if (savedPassword != null) {

                            DeviceLog.debug("Interval: " + Long.toString(delta));
                            if (delta > TimeUtils.millisPerHour * 6) {
                                UiUtils.showToast("Checking credentials...");

                                login(username, savedPassword, new LoginCallback() {
                                    @Override
                                    public void onResult(JsonObject result, IOException error) {
                                        DeviceLog.debug("Login: " + ((error == null) ? "null" : error.toString()));

                                        if (error != null)
                                            UiUtils.showToast(error.toString());

                                        DeviceLog.debug("Login: authenticated " + Boolean.toString(authenticated));
                                        // Runs in the login callback, before that login's
                                        // broadcast, so a 401 or 403 has already cleared
                                        // authenticated by this point.
                                        if (!authenticated)
                                            UserSession.getInstance().setUser(null);
                                    }
                                });
                            }
                        }

                        // Missing credentials sign the user out, clear the stored user, broadcast
                        // the change and show which parts were missing.
                        if ((savedPassword == null) || (username == null)) {
                            setAuthenticated(false);
                            UserSession.getInstance().setUser(null);

                            AppPreferences.remove(LOGIN_USER);
                            AppPreferences.applyChanges();

                            broadcastAuthState();
                            String error = "WeatherOps: Missing credentials- ";
                            if (username == null)
                                error += "username";
                            if (savedPassword == null)
                                error += " password";
                            UiUtils.showToast(error);
                        }
                    }
                }
            };

            long delay = TimeUtils.millisPerHour;
            credentialChecker = new RepeatingTask(credentialCheck, delay, 0, true);
        }
    }
}
