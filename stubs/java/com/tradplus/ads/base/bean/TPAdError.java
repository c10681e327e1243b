package com.tradplus.ads.base.bean;

/** Stand-in for the TradPlus SDK's TPAdError: a load or show error reported to the app. */
public class TPAdError {
    private final int errorCode;
    private final String errorMsg;

    public TPAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "TPAdError{" + errorCode + ", " + errorMsg + "}";
    }
}
