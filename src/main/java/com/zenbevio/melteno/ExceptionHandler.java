/*
 * Uncaught-exception handler that logs the throwable's message and stack trace, then passes it on
 * to the default handler captured at construction.
 */
package com.zenbevio.melteno;

import android.util.Log;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler 
{
    private static final int CrashReportId = 1000;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // 构造函数。取得默认的异常捕捉处理
    public ExceptionHandler(){
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    }
    @Override
    public void uncaughtException(Thread t, Throwable e){
        // String.valueOf prints a null message as "null" instead of throwing.
        Log.e("ExceptionHandler", String.valueOf(e.getMessage()));
        e.printStackTrace();
        if(mDefaultHandler != null){
            mDefaultHandler.uncaughtException(t, e);
        }
    }

}
