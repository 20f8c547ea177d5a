package app.analytics;

import java.util.Collections;

import app.BaseApplication;

/**
 * Parameters of one tracking event; each put sends the event with that key/value pair.
 */
public class TrackingParams {
    private final String eventId;

    private TrackingParams(String eventId) {
        this.eventId = eventId;
    }

    public static TrackingParams create(String eventId) {
        return new TrackingParams(eventId);
    }

    public TrackingParams put(String key, String value) {
        BaseApplication.getInstance().trackEvent(eventId, Collections.singletonMap(key, value));
        return this;
    }
}
