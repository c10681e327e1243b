package cn.thinkingdata.android;

import android.content.Context;

/** Stand-in for the ThinkingData SDK's configuration: the app id and server URL it was given. */
public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG
    }

    public final Context context;
    public final String appId;
    public final String serverUrl;
    private ModeEnum mMode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        mMode = mode;
    }

    public ModeEnum getMode() {
        return mMode;
    }
}
