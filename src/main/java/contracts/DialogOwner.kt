package contracts

import android.app.Activity
import android.app.Dialog
import android.content.Context
import app.chat.CallDialogs

interface DialogOwner {
    /**
     * Gets the currently showing dialog.
     *
     * @return The current dialog, or null if no dialog is showing
     */
    fun getDialog(): Dialog?

    /**
     * Sets the currently showing dialog.
     *
     * @param dialog The new dialog to be stored as the current dialog,
     * or null to clear the current dialog reference
     */
    fun setDialog(dialog: Dialog?)

    object DialogUtils {
        /**
         * Displays a short duration toast message with the provided text.
         *
         * @param pContext The context used to display the toast
         * @param pToastValue The message text to be displayed in the toast
         * @see CallDialogs.showToast
         */
        @JvmStatic
        fun showToast(pContext: Context, pToastValue: String) {
            CallDialogs.showToast(pContext, pToastValue)
        }

        /**
         * Dismisses the currently showing dialog and optionally finishes the activity.
         *
         * @param pDialogOwner The DialogOwner managing the dialog
         * @param pfinish If true, the associated activity will be finished
         * @param pContext The context or activity to be used when finishing
         */
        @JvmStatic
        fun dismissDialog(pDialogOwner: DialogOwner, pfinish: Boolean, pContext: Context) {
            // Relies on getDialog returning the same instance on both calls. The reference is not
            // cleared, so getDialog still returns the dismissed dialog afterwards.
            if (pDialogOwner.getDialog() != null) {
                pDialogOwner.getDialog()!!.dismiss()
            }
            if (pfinish) {
                // Finishing works only when pContext is an Activity. Otherwise the
                // ClassCastException is caught and printed, so the dialog is still dismissed and
                // nothing propagates.
                try {
                    (pContext as Activity).finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Creates and displays a progress dialog with the specified message.
         *
         * @param pDialogOwner The DialogOwner who will own the progress dialog
         * @param pProgressString The message to display in the progress dialog
         * @param pContext The context used to create the dialog
         * @return The newly created progress dialog
         * @see CallDialogs.showProgressDialog
         */
        @JvmStatic
        fun showProgressDialog(
            pDialogOwner: DialogOwner,
            pProgressString: String,
            pContext: Context
        ): Dialog {
            // Replaces the stored reference without dismissing any earlier dialog. The returned
            // value depends on setDialog storing what it was given; otherwise the !! throws.
            pDialogOwner.apply {
                setDialog(CallDialogs.showProgressDialog(pContext, pProgressString))
                return getDialog()!!
            }
        }
    }
}
