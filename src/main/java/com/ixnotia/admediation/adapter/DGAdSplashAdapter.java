/*
 * Wraps a platform-specific splash custom event, picked by a factory from the platform name, and
 * passes its callbacks on to a listener. Each callback re-posts to the UI thread and gives the
 * listener a freshly built DGAdInfo. Whichever of onSplashAdLoaded or onSplashAdShown arrives
 * first after loadAd sets mLoaded and reports onAdapterDidLoad once. There are two failure paths:
 * the one with an error code also notifies onAdapterDidFailWithError, while the no-arg one only
 * reaches the listener. No method here calls the listener's onSplashAdExpired.
 */
package com.ixnotia.admediation.adapter;

import android.widget.FrameLayout;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdSplashCustomEvent;
import com.ixnotia.admediation.factory.DGAdSplashFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdSplashAdapter extends DGAdAdapter
    implements DGAdSplashCustomEvent.DGAdSplashCustomEventListener {
  private DGAdSplashCustomEvent mCustomEvent = null;
  private DGAdSplashAdapterListener mListener = null;

  public DGAdSplashAdapter(String platform, Map<String, Object> config, DGAdType type) {
    // Starts with no listener; callbacks are then dropped until setListener is called.
    this(platform, config, type, null);
  }

  public DGAdSplashAdapter(
      String platform,
      Map<String, Object> config,
      DGAdType type,
      DGAdSplashAdapterListener listener) {
    super(platform, config, type);
    mListener = listener;

    mCustomEvent = DGAdSplashFactory.buildCustomEvent(this.getPlatform());
    mCustomEvent.setAdListener(this);
    mIsSingleton = mCustomEvent.isSingleton();

    // Always taken from the custom event, replacing any placement id the base constructor set.
    mSdkPlacementId = mCustomEvent.sdkPlacementId(config);
  }

  public DGAdSplashAdapterListener getListener() {
    return mListener;
  }

  public void setListener(DGAdSplashAdapterListener listener) {
    mListener = listener;
  }

  @Override
  public void loadAd() {
    DGAdAssert.checkUiThread();

    if (isInvalidated()) {
      DGAdLog.e("Try to loadAd on splashAd state!");
      this.onSplashAdFailed(DGAdErrorCode.INTERNAL_ERROR);
      return;
    }

    // Reset so that a load or shown callback after this call reports onAdapterDidLoad again.
    mLoaded = false;
    try {
      mCustomEvent.loadSplashAd(DGAdUtils.getContext(), this, getInfo());
    } catch (Exception exception) {
      DGAdLog.e("(splashAd) Loading a custom event threw an exception:%s", exception);
      this.onSplashAdFailed(DGAdErrorCode.INTERNAL_ERROR);
    }
  }

  public void showSplashAd(FrameLayout container) {
    DGAdAssert.checkUiThread();

    // After invalidate the custom event is null and this call does nothing.
    if (null != mCustomEvent) mCustomEvent.showSplashAd(container);
  }

  /**
   * Used by loadAd for internal errors; the listener receives a DGAdInfo rather than the error
   * code, which goes only to onAdapterDidFailWithError.
   */
  public void onSplashAdFailed(final DGAdErrorCode errorCode) {
    final DGAdSplashAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            DGAdAdapter.onAdapterDidFailWithError(self, errorCode);
            if (mListener != null) mListener.onSplashAdFailed(self, DGAdInfo.build(self));
          }
        });
  }

  @Override
  public void onSplashAdLoaded() {
    final DGAdSplashAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            // Duplicate load callbacks are ignored, and so is a load callback that follows
            // onSplashAdShown.
            if (!mLoaded) {
              mLoaded = true;
              DGAdAdapter.onAdapterDidLoad(self);
              if (mListener != null) mListener.onSplashAdLoaded(self, DGAdInfo.build(self));
            }
          }
        });
  }

  @Override
  public void onSplashAdShown() {
    final DGAdSplashAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            // a shown ad counts as loaded if no load callback came first
            if (!mLoaded) {
              mLoaded = true;
              DGAdAdapter.onAdapterDidLoad(self);
            }
            if (mListener != null) mListener.onSplashAdShown(self, DGAdInfo.build(self));
          }
        });
  }

  @Override
  public void onSplashAdDismissed() {
    final DGAdSplashAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null) mListener.onSplashAdDismissed(self, DGAdInfo.build(self));
          }
        });
  }

  @Override
  public boolean isInvalidated() {
    return super.isInvalidated() || (null == mCustomEvent);
  }

  @Override
  public void invalidate() {
    DGAdAssert.checkUiThread();

    // Exceptions are swallowed so the field is cleared and super.invalidate runs regardless.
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
  public void onSplashClicked() {
    final DGAdSplashAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null) mListener.onSplashAdClicked(self, DGAdInfo.build(self));
          }
        });
  }

  /**
   * The custom event's no-arg failure skips onAdapterDidFailWithError, unlike the error-code
   * variant that loadAd uses.
   */
  @Override
  public void onSplashAdFailed() {
    final DGAdSplashAdapter self = this;
    DGAdUtils.runOnUIThread(
        new Runnable() {
          @Override
          public void run() {
            if (mListener != null) mListener.onSplashAdFailed(self, DGAdInfo.build(self));
          }
        });
  }

  // interface
  public interface DGAdSplashAdapterListener {
    /**
     * The info argument is built anew for each call, so it reflects the adapter's state when the
     * callback runs.
     */
    void onSplashAdLoaded(DGAdSplashAdapter adapter, DGAdInfo info);

    void onSplashAdFailed(DGAdSplashAdapter adapter, DGAdInfo info);

    void onSplashAdShown(DGAdSplashAdapter adapter, DGAdInfo info);

    void onSplashAdDismissed(DGAdSplashAdapter adapter, DGAdInfo info);

    void onSplashAdClicked(DGAdSplashAdapter adapter, DGAdInfo info);

    void onSplashAdExpired(DGAdSplashAdapter adapter, DGAdInfo info);
  }
}
