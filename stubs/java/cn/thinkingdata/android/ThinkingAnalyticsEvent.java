package cn.thinkingdata.android;

import org.json.JSONObject;

/** Stand-in for the ThinkingData SDK's special events: a name, properties and an optional id. */
public abstract class ThinkingAnalyticsEvent {
    final String eventName;
    final JSONObject properties;
    final String eventId;

    ThinkingAnalyticsEvent(String eventName, JSONObject properties, String eventId) {
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }

    abstract String getType();
}
