// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore: the app-wide session manager.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static synchronized TwitterCore getInstance() {
        // Needs no set-up, unlike Twitter Kit's, which throws before Twitter.initialize.
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
