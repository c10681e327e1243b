/*
 * Holds one set of update parameters and shows UpDateDialog for them on the main thread.
 * getInstance always builds a new manager, which also overwrites the static Activity reference.
 * start posts a task that fills in the dialog's setters before calling show(), because the dialog
 * reads them in onCreate. The task then clears the Activity, so a later start on the same manager
 * shows nothing.
 */
package com.melteno.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class UpdateManager {

    public final SharedPreferences settings;
    private String  mLastUrl;
    private String  mLastVersion;
    private boolean mMandatory;
    private static UpdateManager mInstance;
    /**
     * Static, so every instance shares it; it is cleared once the dialog has been shown.
     */
    private static Activity mContext;
    private int mCoin;

    private Handler mHandler;
    public static final  String PREFS_NAME = "com.melteno.support.UserPrefs";

    public Handler getHandler() {
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    private UpdateManager(Activity context, String lastUrl, String lastVersion, boolean mandatory, int coin) {
        mLastUrl=lastUrl;
        mLastVersion=lastVersion;
        mMandatory=mandatory;
        mContext=context;
        mHandler=getHandler();
        settings= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mCoin = coin;
    }

    public static synchronized UpdateManager getInstance(Activity context, String lastUrl, String lastVersion,
                                                         boolean mandatory, int coin) {
        // A fresh manager replaces the stored one on every call, whatever instance existed before.
        mInstance = new UpdateManager(context, lastUrl, lastVersion, mandatory, coin);
        return mInstance;
    }

    public void start() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null here means start already ran once and cleared the Activity.
                if(mContext == null) return;
                UpDateDialog upDateDialog = UpDateDialog.getInstance(mContext);
                upDateDialog.setUpdateVersion(mLastVersion);
                upDateDialog.setForceUpdate(mMandatory);
                // The coin is passed as text; the dialog colours it inside its message and also
                // shows it as " +N".
                upDateDialog.setCoin(mCoin + "");
                upDateDialog.setUpdateUrl(mLastUrl);
                upDateDialog.setAppName(mContext.getResources().getString(R.string.app_name));
                upDateDialog.show();
                mContext = null;
            }
        });
    }
}
