package com.melteno.common;

import java.util.Locale;

/**
 * Static logger with String.format style messages ("%s"). Only warnings and errors are printed
 * until setLogLevel lowers the level (AppContext does so when the AppConfig enables logging).
 */
public final class Log {

    private static final String TAG = "Melteno";

    private LogLevel logLevel = LogLevel.WARN;
    private boolean enabled = true;

    /**
     * Holder class: the Log is made on the first getInstance, and class initialisation makes it
     * only once.
     */
    private static class Instance {
        private static final Log INSTANCE = new Log();
    }

    public static Log getInstance() {
        return Instance.INSTANCE;
    }

    private Log() {
    }

    /**
     * @param logLevel lowest level printed
     * @param enabled  false prints nothing at all
     */
    public void setLogLevel(LogLevel logLevel, boolean enabled) {
        this.logLevel = logLevel;
        this.enabled = enabled;
    }

    public static void d(String format, Object... args) {
        print(LogLevel.DEBUG, format, args);
    }

    public static void w(String format, Object... args) {
        print(LogLevel.WARN, format, args);
    }

    public static void e(String format, Object... args) {
        print(LogLevel.ERROR, format, args);
    }

    private static void print(LogLevel level, String format, Object... args) {
        Log log = getInstance();
        // compareTo follows declaration order: at level WARN, DEBUG (0 < 1) is dropped while WARN
        // and ERROR print.
        if (!log.enabled || level.compareTo(log.logLevel) < 0) {
            return;
        }
        // Callers pass exception messages as the format, which may be null or hold a '%'.
        String msg = String.valueOf(format);
        if (args != null && args.length > 0) {
            // Locale.US keeps the decimal separator of %.2f a '.' whatever the device locale is.
            msg = String.format(Locale.US, msg, args);
        }
        switch (level) {
            case DEBUG:
                android.util.Log.d(TAG, msg);
                break;
            case WARN:
                android.util.Log.w(TAG, msg);
                break;
            // Every level other than DEBUG and WARN prints as an error.
            default:
                android.util.Log.e(TAG, msg);
                break;
        }
    }
}
