/*
 * Wraps the AppLog analytics library for game events. init reads an app id and channel from the
 * metadata keys below, configures AppLog and starts it once. After that, the reporting helpers
 * forward events through AppLog, GameReportHelper and WhalerGameHelper. The static isInit flag
 * gates every report, so events sent before a successful init are dropped.
 */
package com.melteno.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.cocos2d.melteno.template.DDJni;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RangersUtils {

    /**
     * Static and shared by all callers; it is set only after AppLog.init runs, and every reporting
     * method silently drops its event until then.
     */
    public static boolean isInit = false;
    private String TAG = "RangersUtils";
    /**
     * These are metadata key names read in init, not the id and channel values themselves.
     */
    private String app_id = "RANGER_APPID";
    private String app_channel = "RANGER_CHANNEL";
    private static RangersUtils mInstance;

    public static synchronized RangersUtils getInstance() {
        if (mInstance == null) {
            mInstance = new RangersUtils();
        }
        return mInstance;
    }

    public void init(final Context context) {
        String appid = DGAdUtils.getMetaData(context, app_id);
        String channel = DGAdUtils.getMetaData(context, app_channel);

        // Runs at most once after a successful start and is skipped entirely when no app id is
        // configured; an empty channel is passed through as is.
        if (!isInit && !TextUtils.isEmpty(appid)) {
            InitConfig config = new InitConfig(appid, channel);
            config.setUriConfig(0);

            // 非正式包对外输出日志
            if(DDJni.isTestOn("log")) {
                // When the "log" test switch is on, AppLog's log lines go to DGAdLog; the
                // throwable argument is not printed.
                config.setLogger(new ILogger() {
                    @Override
                    public void log( String s, Throwable throwable) {
                        DGAdLog.d("RangersUtils %s",s);
                    }
                });
            }

            // Any exception while registering the OAID observer is ignored, so init still
            // proceeds.
            try {
                // 测试包启用 oaid
                if(DDJni.isTestOn("oaid")) {
                    AppLog.setOaidObserver(new IOaidObserver() {
                        @Override
                        public void onOaidLoaded(final Oaid oaid) {
                            // Runs on the UI thread, where the OAID is shown in a Toast and copied
                            // to the clipboard.
                            DGAdUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DGAdUtils.getContext(), "买量 oaid：" + oaid.id, Toast.LENGTH_LONG).show();
                                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("message",oaid.id);
                                    cm.setPrimaryClip(clipData);
                                }
                            });
                        }
                    });
                }
            }catch (Exception e) {
            }

            config.setEnablePlay(true);
            config.setAbEnable(true);
            config.setLogEnable(DDJni.isTestOn(""));
            config.setAutoStart(true);
            config.setImeiEnable(true);
            AppLog.setEncryptAndCompress(true);
            config.setAutoTrackEnabled(true);
            if (DDJni.isTestOn("")) {
                Log.e(TAG, "当前版本：" + "6.14.3");
                Log.e(TAG, "激活事件");
            }

            AppLog.init(context, config);
            isInit = true;
        }
    }

    public static void onEvent(String eventName) {
        if (isInit) {
            AppLog.onEventV3(eventName);
        }
    }

    /**
     * The event is sent only when value has more than two characters, so null or "{}" drops it.
     * Text that fails to parse still sends the event, with null parameters.
     */
    public static void onEvent(String eventName, String value) {
        if (isInit) {
            JSONObject object = null;
            if (value != null && value.length() > 2) {
                try {
                    object = new JSONObject(value);
                } catch (JSONException e) {
                }
                AppLog.onEventV3(eventName, object);
            }
        }
    }

    public static void onEventQuest(String questID, String questName, String questType, int questLevel, boolean succeeded, String extra) {
        if (isInit) {
            GameReportHelper.onEventQuest(questID, questName, questType, questLevel, succeeded, extra);
        }
    }

    /**
     * Instance method, reached through getInstance; the amount is cast to int, so 12.99 is
     * reported as 12.
     */
    public void onPurchase(double payment) {
        if (isInit) {
            if (DDJni.isTestOn("")) {
                Log.e(TAG, "购买事件");
            }

            GameReportHelper.onEventPurchase("gift",
                    "flower",
                    "008",
                    1,
                    "wechat",
                    "¥",
                    true,
                    (int) payment);
        }
    }

    public static void onEventUpdateLevel(int level) {
        if (isInit) {
            GameReportHelper.onEventUpdateLevel(level);
        }
    }

    public static void startPlay(String gameID, String value) {
        if (isInit) {
        Map<String, Object> map = new HashMap<String, Object>();
        // As in onEvent, the start is reported only for a value longer than two characters; text
        // that fails to parse sends an empty map.
        if (value != null && value.length() > 2) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                map = DGAdUtils.jsonToMap(jsonObject);
            } catch (JSONException e) {
            }
            WhalerGameHelper.startPlay(gameID,
                    map);
        }
        }
    }

    public static void endPlay(String gameID, String payResult, final int payment, String value) {
        if (isInit) {
            WhalerGameHelper.Result result = WhalerGameHelper.Result.SUCCESS;
            // "uncompleted" and "success" map to their results and any other text to FAIL;
            // payResult must not be null.
            if (payResult.equals("uncompleted")) {
                result = WhalerGameHelper.Result.UNCOMPLETED;
            } else if (payResult.equals("success")) {
                result = WhalerGameHelper.Result.SUCCESS;
            } else {
                result = WhalerGameHelper.Result.FAIL;
            }
            // endPlay is reported whatever value holds; a short or unparsable value gives an empty
            // map.
            Map<String, Object> map = new HashMap<String, Object>();
            if (value != null && value.length() > 2) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    map = DGAdUtils.jsonToMap(jsonObject);
                } catch (JSONException e) {
                }
            }

            // gameID: 游戏 ID
            // result：设置游戏结果
            // payment：游戏过程中的支付总金额
            // gameInfo：游戏自定义信息

            WhalerGameHelper.endPlay(gameID,
                    result,
                    payment,
                    map);
        }
    }

}
