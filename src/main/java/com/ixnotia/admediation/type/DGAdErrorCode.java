package com.ixnotia.admediation.type;

/**
 * Error codes an ad adapter reports.
 */
public enum DGAdErrorCode {
    /**
     * The only value, so every reported adapter error carries it.
     */
    INTERNAL_ERROR
}
