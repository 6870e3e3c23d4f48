/*
 * Recolors an AlertDialog's positive and neutral buttons. It runs as a show listener because
 * getButton returns the buttons only once the dialog has been shown. The colors are resolved
 * through the activity as the context.
 */
package app.listeners

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew

class DialogColorListener(val activity: MessageDetailActivityNew) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // A dialog that is not an androidx AlertDialog throws ClassCastException here.
        val dialog = di as AlertDialog
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        with(activity) {
            positiveButton.setTextColor(ContextCompat.getColor(this, 2131099745))
            neutralButton.setBackgroundColor(ContextCompat.getColor(this, 2131099709))
        }
    }
}
