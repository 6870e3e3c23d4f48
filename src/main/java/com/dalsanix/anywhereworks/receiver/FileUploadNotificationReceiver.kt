/*
 * Handles the upload notification's cancel action. It marks the upload as canceled, stops
 * FileUploaderService, then notifies local listeners with a "file_upload_notification_canceled"
 * broadcast.
 */
package com.dalsanix.anywhereworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalsanix.anywhereworks.service.FileUploaderService

class FileUploadNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        // Set before stopService so the flag is already true while the service shuts down.
        FileUploaderService.canceledUploadNotification = true
        context?.stopService(Intent(context, FileUploaderService::class.java))
        val canceledIntent = Intent()
        canceledIntent.action = "file_upload_notification_canceled"
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(canceledIntent)

    }

}
