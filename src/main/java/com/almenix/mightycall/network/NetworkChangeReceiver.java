/*
 * On each connectivity broadcast, checks whether the mobile or Wi-Fi network is connected. The
 * result is sent out as an app-specific lost or found broadcast, then passed to NetworkManager,
 * posted as an EventBus event and given to the SIP manager.
 */
package com.almenix.mightycall.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.events.EventNetworkState;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Either may be null when the device has no such network type, and a null counts as not
        // connected.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean wifiConnected = false;
        boolean mobileConnected = false;

        if (wifi != null) {
            Log.d("Network", "wifi:" + wifi.getState() + " det:" + wifi.getDetailedState());

            // Only State.CONNECTED counts, so a network still connecting is treated as down.
            if (NetworkInfo.State.CONNECTED == wifi.getState()) {
                wifiConnected = true;
            }
        }

        if (mobile != null) {
            Log.d("Network", "mobile:" + mobile.getState()+ " det:" + mobile.getDetailedState());

            if (NetworkInfo.State.CONNECTED == mobile.getState()) {
                mobileConnected = true;
            }
        }

        // The two conditions are opposites, so exactly one of the lost and found broadcasts goes
        // out per call.
        if (!mobileConnected && !wifiConnected) {
            Intent networkLostIntent = new Intent();
            networkLostIntent.setAction("com.almenix.mightycall.intent.action.INTENT_EVENT_NETWORK_LOST");
            context.sendBroadcast(networkLostIntent);
        }

        if (mobileConnected || wifiConnected) {
            Intent networkFoundIntent = new Intent();
            networkFoundIntent.setAction("com.almenix.mightycall.intent.action.INTENT_EVENT_NETWORK_FOUND");
            context.sendBroadcast(networkFoundIntent);
        }

        // True whenever either network is connected, whatever the earlier state, e.g. Wi-Fi
        // dropping while mobile stays up still gives true.
        final boolean networkStatusChanged = (mobileConnected || wifiConnected) ? true : false;
        Log.d("NetworkChangeReceiver", "networkStatusChanged:" + networkStatusChanged);

        NetworkManager.INSTANCE.onNetworkChanged(networkStatusChanged);
        EventBus.getDefault().post(new EventNetworkState(networkStatusChanged));

        // The SIP manager is skipped when no application instance exists.
        if(MightyCallApplication.getInstance()!=null)
            MightyCallApplication.getInstance().getSIPManager().handleNetworkChangeEvent(networkStatusChanged);

    }



}
