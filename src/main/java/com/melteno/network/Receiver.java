/*
 * Forwards every connectivity broadcast to the Network singleton, which refreshes its state and
 * notifies listeners.
 */
package com.melteno.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadCastReceiver for network status changes
 */
public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Network.getInstance(context).onNetworkStatusDidChange();
    }
}
