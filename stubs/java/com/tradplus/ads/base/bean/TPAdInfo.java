package com.tradplus.ads.base.bean;

/**
 * Stand-in for the TradPlus SDK's TPAdInfo: what the stand-in tells about a filled ad (see
 * com.tradplus.ads.standin.TPStandIn for where the values come from).
 */
public class TPAdInfo {
    /** A/B bucket of the unit; null unless the stand-in setup gives "bucket_id". */
    public String bucketId;
    /** eCPM in CNY, as text. */
    public String ecpmcny;
    /** Name of the network that filled the ad. */
    public String adSourceName;
    /** The network's own ad unit id. */
    public String adSourceId;
    /** The TradPlus ad unit id. */
    public String tpAdUnitId;
}
