package com.ixnotia.admediation;

/**
 * A request of the waterfall engine that DGAdLoader can call off.
 */
public interface IAdRequest {
    /**
     * DGAdRequest drops its adapter and listener here, so later results go nowhere.
     */
    void invalidate();
}
