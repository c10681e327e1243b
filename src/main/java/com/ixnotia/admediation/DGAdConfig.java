/*
 * Holds the ad-mediation settings in one lazily created instance, and maps between ad types,
 * platforms and the string keys used in the configuration. updateConfig fetches the placement JSON
 * over HTTP with an ETag and caches it in a private file. If the request fails or has not answered
 * within three seconds, it falls back to that file or to the bundled MSDK.json; the listener
 * passed in is told once and then dropped. Each time a placement JSON is loaded, version-range
 * overrides are merged into each placement's platforms. async drives two DGAdJson loaders,
 * supplies their asset fallbacks and starts the eCPM launch when the first one succeeds.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DGAdJson.Listener so the two loaders created in async report back to onJsonResponse
 * and ask getAssetsData for bundled fallback text.
 */
public class DGAdConfig implements DGAdJson.Listener {

    /**
     * Placement-name prefixes: getAdType compares the text before the last underscore of a
     * placement name with these, ignoring case.
     */
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_HBANNER = "hbanner";
    public static final String AD_TYPE_BBANNER = "bbanner";
    public static final String AD_TYPE_INTERSTITIAL = "fullscreen";
    public static final String AD_TYPE_REWARDEDVIDEO = "rewardedvideo";
    public static final String AD_TYPE_NATIVE = "native";
    public static final String AD_TYPE_SPLASH = "splash";

    /**
     * Platform keys as written in the configuration; getPlatform matches platform entries by one
     * of these followed by an underscore, so PLATFORM_TOUTIAO gives the prefix csj_.
     */
    public static final String PLATFORM_ADMOB = "adsense";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_MOPUB = "mopub";
    public static final String PLATFORM_INMOBI = "inmobi";
    public static final String PLATFORM_CHARTBOOST = "chartboost";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_TAPJOY = "tapjoy";
    public static final String PLATFORM_ADCOLONY = "adcolony";
    public static final String PLATFORM_APPLOVIN = "applovin";
    public static final String PLATFORM_MOBVISTA = "mobvista";
    public static final String PLATFORM_TENCENT = "tencent";
    public static final String PLATFORM_VUNGLE = "vungle";
    public static final String PLATFORM_MMEDIA = "mmedia";
    public static final String PLATFORM_TOUTIAO = "csj";
    public static final String PLATFORM_TOPON = "topon";
    public static final String PLATFORM_MINTEGRAL = "mintegral";
    public static final String PLATFORM_FYBER = "fyber";
    public static final String PLATFORM_KUAISHOU = "ks";
    public static final String PLATFORM_GDT = "ylh";
    public static final String PLATFORM_BAIDU = "bqt";
    public static final String PLATFORM_SIGMOB = "sigmob";


    /**
     * Callback told when a placement configuration is available; updateConfig keeps one such
     * listener and clears it after the first notification.
     */
    public interface DGAdConfigListener {
        void onConfigLoaded(DGAdConfig config);
    }

    /**
     * Placement configuration URL, built once by getURL and replaced afterwards only by setURL or
     * setPackageName.
     */
    private static String sUrl;
    /**
     * Request in flight; stopCheckTime sets it to null, so the response handlers read its ETag
     * data before calling that.
     */
    private DGAdJsonObjectRequest mReq = null;
    /**
     * Parsed placement configuration with version overrides merged in; null until a download, the
     * cached file or the bundled asset parses.
     */
    private JSONObject mConfig = null;
    /**
     * Pending timer posted by startCheckTime, kept so stopCheckTime can cancel it.
     */
    private Runnable mUpdate = null;
    private DGAdConfigListener mListener = null;
    private static DGAdConfig mInstance = null;
    /**
     * File name of the cached configuration, resolved through DGAdFileHelper.getFilePath.
     */
    private static final String PRE_CONFIG = "DGAdConfig_V2";
    /**
     * SharedPreferences key holding the ETag that belongs to the cached file.
     */
    private static final String PRE_ETAG = "DGAdConfig_ETAG";
    /**
     * Milliseconds to wait for the download before onCheckTime falls back to local data.
     */
    private static final long CHECK_TIME = 3000l;
    private static final long RETRY_TIME = 30000l;//如果下载配置文件失败，每隔30秒自动重试下。
    /**
     * Only stored and returned here; it starts as Min until setStrategy changes it.
     */
    private DGAdCacheStrategy mStrategy = DGAdCacheStrategy.Min;

