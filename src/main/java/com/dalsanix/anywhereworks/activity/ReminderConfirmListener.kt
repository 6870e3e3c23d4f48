/*
 * On confirm, deletes the activity's current reminder for its interaction while online and shows
 * the progress view; offline it only shows a toast. Both reminder and interaction must be
 * non-null, or the !! throws.
 */
package com.dalsanix.anywhereworks.activity

import android.content.DialogInterface
import android.view.View
import app.chat.CallDialogs

class ReminderConfirmListener(private val activity:MessageDetailActivityNew ) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog:DialogInterface?, which:Int) {
        if (activity.mMobileHelper.isNetworkConnected(activity)) {
            activity.mReminderProgress.visibility = View.VISIBLE
            activity.mReminderHelper.deleteReminderById(
                activity.reminder!!.id,
                activity.interaction!!.interactionId
            )

        } else {
            CallDialogs.showToast(activity, "There is no internet connection")
        }
    }
}
