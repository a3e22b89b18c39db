/*
 * Wraps Facebook login in a lazily created singleton that observers watch. The first getInstance
 * call initializes the SDK with the application and creates the callback manager. logIn registers
 * a result callback and starts a read-permission login, then a publish-permission login once that
 * succeeds when publish permissions are given. A successful login leads to an asynchronous Graph
 * "me" request whose result sets userId and notifies observers, while cancel or error clears
 * userId and notifies at once. The hosting activity must forward onActivityResult, or the callback
 * manager never delivers login results.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valteno.android.common.application.WDTBaseApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class FacebookSession extends Observable {
    private static FacebookSession instance;

    public CallbackManager callbackManager;

    /**
     * Null until the "me" request returns a profile and again after a failed or cancelled login;
     * observers read it through getUserId after a notification.
     */
    private String userId;

    public static FacebookSession getInstance() {
        if(instance == null) {
            instance = new FacebookSession();
            instance.initSdk();
        }
        return instance;
    }

    private void initSdk() {
        FacebookSdk.sdkInitialize(WDTBaseApplication.getInstance());
        callbackManager = CallbackManager.Factory.create();
    }

    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public String getUserId() { return userId; }

    public AccessToken getCurrentToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public void logIn(final List<String> readPermissions, final List<String> publishPermissions) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Kept per callback so the success that comes back from the publish login does not
            // start another publish login.
            private boolean publishStarted;

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The publish login is started only when publish permissions are given, once the
                // read login has succeeded.
                if(!publishStarted && publishPermissions != null && publishPermissions.size() > 0) {
                    publishStarted = true;
                    LoginManager.getInstance().logInWithPublishPermissions(WDTBaseApplication.getInstance().getCurrentActivity(), publishPermissions);
                }
                // Runs for both the read and the publish success, and the userId check in
                // onLoginResult stops a second request once an ID is known.
                onLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                onLoginFailed();
            }

            @Override
            public void onError(FacebookException ex) {
                onLoginFailed();
            }
        });

        Activity activity = WDTBaseApplication.getInstance().getCurrentActivity();

        // With no read permissions given, public_profile and user_posts are requested.
        List<String> reads = readPermissions == null? Arrays.asList("public_profile", "user_posts") : readPermissions;

        LoginManager.getInstance().logInWithReadPermissions(activity, reads);
    }

    private void fetchUserId(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A failed request gives no object, and then no user ID.
                userId = object != null ? object.optString("id") : null;

                if(userId != null) {
                    // We have user profile ID.  We're logged in.  Notify interested parties.
                    setChanged();
                    notifyObservers();
                }
            }
        });

        // The callback runs later, so userId stays unchanged until the response arrives.
        request.executeAsync();
    }

    private void onLoginResult(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        // Once an ID is known, later successful logins neither send a request nor notify
        // observers.
        if(userId == null) {
            fetchUserId(token);
        }
    }

    private void onLoginFailed() {
        userId = null;
        setChanged();
        notifyObservers();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null only before initSdk has run; results arriving then are dropped.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
