/*
 * Shows the reset-password form and hands its actions to a ForgotPasswordPresenter. onCreate
 * inflates the layout, colours the status bar and builds the presenter before it attaches router
 * listeners to the submit button and the title. Because of that order, handlers that reach the
 * presenter never find it unset.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalsanix.anywhereworks.R
import contracts.DialogOwner
import contracts.ResetPasswordView
import app.binding.InputDialogBinding
import app.listeners.AuthClickRouter
import app.listeners.DispatchClickListener
import presenter.ForgotPasswordPresenter

class BrandingResetPasswordActivityNew : AppCompatActivity(), ResetPasswordView {

    /**
     * Required by ResetPasswordView, and it starts as null.
     */
    override var progressDialog: Dialog? = null
    private lateinit var mBrandingForgotPasswordPresenter: ForgotPasswordPresenter

    fun showToast(pContext: Context, pToastValue: String) =
        DialogOwner.DialogUtils.showToast(pContext, pToastValue)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var binding = buildBinding()
        setContentView(binding.getRootLayout())

        window.statusBarColor = ContextCompat.getColor(this, R.color.appPrimaryColor)

        mBrandingForgotPasswordPresenter = ForgotPasswordPresenter(this, this)

        bindActions(binding)
    }

    private fun buildBinding(): InputDialogBinding = InputDialogBinding.inflate(layoutInflater)

    private fun bindActions(binding: InputDialogBinding) {
        binding.submitButton.setOnClickListener(AuthClickRouter(binding, 0, this))
        binding.titleView.setOnClickListener(DispatchClickListener(this,1))
    }

    fun onResetPasswordSubmit(binding: InputDialogBinding) {
        // Trims the typed email before submitting; an empty field is passed on as an empty string.
        mBrandingForgotPasswordPresenter.submitEmail(binding.inputField.text.toString().trim())
    }

    fun onCancelReset() {
        mBrandingForgotPasswordPresenter.closeWithSuccess()
    }
}
