package contracts

import android.app.Dialog

/**
 * The forgot-password screen as ForgotPasswordPresenter sees it: a DialogOwner whose dialog is its
 * progress dialog.
 */
interface ResetPasswordView : DialogOwner {
    var progressDialog: Dialog?

    override fun getDialog(): Dialog? = progressDialog

    override fun setDialog(dialog: Dialog?) {
        progressDialog = dialog
    }
}