    //关于max的配置文件
    private static final String DEF_CONFIG = "MSDK.json";
    /**
     * Asset read by getAssetsData for the maxConfig loader; its text goes through
     * DGAdSetting.getDecryptString before use.
     */
    private static final String MSDK_CONFIG = "MSDK.txt";
    /**
     * Formatted with the package name and a lower-case country code in getURL and setPackageName.
     */
    private static final String URL_CONFIG = "https://config.example/config/ecpm_bid2?package=%s&country=%s";

    /**
     * Formatted with the package name on every getMaxUrl call, with no caching.
     */
    private static final String MAX_URL = "https://cdn.example/ads/cn/MSDK/%s.json";
    /**
     * Created on the first async call; getMaxConfig throws NullPointerException if called before
     * that.
     */
    private DGAdJson maxConfig;

    /**
     * Asset read by getAssetsData for the priceIntervalConfig loader, decrypted the same way as
     * MSDK.txt.
     */
    private static final String ECPM_GRADE_CONFIG = "ecpm_grade.txt";
    private static final String ECPM_GRADE_CONFIG_URL = "https://assets.example/platform/domestic/ecpm/android/toutiao.json";
    /**
     * Created on the first async call, like maxConfig; getPriceGradeConfig needs that call to have
     * happened.
     */
    private DGAdJson priceIntervalConfig;

    /**
     * Gives the prefix getAdType accepts for each type listed; types without a case, such as
     * Splash, are logged and yield null.
     */
    public static String adTypeToString(final DGAdType adType) {
        switch (adType) {
            case Banner:
                return AD_TYPE_BANNER;

            case Interstitial:
                return AD_TYPE_INTERSTITIAL;

            case RewardedVideo:
                return AD_TYPE_REWARDEDVIDEO;

            case Native:
                return AD_TYPE_NATIVE;

            case Hbanner:
                return AD_TYPE_HBANNER;

            case Bbanner:
                return AD_TYPE_BBANNER;

            default:
                DGAdLog.e("不支持的广告类型 %s", adType);
                break;
        }
        return null;
    }

    /**
     * Any platform without a case falls through to csj2, so getPlatform would then search for keys
     * starting with csj2_.
     */
    public static String platformToString(final DGAdPlatform platform) {
        switch (platform) {
            case Adsense:
                return PLATFORM_ADMOB;

            case Facebook:
                return PLATFORM_FACEBOOK;

            case Mopub:
                return PLATFORM_MOPUB;

            case Inmobi:
                return PLATFORM_INMOBI;

            case Chartboost:
                return PLATFORM_CHARTBOOST;

            case Unity:
                return PLATFORM_UNITY;

            case Tapjoy:
                return PLATFORM_TAPJOY;

            case Adcolony:
                return PLATFORM_ADCOLONY;

            case AppLovin:
                return PLATFORM_APPLOVIN;

            case MobVista:
                return PLATFORM_MOBVISTA;

            case Tencent:
                return PLATFORM_TENCENT;

            case Vungle:
                return PLATFORM_VUNGLE;

            case Mmedia:
                return PLATFORM_MMEDIA;

            case Toutiao:
                return PLATFORM_TOUTIAO;

            case TopOn:
                return PLATFORM_TOPON;

            case Mintegral:
                return PLATFORM_MINTEGRAL;

            case Fyber:
                return PLATFORM_FYBER;

            case Kuaishou:
                return PLATFORM_KUAISHOU;

            case gdt:
                return PLATFORM_GDT;

            case baidu:
                return PLATFORM_BAIDU;

            case sigmob:
                return PLATFORM_SIGMOB;

            default:
                break;
        }
        return "csj2";
    }

