package app.env;

import app.config.AppKeys;

/**
 * The app's run-time identity for tracking.
 */
public class AppEnvironment {
    private static final AppEnvironment instance = new AppEnvironment();

    public static AppEnvironment getInstance() {
        return instance;
    }

    /** The client tag identifies this app build in tracking events. */
    public String getTrackingId() {
        return AppKeys.clientTag;
    }
}
