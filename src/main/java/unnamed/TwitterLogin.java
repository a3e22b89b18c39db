/*
 * Wraps Twitter login in a synchronized lazy singleton that observers watch. The first getInstance
 * call reads the consumer key and secret from AppConfig and starts Fabric with the Twitter kit
 * only when both are present. attachLoginButton sets the button's callback: a successful login
 * notifies observers with null data, while a failure only prints its stack trace. The button is
 * held weakly, and the activity must forward onActivityResult so the button can finish the login.
 */
package unnamed;

import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.valteno.android.common.application.WDTBaseApplication;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Observable;

public final class TwitterLogin extends Observable {
    private static TwitterLogin instance;

    private String consumerKey;
    private String consumerSecret;

    private WeakReference<TwitterLoginButton> loginButton;


    private TwitterLogin() {}


    /**
     * Synchronized so concurrent first calls create and configure exactly one instance.
     */
    public synchronized static TwitterLogin getInstance() {
        if(TwitterLogin.instance == null) {
            TwitterLogin.instance = new TwitterLogin();
            TwitterLogin.instance.loadConfig();
        }

        return TwitterLogin.instance;
    }


    private void loadConfig() {
        this.consumerKey = AppConfig.getInstance().getStringConfig("twitterConsumerKey");
        this.consumerSecret = AppConfig.getInstance().getStringConfig("twitterConsumerSecret");

        initTwitter();
    }


    private void initTwitter() {
        // If either value is missing, Fabric is not started with the Twitter kit.
        if(this.consumerKey != null && this.consumerSecret != null) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(this.consumerKey, this.consumerSecret);
            Fabric.with(WDTBaseApplication.getInstance(), new Twitter(authConfig));
        }
    }


    public void attachLoginButton(TwitterLoginButton loginButton) {
        if(loginButton != null) {
            // Replaces any earlier button; the weak reference lets the button be collected with
            // its screen.
            this.loginButton = new WeakReference<TwitterLoginButton>(loginButton);

            loginButton.setCallback(new Callback<TwitterSession>() {

                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterLogin.this.setChanged();
                    // Observers get no session data and must query state themselves, for example
                    // through isLoggedIn.
                    TwitterLogin.this.notifyObservers(null);
                }

                @Override
                public void failure(TwitterException exception) {
                    exception.printStackTrace();
                }
            });
        }
    }


    public boolean isLoggedIn() {
        TwitterSession activeSession = Twitter.getSessionManager().getActiveSession();
        return activeSession != null && activeSession.getAuthToken() != null;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped when no button was attached or the attached one has been collected.
        if(this.loginButton != null) {
            TwitterLoginButton btn = this.loginButton.get();
            if (btn != null) {
                btn.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
