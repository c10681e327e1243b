package cn.thinkingdata.android;

import org.json.JSONObject;

/** Stand-in for the ThinkingData SDK's updatable event. */
public class TDUpdatableEvent extends ThinkingAnalyticsEvent {
    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties, eventId);
    }

    @Override
    String getType() {
        return "updatable";
    }
}
