/*
 * Reacts to connectivity broadcasts in three steps. First it removes tracked downloads when
 * offline. Next it sends a local "network_change_listenet" broadcast when a network is available.
 * Last it reconnects the socket, chat client and chat support when the session is active.
 * AWApplication.sessionActive is shared state: a broadcast that finds it false only sets it, so
 * reconnection waits for a later change.
 */
package com.dalsanix.anywhereworks.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.chat.MobileHelper2
import app.chat.PreferenceStore
import app.chat3.ChatSupportManager
import app.download.CancellableDownloads.loadCancellableDownloads
import app.download.CancellableDownloads.removeCancellableDownload
import app.settings.SocketManager
import chat.websocket.ChatWebSocketClient

import com.dalsanix.anywhereworks.global.AWApplication

open class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // Runs before the other steps, so tracked downloads are dropped whenever the network
            // is down, whatever the session state.
            cancelDownloadsIfOffline(context!!)

            if(MobileHelper2.isNetworkAvailable(context)) {
                val intentNotifyListeners = Intent("network_change_listenet")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentNotifyListeners)
            }

            // Example: with sessionActive false, the first broadcast just sets it true; only the
            // next broadcast can reach the reconnect branch.
            if (AWApplication.sessionActive) {
                val networkInfo =
                    intent!!.getParcelableExtra<Parcelable?>(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo?

                if (networkInfo!!.isConnected && !MobileHelper2.isAppInBackground(
                        AWApplication.appContext
                    )
                ) {
                    // Refresh, connect and fetch run only when the network info is connected, the
                    // app is in the foreground, and the stored "user_logged_in" flag is true.
                    val pref = PreferenceStore(AWApplication.appContext)
                    if(pref.getPreferences().getBoolean("user_logged_in",false)) {
                        SocketManager.getInstance(AWApplication.appContext).refresh(false)
                        ChatWebSocketClient.getInstance(AWApplication.appContext).connect()
                        ChatSupportManager.getInstance(AWApplication.appContext).fetchLastMessage()
                    }
                }
            } else {
                AWApplication.sessionActive = true
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * When there is no active network, or it is not connected, removes every recorded download
         * from DownloadManager and also from the record. A null record does nothing.
         */
        private fun cancelDownloadsIfOffline(pContext: Context) {

            val manager = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = manager.activeNetworkInfo
            if (activeNetwork == null || !activeNetwork.isConnected) {
                val cancellableDownloads = loadCancellableDownloads()

                val downloadManager = pContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                cancellableDownloads?.forEach { downloadId->
                    downloadManager.remove(downloadId)
                    removeCancellableDownload(downloadId)
                }
            }

        }
    }

}
