package com.ads.demo.custom;

/**
 * Constants of the custom ad-network adapters.
 */
public class Const {
    /** The error code an adapter reports when its network gives no ad. */
    public static final int LOAD_ERROR = 1;
}
