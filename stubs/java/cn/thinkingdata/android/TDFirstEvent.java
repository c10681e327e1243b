package cn.thinkingdata.android;

import org.json.JSONObject;

/** Stand-in for the ThinkingData SDK's first event. */
public class TDFirstEvent extends ThinkingAnalyticsEvent {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super(eventName, properties, null);
    }

    @Override
    String getType() {
        return "first";
    }
}
