/*
 * Builds ad placements once from a downloaded mediation config and routes host-app calls and
 * activity lifecycle events to them as a single shared instance. Until launch succeeds the
 * placement array is null, so tokens, enabled flags and banner positions given earlier are kept in
 * maps and replayed onto each placement when launchEcpm builds them. Host code must forward
 * activity callbacks here, starting with onCreate, which sets up the utilities and triggers the
 * launch. Two paths pause and resume placements: a one-minute timer started by onPause, and
 * network connectivity changes. Placement events come back through the placement listener methods,
 * are logged and are then passed to the host listener.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixnotia.admediation.common.DGAdConsentDialog;
import com.ixnotia.admediation.common.DGAdLifecycleManager;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdNetworkListener;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.placement.DGAdBannerPlacement;
import com.ixnotia.admediation.placement.DGAdInterstitialPlacement;
import com.ixnotia.admediation.placement.DGAdRewardedVideoPlacement;
import com.ixnotia.admediation.type.DGAdAnchor;
import com.ixnotia.admediation.type.DGAdBrowserAgent;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DGAdMediationManager implements DGAdPlacement.DGAdPlacementListener, DGAdNetworkListener {

    // 聚合当前支持的版本号
    public static final String VERSION_STRING     = "8.0.1";

    // 进入后台延迟暂停聚合
    public static final int    EnterBackgroundDelay = 1 * 60 * 1000;

    // 私有固定浏览器参数
    private static DGAdBrowserAgent mBrowserAgent = DGAdBrowserAgent.IN_APP;

    /**
     * Banner position that showBanner keeps while no matching placement exists; launchEcpm replays
     * it only for Banner and Hbanner placements.
     */
    static class BannerPos {
        public boolean       top;
        public DGAdAnchor    anchor;

        public BannerPos(boolean top, DGAdAnchor anchor)
        {
            this.top = top;
            this.anchor = anchor;
        }
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(String message);
    }

    public interface DGAdListener {
        void onPlacementClick(DGAdInfo adInfo, Object options);
        void onPlacementImpression(DGAdInfo adInfo, Object options);
        void onPlacementFilled(DGAdInfo adInfo);
        void onPlacementFailedToShow(DGAdInfo adInfo);
        void onPlacementDismissed(DGAdInfo adInfo);
        void onRewardedVideoPlayCompleted(DGAdInfo adInfo);
        void onRewardedVideoDidFailToPlay(DGAdInfo adInfo);
    }

    /**
     * Each placement event this manager receives is logged and then passed here unchanged, but
     * only when a listener has been set.
     */
    public interface DGAdMediationManagerListener {
        void onAdMediationDidLaunch();
        void onPlacementClick(DGAdPlacement placement, DGAdInfo adInfo, Object options);
        void onPlacementImpression(DGAdPlacement placement, DGAdInfo adInfo, Object options);
        void onBannerDidRefresh(DGAdPlacement placement, String platformId);
        void onBannerDidFailToRefresh(DGAdPlacement placement, String platformId);
        void onPlacementFilled(DGAdPlacement placement, DGAdInfo adInfo);
        void onPlacementFailedToShow(DGAdPlacement placement, DGAdInfo adInfo);
        void onPlacementDismissed(DGAdPlacement placement, DGAdInfo adInfo);
        void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo adInfo);
        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo adInfo);
    }

    public static void grantConsent()
    {
        // Stores the value 1 through DGAdUtils; revokeConsent stores -1 the same way.
        DGAdUtils.setGDPRConsent(1);
    }

    public static void revokeConsent()
    {
        DGAdUtils.setGDPRConsent(-1);
    }

    public static void showConsent(Context context, DGAdConsentDialog.Listener listener)
    {
        // The wrapper records the choice through grantConsent or revokeConsent before the caller's
        // listener runs, so that listener already sees the new setting; a null listener is
        // allowed.
        DGAdConsentDialog.showConsent(context, new DGAdConsentDialog.Listener(){

            @Override
            public void onDismissWithConsent(boolean consent) {
                if (consent)
                    DGAdMediationManager.grantConsent();
                else
                    DGAdMediationManager.revokeConsent();
                if (null != listener) {
                    listener.onDismissWithConsent(consent);
                }
            }
        });
    }

    public static int gdprApplies(Context context, int defaultValue)
    {
        // Reads the IAB TCF key from the app's default preferences and returns defaultValue when
        // nothing has stored it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sp.getInt("IABTCF_gdprApplies", defaultValue);
    }

    public static boolean isVendorConsents(Context context, int vendorIndex)
    {
        // vendorIndex从1开始，对应IABTCF_VendorConsents中的位
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The value is read as one '0' or '1' character per vendor; a missing key gives an empty
        // string, which yields false for any index of 1 or more.
        String vendorConsents = sp.getString("IABTCF_VendorConsents", "");
        // A stored value of exactly "1" counts as consent for every vendor index.
        if (vendorConsents.equals("1"))
            return true;
        // The index is 1-based: for "0101" and index 2, charAt(1) is '1', so the result is true;
        // index 5 exceeds the length of 4 and gives false. Callers must pass 1 or more, because
        // index 0 makes charAt(-1) throw unless the value is exactly "1".
        if (vendorConsents.length() >= vendorIndex && vendorConsents.charAt(vendorIndex-1) == '1')
            return true;
        return false;
    }

    private Activity                               consentActivity;
    private OnConsentFormDismissedListener         consentFormDismissedListener;
    /**
     * Held weakly so the singleton does not keep the activity alive; getActivity returns null
     * before onCreate and after the activity has been collected.
     */
    private WeakReference<Activity>                mActivity      = null;
    /**
     * Null until launchEcpm succeeds; until then each lookup returns null, and the setters fall
     * back to the maps below.
     */
    private DGAdPlacement[]                        mPlacements    = null;
    private DGAdMediationManagerListener           mListener      = null;
    /**
     * Set by setNoAdDefault and never cleared, so launchEcpm can apply it again to placements it
     * builds later.
     */
    private boolean                                mNoAd          = false;
    /**
     * Guards pause and resume so that each one reaches the placements only on a real change of
     * state.
     */
    private boolean                                mPaused        = false;
    /**
     * Set at the start of a launch attempt and cleared again when no config is available, so a
     * later call retries.
     */
    private boolean                                mLaunched      = false;
    /**
     * Set in onPause and cleared in onResume. While it is set, a network reconnect does not resume
     * placements, and launchEcpm starts the pause timer if the app went to the background before
     * the launch finished.
     */
    private boolean                                mEnterbackground = false;
    private DGAdTimer                              mEnterbackgroundTimer = null;
    /**
     * Token per placement id given before launch; setToken with a null token removes the entry.
     */
    private HashMap<String,String>                 mTokens        = new HashMap<String,String>();
    private HashMap<String,Boolean>                mEnableds      = new HashMap<String,Boolean>();
    /**
     * The three maps hold per-placement settings given before launch (mEnableds also those given
     * after, and setNoAdDefault's at launch). Keys are placement ids. They are read once in
     * launchEcpm and are not cleared afterwards.
     */
    private HashMap<String,BannerPos>              mVisibles      = new HashMap<String,BannerPos>();
    private boolean                                mDebugToast    = false;

    public Activity getActivity() {
        return null != mActivity ? mActivity.get() : null;
    }

    /**
     * Linear scan by id that returns the first match, or null when nothing is launched or the id
     * was not in the config.
     */
    public DGAdPlacement getPlacement(String placement) {
        if (null == mPlacements)
            return null;
        for (DGAdPlacement p : mPlacements) {
            if (p.getPlacement().equals(placement))
                return p;
        }
        return null;
    }
    /**
     * Returns the first placement of the type in build order, so a placement built earlier hides a
     * later one of the same type from this lookup and from cacheCount.
     */
    public DGAdPlacement getPlacement(DGAdType adtype) {
        if (null == mPlacements)
            return null;
        for (DGAdPlacement p : mPlacements) {
            if (p.getAdtype() == adtype)
                return p;
        }
        return null;
    }

    /**
     * Lazy singleton; synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DGAdMediationManager getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdMediationManager();
        }
        return mInstance;
    }

    public static DGAdBrowserAgent getBrowserAgent() {
        return mBrowserAgent;
    }

    private static DGAdMediationManager      mInstance = null;

    /**
     * 获得当前版本号
     * @return     版本号信息
     */
    public static String getVersion() {
        return VERSION_STRING;
    }

    public DGAdMediationManagerListener getListener() {
        return mListener;
    }

    public void setListener(DGAdMediationManagerListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 是否需要重新收集用户同意
     * @return          始终为false
     */
    @SuppressWarnings("unused")
    public static boolean needConsent() {
        return false;
    }

    /**
     * 当前是否为自动加载广告
     * @return   始终为true
     */
    public boolean isAutoLaunch() {
        return true;
    }

    /**
     * 设置是否自动加载广告，当前不做任何处理
     * @param flag 是否使用自动广告加载
     */
    public void setAutoLaunch(boolean flag) {}

    /**
     * 设置广告界面的根视图
     * @param contentView 内容视图
     */
    public void setContentView(View contentView) {
        DGAdUtils.setContentView(contentView);
    }

    /** 展示广告的默认接口 */

    public void showPlacement(String placement) {
        showPlacement(placement, false);
    }
    public void showPlacement(String placement, boolean flag) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p)
            p.showAD(flag);
    }
    /**
     * The platforms mask is ignored; this behaves exactly like showPlacement(placement).
     */
    public void showPlacementByPlatforms(String placement, long platforms) {
        showPlacement(placement);
    }

    public void hidePlacement(String placement) {
        DGAdPlacement p = getPlacement(placement);
        // Before launch there is nothing to hide, so any remembered banner position for the id is
        // dropped instead, which cancels an earlier showBanner.
        if (null != p)
            p.hideAD();
        else
            mVisibles.remove(placement);
    }

    /** 暂停或恢复Banner广告自动刷新功能 */

    public void pauseRefreshTimer(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p)
            p.pauseRefreshTimer();
    }

    public void resumeRefreshTimer(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p)
            p.resumeRefreshTimer();
    }

    /** 监测某个策略组中是否已有缓存 */

    public boolean hasCached(String placement) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p)
            return p.hasCached();
        return false;
    }

    public boolean hasCachedByInterstitial() {
        // 检查第一个和最后一个插屏广告策略，只要其中有一个有缓存，即返回true
        DGAdInterstitialPlacement p1 = null;
        DGAdInterstitialPlacement p2 = null;
        if (null != mPlacements) {
            for (DGAdPlacement p : mPlacements) {
                if (null != p && DGAdType.Interstitial == p.getAdtype()) {
                    // p1 keeps the first Interstitial-type placement, and p2 is overwritten by
                    // each later one, so it ends as the last. With three of them, the first and
                    // third are checked and the middle one is ignored.
                    if (null == p1)
                        p1 = (DGAdInterstitialPlacement)p;
                    else
                        p2 = (DGAdInterstitialPlacement)p;
                }
            }
        }
        // With one interstitial p2 stays null and only p1 is asked; with none, or before launch,
        // the result is false.
        if (null != p1 && null != p2) {
            return p1.hasCached() || p2.hasCached();
        }
        else if (null != p1) {
            return p1.hasCached();
        }
        return false;
    }

    /**
     * platforms is ignored here and in hasCacheByPlatforms, unlike cacheCount(adtype, platforms),
     * which passes it to the placement.
     */
    public boolean hasCached(String placement, long platforms) {
        return hasCached(placement);
    }

    public boolean hasCacheByPlatforms(String placement, long platforms) {
        return hasCached(placement);
    }

    /**
     * The result is at most 1, because only the first placement of the type is checked.
     */
    public int cacheCount(DGAdType adtype) {
        DGAdPlacement p = getPlacement(adtype);
        if (null != p && p.hasCached()) {
            return 1;
        }
        return 0;
    }

    public int cacheCount(DGAdType adtype, long platforms) {
        DGAdPlacement p = getPlacement(adtype);
        if (null != p && p.hasCached(platforms)) {
            return 1;
        }
        return 0;
    }

    /**
     * 获取流量策略组中的token
     * @param placement       策略组标识符
     */
    public String getToken(String placement) {
        DGAdPlacement p = getPlacement(placement);
        // After launch the top entry of the placement's token stack is returned; before launch the
        // stored value is returned, or null when none was given.
        if (null != p)
            return p.getTokens().top();
        else
            return mTokens.get(placement);
    }
    public void setToken(String placement, String token) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p) {
            // set is used here, whereas resumeBbanner pushes a new token onto the same stack.
            p.getTokens().set(token);
        }
        else {
            if (null != token)
                mTokens.put(placement, token);
            else
                mTokens.remove(placement);
        }
    }

    /**
     * 设置某个策略组是否有效
     * @param placement       策略组标识符
     * @param enabled         是否有效，有效表示继续使用，无效表示暂停
     */
    public void enablePlacement(String placement, boolean enabled) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p)
            p.enableCache(enabled);
        // Recorded even after launch, so the map holds the last value given for each id;
        // launchEcpm reads it to enable each placement's cache, treating a missing entry as
        // enabled.
        mEnableds.put(placement, enabled);
    }

    /**
     * 设置不显示广告的标记
     */
    public void setNoAdDefault() {
        // Before launch only the flag is set. launchEcpm calls this method again once placements
        // exist, and enablePlacement then records false in mEnableds for each affected placement.
        mNoAd = true;
        if (null != mPlacements) {
            for (DGAdPlacement p : mPlacements) {
                if (p.getAdtype().disabledByNoAd()) {
                    enablePlacement(p.getPlacement(), false);
                }
            }
        }
    }

    /**
     * 设置是否开启toast调试信息，同时设置测试广告模式
     */
    public void enableToastDebug(boolean enabled) {
        mDebugToast = enabled;
        // Debug toasts and test-ad mode are switched together by this single call.
        DGAdSetting.setTestAdModel(enabled);
    }

    /**
     * 调试toast
     */
    public void debugToast(String format, Object... args) {
        if (mDebugToast) {
            DGAdUtils.toast(format, args);
        }
    }

    /**
     * 显示Banner广告
     * @param placement    策略组标识符
     */
    public void showBanner(String placement, boolean top, boolean show) {
        showBanner(placement, top, show, DGAdAnchor.Right);
    }

    public void showBanner(String placement, boolean top, boolean show, DGAdAnchor anchor) {
        DGAdPlacement p = getPlacement(placement);
        // Only banner placements take a position. Any other case, including a placement not built
        // yet, stores the position in mVisibles. A position stored for an id that turns out to be
        // a non-banner placement is never replayed.
        if (null != p && p instanceof DGAdBannerPlacement) {
            DGAdBannerPlacement banner = (DGAdBannerPlacement)p;
            banner.setPosition(top, anchor);
            banner.showAD(show);
        }
        else {
            mVisibles.put(placement, new BannerPos(top, anchor));
        }
    }

    public void showBbanner(String placement, Rect frame, boolean tab) {
        DGAdPlacement p = getPlacement(placement);
        // Unlike showBanner, nothing is remembered when the placement does not exist, so a call
        // before launch has no effect. frame must be non-null; its left, top, width and height
        // become the banner frame.
        if (null != p && p.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement banner = (DGAdBannerPlacement)p;
            banner.setFrame(frame.left, frame.top, frame.width(), frame.height(), tab);
            banner.showAD(false);
        }
    }

    public void hideBbanner(String placement, boolean destroy) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p && p.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement banner = (DGAdBannerPlacement)p;
            if (destroy)
                banner.cleanAd();
            else
                banner.hideAD();
        }
    }

    public void resumeBbanner(String placement) {
        resumeBbanner(placement, null);
    }

    public void resumeBbanner(String placement, String token) {
        DGAdPlacement p = getPlacement(placement);
        if (null != p && p.getAdtype() == DGAdType.Bbanner) {
            DGAdBannerPlacement banner = (DGAdBannerPlacement)p;
            // A null or empty token leaves the stack unchanged, and a token equal to the current
            // top is not pushed again, so repeated resumes with the same token do not stack
            // duplicates.
            if (null != token && !token.isEmpty()) {
                String topToken = banner.getTokens().top();
                if (topToken != null && token.equals(topToken))
                    ;
                else
                    banner.getTokens().push(token);
            }
            banner.showAD(true);
        }
    }

    @SuppressWarnings("unused")
    public void overridePlacementSaturation(String placement, long platforms) {}
    @SuppressWarnings("unused")
    public void overrideSchedualInterval(long interval) {}
    @SuppressWarnings("unused")
    public void enablePlacementSubs(String placement) {}
    @SuppressWarnings("unused")
    public void unlockBanner() { }

    public void onCreate(Activity activity, String statcDomain) {

        // Order matters: the activity, the main-looper Handler and the context must be set before
        // launchEcpm, which schedules loads through DGAdUtils.runOnUIThread and reads
        // DGAdUtils.getContext for network monitoring.
        mActivity = new WeakReference<Activity>(activity);

        Handler handler = new Handler(Looper.getMainLooper());

        DGAdUtils.setContext(activity);
        DGAdUtils.setHandler(handler);

        DGAdNetwork.getInstance(activity);

        DGAdLifecycleManager.getInstance().onCreate(activity);

        launchEcpm(activity);

        // Shown only if toast debugging was enabled before onCreate.
        if (null == DGAdSetting.getExceptionHandler()) {
            debugToast("未注册广告聚合异常处理！");
        }
    }

    public void onStart(Activity activity) {
        DGAdLifecycleManager.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        DGAdLifecycleManager.getInstance().onStop(activity);
    }

    public void onPause(Activity activity) {
        // Set even before launch, so launchEcpm can start the timer once the launch completes.
        mEnterbackground = true;
        if (mLaunched) {
            // Stopping first restarts the one-minute countdown, because startEnterBackgroundTimer
            // does nothing while a timer exists.
            stopEnterBackgroundTimer();
            startEnterBackgroundTimer();
            // 后台暂停Banner广告的刷新
            if (mPlacements != null) {
                // Banner placements pause at once; the other types keep running until the timer
                // pauses everything.
                for (DGAdPlacement p : mPlacements) {
                    if (p.getAdtype().isBanner()) {
                        p.pause();
                        p.pauseRefreshTimer();
                    }
                }
            }
        }
        DGAdLifecycleManager.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        mEnterbackground = false;
        // Cancels a pending background pause even when nothing is launched yet.
        stopEnterBackgroundTimer();
        if (mLaunched) {
            NetworkInfo ni = DGAdNetwork.getInstance(activity).getNetworkInfo();
            // Without a connection nothing is resumed here; since mEnterbackground is now false,
            // onNetworkStatusDidChange resumes the placements when the connection returns.
            if (ni != null && ni.isConnected()) {
                resume();
                if (mPlacements != null) {
                    for (DGAdPlacement p : mPlacements) {
                        if (p.getAdtype().isBanner()) {
                            // Banners are resumed directly because onPause paused them without
                            // setting mPaused, so resume() alone would skip them.
                            p.resume();
                            p.resumeRefreshTimer();
                        }
                    }
                }
            }
        }
        DGAdLifecycleManager.getInstance().onResume(activity);
    }

    public void onDestroy(Activity activity) {
        // Stops monitoring and destroys each placement, but mPlacements and mLaunched are not
        // reset here.
        DGAdNetwork.getInstance(activity).stopMonitoring();
        DGAdLifecycleManager.getInstance().onDestroy(activity);
        if (mPlacements != null) {
            for (DGAdPlacement p : mPlacements) {
                p.destroy();
            }
        }
        stopEnterBackgroundTimer();
    }

    public void onRestart(Activity activity) {
        DGAdLifecycleManager.getInstance().onRestart(activity);
    }

    public boolean onBackPressed(Activity activity) {
        return DGAdLifecycleManager.getInstance().onBackPressed(activity);
    }

    public void pause() {
        // Only the first call after a resume reaches the placements; before launch nothing happens
        // and mPaused stays false.
        if (!mPaused && null != mPlacements) {
            mPaused = true;
            for (DGAdPlacement p : mPlacements ) {
                p.pause();
            }
        }
    }
    public void resume() {
        // Acts only when pause() has run before, so calls that do not follow a pause do nothing.
        if (mPaused && null != mPlacements) {
            mPaused = false;
            for (DGAdPlacement p : mPlacements ) {
                p.resume();
            }
        }
    }

    /**
     * Runs once per manager. With no max config yet (no cached copy), nothing is built; DGAdConfig
     * calls this again when the config download arrives.
     */
    void launchEcpm(final Activity activity) {

        if (mLaunched) {
            return;
        }

        // Set before any config work so that a second call made during the launch returns at once.
        mLaunched = true;

        DGAdConfig.getInstance().async(activity.getApplicationContext());

        JSONObject maxConfig = DGAdConfig.getInstance().getMaxConfig();

        if (null == maxConfig) {
            // Cleared so that a later call runs the whole launch again, including the async
            // request.
            mLaunched = false;
            return;
        }

        // 初始化广告平台
        try {
            // A failure here is only printed; the placements are still built.
            Supports.init(activity, maxConfig.optString("app_key"),
                    maxConfig.optString("trad_app_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placements are added in the fixed key order banner_0, fullscreen_0, halfscreen_0,
        // rewardedvideo_0, which is the order the lookups scan. A key whose value is not an object
        // is skipped, and a missing unit id becomes an empty string through optString.
        List<DGAdPlacement> p = new ArrayList<DGAdPlacement>();

        if (maxConfig.has("banner_0")) {
            // Banner广告
            JSONObject pb = maxConfig.optJSONObject("banner_0");
            if (null != pb) {
                String unit_id = pb.optString("unit_id");
                String trad_unit_id = pb.optString("trad_unit_id");
                p.add(new DGAdBannerPlacement("banner_0", unit_id, trad_unit_id));
            }
        }

        if (maxConfig.has("fullscreen_0")) {
            // 全屏插屏广告
            JSONObject pi = maxConfig.optJSONObject("fullscreen_0");
            if (null != pi) {
                String unit_id = pi.optString("unit_id");
                String trad_unit_id = pi.optString("trad_unit_id");
                final DGAdInterstitialPlacement placement = new DGAdInterstitialPlacement("fullscreen_0", unit_id, trad_unit_id);
                p.add(placement);
                // The first interstitial load runs on the UI thread after a 10000 ms delay;
                // rewarded video waits 15000 ms, and no banner load is scheduled here.
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        placement.loadAd(activity);
                    }
                }, 10000);
            }
        }

        if (maxConfig.has("halfscreen_0")) {
            // 半屏插屏广告
            JSONObject pi = maxConfig.optJSONObject("halfscreen_0");
            if (null != pi) {
                String unit_id = pi.optString("unit_id");
                String trad_unit_id = pi.optString("trad_unit_id");
                final DGAdInterstitialPlacement placement = new DGAdInterstitialPlacement("halfscreen_0", unit_id, trad_unit_id);
                p.add(placement);
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        placement.loadAd(activity);
                    }
                }, 10000);
            }
        }

        if (maxConfig.has("rewardedvideo_0")) {
            // 奖励视频广告
            JSONObject rv = maxConfig.optJSONObject("rewardedvideo_0");
            if (null != rv) {
                String unit_id = rv.optString("unit_id");
                String trad_unit_id = rv.optString("trad_unit_id");
                final DGAdRewardedVideoPlacement placement = new DGAdRewardedVideoPlacement("rewardedvideo_0", unit_id, trad_unit_id);
                p.add(placement);
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        placement.loadAd(activity);
                    }
                }, 15000);
            }
        }

        mPlacements = p.toArray(new DGAdPlacement[p.size()]);

        // Applies an earlier setNoAdDefault, which records false in mEnableds for the affected
        // placements; the loop below turns that into enableCache(false).
        if (mNoAd) {
            setNoAdDefault();
        }

        for (DGAdPlacement pl : mPlacements) {
            pl.setListener(this);
            String placement = pl.getPlacement();
            // 设置token
            String token = mTokens.get(placement);
            // Null is passed when no token was given before launch.
            pl.getTokens().set(token);
            // 设置是否有效
            Boolean enabled = mEnableds.get(placement);
            if (null == enabled || enabled) {
                pl.enableCache(true);
            }
            else {
                pl.enableCache(false);
            }
            // 设置可视模式，只要设置过
            if (DGAdType.Banner == pl.getAdtype() || DGAdType.Hbanner == pl.getAdtype()) {
                BannerPos pos = mVisibles.get(placement);
                if (null != pos) {
                    showBanner(placement, pos.top, false, pos.anchor);
                }
            }
        }

        Context context = DGAdUtils.getContext();
        DGAdNetwork.getInstance(context).registerListener(this);
        DGAdNetwork.getInstance(context).startMonitoring();
        // Applies the current connectivity at once: offline pauses every placement, while online
        // resumes only if they were paused and the app is in the foreground.
        onNetworkStatusDidChange(DGAdNetwork.getInstance(context).getNetworkInfo());

        if (null != mListener) {
            mListener.onAdMediationDidLaunch();
        }

        // If onPause ran before this launch, it skipped the timer because mLaunched was false, so
        // the timer is started here.
        if (mEnterbackground) {
            stopEnterBackgroundTimer();
            startEnterBackgroundTimer();
        }
    }

    /* DGAdPlacementListener */

    public void onPlacementClick(DGAdPlacement sender, DGAdInfo adInfo, Object options) {
        DGAdLog.d("onPlacementClick:%s:%s",sender.getPlacement(),adInfo.getPlatformId());
        if (null != mListener) {
            mListener.onPlacementClick(sender, adInfo, options);
        }
    }

    public void onPlacementFilled(DGAdPlacement sender, DGAdInfo adInfo) {
        DGAdLog.d("onPlacementFilled:%s:%s",sender.getPlacement(),adInfo.getPlatformId());
        if (null != mListener) {
            mListener.onPlacementFilled(sender, adInfo);
        }
    }

    public void onPlacementImpression(DGAdPlacement sender, DGAdInfo adInfo, Object options) {
        DGAdLog.d("onPlacementImpression:%s:%s",sender.getPlacement(),adInfo.getPlatformId());

        // The toast appears only when toast debugging is on; the mediation label shown depends on
        // Supports.isShowTT().
        debugToast("展示 %s,聚合=%s,平台=%s,广告位=%s,级别=%s", adInfo.getAdType(), Supports.isShowTT() ? "头条" : "TradPlus", adInfo.getPlatform(), adInfo.getPlatformId(), adInfo.getGrade());

        if (null != mListener) {
            mListener.onPlacementImpression(sender, adInfo, options);
        }

        if (adInfo.getAdType().isFullScreenAd()) {
            unlockBanner();
        }
    }

    public void onBannerDidRefresh(DGAdPlacement sender, String platformId) {
        DGAdLog.d("onBannerDidRefresh:%s:%s",sender.getPlacement(),platformId);
        if (null != mListener) {
            mListener.onBannerDidRefresh(sender, platformId);
        }
    }

    public void onBannerDidFailToRefresh(DGAdPlacement sender, String reason) {
        DGAdLog.d("onBannerDidFailToRefresh:%s",sender.getPlacement());
        if (null != mListener) {
            mListener.onBannerDidFailToRefresh(sender, reason);
        }
    }

    public void onPlacementDismissed(DGAdPlacement sender, DGAdInfo adInfo) {
        DGAdLog.d("onPlacementDismissed:%s:%s",sender.getPlacement(),adInfo.getPlatformId());

        debugToast("关闭 %s,聚合=%s,平台=%s,广告位=%s,级别=%s", adInfo.getAdType(), Supports.isShowTT() ? "头条" : "TradPlus", adInfo.getPlatform(), adInfo.getPlatformId(), adInfo.getGrade());

        if (null != mListener) {
            mListener.onPlacementDismissed(sender, adInfo);
        }
    }

    public void onPlacementFailedToShow(DGAdPlacement sender, DGAdInfo adInfo) {
        DGAdLog.d("onPlacementFailedToShow:%s:%s",sender.getPlacement(),adInfo.getPlatformId());

        if (null != mListener) {
            mListener.onPlacementFailedToShow(sender, adInfo);
        }
    }

    public void onRewardedVideoPlayCompleted(DGAdPlacement sender, DGAdInfo adInfo) {
        // Reward events log at error level, unlike the other placement events, which log at debug
        // level.
        DGAdLog.e("onRewardedVideoPlayCompleted:%s:%s",sender.getPlacement(),adInfo.getPlatformId());

        debugToast("收到视频奖励:平台=%s,广告位=%s,级别=%s", adInfo.getPlatform(), adInfo.getPlatformId(), adInfo.getGrade());

        if (null != mListener) {
            mListener.onRewardedVideoPlayCompleted(sender, adInfo);
        }
    }

    public void onRewardedVideoDidFailToPlay(DGAdPlacement sender, DGAdInfo adInfo) {
        DGAdLog.e("onRewardedVideoDidFailToPlay:%s:%s",sender.getPlacement(),adInfo.getPlatformId());

        debugToast("奖励视频播放失败:平台=%s,广告位=%s,级别=%s", adInfo.getPlatform(), adInfo.getPlatformId(), adInfo.getGrade());

        if (null != mListener) {
            mListener.onRewardedVideoDidFailToPlay(sender, adInfo);
        }
    }

    public void onNetworkStatusDidChange(NetworkInfo info) {
        if (info != null && info.isConnected()) {
            // While in the background a reconnect does not resume anything and onResume handles it
            // later; a disconnect pauses even in the background.
            if (!mEnterbackground) {
                resume();
            }
        } else {
            pause();
        }
    }

    private void startEnterBackgroundTimer() {
        // Does nothing while a timer is still pending.
        if (null == mEnterbackgroundTimer) {
            mEnterbackgroundTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {	mEnterbackgroundTimer = null; pause(); }
            }, EnterBackgroundDelay, false);
            mEnterbackgroundTimer.scheduleNow();
        }
    }

    private void stopEnterBackgroundTimer() {
        if (null != mEnterbackgroundTimer) {
            // Invalidated and dropped so that the pending pause never runs.
            mEnterbackgroundTimer.invalidate();
            mEnterbackgroundTimer = null;
        }
    }
}
