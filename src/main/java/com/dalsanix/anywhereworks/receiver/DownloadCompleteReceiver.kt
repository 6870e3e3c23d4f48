/*
 * Runs when a download finishes and removes its id from the cancellable-downloads record, but only
 * when DownloadManager reports the download successful. The query cursor is closed by use.
 */
package com.dalsanix.anywhereworks.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.download.CancellableDownloads.removeCancellableDownload

class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        // A missing id extra gives -1, which is still queried; with no matching row, moveToFirst
        // fails and nothing is removed.
        intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)?.let { downloadId->

            val query = DownloadManager.Query().apply {
                setFilterById(downloadId)
            }
            val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            downloadManager.query(query).use { cursor -> cursor.apply {
                if (moveToFirst()) {
                    // getColumnIndex returns -1 when the column is absent, hence the index check;
                    // failed downloads stay in the record.
                    val index = getColumnIndex(DownloadManager.COLUMN_STATUS)
                    if (index >= 0 && getInt(index) == DownloadManager.STATUS_SUCCESSFUL) {
                        removeCancellableDownload(downloadId)
                    }
                }
            } }
        }

    }

}
