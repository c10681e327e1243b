package com.bytedance.applog;

/** Stand-in for the AppLog SDK's log hook. */
public interface ILogger {
    void log(String msg, Throwable t);
}
