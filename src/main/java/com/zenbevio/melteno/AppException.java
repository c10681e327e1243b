/*
 * Unchecked exception that carries a message and a stack trace as plain strings and reports them
 * as one JSON object, with "msg" and "trace" keys each present only when non-null, from
 * getMessage, getLocalizedMessage and toString.
 */
package com.zenbevio.melteno;

import org.json.JSONException;
import org.json.JSONObject;

public class AppException extends RuntimeException
{
    private String message;
    private String stack;

    private AppException()
    {
    }
    public AppException(String msg, String stackTrace)
    {
        message = msg;
        stack = stackTrace;
    }
    
    @Override
    public String getMessage()
    {
        return toString();
    }
    @Override
    public String getLocalizedMessage()
    {
        return toString();
    }

    /**
     * Skips capturing the JVM stack, so the only trace this exception carries is the string given
     * to the constructor.
     */
    @Override
    public synchronized Throwable fillInStackTrace()
    {
        return this;
    }
    @Override
    public String toString()
    {
        JSONObject json = new JSONObject();
        try{
            if (message != null)
                json.put("msg", message);
            if (stack != null)
                json.put("trace", stack);
        }catch(JSONException ex){
        }
        return json.toString();
    }
}
