/*
 * Installs a dynamic proxy in front of the notification service object that Toast uses, so calls
 * to it pass through ToastProxy.invoke before reaching the real service. setToast gets the service
 * through Toast's hidden getService method, wraps it, and stores the proxy in Toast's static
 * sService field, so it has to run before the toasts to be watched are shown. On enqueueToast the
 * proxy reads the text out of the toast's callback object. When that text equals one fixed
 * message, it posts a handled exception to Bugly on the UI thread.
 */
package com.melteno.sdk;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ToastReflectUtils {

    // Replaces Toast's static notification service with a proxy that inspects enqueued toasts.
    public static void setToast(Context context) {
        try {
            // A throwaway Toast is built only so getService can be invoked on an instance; it is
            // never shown.
            Toast toast = new Toast(context);
            Method getService = toast.getClass().getDeclaredMethod("getService");
            getService.setAccessible(true);
            Object iNotificationManager = getService.invoke(toast);

            ToastProxy proxy = new ToastProxy();
            Object proxyInstance = proxy.newProxyInstance(context, iNotificationManager);

            Field sServiceField = Toast.class.getDeclaredField("sService");
            sServiceField.setAccessible(true);
            // sService is static, so Field.set ignores the object argument and toasts enqueued
            // after this point reach the proxy.
            sServiceField.set(iNotificationManager, proxyInstance);

        } catch (Exception e) {
            // A reflection failure, such as a hidden member missing on some platform version, is
            // only logged and toasts keep working.
            DGAdLog.e("ToastProxy %s", "ToastProxy" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static class ToastProxy implements InvocationHandler {
        private Object mService;

        public Object newProxyInstance(Context context, Object service) {
            this.mService = service;
            // The proxy implements every interface of the service's concrete class, so it can be
            // stored wherever that interface type is expected.
            return Proxy.newProxyInstance(service.getClass().getClassLoader(), service.getClass().getInterfaces(), this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("enqueueToast")) {
                Log.e("hook", method.getName());
                // args[1] is taken as the toast's TN callback object that getContent reads from.
                getContent(args[1]);
            }
            // Every call, including enqueueToast, is still forwarded unchanged, so toasts keep
            // showing; the service's own exception reaches the caller as it is.
            try {
                return method.invoke(mService, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        // Reads the toast text from the Toast$TN callback and reports a failed real-name check.
        private static void getContent(Object tn){
            try {
                // mNextView holds the toast's view, and the code expects its first child to be the
                // TextView carrying the message.
                Field mNextViewField = Class.forName(Toast.class.getName() + "$TN").getDeclaredField("mNextView");
                mNextViewField.setAccessible(true);
                ViewGroup viewGroup = (ViewGroup) mNextViewField.get(tn);
                TextView textView = (TextView) viewGroup.getChildAt(0);
                // Any null view, wrong child type or missing field ends in the empty catch below,
                // so an unexpected layout just skips the check.
                if (textView.getText().equals("未查询到实名认证配置")) {
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CrashReport.postCatchedException(new Throwable("实名认证失败"));
                            }catch (Exception e){

                            }
                        }
                    });

                }
            } catch (Exception e) {
            }
        }
    }
}
