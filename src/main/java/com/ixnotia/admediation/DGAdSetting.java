/*
 * Holds process-wide ad settings in static fields and passes exceptions, analytics events, string
 * decryption and A/B test values on to handlers supplied by the host. Each forwarding method does
 * nothing while its handler is unset, and the decrypt method returns an empty string in that case,
 * so callers can use them before setup. The flags and handlers are plain static fields with no
 * synchronization, and the setter that ran last wins.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;

import java.util.HashMap;

public class DGAdSetting {

    /**
     * Delegates to the exception handler's onDecryptString. With no handler set it returns an
     * empty string rather than null.
     */
    public static  String getDecryptString(String str)
    {
        if (sExceptionHandler != null)
            return sExceptionHandler.onDecryptString(str);
        return "";
    }

    public interface ExceptionHandler {
        void onException(Throwable exception);

        void onSendEventToUM(String eventName, HashMap<String, String> params);

        String onDecryptString(String str);
    }

    public interface UserABTestHandler {
        void onGetAbTextInfo(String key, String value);
    }

    public static boolean isTestAdModel() {
        return sIsTestModel;
    }

    public static void setTestAdModel(boolean isTestModel) {
        sIsTestModel = isTestModel;
    }

    public static ExceptionHandler getExceptionHandler() {
        return sExceptionHandler;
    }

    public static void setExceptionHandler(ExceptionHandler handler) {
        sExceptionHandler = handler;
    }

    /**
     * Logs the message even when no handler is set, then wraps it in a new Throwable so the
     * handler gets the same type as from the other overload.
     */
    public static void recordException(String errorMessage) {
        DGAdLog.e("recordException:%s", errorMessage);
        if (sExceptionHandler != null) {
            sExceptionHandler.onException(new Throwable(errorMessage));
        }
    }

    /**
     * Unlike the string overload, nothing is logged here. The throwable reaches the handler only
     * if one is set.
     */
    public static void recordException(Throwable ex) {
        if (sExceptionHandler != null) {
            sExceptionHandler.onException(ex);
        }
    }

    public static UserABTestHandler getUserABTestHandler() {
        return sUserABTestHandler;
    }

    public static void setUserABTestHandler(UserABTestHandler handler) {
        sUserABTestHandler = handler;
    }

    public static void setUserAbTestInfo(String key, String value) {
        if (sUserABTestHandler != null) {
            sUserABTestHandler.onGetAbTextInfo(key, value);
        }
    }

    public static void sendEventToUM(String name, HashMap<String, String> map) {
        if (sExceptionHandler != null) {
            sExceptionHandler.onSendEventToUM(name, map);
        }
    }

    public static boolean isDebug() {
        return sDebugModel;
    }

    public static void setDebug(boolean debug) {
        sDebugModel = debug;
    }

    private static boolean sIsTestModel = false;
    private static ExceptionHandler sExceptionHandler = null;
    private static UserABTestHandler sUserABTestHandler = null;
    private static boolean sDebugModel = false;
}
