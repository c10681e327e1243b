/*
 * Wraps a platform-specific rewarded video custom event, picked by a factory from the platform
 * name, and passes its callbacks on to a listener. loadAd and show drive the custom event on the
 * UI thread. The custom event reports back through this class's callback methods, and each one
 * re-posts to the UI thread before notifying DGAdAdapter's static hooks and then the listener. A
 * static global adapter, made lazily with the no-arg constructor, is registered as the custom
 * event's global listener on the first show that finds none set. updateGlobalAdapter copies state
 * into it, and setGlobalAdListener hands it the app's listener. After invalidate, loadAd fails
 * with INTERNAL_ERROR.
 */
package com.ixnotia.admediation.adapter;

import android.text.TextUtils;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.factory.DGAdRewardedVideoFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DGAdRewardedVideoAdapter extends DGAdAdapter
    implements DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener {
  private DGAdInfo mAdInfo = null;
  private DGAdRewardedVideoCustomEvent mCustomEvent = null;
  private DGAdRewardedVideoAdapterListener mListener = null;
  /**
   * Held weakly so this static field does not keep the app's listener alive; once it is collected,
   * getGlobalAdListener returns null.
   */
  private static WeakReference<DGAdRewardedVideoAdapterListener> sAdListener = null;
  /**
   * Created on demand by getGlobalAdapter; it has no custom event of its own and takes its state
   * through assign in updateGlobalAdapter.
   */
  private static DGAdRewardedVideoAdapter sAdapter = null;

  /**
   * Leaves mCustomEvent and mListener null; getGlobalAdapter builds the shared instance with it.
   */
  protected DGAdRewardedVideoAdapter() {}

  public DGAdRewardedVideoAdapter(
      String platform,
      Map<String, Object> config,
      DGAdType type,
      DGAdRewardedVideoAdapterListener listener) {
    super(platform, config, type);
    mListener = listener;

    // setAdListener(this) on the next line routes every custom event callback into this adapter's
    // on... methods.
    mCustomEvent = DGAdRewardedVideoFactory.buildCustomEvent(this.getPlatform());

    mCustomEvent.setAdListener(this);
    mIsSingleton = mCustomEvent.isSingleton();

    // A placement id already set by the base constructor is kept; the custom event is asked only
    // when it is null or empty.
    if (TextUtils.isEmpty(mSdkPlacementId)) {
      // 如果GlobalPlace没有明确SDK广告位设置, 那么从服务端SDK广告平台 中获取访问配置
      mSdkPlacementId = mCustomEvent.sdkPlacementId(config);
    }
  }

  /**
   * Built on the first call and cached, so later calls return the same object even if adapter
   * state changes.
   */
  public DGAdInfo getAdInfo() {
    if (mAdInfo == null) mAdInfo = DGAdInfo.build(this);

    return mAdInfo;
  }

  public DGAdRewardedVideoCustomEvent getCustomEvent() {
    return mCustomEvent;
  }

  public DGAdRewardedVideoAdapterListener getListener() {
    return mListener;
  }

  public void setListener(DGAdRewardedVideoAdapterListener listener) {
    mListener = listener;
  }

  public void show() {
    DGAdAssert.checkUiThread();

    // check if globalAdapter's listener is null, if it's true update adapter's listener to
    // globalAdapter
    DGAdRewardedVideoCustomEvent.DGAdRewardedVideoCustomEventListener adapterListener =
        DGAdRewardedVideoCustomEvent.getGlobalAdListener();
    // Only when no global listener exists yet: the shared adapter is then installed so events sent
    // through the global listener reach it.
    if (adapterListener == null) {
      adapterListener = getGlobalAdapter();
      DGAdRewardedVideoCustomEvent.setGlobalAdListener(adapterListener);
    }

    // After invalidate, show only logs the platform id and nothing is displayed.
    if (null != mCustomEvent) {
      mCustomEvent.show();
    } else {
      DGAdLog.e("DGAdRewardedVideoAdapter: mCustomEvent == null! %s", mPlatformId);
    }
  }

  @Override
  public void loadAd() {
    DGAdAssert.checkUiThread();

    if (isInvalidated()) {
      DGAdLog.e("Try to loadAd on invalidated state!");
      this.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
      return;
    }

    // Reset so the next success callback passes the duplicate guard in onRewardedVideoLoadSuccess.
    mLoaded = false;
    try {
      // An exception thrown synchronously by the custom event is turned into the same failure
      // callback the event itself would send.
      mCustomEvent.loadRewardedVideo(DGAdUtils.getContext(), this, getInfo());
    } catch (Exception exception) {
      DGAdLog.e("(video) Loading a custom event threw an exception:%s", exception);
      this.onRewardedVideoLoadFailure(DGAdErrorCode.INTERNAL_ERROR);
    }
  }

  @Override
  public boolean isExpired() {
    // A missing custom event counts as expired, so an invalidated adapter is always reported
    // expired.
    return null == mCustomEvent || mCustomEvent.isExpired();
  }

  @Override
  public boolean isInvalidated() {
    return super.isInvalidated() || (null == mCustomEvent);
  }

  @Override
  public void invalidate() {
    DGAdAssert.checkUiThread();

    // Exceptions from the custom event are logged and swallowed so the field is still cleared and
    // super.invalidate still runs.
    if (null != mCustomEvent) {
      try {
        mCustomEvent.onInvalidate();
      } catch (Exception exception) {
        DGAdLog.e("Invalidating a custom event threw an exception:%s", exception);
      }
    }
    mCustomEvent = null;
    super.invalidate();
  }

  @Override
  public void onRewardedVideoLoadSuccess() {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            // Repeated success callbacks for one load are dropped: with mLoaded already true,
            // neither onAdapterDidLoad nor the listener runs again.
            if (!mLoaded) {
              mLoaded = true;
              DGAdAdapter.onAdapterDidLoad(self);
              if (mListener != null) mListener.onRewardedVideoLoadSuccess(self);
            }
          }
        });
  }

  @Override
  public void onRewardedVideoLoadFailure(final DGAdErrorCode errorCode) {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            // Unlike success there is no mLoaded check, so every failure reaches both the static
            // hook and the listener.
            DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
            if (mListener != null) mListener.onRewardedVideoLoadFailure(self, errorCode);
          }
        });
  }

  @Override
  public void onRewardedVideoStarted() {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null) mListener.onRewardedVideoStarted(self);
          }
        });
  }

  @Override
  public void onRewardedVideoPlaybackError(final DGAdErrorCode errorCode) {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null)
              mListener.onRewardedVideoPlaybackError(self, errorCode);
          }
        });
  }

  @Override
  public void onRewardedVideoClicked() {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null) mListener.onRewardedVideoClicked(self);
          }
        });
  }

  @Override
  public void onRewardedVideoClosed() {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null) mListener.onRewardedVideoClosed(self);
          }
        });
  }

  @Override
  public void onRewardedVideoCompleted() {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null)
              mListener.onRewardedVideoCompleted(self);
          }
        });
  }

  @Override
  public void onRewardedVideoExpired() {
    final DGAdRewardedVideoAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null) mListener.onRewardedVideoExpired(self);
          }
        });
  }

  private static DGAdRewardedVideoAdapter getGlobalAdapter() {
    if (null == sAdapter) sAdapter = new DGAdRewardedVideoAdapter();
    return sAdapter;
  }

  public static void updateGlobalAdapter(DGAdRewardedVideoAdapter updateAdapter) {
    if (null == updateAdapter) {
      DGAdLog.e("updateGlobalAdapter is null!");
      return;
    }

    getGlobalAdapter().assign(updateAdapter);
  }

  public static DGAdRewardedVideoAdapterListener getGlobalAdListener() {
    if (sAdListener == null) return null;

    return sAdListener.get();
  }

  public static void setGlobalAdListener(DGAdRewardedVideoAdapterListener listener) {
    // Returns early when the listener is the one already held; a null argument also returns here
    // when the old reference was null or has been collected.
    if (DGAdRewardedVideoAdapter.getGlobalAdListener() == listener) return;

    if (listener == null) sAdListener = null;
    else sAdListener = new WeakReference<DGAdRewardedVideoAdapterListener>(listener);

    DGAdRewardedVideoAdapter adapter = DGAdRewardedVideoAdapter.getGlobalAdapter();
    // Mirrors the new global listener, or null, into the shared adapter so its callbacks go to the
    // app's listener.
    adapter.setListener(DGAdRewardedVideoAdapter.getGlobalAdListener());
  }

  // interface
  public interface DGAdRewardedVideoAdapterListener {
    /**
     * Each callback receives the adapter that raised it and is invoked from a Runnable posted with
     * DGAdUtils.runOnUIThread.
     */
    void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter);

    void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

    void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter);

    void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode errorCode);

    void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter);

    void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter);

    void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter);

    void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter);
  }
}
