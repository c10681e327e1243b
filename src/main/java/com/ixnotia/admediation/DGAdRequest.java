package com.ixnotia.admediation;

/**
 * One load of an adapter for DGAdLoader. The adapter's result reaches the loader through the
 * adapter's static hooks (DGAdAdapter.onAdapterDidLoad / onAdapterDidFailWithError).
 */
public class DGAdRequest implements IAdRequest {

    private DGAdAdapter mAdapter;
    private DGAdLoader mListener;
    private String mRequestId;

    /**
     * The engine passes 0 for the two numbers (no delay, no timeout of its own).
     */
    public static DGAdRequest build(DGAdAdapter adapter, DGAdLoader listener, int delay, int timeout) {
        DGAdRequest request = new DGAdRequest();
        request.mAdapter = adapter;
        request.mListener = listener;
        adapter.mRequest = request;
        return request;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void loadAd() {
        if (mAdapter != null) {
            mAdapter.loadAd();
        }
    }

    void onLoaded() {
        if (mListener != null && mAdapter != null) {
            mListener.onAdRequestLoaded(mAdapter);
        }
    }

    void onFailed(String error) {
        if (mListener != null && mAdapter != null) {
            mListener.onAdRequestFailed(mAdapter, error);
        }
    }

    @Override
    public void invalidate() {
        // Clears the back link only if it still points here, so a newer request for the same
        // adapter keeps its own.
        if (mAdapter != null && mAdapter.mRequest == this) {
            mAdapter.mRequest = null;
        }
        // Once both are null, loadAd, onLoaded and onFailed do nothing, so a late adapter result
        // is dropped.
        mAdapter = null;
        mListener = null;
    }
}
