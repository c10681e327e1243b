/*
 * Receives exceptions recorded through AppContext, plus custom key/value pairs.
 */
package com.melteno.common.handler;

public interface ExceptionHandler {
    void onException(Throwable throwable);
    void setExceptionCustomKey(String key,String value);
}
