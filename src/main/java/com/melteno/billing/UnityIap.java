package com.melteno.billing;

/**
 * The game's purchase bridge. No purchase store is in this build, so no purchase is ever recorded
 * here: the no-ads item reads as unpaid, and only a test in this package may record it.
 */
public class UnityIap {
    private static UnityIap sInstance;

    /**
     * Static, so it is shared by every instance and lasts only as long as the process; only
     * setIAPNoAD changes it.
     */
    private static boolean sNoAdPurchased = false;

    public static synchronized UnityIap getInstance() {
        if (sInstance == null) {
            sInstance = new UnityIap();
        }
        return sInstance;
    }

    /**
     * Whether the no-ads item is owned.
     */
    public static boolean isIAPNoAD() {
        return sNoAdPurchased;
    }

    /**
     * Package-private, so only code in com.melteno.billing can record the purchase.
     */
    static void setIAPNoAD(boolean purchased) {
        sNoAdPurchased = purchased;
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
