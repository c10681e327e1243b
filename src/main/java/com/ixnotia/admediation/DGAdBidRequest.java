package com.ixnotia.admediation;

/**
 * One bid request of DGAdLoader; the answer goes to the bid adapter's listener.
 */
public class DGAdBidRequest implements IAdRequest {

    private DGAdBidAdapter mAdapter;

    /**
     * The engine passes null and 0 for the listener and the two numbers, as for DGAdRequest.
     */
    public static DGAdBidRequest build(DGAdBidAdapter adapter, DGAdLoader listener, int delay, int timeout) {
        // Only the adapter is kept. The listener, delay and timeout are not stored.
        DGAdBidRequest request = new DGAdBidRequest();
        request.mAdapter = adapter;
        return request;
    }

    public DGAdBidAdapter getAdapter() {
        return mAdapter;
    }

    public void loadAd() {
        if (mAdapter != null) {
            mAdapter.requestBid();
        }
    }

    @Override
    public void invalidate() {
        if (mAdapter != null) {
            // Detaches the adapter's listener so that a later answer reaches nobody. After this,
            // loadAd does nothing.
            mAdapter.setListener(null);
        }
        mAdapter = null;
    }
}
