package com.ixnotia.admediation.type;

/**
 * Side a banner is anchored to.
 */
public enum DGAdAnchor {
    /**
     * The only value, so every banner anchors to the right.
     */
    Right
}
