package com.tradplus.ads.base.common;

/** Stand-in for the TradPlus SDK's TPError: the error a custom adapter reports to the SDK. */
public class TPError {
    private final String errorType;
    private String errorCode;
    private String errorMessage;

    public TPError(String errorType) {
        this.errorType = errorType;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** The message, or the error type when no message was set. */
    public String getErrorMsg() {
        return errorMessage != null ? errorType + ": " + errorMessage : errorType;
    }
}
