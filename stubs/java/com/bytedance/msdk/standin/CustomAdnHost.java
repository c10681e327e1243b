package com.bytedance.msdk.standin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.banner.GMCustomBannerAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the GroMore SDK's host part for custom ad networks: where the real SDK would load
 * an app's own adapter classes by the names in its server-side setup, this loads them by the names
 * in the stand-in's setup (GMStandIn): for a banner unit with "adn", the network's "config_class"
 * (a GMCustomAdapterConfiguration, created and initialised once per process with the network's
 * "app_id") and its "banner_class" (a GMCustomBannerAdapter, created for each load with the unit's
 * "slot_id"). What the adapters report comes back to the GMBannerAd on the main looper.
 */
public final class CustomAdnHost {

    private static final String TAG = "CustomAdnHost";

    public static final int SHOW = 0;
    public static final int CLICK = 1;
    public static final int CLOSE = 2;

    /** The GMBannerAd that a custom banner adapter serves. */
    public interface BannerOwner extends GMStandIn.Events {
        void onLoaded(String preEcpm, String network, String adNetworkSlotId);

        void onFailed(AdError error);
    }

    private static final class Binding {
        final BannerOwner owner;
        final String network;
        final String slotId;
        final String price;
        final boolean bidding;

        Binding(BannerOwner owner, String network, JSONObject unit) {
            this.owner = owner;
            this.network = network;
            this.slotId = unit.optString("slot_id");
            this.price = GMStandIn.price(unit);
            this.bidding = unit.optBoolean("bidding", false);
        }
    }

    private static final Map<GMCustomBannerAdapter, Binding> sBanners =
            Collections.synchronizedMap(new WeakHashMap<GMCustomBannerAdapter, Binding>());
    /** The configuration classes whose init has been started, and what waits for each. */
    private static final Map<GMCustomAdapterConfiguration, String> sConfigs = new HashMap<>();
    private static final Set<String> sInitDone = new HashSet<>();
    private static final Map<String, List<Runnable>> sWaiting = new HashMap<>();

    private CustomAdnHost() {
    }

    /**
     * Creates the unit's custom banner adapter and starts its load once its network is initialised.
     * Returns null, and fails the load on the main looper, when the setup does not name the classes
     * or they cannot be created.
     */
    public static GMCustomBannerAdapter loadBanner(final Context context, JSONObject unit,
                                                   final GMAdSlotBanner adSlot, final BannerOwner owner) {
        final String network = unit.optString("adn");
        JSONObject adns = GMStandIn.setup().optJSONObject("adns");
        final JSONObject adn = adns == null ? null : adns.optJSONObject(network);
        final GMCustomBannerAdapter adapter = adn == null ? null
                : create(adn.optString("banner_class"), GMCustomBannerAdapter.class);
        if (adapter == null) {
            fail(owner, "no banner adapter for custom network " + network);
            return null;
        }
        sBanners.put(adapter, new Binding(owner, network, unit));
        final GMCustomServiceConfig serviceConfig = new GMCustomServiceConfig(unit.optString("slot_id"));
        afterInit(context, adn, owner, new Runnable() {
            @Override
            public void run() {
                adapter.load(context, adSlot, serviceConfig);
            }
        });
        return adapter;
    }

    private static void afterInit(Context context, JSONObject adn, BannerOwner owner, Runnable load) {
        final String configClass = adn.optString("config_class");
        if (TextUtils.isEmpty(configClass)) {
            GMStandIn.post(load);
            return;
        }
        final GMCustomAdapterConfiguration config;
        synchronized (CustomAdnHost.class) {
            if (sInitDone.contains(configClass)) {
                GMStandIn.post(load);
                return;
            }
            List<Runnable> waiting = sWaiting.get(configClass);
            if (waiting != null) {
                waiting.add(load);
                return;
            }
            config = create(configClass, GMCustomAdapterConfiguration.class);
            if (config == null) {
                fail(owner, "no adapter configuration " + configClass);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(load);
            sWaiting.put(configClass, waiting);
            sConfigs.put(config, configClass);
        }
        final Context appContext = context == null ? null : context.getApplicationContext();
        final GMCustomInitConfig initConfig = new GMCustomInitConfig(adn.optString("app_id"));
        GMStandIn.post(new Runnable() {
            @Override
            public void run() {
                config.initializeADN(appContext, initConfig, new HashMap<String, Object>());
            }
        });
    }

    /**
     * From GMCustomAdapterConfiguration.callInitSuccess: the loads waiting for the network go
     * ahead.
     */
    public static void initDone(GMCustomAdapterConfiguration config) {
        List<Runnable> waiting;
        synchronized (CustomAdnHost.class) {
            String configClass = sConfigs.get(config);
            if (configClass == null || !sInitDone.add(configClass)) {
                return;
            }
            waiting = sWaiting.remove(configClass);
        }
        if (waiting != null) {
            for (Runnable load : waiting) {
                GMStandIn.post(load);
            }
        }
    }

    public static int biddingType(GMCustomBannerAdapter adapter) {
        Binding binding = sBanners.get(adapter);
        return binding != null && binding.bidding ? 1 : 0;
    }

    /** The price is the adapter's ecpm when it gives one, else the unit's price from the setup. */
    public static void bannerLoaded(GMCustomBannerAdapter adapter, double ecpm) {
        final Binding binding = sBanners.get(adapter);
        if (binding == null) {
            return;
        }
        final String price = Double.isNaN(ecpm) ? binding.price : GMStandIn.price(ecpm);
        GMStandIn.post(new Runnable() {
            @Override
            public void run() {
                binding.owner.onLoaded(price, binding.network, binding.slotId);
            }
        });
    }

    public static void bannerFailed(GMCustomBannerAdapter adapter, final GMCustomAdError error) {
        final Binding binding = sBanners.get(adapter);
        if (binding == null) {
            return;
        }
        GMStandIn.post(new Runnable() {
            @Override
            public void run() {
                binding.owner.onFailed(error);
            }
        });
    }

    public static void bannerEvent(GMCustomBannerAdapter adapter, final int event) {
        final Binding binding = sBanners.get(adapter);
        if (binding == null) {
            return;
        }
        GMStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (event == SHOW) {
                    binding.owner.onShow();
                } else if (event == CLICK) {
                    binding.owner.onClick();
                } else {
                    binding.owner.onClose();
                }
            }
        });
    }

    private static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "cannot create " + className, e);
            return null;
        }
    }

    private static void fail(final BannerOwner owner, final String message) {
        Log.e(TAG, message);
        GMStandIn.post(new Runnable() {
            @Override
            public void run() {
                owner.onFailed(new AdError(GMStandIn.ERROR_CUSTOM_ADN, message));
            }
        });
    }
}
