package com.dalsanix.anywhereworks.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Host's part: the device's download service, which Robolectric's DownloadManager lacks (it only
 * queues). Each queued download is fetched from its address into its destination, marked
 * successful or failed, and DOWNLOAD_COMPLETE is broadcast as the system does.
 */
final class DeviceDownloads {
    private DeviceDownloads() {
    }

    /** Runs the downloads queued through the screen's DownloadManager (each context holds its own here). */
    static void run(Application app, Context screen) {
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 0; id < shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL
                    || shadowOf(request).getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest queued = shadowOf(request);
            int status = DownloadManager.STATUS_FAILED;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(queued.getUri().toString()).openConnection();
                if (connection.getResponseCode() == 200) {
                    File target = new File(queued.getDestination().getPath());
                    target.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    queued.setTotalSize(target.length());
                    queued.setBytesSoFar(target.length());
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
                connection.disconnect();
            } catch (Exception e) {
                // the download failed
                            }
            queued.setStatus(status);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
        }
    }
}
