/*
 * Walks the group strategy's list of platform ids in order and keeps at most one ad request in
 * flight. Each failure moves to the next entry, and a success stores the adapter until getAd hands
 * it over. Facebook entries go through a bid step instead: they are skipped while a request
 * interval is still running, and a bid below the floor price counts as a failure. When the
 * second-to-last adsense entry fails, the walk may restart from the top, with odds taken from
 * remote config percentages that step up or down depending on earlier outcomes. launch must run
 * before loadAd, and pause, lock or stop halt the chain at the next loadNextAd.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class DGAdLoader implements DGAdBidAdapter.Listener {
    public interface Listener {
        DGAdAdapter adapterForPlatform(String platformId);
    }

    private Listener mListener;
    private DGAdLoaderGroup mGroup;
    private DGAdPlacementData mData;
    private DGAdAdapter mAdapter;
    private IAdRequest mAdRequest;
    /**
     * lock, pause and stop (through mRunning) each make loadNextAd return early. mContinue records
     * that a load is still wanted, so resume can pick it up.
     */
    private boolean mLock = false;
    private boolean mPaused = false;
    private boolean mRunning = false;
    private boolean mContinue = false;
    /**
     * Position of the next platform id in the strategy's list.
     */
    private int mIndex = 0;
    /**
     * Time of the last Facebook bid request; with 0, the first bid is not throttled unless the
     * interval is larger than the current epoch time.
     */
    private long mFbRequestTime = 0;
    private long mFbRequestInterval = 0;
    private double mFbFloorPrice = 0;

    // last and second-to-last adsense platforms in the waterfall
    private String mAdmobLast;
    private String mAdmobSecondToLast;
    /**
     * Index into mAdmobPrX, moved up by failed restarts and down by successes after a restart.
     */
    private int mIX=0;
    /**
     * Index into mAdmobPrZ, used only once mIX has reached the last entry.
     */
    private int mIZ=0;
    private int[] mAdmobPrX;

    private int[] mAdmobPrZ;
    /**
     * Whether the restart draw is allowed; it is switched off after a second failure during a
     * restarted pass.
     */
    private boolean mIsPOn=true;
    /**
     * True while the current pass began with a restart.
     */
    private boolean mIsJump=false;

    public static DGAdLoader build(Listener listener, DGAdPlacementData data, DGAdLoaderGroup group) {
        DGAdLoader loader = new DGAdLoader();
        loader.mListener = listener;
        loader.mData = data;
        loader.mGroup = group;
        return loader;
    }

    /**
     * Runs once until stop clears mRunning. The Facebook interval is converted from seconds to
     * milliseconds. The floor is the eCPM of the first priority whose id starts with "facebook";
     * if there is none, it stays 0 and every bid passes.
     */
    public void launch() {
        if (mRunning) return;
        mRunning = true;

        mFbRequestInterval = DGAdLoaderGroup.fbRequestInterval * 1000;
        DGAdPriority[] priorities = mData.getCountries();
        for (int i = 0; i < priorities.length; ++i) {
            DGAdPriority priority = priorities[i];
            if (priority.getPlatformId().startsWith("facebook")) {
                mFbFloorPrice = priority.getEcpm();
                break;
            }
        }

        // restart probabilities, converted to percent
        float[] prx = DGAdRemoteConfig.getInstance().getFloatArrayForKey("admob_prx", DGAdLoaderGroup.admobPX);
        float[] prz = DGAdRemoteConfig.getInstance().getFloatArrayForKey("admob_prz", DGAdLoaderGroup.admobPZ);
        mAdmobPrX = new int[prx.length];
        mAdmobPrZ = new int[prz.length];
        for (int i = 0; i < prx.length; i++) {
            // Casting truncates, so 0.355 becomes 35.
            mAdmobPrX[i] = (int)(prx[i] * 100);
        }
        for (int j = 0; j < prz.length; j++) {
            mAdmobPrZ[j] = (int)(prz[j] * 100);
        }
        List<String> admobPlatforms=mGroup.getStrategy().getPlatforms();
        // Scans from the end, so [adsense_a, x, adsense_b, adsense_c] gives last = adsense_c and
        // second-to-last = adsense_b. With a single adsense entry, mAdmobSecondToLast stays null
        // and the restart branch never matches.
        for (int i = admobPlatforms.size() -1 ; i >= 0; i--) {
            String adsenseId = admobPlatforms.get(i);
            if (adsenseId.startsWith("adsense")) {
                if (mAdmobLast == null) {
                    mAdmobLast = adsenseId;
                } else if (mAdmobSecondToLast == null) {
                    mAdmobSecondToLast = adsenseId;
                } else {
                    break;
                }
            }
        }

    }

    public void pause() {
        if (!mRunning) return;
        mPaused = true;
    }

    /**
     * Continues only if a load was requested and the walk has not finished.
     */
    public void resume() {
        if (!mRunning) return;
        mPaused = false;
        if (mContinue) loadNextAd();
    }

    public void stop() {
        if (mAdRequest != null) {
            mAdRequest.invalidate();
            mAdRequest = null;
        }
        if (mAdapter != null) {
            mAdapter.invalidate();
            mAdapter = null;
        }
        mRunning = false;
    }

    /**
     * Hands over ownership of the loaded adapter and clears it, so a second call returns null.
     */
    public DGAdAdapter getAd() {
        if (mAdapter != null) {
            DGAdAdapter res = mAdapter;
            mAdapter = null;
            return res;
        }
        return null;
    }

    public void loadAd() {
        // Starts again from the top only when the list is used up; otherwise the walk resumes at
        // mIndex.
        if (!hasNextAd()) reset();
        mContinue = true;
        loadNextAd();
    }

    public void lock() {
        mLock = true;
    }

    public void unlock() {
        mLock = false;
    }

    public boolean hasNextAd() {
        return mIndex < mGroup.getStrategy().getPlatforms().size();
    }

    public boolean isFbFrozen() {
        return System.currentTimeMillis() - mFbRequestTime <= mFbRequestInterval;
    }

    public void loadNextAd() {
        if (!mRunning) return;
        if (mPaused) return;
        if (mLock) return;
        // A single request at a time; the next step runs from that request's callback.
        if (mAdRequest != null) return;

        if (hasNextAd()) {
            String platformId = mGroup.getStrategy().getPlatforms().get(mIndex++);
            DGAdPlatform platform = DGAdConfig.getAdPlatform(platformId);
            if (DGAdPlatform.Facebook == platform) {
                if (!isFbFrozen()) {
                    mFbRequestTime = System.currentTimeMillis();
                    loadBid(platformId);
                } else {
                    // The index has already moved past the throttled Facebook entry, so this
                    // recursion skips it.
                    loadNextAd();
                }
            } else {
                loadAd(platformId);
            }
        } else {
            // The list is used up: the chain stops here without a callback, and no adapter is
            // stored.
            mContinue = false;
        }
    }

    private void reset() {
        mIndex = 0;
        mContinue = false;
    }

    private void loadBid(String platformId) {
        Map<String, Object> env = mData.getPlatformInfo(platformId);
        DGAdBidAdapter adapter = new DGAdBidAdapter(platformId, env, mData.getAdType());
        DGAdBidRequest bidReq = DGAdBidRequest.build(adapter, null, 0, 0);
        // Registers this loader so the bid outcome comes back through handleBidResponse or
        // handleBidResponseFailure.
        bidReq.getAdapter().setListener(this);
        mAdRequest = bidReq;
        bidReq.loadAd();
    }

    private void loadAd(DGAdBidAdapter bidder) {
        String platformId = bidder.getPlatformId();
        DGAdAdapter adapter = mListener.adapterForPlatform(platformId);
        if (adapter != null) {
            // The winning bid's price and payload are moved onto the real adapter, and the bid
            // payload is stored under "bid_payload". If no adapter exists for the platform, the
            // bid is reported as lost and the walk moves on.
            bidder.notifyWin();
            adapter.setIsSubs(false);
            adapter.setBidAdapter(bidder);
            adapter.setPrice(bidder.getBid().getPrice());
            adapter.setGrade(mGroup.getStrategy().getGrade());
            adapter.getInfo().put("bid_payload", bidder.getBid().getPayload());
            DGAdRequest request = DGAdRequest.build(adapter, null, 0, 0);
            request.setRequestId(mData.getSdkId(platformId));
            mAdRequest = request;
            request.loadAd();
        } else {
            DGAdLog.e("adapterForPlatform %s is null!", platformId);
            bidder.notifyLoss();
            loadNextAd();
        }
    }

    private void loadAd(String platformId) {
        DGAdAdapter adapter = mListener.adapterForPlatform(platformId);
        if (adapter != null) {
            adapter.setIsSubs(mData.isSubs());
            adapter.setGrade(mGroup.getStrategy().getGrade());
            // A waterfall entry uses the price configured in the placement data instead of a bid
            // price.
            adapter.setPrice(mData.getPrice(platformId));
            adapter.setFrozenMs(mGroup.getStrategy().getFrozenMs());
            adapter.setFrozenReqNums(mGroup.getStrategy().getFrozenReqNums());
            DGAdRequest request = DGAdRequest.build(adapter, null, 0, 0);
            mAdRequest = request;
            request.loadAd();
        } else {
            DGAdLog.e("adapterForPlatform %s is null!", platformId);
            loadNextAd();
        }
    }

    /**
     * Drops the failed request so the mAdRequest guard in loadNextAd lets the next entry start.
     */
    private void handleAdRequestFailure() {
        if (mAdRequest != null) {
            mAdRequest.invalidate();
            mAdRequest = null;
        } else {
            DGAdLog.e("mAdRequest is null!");
        }
        loadNextAd();
    }

    public void onAdRequestLoaded(DGAdAdapter adapter) {
        // Resetting sets mIndex to 0 and ends the chain, so the next loadAd starts from the top.
        reset();
        if (adapter.getPlatformId().startsWith("adsense") && !adapter.getPlatformId().equals(mAdmobLast)){
            if (mIsJump) {
                // When a non-last adsense entry loads during a restarted pass, the restart odds
                // step down one entry, but never below index 0.
                mIX = Math.max(mIX - 1, 0);
            }
        } else if(adapter.getPlatformId().equals(mAdmobLast)){
            mIsPOn = true;
            mIsJump=false;
        }
        // An unclaimed earlier ad is invalidated and replaced by the new one.
        if (mAdapter != null) {
            mAdapter.invalidate();
            DGAdLog.e("mAdLoaded != null");
        }
        mAdapter = adapter;
        mAdRequest = null;
    }

    public void onAdRequestFailed(DGAdAdapter adapter, String error) {

        // on second-to-last adsense failure, maybe restart the waterfall from the top
        if (adapter.getPlatformId().equals(mAdmobSecondToLast)) {
            // Example with prx [0.5, 0.3] and prz [0.1, 0.2], giving percentages [50, 30] and [10,
            // 20]. On the first failure the draw restarts the walk when the number is below 50. A
            // second failure during that restarted pass turns mIsPOn off and moves mIX to 1. After
            // the last adsense entry settles and restarts are on again, the threshold is 30 + 10 =
            // 40, and then 30 + 20 = 50 after a draw that misses.
            if (mIsPOn && mIsJump) {
                mIsPOn=false;
            }

            if (mIsJump) {
                mIX = Math.min(mIX + 1,mAdmobPrX.length - 1);
            }

            if (mIsPOn) {

                Random rand = new Random();
                // Uniform value from 0 to 99, so a threshold of 40 gives a 40% chance of
                // restarting.
                int percent =rand.nextInt(100) ;//percent 0-99
                boolean atLastOdds = (mIX==mAdmobPrX.length-1);
                boolean restart = false;
                if (atLastOdds) {
                    restart = (percent < mAdmobPrX[mIX] + mAdmobPrZ[mIZ] );

                } else {
                    restart = (percent < mAdmobPrX[mIX]);
                }

                if (restart) {

                    // Setting mIndex to 0 makes the failure handling below load the first entry
                    // again.
                    mIZ=0;
                    mIndex = 0;
                    mIsJump=true;
                } else if (atLastOdds) {
                    mIZ = Math.min(mIZ + 1, mAdmobPrZ.length - 1);
                }
            }
        }   else if(adapter.getPlatformId().equals(mAdmobLast)){
            // A result from the last adsense entry, whether success or failure, re-enables the
            // draw and ends the restarted pass.
            mIsPOn = true;
            mIsJump=false;
        }
        handleAdRequestFailure();
    }

    @Override
    public void handleBidResponse(DGAdBidAdapter adapter, DGAdBid bid) {
        mAdRequest = null;
        // After any bid response, the throttle becomes the larger of the two configured intervals,
        // converted to milliseconds.
        mFbRequestInterval = Math.max(DGAdLoaderGroup.fbRequestInterval, DGAdLoaderGroup.fbRequestIntervalFilled) * 1000;
        // A bid equal to the floor still wins.
        if (bid.getPrice() >= mFbFloorPrice) {
            loadAd(adapter);
        } else {
            adapter.notifyLoss();
            handleAdRequestFailure();
        }
    }

    @Override
    public void handleBidResponseFailure(DGAdBidAdapter adapter, String error) {
        // A failed bid advances the walk like any failed request and leaves the Facebook interval
        // unchanged.
        handleAdRequestFailure();
    }
}
