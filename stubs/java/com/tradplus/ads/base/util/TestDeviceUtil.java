package com.tradplus.ads.base.util;

/** Stand-in for the TradPlus SDK's test-device switch: the stand-in marks no device as a test device. */
public class TestDeviceUtil {
    private static final TestDeviceUtil INSTANCE = new TestDeviceUtil();

    public static TestDeviceUtil getInstance() {
        return INSTANCE;
    }

    public boolean isNeedTestDevice() {
        return false;
    }
}
