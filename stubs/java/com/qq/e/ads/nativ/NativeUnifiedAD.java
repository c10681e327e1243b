package com.qq.e.ads.nativ;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.standin.ads.PlainAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GDT SDK's native ad loader: a request is answered on the main looper with the
 * asked number of plain stand-in ads (NativeUnifiedADData), or no ad without a placement id.
 */
public class NativeUnifiedAD {

    public static final int ERROR_NO_PLACEMENT_ID = 4001;

    private final String mPlacementId;
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Context context, String placementId, NativeADUnifiedListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    /** The stand-in serves image ads only, so video durations change nothing. */
    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void loadData(int count) {
        loadData(count, null);
    }

    public void loadData(final int count, LoadAdParams params) {
        PlainAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mListener.onNoAD(new AdError(ERROR_NO_PLACEMENT_ID, "no placement id"));
                    return;
                }
                // Any request with a placement id always fills here, with one ad even for zero;
                // the GDT SDK may report no fill.
                List<NativeUnifiedADData> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    ads.add(new NativeUnifiedADData());
                }
                mListener.onADLoaded(ads);
            }
        });
    }
}
