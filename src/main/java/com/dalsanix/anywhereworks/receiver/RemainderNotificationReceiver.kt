/*
 * Cancels a reminder notification and removes its entry from the stored reminder map. The map is
 * JSON in the "remainder_notification" preference, keyed by notification id. The incoming id is
 * replaced by the key of the first entry whose first reminder has a matching contextId. The map is
 * then written back synchronously with commit. Nothing happens unless the intent carries
 * "remainder_notification_id".
 */
package com.dalsanix.anywhereworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.core.app.NotificationManagerCompat

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO

import app.util.HeaderUtils.getPreferences

class RemainderNotificationReceiver : BroadcastReceiver() {
    private lateinit var mSharedPreferences: SharedPreferences

    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent!!.hasExtra("remainder_notification_id")) {
            var notificationId = intent.getIntExtra("remainder_notification_id", 0)
            val contextId = intent.getStringExtra("contextId")
            mSharedPreferences = getPreferences(context!!)

            val remainderNoti =
                mSharedPreferences.getString("remainder_notification", null)
            // Null when nothing is stored; RemainderNotificationTypeReference keeps the
            // Int-to-list generic type for Jackson.
            val notiObjects: MutableMap<Int, MutableList<RemainderNotificationJDO>>? =
                if (remainderNoti != null) ObjectMapper().readValue(
                    remainderNoti,
                    RemainderNotificationTypeReference()
                ) else null

            // Example: the stored map is {7: [reminder with pContextId "A"]}, the intent has
            // contextId "A" and id 3. Key 7 is removed, notification 7 is cancelled, and {} is
            // saved. Keys with empty lists are skipped.
            notiObjects?.keys?.firstOrNull { key ->
                val remainders = notiObjects[key]!!
                remainders.size > 0 && remainders[0].pContextId == contextId!!
            }?.let {
                notiObjects.remove(it)

                notificationId = it
            }

            val notificationManager = NotificationManagerCompat.from(context)
            // The id cancelled is the extra, or 0 if it is absent, unless a matching map key
            // replaced it.
            notificationManager.cancel(notificationId)

            notiObjects?.let {
                val remainderNotiStr = ObjectMapper().writeValueAsString(notiObjects)
                mSharedPreferences.edit()
                    .putString("remainder_notification", remainderNotiStr)
                    .commit()
            } ?: run {
                mSharedPreferences.edit()
                    .putString("remainder_notification", null)
                    .commit()
            }

        }

    }
}
