// Stand-in for Twitter Kit: SessionManager.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {

    /** The signed-in session, or null when nobody is signed in. */
    T getActiveSession();

    void setActiveSession(T session);
}
