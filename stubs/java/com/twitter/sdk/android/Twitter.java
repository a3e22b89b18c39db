// Stand-in for Twitter Kit (com.twitter.sdk.android.Twitter, the kit handed to Fabric).
// Sign-in is not rebuilt: the session manager never has an active session.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static final SessionManager<TwitterSession> SESSION_MANAGER = new SessionManager<TwitterSession>() {
        @Override
        public TwitterSession getActiveSession() {
            return null;
        }
    };

    public Twitter(TwitterAuthConfig authConfig) {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return SESSION_MANAGER;
    }
}
