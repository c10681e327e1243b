/*
 * Holds the settings AppContext is started with: the application context, a debug flag, a logging
 * flag and an optional exception handler. Only the handler can be replaced after construction.
 */
package com.melteno.common;

import android.content.Context;

import com.melteno.common.handler.ExceptionHandler;

public class AppConfig {

    Context context;
    final boolean isDebug;
	final boolean enableLog;

    ExceptionHandler exceptionHandler;

    public AppConfig(Context context, boolean isDebug, boolean enableLog) {
    	// Leaves the exception handler null, so AppContext skips forwarding recorded exceptions
    	// until setExceptionHandler is called.
    	this(context,isDebug,enableLog,null);
    }

    public AppConfig(Context context, boolean isDebug, boolean enableLog, ExceptionHandler exceptionHandler) {
        this.isDebug = isDebug;
        this.enableLog = enableLog;
        this.exceptionHandler = exceptionHandler;
        // Keeps the application context rather than the given one, so this long-lived object never
        // holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