    /**
     * Case-insensitive reverse of platformToString; s must be non-null, and unmatched text such as
     * csj2 yields Unknown.
     */
    public static DGAdPlatform stringToPlatform(final String s) {
        if (s.equalsIgnoreCase(PLATFORM_ADMOB)) {
            return DGAdPlatform.Adsense;
        } else if (s.equalsIgnoreCase(PLATFORM_INMOBI)) {
            return DGAdPlatform.Inmobi;
        } else if (s.equalsIgnoreCase(PLATFORM_FACEBOOK)) {
            return DGAdPlatform.Facebook;
        } else if (s.equalsIgnoreCase(PLATFORM_MOPUB)) {
            return DGAdPlatform.Mopub;
        } else if (s.equalsIgnoreCase(PLATFORM_CHARTBOOST)) {
            return DGAdPlatform.Chartboost;
        } else if (s.equalsIgnoreCase(PLATFORM_UNITY)) {
            return DGAdPlatform.Unity;
        } else if (s.equalsIgnoreCase(PLATFORM_VUNGLE)) {
            return DGAdPlatform.Vungle;
        } else if (s.equalsIgnoreCase(PLATFORM_MMEDIA)) {
            return DGAdPlatform.Mmedia;
        } else if (s.equalsIgnoreCase(PLATFORM_TAPJOY)) {
            return DGAdPlatform.Tapjoy;
        } else if (s.equalsIgnoreCase(PLATFORM_ADCOLONY)) {
            return DGAdPlatform.Adcolony;
        } else if (s.equalsIgnoreCase(PLATFORM_APPLOVIN)) {
            return DGAdPlatform.AppLovin;
        } else if (s.equalsIgnoreCase(PLATFORM_MOBVISTA)) {
            return DGAdPlatform.MobVista;
        } else if (s.equalsIgnoreCase(PLATFORM_TENCENT)) {
            return DGAdPlatform.Tencent;
        } else if (s.equalsIgnoreCase(PLATFORM_TOUTIAO)) {
            return DGAdPlatform.Toutiao;
        } else if (s.equalsIgnoreCase(PLATFORM_TOPON)) {
            return DGAdPlatform.TopOn;
        } else if (s.equalsIgnoreCase(PLATFORM_MINTEGRAL)) {
            return DGAdPlatform.Mintegral;
        } else if (s.equalsIgnoreCase(PLATFORM_FYBER)) {
            return DGAdPlatform.Fyber;
        } else if (s.equalsIgnoreCase(PLATFORM_KUAISHOU)) {
            return DGAdPlatform.Kuaishou;
        } else if (s.equalsIgnoreCase(PLATFORM_GDT)) {
            return DGAdPlatform.gdt;
        } else if (s.equalsIgnoreCase(PLATFORM_BAIDU)) {
            return DGAdPlatform.baidu;
        } else if (s.equalsIgnoreCase(PLATFORM_SIGMOB)) {
            return DGAdPlatform.sigmob;
        }
        return DGAdPlatform.Unknown;
    }

    /**
     * Picks which field of a platform entry holds the placement identifier; Adcolony and Unity
     * share the zone key, and platforms without a case read platform_placement_id.
     */
    public static String getSdkPlacementKey(final DGAdPlatform platform) {
        switch (platform) {
            case Adsense:
                return DGAdConfig.PLACEMENT_ID_ADMOB;

            case Mopub:
                return DGAdConfig.PLACEMENT_ID_MOPUB;

            case Chartboost:
                return DGAdConfig.PLACEMENT_ID_CHARTBOOST;

            case Adcolony:
            case Unity:
                return DGAdConfig.PLACEMENT_ID_UNITY;

            case AppLovin:
                return DGAdConfig.PLACEMENT_ID_APPLOVIN;

            case Tencent:
                return DGAdConfig.PLACEMENT_ID_TENCENT;

            case Toutiao:
                return DGAdConfig.PLACEMENT_ID_TOUTIAO;

            case Kuaishou:
                return DGAdConfig.PLACEMENT_ID_KUAISHOU;

            default:
                break;
        }
        return DGAdConfig.PLACEMENT_ID_DEFAULT;
    }

