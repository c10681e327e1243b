package com.melteno.common;

/**
 * Lowest level that Log prints; the order is DEBUG < WARN < ERROR.
 */
public enum LogLevel {
    /**
     * Log compares levels by their order here, so keep the constants from lowest to highest.
     */
    DEBUG,
    WARN,
    ERROR
}
