/*
 * Sends a socket ping only when MobileHelper2.isEnabled is true and the active network reports
 * connected; otherwise it does nothing.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.settings.SocketManager;
import app.chat.MobileHelper2;

final class NetworkCheckTask implements Runnable {
    final FileUploaderService.UploadTask uploader;

    NetworkCheckTask(FileUploaderService.UploadTask uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        FileUploaderService service = uploader.service;
        if (MobileHelper2.isEnabled(service.getApplicationContext())) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager)service.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, so that case
            // skips the ping.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                SocketManager.getInstance(service.getApplicationContext());
                // The instance is obtained first, and then the static sendPing is called.
                SocketManager.sendPing();
            }
        }
    }
}
