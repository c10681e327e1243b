/*
 * Shows a reconnect dialog while the device has no connection and hides it once connected. init
 * registers with DGAdNetwork as a listener and starts monitoring. It also makes the dialog button
 * recheck after one second, rechecks whenever an Activity of the same class resumes, and checks
 * once at the end. Every path ends in onNetworkStatusDidChange, which shows or dismisses the
 * dialog.
 */
package com.melteno.sdk;

import android.app.Activity;
import android.net.NetworkInfo;

import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdNetworkListener;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.ReConnectDialog;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;

public class ReConnectUtils implements DGAdNetworkListener {
    private static ReConnectUtils mInstance;
    private ReConnectDialog reconnectDialog;

    public static synchronized ReConnectUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ReConnectUtils();
        }
        return mInstance;
    }

    public void init(final Activity mActivity) {
        // 注册网络监控和状态变化
        DGAdNetwork.getInstance(mActivity).registerListener(this);
        DGAdNetwork.getInstance(mActivity).startMonitoring();

        // The dialog is created only for a non-null activity; until it exists, status changes do
        // nothing.
        if (mActivity != null) {
            reconnectDialog = ReConnectDialog.getInstance(mActivity);
            reconnectDialog.setOnItemClickListener(new ReConnectDialog.OnItemClickListener() {
                @Override
                public void onClick(String btnText) {
                    // Dismisses first, then rechecks after 1000 ms; if the device is still
                    // offline, the dialog is shown again.
                    reconnectDialog.dismiss();
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            onNetworkStatusDidChange(DGAdNetwork.getInstance(mActivity).getNetworkInfo());
                        }
                    },1000L);
                }
            });
        }

        mActivity.getApplication().registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Compares class names, so a new instance of the same Activity class, such as a
                // recreated one, also triggers a recheck.
                if(mActivity.getClass().getName().equals(activity.getClass().getName())) {
                    onNetworkStatusDidChange(DGAdNetwork.getInstance(mActivity).getNetworkInfo());
                }
            }
        });

        onNetworkStatusDidChange(DGAdNetwork.getInstance(mActivity).getNetworkInfo());
    }

    @Override
    public void onNetworkStatusDidChange(NetworkInfo networkInfo) {
        // 如果有网络，关闭弹框
        if(networkInfo != null && networkInfo.isConnected()) {
            if(reconnectDialog != null && reconnectDialog.isShowing()) {
                reconnectDialog.dismiss();
            }
        // 如果没有网络，弹框
        } else {
            if(reconnectDialog != null && !reconnectDialog.isShowing()) {
                reconnectDialog.show();
            }
        }
    }
}
