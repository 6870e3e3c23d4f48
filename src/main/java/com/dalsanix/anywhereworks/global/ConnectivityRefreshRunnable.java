/*
 * Runnable that reconnects the app's socket once the network is back. It acts only when
 * MobileHelper2 reports the feature enabled and a connected active network exists. It then
 * connects the SocketManager singleton and disconnects the ChatWebSocketClient singleton.
 */
package com.dalsanix.anywhereworks.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.chat.MobileHelper2;
import app.settings.SocketManager;
import chat.websocket.ChatWebSocketClient;

final class ConnectivityRefreshRunnable implements Runnable {
    final AWApplication application;

    ConnectivityRefreshRunnable(AWApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        Context context = this.application;
        if(MobileHelper2.isEnabled(context.getApplicationContext())) {
            // "connectivity" is the ConnectivityManager service name; getActiveNetworkInfo returns
            // null when no network is active, hence the null check below.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                SocketManager.getInstance(context.getApplicationContext()).getClass();
                SocketManager.getInstance(context.getApplicationContext()).connect();

                ChatWebSocketClient.Companion.getInstance(context.getApplicationContext()).disconnect();
            }
        }
    }
}
