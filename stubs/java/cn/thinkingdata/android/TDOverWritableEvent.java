package cn.thinkingdata.android;

import org.json.JSONObject;

/** Stand-in for the ThinkingData SDK's overwritable event. */
public class TDOverWritableEvent extends ThinkingAnalyticsEvent {
    public TDOverWritableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties, eventId);
    }

    @Override
    String getType() {
        return "overwritable";
    }
}
