package contracts

import android.app.Dialog
import android.content.Context

/**
 * A view that shows a progress dialog while its presenter works and takes it down afterwards.
 */
interface BaseView {
    fun showProgressDialog(message: String, context: Context): Dialog

    fun dismissProgressDialog()
}
