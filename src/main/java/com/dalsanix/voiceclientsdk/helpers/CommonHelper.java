package com.dalsanix.voiceclientsdk.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalsanix.voiceclientsdk.CallService;

/**
 * Device checks shared by the voice screens: is there a network, and is the call service running.
 */
public class CommonHelper {

    public boolean isNetworkAvailable(Context pContext) {
        ConnectivityManager lConnectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (lConnectivityManager == null) {
            return false;
        }
        NetworkInfo lActiveNetwork = lConnectivityManager.getActiveNetworkInfo();
        return lActiveNetwork != null && lActiveNetwork.isConnected();
    }

    /**
     * True while this app's CallService is running (a call is set up or in progress).
     */
    @SuppressWarnings("deprecation")
    public boolean isCallServiceRunning(Context pContext) {
        ActivityManager lActivityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (lActivityManager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo lService : lActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (CallService.class.getName().equals(lService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