    /**
     * Synchronized so that concurrent first calls still create one instance; no other member here
     * takes a lock.
     */
    public static synchronized DGAdConfig getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdConfig();
        }
        return mInstance;
    }

    public JSONObject getMaxConfig() {
        return maxConfig.getJsonObject();
    }

    public JSONObject getPriceGradeConfig() {
        return priceIntervalConfig.getJsonObject();
    }

    public DGAdCacheStrategy getStrategy() {
        return mStrategy;
    }

    public void setStrategy(DGAdCacheStrategy strategy) {
        mStrategy = strategy;
    }


    /**
     * Loaders are built once, with the URL computed at that moment; later calls only ask both to
     * load again.
     */
    public void async(Context context) {
        if (maxConfig == null) {
            maxConfig = new DGAdJson(context, getMaxUrl(),
                    1, this);
        }
        if (priceIntervalConfig == null) {
            priceIntervalConfig = new DGAdJson(context, ECPM_GRADE_CONFIG_URL,
                    1, this);
        }
        maxConfig.async(context);
        priceIntervalConfig.async(context);
    }

    /**
     * Only a successful maxConfig result, with an activity available from the mediation manager,
     * starts launchEcpm; price-grade results and errors cause no action here.
     */
    @Override
    public void onJsonResponse(DGAdJson json, String err) {
        Activity activity = DGAdMediationManager.getInstance().getActivity();
        if (json == maxConfig && null == err && null != activity) {
            DGAdMediationManager.getInstance().launchEcpm(activity);
        }
    }

    /**
     * Nothing is done when a loader reports cached data.
     */
    @Override
    public void onCacheData(DGAdJson json) {

    }

    /**
     * Supplies the bundled fallback for each loader. An empty asset, or a loader that is neither
     * field, trips the assertion and returns null.
     */
    @Override
    public String getAssetsData(DGAdJson json, Context context) {
        String assetsData = null;
        if (json == maxConfig) {
            assetsData = DGAdFileHelper.readAssetFileData(context, MSDK_CONFIG);
            if (!TextUtils.isEmpty(assetsData)) {
                return DGAdSetting.getDecryptString(assetsData);
            }
        }
        if (json == priceIntervalConfig) {
            assetsData = DGAdFileHelper.readAssetFileData(context, ECPM_GRADE_CONFIG);
            if (!TextUtils.isEmpty(assetsData)) {
                return DGAdSetting.getDecryptString(assetsData);
            }
        }
        DGAdAssert.checkState(false);
        return null;
    }

    /**
     * The country is read on every call but used only when sUrl is first built. A later change of
     * country does not alter the URL unless setPackageName rebuilds it.
     */
    public static String getURL() {
        String country = DGAdUtils.getCountryCode().toLowerCase();
        if (sUrl == null) {
            sUrl = String.format(DGAdConfig.URL_CONFIG,
                    DGAdUtils.getPackageName(), country);
        }
        return sUrl;
    }

    //获取变现参数配置
    public static String getMaxUrl() {
        return String.format(MAX_URL,
                DGAdUtils.getPackageName());
    }


    /**
     * Null or empty input is ignored, keeping the current URL.
     */
    public static void setURL(String url) {
        if (url != null && !url.isEmpty()) {
            sUrl = url;
        }
    }

    /**
     * Rebuilds the URL with the current country; a null or empty package name leaves it unchanged.
     */
    public static void setPackageName(String pn) {
        if (pn != null && !pn.isEmpty()) {
            sUrl = String.format(URL_CONFIG,
                    pn, DGAdUtils.getCountryCode().toLowerCase());
        }
    }

    /**
     * Order matters: the timer starts before the request, so a slow download still gives the
     * listener local data after CHECK_TIME. stopCheckTime also clears mReq, so it must run before
     * the new request is created.
     */
    public void updateConfig(DGAdConfigListener listener) {
        mListener = listener;
        startCheckTime();
        downloadConfig();
    }

    /**
     * Each call replaces mReq with a new request; the error handler's retries come back here.
     */
    void downloadConfig() {
        Context context = DGAdUtils.getContext();
        final String file = DGAdFileHelper.getFilePath(context, PRE_CONFIG);
        final DGAdConfig self = this;
        mReq = new DGAdJsonObjectRequest(
                Request.Method.GET,
                getURL(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Read before stopCheckTime, which sets mReq to null.
                        final String etag = mReq.getResponseEtag();
                        stopCheckTime();
                        // A body carrying an err field is handled like a failure. Local data is
                        // loaded only when nothing is loaded yet or a listener still waits, and
                        // the body is neither cached nor applied.
                        if (response.has("err")) {
                            if (mConfig == null || mListener != null)
                                DGAdUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadConfig();
                                    }
                                });
                            return;
                        }
                        // A response that arrives after mConfig is set, for example after the
                        // timer fallback, is only written to the file, and the in-memory
                        // configuration stays as it was. Here mConfig and response are the same
                        // object, so the file receives the overrides already merged.
                        if (mConfig == null) {
                            mConfig = response;
                            applyFilters();
                        }
                        // The ETag saved below is written only when this file write succeeded and
                        // the server returned an ETag.
                        final boolean result = DGAdFileHelper.writeFile(file, response.toString());
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is notified once and then cleared, so a later
                                // fallback does not notify it again.
                                if (mListener != null) {
                                    mListener.onConfigLoaded(self);
                                    mListener = null;
                                }
                                if (result && etag != null)
                                    DGAdUtils.getSharedPreferences().edit()
                                    .putString(PRE_ETAG, etag)
                                    .apply();
                            }
                        });
                        if (!DGAdLog.isProductionEnvironment())
                            DGAdLog.i("response=" + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Read before stopCheckTime clears mReq; a match means the server reported
                        // the cached file as current.
                        boolean isEtag = mReq.isEtagMatch();
                        stopCheckTime();
                        // Local data is loaded when nothing is in memory or a listener waits; on
                        // an ETag match this reads the cached file the server just confirmed.
                        if (mConfig == null || mListener != null) {
                            DGAdUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadConfig();
                                }
                            });
                        }
                        // An ETag match ends the cycle. Any other error schedules another full
                        // download after RETRY_TIME, so failures repeat every 30 seconds until one
                        // succeeds or matches.
                        if (isEtag) {
                            DGAdLog.d("DGAdConfig: is latest! ");
                        }else{
                            DGAdUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadConfig();
                                }
                            }, RETRY_TIME);
                            DGAdLog.e("onErrorResponse=" + error.getLocalizedMessage());
                        }
                    }
                }
        );
        // Volley's own cache is off; freshness is handled by the ETag and the private file.
        mReq.setShouldCache(false);
        // The ETag is sent only when the cached file exists, so a server match is asked for only
        // when there is a file to read.
        if (DGAdFileHelper.isFileExists(file)) {
            String etag = DGAdUtils.getSharedPreferences().getString(PRE_ETAG, null);
            mReq.setRequestEtag(etag);
        }
        DGAdNetwork.getInstance(null).addToRequestQueue(mReq);
    }

    /**
     * Returns true only when the text parses. Null or invalid JSON leaves mConfig as it was and
     * returns false.
     */
    boolean setJsonData(final String jsonData) {
        DGAdLog.d("setJsonData=%s", jsonData);
        if (jsonData != null) {
            try {
                mConfig = new JSONObject(jsonData);
                applyFilters();
                return true;
            } catch (JSONException je) {
                DGAdLog.e(je.toString());
            }
        }
        return false;
    }

    /**
     * Merges version overrides into the top level and into the subs object of every placement,
     * changing mConfig in place.
     */
    void applyFilters() {
        String[] placements = getPlacements();
        if (placements == null) {
            DGAdLog.e("getPlacements() == null!");
            return;
        }
        String app_version = DGAdUtils.getAppVersion();
        for (int i = 0; i < placements.length; ++i) {
            String placement = placements[i];
            applyFilters(placement, app_version, false);
            applyFilters(placement, app_version, true);
        }
    }

    /*
     * Entries under "versions" whose "version" range (gte/lte) contains the app version
     * are copied into "platforms", replacing any entry with the same key.
     */
    void applyFilters(String placement, String app_version, boolean sub) {

        //1、先来获取这个占位id内的参数
        JSONObject json = mConfig.optJSONObject(placement);
        //2、判断是不是顶级占位id
        if (sub)
            json = json.optJSONObject(PLACEMENT_SUBS);
        //3、是否有版本替换参数
        if (json == null || !json.has("versions"))
            return;
        // With sub set, the overrides are looked up inside the placement's subs object instead of
        // the placement itself; nothing happens when that object or its versions entry is absent.
        JSONObject platforms, version, versions_filter;
        versions_filter = json.optJSONObject("versions");
        Iterator<String> iter = versions_filter.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONObject filter = versions_filter.optJSONObject(key);
            // Entries with no version range are skipped.
            if (!filter.has("version"))
                continue;
            version = filter.optJSONObject("version");
            boolean check = true;
            // A missing bound counts as met. Example: with gte 1.2 and lte 2.0, an app version
            // passes when compareAppVersion against 1.2 returns at least 0 and against 2.0 returns
            // at most 0.
            if (version.has("gte")) {//gte: 大于等于版本，lte: 小于等于版本
                check = DGAdUtils.compareAppVersion(
                        app_version, version.optString("gte")) >= 0;
            }
            if (version.has("lte")) {
                check = check && DGAdUtils.compareAppVersion(
                        app_version, version.optString("lte")) <= 0;
            }
            //4、替换覆盖平台上的参数
            if (!check) continue;
            // A matching entry is copied whole, version object included, into platforms under its
            // own key, so it replaces only the platform entry with that same key.
            platforms = json.optJSONObject(PLACEMENT_PLATFORMS);
            try {
                platforms.put(key, filter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back in order to the in-memory config, then the cached file, then the bundled asset.
     * The listener is notified even when all three fail, with mConfig still null.
     */
    void loadConfig() {
        Context context = DGAdUtils.getContext();
        final String file = DGAdFileHelper.getFilePath(context, PRE_CONFIG);
        boolean result = mConfig != null || setJsonData(DGAdFileHelper.readFile(file));
        if (!result) {
            try {
                InputStream in = context.getAssets().open(DEF_CONFIG);
                // The asset is read in a single call into a buffer of the size available()
                // reports; a size of 0 is logged and trips the assertion.
                int len = in.available();
                if (len > 0) {
                    DGAdLog.v("size of %s is %d", DEF_CONFIG, len);
                    byte[] data = new byte[len];
                    in.read(data);
                    if (!setJsonData(new String(data))) {
                        DGAdLog.e("read %s failed!", DEF_CONFIG);
                    }
                } else {
                    DGAdLog.e("file %s is empty!", DEF_CONFIG);
                    DGAdAssert.checkState(false, DEF_CONFIG + "is empty!");
                }
                in.close();
            } catch (IOException ioe) {
                // A missing asset is logged and trips the assertion; the listener is still
                // notified below.
                DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
                DGAdAssert.checkState(false, DEF_CONFIG + "is not exits!");
            }
        }
        if (mListener != null) {
            mListener.onConfigLoaded(this);
            mListener = null;
        }
    }

    /**
     * Cancels any earlier timer first, so at most one fallback timer from here is pending at a
     * time.
     */
    void startCheckTime() {
        stopCheckTime();
        DGAdLog.d("startCheckTime!");
        final DGAdConfig self = this;
        DGAdUtils.runOnUIThread(mUpdate = new Runnable() {
            @Override
            public void run() {
                self.onCheckTime();
            }
        }, CHECK_TIME);
    }

    /**
     * Runs when CHECK_TIME passes with no answer. It loads local data only if no configuration is
     * in memory; after that, a late download only refreshes the cached file.
     */
    void onCheckTime() {
        DGAdLog.d("onCheckTime!");
        mUpdate = null;
        if (mConfig == null) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            });
        }
    }

    /**
     * Called by both response handlers and by startCheckTime; clears mReq and cancels the pending
     * timer, if there is one.
     */
    void stopCheckTime() {
        DGAdLog.d("stopCheckTime!");
        mReq = null;
        if (mUpdate != null) {
            DGAdUtils.cancelRunnable(mUpdate);
            mUpdate = null;
        }
    }

    // Real definition of the configuration keys.
    public static final String PLATFORM_APP_ID = "platform_app_id";
    /**
     * Field names read inside a single platform entry.
     */
    public static final String PLATFORM_APP_KEY = "platform_app_key";
    public static final String PLATFORM_APP_NAME = "platform_app_name";
    public static final String PLATFORM_UNIT_ID = "platform_ad_unit_id";
    public static final String PLATFORM_PLACEMENT_ID = "platform_placement_id";

    /**
     * Keys inside a placement object; getPlacements also skips a top-level key equal to options.
     */
    public static final String PLACEMENT_COUNTRIES = "countries";
    public static final String PLACEMENT_SUBS = "subs";
    public static final String PLACEMENT_PLATFORMS = "platforms";
    public static final String PLACEMENT_STRATEGIES = "strategies";
    public static final String PLACEMENT_OPTIONS = "options";
    public static final String PLACEMENT_COUNTRY_PLATFORM = "platform";
    public static final String PLACEMENT_BIDDING = "bids";

    /**
     * Several platforms share platform_id or the zone key, so getSdkPlacementKey can return the
     * same field name for different platforms.
     */
    public static final String PLACEMENT_ID_DEFAULT = PLATFORM_PLACEMENT_ID;
    public static final String PLACEMENT_ID_ADMOB = "platform_id";
    public static final String PLACEMENT_ID_APPLOVIN = "platform_id";
    public static final String PLACEMENT_ID_ADCOLONY = "platform_zone_id";
    public static final String PLACEMENT_ID_CHARTBOOST = "platform_ad_loc";
    public static final String PLACEMENT_ID_MOPUB = "platform_ad_unit_id";
    public static final String PLACEMENT_ID_TENCENT = "platform_id";
    public static final String PLACEMENT_ID_TOUTIAO = "platform_id";
    public static final String PLACEMENT_ID_UNITY = "platform_zone_id";
    public static final String PLACEMENT_ID_KUAISHOU = "platform_id";

    /**
     * Lists top-level keys except options, compared ignoring case. Returns null both when there is
     * no configuration and when there are no other keys.
     */
    public String[] getPlacements() {
        if (mConfig != null) {
            Iterator<String> iter = mConfig.keys();
            List<String> holder = new ArrayList<>(mConfig.length());
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.equalsIgnoreCase(PLACEMENT_OPTIONS))
                    continue;
                holder.add(key);
            }
            if (!holder.isEmpty()) {
                return holder.toArray(new String[holder.size()]);
            }
        }
        return null;
    }

    /**
     * A missing or non-object placement is logged and gives null, as does having no configuration.
     */
    public JSONObject getPlacementData(final String placement) {
        if (mConfig != null) {
            try {
                return mConfig.getJSONObject(placement);
            } catch (JSONException je) {
                DGAdLog.e(je.toString());
            }
        }
        return null;
    }

    /**
     * Unlike the two-argument form, this logs a missing platforms entry, since it uses
     * getJSONObject.
     */
    public JSONObject getPlatforms(final String placement) {
        JSONObject json = getPlacementData(placement);
        if (json != null) {
            try {
                return json.getJSONObject(PLACEMENT_PLATFORMS);
            } catch (JSONException je) {
                DGAdLog.e(je.toString());
            }
        }
        return null;
    }

    /**
     * Reads platforms from the placement or, with sub set, from its subs object; any missing level
     * gives null without logging.
     */
    public JSONObject getPlatforms(final String placement, final boolean sub) {
        JSONObject json = getPlacementData(placement);
        if (json != null) {
            if (sub) {
                json = json.optJSONObject(PLACEMENT_SUBS);
                if (json == null) {
                    return null;
                }
            }
            return json.optJSONObject(PLACEMENT_PLATFORMS);
        }
        return null;
    }

    /**
     * Returns the first platforms entry, in key iteration order, whose key starts with the
     * platform string and an underscore and whose value is an object. Example: a platform mapped
     * to csj searches csj_, so csj_main matches but csj2_main does not.
     */
    public JSONObject getPlatform(final String placement, final boolean sub, DGAdPlatform platform) {
        JSONObject json = getPlatforms(placement, sub);
        if (json == null) {
            return null;
        }

        String prefix = platformToString(platform) + "_";
        JSONObject platformJson;
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!key.startsWith(prefix)) {
                continue;
            }
            platformJson = json.optJSONObject(key);
            if (platformJson != null) {
                return platformJson;
            }
        }
        return null;
    }

    /**
     * A placement without an options object is logged and gives null.
     */
    public JSONObject getPlacementOption(final String placement) {
        JSONObject json = getPlacementData(placement);
        if (json != null) {
            try {
                return json.getJSONObject(PLACEMENT_OPTIONS);
            } catch (JSONException je) {
                DGAdLog.e(je.toString());
            }
        }
        return null;
    }

    /**
     * A missing placement, options object or key yields 0; the value is read as an int and widened
     * to long.
     */
    public long getPlacementOptionNumber(final String placement, final String key) {
        JSONObject json = getPlacementOption(placement);
        if (json != null) {
            return json.optInt(key, 0);
        }
        return 0;
    }

    /**
     * Checks only that the strategies key is present, not its content; an unknown placement gives
     * false.
     */
    public boolean hasStrategies(final String placement) {
        JSONObject json = getPlacementData(placement);
        if (json != null) {
            return json.has(PLACEMENT_STRATEGIES);
        }
        return false;
    }

    /**
     * Only interstitial and rewarded video placements use a subs section.
     */
    public static boolean isSubsSupports(final DGAdType adType) {
        return DGAdType.Interstitial == adType || DGAdType.RewardedVideo == adType;
    }

    /**
     * Uses the text before the last underscore. Example: rewardedvideo_main gives RewardedVideo
     * and fullscreen_2 gives Interstitial, but banner_top_1 gives Unknown because its prefix is
     * banner_top. A name with no underscore is also Unknown.
     */
    public static DGAdType getAdType(final String placement) {
        int i = placement.lastIndexOf('_');
        if (-1 == i) {
            return DGAdType.Unknown;
        }
        final String s = placement.substring(0, i);
        if (s.equalsIgnoreCase(AD_TYPE_BANNER)) {
            return DGAdType.Banner;
        } else if (s.equalsIgnoreCase(AD_TYPE_HBANNER)) {
            return DGAdType.Hbanner;
        } else if (s.equalsIgnoreCase(AD_TYPE_BBANNER)) {
            return DGAdType.Bbanner;
        } else if (s.equalsIgnoreCase(AD_TYPE_INTERSTITIAL)) {
            return DGAdType.Interstitial;
        } else if (s.equalsIgnoreCase(AD_TYPE_REWARDEDVIDEO)) {
            return DGAdType.RewardedVideo;
        } else if (s.equalsIgnoreCase(AD_TYPE_NATIVE)) {
            return DGAdType.Native;
        } else if (s.equalsIgnoreCase(AD_TYPE_SPLASH)) {
            return DGAdType.Splash;
        }
        return DGAdType.Unknown;
    }

    /**
     * Splits the same way as getAdType: csj_main gives the platform that stringToPlatform maps
     * from csj, and a name with no underscore gives Unknown.
     */
    public static DGAdPlatform getAdPlatform(final String placement) {
        int i = placement.lastIndexOf('_');
        if (-1 == i) {
            return DGAdPlatform.Unknown;
        }
        return stringToPlatform(placement.substring(0, i));
    }


}
