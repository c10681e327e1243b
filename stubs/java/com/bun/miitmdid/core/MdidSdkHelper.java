package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid). The device's OAID is a random id made on the
 * first call and kept for the install (getOAID reads it back); it is handed to the listener at
 * once.
 */
public class MdidSdkHelper {
    private static String sOaid;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = getOAID(context);
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        // Always 0 here; the real SDK returns error codes on failure.
        return 0;
    }

    public static synchronized String getOAID(Context context) {
        if (sOaid == null) {
            SharedPreferences prefs = context.getSharedPreferences("msa_standin", Context.MODE_PRIVATE);
            sOaid = prefs.getString("oaid", null);
            if (sOaid == null) {
                sOaid = UUID.randomUUID().toString();
                prefs.edit().putString("oaid", sOaid).apply();
            }
        }
        return sOaid;
    }
}
