// Stand-in for the Facebook Android SDK: LoginManager. Sign-in is not rebuilt: a login request
// opens no screen and reports, on the main thread, an error to the registered callback, so the
// caller learns that nobody is signed in.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        reportUnavailable();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        reportUnavailable();
    }

    private synchronized void reportUnavailable() {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onError(new FacebookException("Facebook sign-in is not available in this build"));
            }
        });
    }
}
