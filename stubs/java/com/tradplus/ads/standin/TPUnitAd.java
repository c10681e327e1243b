package com.tradplus.ads.standin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.standin.ads.PlainAd;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPLoadAdapterListener;
import com.tradplus.ads.base.adapter.TPShowAdapterListener;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;
import com.tradplus.ads.open.LoadAdEveryLayerListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TradPlus SDK's loading and showing of one interstitial, rewarded or splash ad
 * unit (behind TPInterstitial, TPReward and TPSplash). When the stand-in setup (TPStandIn) names a
 * custom adapter class for the unit, it does the host's part as the SDK would: creates the adapter
 * by class name, sets its load/show listeners, calls loadCustomAd(context, the app's custom
 * params, the unit's settings), showAd() once loaded, clean() after close or failure, and passes
 * the adapter's reports on to the app's listener. Otherwise it serves a plain ad itself: a
 * full-screen "AD" screen with a close button, or an "AD" block with a Skip button in the splash
 * container that closes by itself after SPLASH_MILLIS. Every report reaches the app on the main
 * looper. A load fails only without a unit id or when the adapter reports a failure. After an
 * interstitial or rewarded ad closes, the next one is loaded (as the SDK's automatic reload does).
 */
public class TPUnitAd {

    private static final String TAG = "TPUnitAd";
    public static final long SPLASH_MILLIS = 5000;
    public static final int ERROR_NO_UNIT_ID = 1;
    public static final int ERROR_ADAPTER = 2;
    public static final int ERROR_NOT_READY = 3;
    public static final int ERROR_SHOW = 4;

    public enum Kind { INTERSTITIAL, REWARD, SPLASH }

    /** What the unit reports; the public ad classes pass each on to their listener. */
    public interface Events {
        void loaded(TPAdInfo info);

        void loadFailed(TPAdError error);

        void shown(TPAdInfo info);

        void clicked(TPAdInfo info);

        void closed(TPAdInfo info);

        void videoStart(TPAdInfo info);

        void videoEnd(TPAdInfo info);

        void reward(TPAdInfo info);

        void showFailed(TPAdInfo info, TPAdError error);
    }

    private final String mUnitId;
    private final Kind mKind;
    private final Events mEvents;
    private Context mContext;
    private ViewGroup mContainer;
    private Map<String, Object> mCustomParams = new HashMap<>();
    private LoadAdEveryLayerListener mLayerListener;
    private TPBaseAdapter mAdapter;
    private TPAdInfo mInfo;
    private boolean mLoading;
    private boolean mLoaded;

    public TPUnitAd(Context context, String unitId, Kind kind, Events events) {
        mContext = context;
        mUnitId = unitId;
        mKind = kind;
        mEvents = events;
        GlobalTradPlus.getInstance().setActivity(context);
    }

    public void setCustomParams(Map<String, Object> customParams) {
        mCustomParams = customParams != null ? customParams : new HashMap<String, Object>();
    }

    public void setLayerListener(LoadAdEveryLayerListener layerListener) {
        mLayerListener = layerListener;
    }

    /** Starts a load unless one is running or an ad is waiting to be shown. */
    public void load(ViewGroup container) {
        if (container != null) {
            mContainer = container;
        }
        if (mLoading || mLoaded) {
            return;
        }
        mLoading = true;
        JSONObject unit = TPStandIn.unit(mUnitId);
        final String adapterClass = unit.optString("adapter", null);
        mInfo = TPStandIn.adInfo(mUnitId, unit, TPStandIn.SOURCE_STAND_IN);
        // Of the layer callbacks this stub sends only onAdStartLoad, oneLayerLoaded or
        // oneLayerLoadFailed, and onAdAllLoaded. The TradPlus SDK also sends oneLayerLoadStart,
        // onBiddingStart, onBiddingEnd and onAdIsLoading while it loads, and those never come from
        // here.
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (mLayerListener != null) {
                    mLayerListener.onAdStartLoad(mUnitId);
                }
            }
        });
        if (TextUtils.isEmpty(mUnitId)) {
            failLoad(new TPAdError(ERROR_NO_UNIT_ID, "no ad unit id"));
        } else if (TextUtils.isEmpty(adapterClass)) {
            PlainAd.post(new Runnable() {
                @Override
                public void run() {
                    filled();
                }
            });
        } else {
            loadAdapter(adapterClass, unit);
        }
    }

    public boolean isReady() {
        return mLoaded && (mAdapter == null || mAdapter.isReady());
    }

    public void show(Activity activity) {
        if (!isReady()) {
            failShow(new TPAdError(ERROR_NOT_READY, "no ad ready"));
            return;
        }
        mLoaded = false;
        GlobalTradPlus.getInstance().setActivity(activity);
        if (mAdapter != null) {
            mAdapter.mShowListener = new AdapterShowListener(mAdapter);
            mAdapter.showAd();
        } else if (mKind == Kind.SPLASH) {
            showPlainSplash();
        } else {
            showPlainFullScreen(activity != null ? activity : GlobalTradPlus.getInstance().getActivity());
        }
    }

    private void loadAdapter(String adapterClass, JSONObject unit) {
        final TPBaseAdapter adapter;
        try {
            adapter = (TPBaseAdapter) Class.forName(adapterClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "cannot create adapter " + adapterClass, e);
            failLoad(new TPAdError(ERROR_ADAPTER, "cannot create adapter " + adapterClass));
            return;
        }
        Map<String, String> settings = TPStandIn.settings(unit);
        mInfo.adSourceName = unit.optString("source", adapter.getNetworkName());
        if (settings.containsKey("placementId")) {
            mInfo.adSourceId = settings.get("placementId");
        }
        if (mAdapter != null) {
            mAdapter.clean();
        }
        mAdapter = adapter;
        adapter.mLoadAdapterListener = new TPLoadAdapterListener() {
            @Override
            public void loadAdapterLoaded(TPBaseAd ad) {
                PlainAd.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter == adapter) {
                            filled();
                        }
                    }
                });
            }

            @Override
            public void loadAdapterLoadFailed(TPError error) {
                adapterFailed(adapter, error);
            }
        };
        if (adapter instanceof TPSplashAdapter) {
            ((TPSplashAdapter) adapter).mAdContainerView = mContainer;
        }
        Log.i(TAG, "unit " + mUnitId + " loads through " + adapterClass);
        try {
            adapter.loadCustomAd(mContext != null ? mContext : GlobalTradPlus.getInstance().getActivity(),
                    new HashMap<>(mCustomParams), settings);
        } catch (RuntimeException e) {
            Log.e(TAG, "adapter " + adapterClass + " threw on load", e);
            TPError error = new TPError("adapter threw on load");
            error.setErrorMessage(String.valueOf(e));
            adapterFailed(adapter, error);
        }
    }

    private void adapterFailed(final TPBaseAdapter adapter, final TPError error) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != adapter) {
                    return;
                }
                mAdapter = null;
                adapter.clean();
                failLoadNow(toAdError(error));
            }
        });
    }

    private static TPAdError toAdError(TPError error) {
        return new TPAdError(ERROR_ADAPTER, error == null ? "adapter error" : error.getErrorCode()
                + " " + error.getErrorMsg());
    }

    private void filled() {
        mLoading = false;
        mLoaded = true;
        if (mLayerListener != null) {
            mLayerListener.oneLayerLoaded(mInfo);
            mLayerListener.onAdAllLoaded(true);
        }
        mEvents.loaded(mInfo);
    }

    private void failLoad(final TPAdError error) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                failLoadNow(error);
            }
        });
    }

    private void failLoadNow(TPAdError error) {
        mLoading = false;
        mLoaded = false;
        if (mLayerListener != null) {
            mLayerListener.oneLayerLoadFailed(error, mInfo);
            mLayerListener.onAdAllLoaded(false);
        }
        mEvents.loadFailed(error);
    }

    private void failShow(final TPAdError error) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                mEvents.showFailed(mInfo, error);
            }
        });
    }

    /** After a close: the adapter is done with, and a full-screen unit loads its next ad. */
    private void closed(TPBaseAdapter adapter) {
        if (adapter != null) {
            adapter.clean();
            if (mAdapter == adapter) {
                mAdapter = null;
            }
        }
        mEvents.closed(mInfo);
        if (mKind != Kind.SPLASH) {
            load(null);
        }
    }

    private void showPlainFullScreen(Activity activity) {
        boolean shown = PlainAd.showFullScreen(activity, "AD", new PlainAd.FullScreenListener() {
            @Override
            public void onShown() {
                mEvents.shown(mInfo);
                mEvents.videoStart(mInfo);
            }

            @Override
            public void onClicked() {
                mEvents.clicked(mInfo);
            }

            @Override
            public void onClosed() {
                mEvents.videoEnd(mInfo);
                // A plain rewarded ad grants the reward on every close, however soon the user
                // closes it. A real network's rewarded ad reports onReward only when that
                // network's own conditions are met.
                if (mKind == Kind.REWARD) {
                    mEvents.reward(mInfo);
                }
                closed(null);
            }
        });
        if (!shown) {
            failShow(new TPAdError(ERROR_SHOW, "no activity to show on"));
        }
    }

    private void showPlainSplash() {
        final ViewGroup container = mContainer;
        if (container == null) {
            failShow(new TPAdError(ERROR_SHOW, "no splash container"));
            return;
        }
        final FrameLayout splash = new FrameLayout(container.getContext());
        View block = PlainAd.block(container.getContext(), PlainAd.COLOR_SPLASH, "AD");
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEvents.clicked(mInfo);
            }
        });
        splash.addView(block, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                if (splash.getParent() == container) {
                    container.removeView(splash);
                    closed(null);
                }
            }
        };
        Button skip = new Button(container.getContext());
        skip.setText("Skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss.run();
            }
        });
        splash.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.END));
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                mEvents.shown(mInfo);
            }
        });
        PlainAd.postDelayed(dismiss, SPLASH_MILLIS);
    }

    /** Passes an adapter's show reports on to the app, each on the main looper. */
    private class AdapterShowListener implements TPShowAdapterListener {
        private final TPBaseAdapter mShowing;

        AdapterShowListener(TPBaseAdapter adapter) {
            mShowing = adapter;
        }

        private void post(Runnable runnable) {
            PlainAd.post(runnable);
        }

        @Override
        public void onAdShown() {
            post(new Runnable() {
                @Override
                public void run() {
                    mEvents.shown(mInfo);
                }
            });
        }

        @Override
        public void onAdClicked() {
            post(new Runnable() {
                @Override
                public void run() {
                    mEvents.clicked(mInfo);
                }
            });
        }

        @Override
        public void onAdVideoClicked() {
            onAdClicked();
        }

        @Override
        public void onAdClosed() {
            post(new Runnable() {
                @Override
                public void run() {
                    closed(mShowing);
                }
            });
        }

        @Override
        public void onAdVideoStart() {
            post(new Runnable() {
                @Override
                public void run() {
                    mEvents.videoStart(mInfo);
                }
            });
        }

        @Override
        public void onAdVideoEnd() {
            post(new Runnable() {
                @Override
                public void run() {
                    mEvents.videoEnd(mInfo);
                }
            });
        }

        @Override
        public void onAdVideoError(final TPError error) {
            post(new Runnable() {
                @Override
                public void run() {
                    mEvents.showFailed(mInfo, toAdError(error));
                }
            });
        }

        @Override
        public void onReward() {
            post(new Runnable() {
                @Override
                public void run() {
                    mEvents.reward(mInfo);
                }
            });
        }

        @Override
        public void onRewardSkip() {
            Log.i(TAG, "unit " + mUnitId + ": reward skipped");
        }

        @Override
        public void onPlayAgainReward() {
            Log.i(TAG, "unit " + mUnitId + ": play-again reward");
        }

        @Override
        public void onAdAgainVideoStart() {
            Log.i(TAG, "unit " + mUnitId + ": play-again start");
        }

        @Override
        public void onAdAgainVideoClicked() {
            Log.i(TAG, "unit " + mUnitId + ": play-again click");
        }

        @Override
        public void onAdAgainVideoEnd() {
            Log.i(TAG, "unit " + mUnitId + ": play-again end");
        }

        @Override
        public void onZoomOutEnd() {
            Log.i(TAG, "unit " + mUnitId + ": zoom-out end");
        }
    }
}
