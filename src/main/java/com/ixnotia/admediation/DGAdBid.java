package com.ixnotia.admediation;

/**
 * A bidding network's answer: its price and the payload the winning load passes on.
 */
public class DGAdBid {
    /**
     * Both fields are fixed when the bid is made. The payload is passed on exactly as given.
     */
    private final double mPrice;
    private final Object mPayload;

    public DGAdBid(double price, Object payload) {
        mPrice = price;
        mPayload = payload;
    }

    public double getPrice() {
        return mPrice;
    }

    public Object getPayload() {
        return mPayload;
    }
}
