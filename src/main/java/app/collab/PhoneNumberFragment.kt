/*
 * Fragment in the phone verification flow where the user types a mobile number next to a country
 * dial code and flag. onAttach must run first: it sets the lateinit context, picks a default
 * country if none was set, forces the keyboard open and builds the MobileNoVerifier presenter.
 * onCreateView binds the views, shows the country and wires the click listeners. The next button's
 * listener and sendVerificationRequest share one BooleanRef that blocks repeated requests. The
 * handlers cast the host to PhoneNumberVerificationActivity, so any other host throws
 * ClassCastException.
 */
package app.collab

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.chat.ChatHelper
import app.chat.Country
import app.listeners.ContextMenuClickListener
import app.listeners.DispatchClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import contracts.ConfirmDialogHost
import contracts.DialogOwner.DialogUtils
import kotlin.jvm.internal.Ref
import presenter.MobileNoVerifier

class PhoneNumberFragment : Fragment(), ConfirmDialogHost {

    /**
     * Bound in onCreateView, so reading any of these views earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phoneEditText: LatoEditText
    private lateinit var countryCodeText: LatoTextView
    private lateinit var countryCodeImage: AppCompatImageView

    private lateinit var nextButton: AppCompatButton
    private lateinit var backButton: AppCompatImageView

    /**
     * Backs the ConfirmDialogHost contract: the fragment only stores this dialog and returns it.
     */
    private var dialog: Dialog? = null

    override fun getDialog(): Dialog? = dialog

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Set in onAttach and used by every handler and by onCreateView, which reads resources from
     * it.
     */
    private lateinit var context: Context

    /**
     * Null until setCountry or onAttach; setCountry only stores the value, so the views show it
     * only when onCreateView runs afterwards.
     */
    private var country: Country? = null

    private lateinit var presenter: MobileNoVerifier

    /**
     * Hides the keyboard first, then asks the host activity to show its country picker.
     */
    fun onVerifyClicked() {

        ChatHelper.hideKeyboard((context as PhoneNumberVerificationActivity));
        (activity as PhoneNumberVerificationActivity).showCountryPicker()


    }

    fun onBackClicked() {

        // Acts only while the number field has focus: it pops the activity's back stack and then
        // finishes the flow. Otherwise the tap does nothing.
        if (phoneEditText.hasFocus()) {
            ChatHelper.hideKeyboard((context as PhoneNumberVerificationActivity))
            (activity as PhoneNumberVerificationActivity).fragmentManager.popBackStack()
            (activity as PhoneNumberVerificationActivity).finishFlow()
        }
    }


    fun onNextClicked() {

        ChatHelper.hideKeyboard((context as PhoneNumberVerificationActivity))
        (activity as PhoneNumberVerificationActivity).showCountryPicker()
    }

    /**
     * The first call sets the flag to true. Later calls do nothing while it stays true, whatever
     * the number's validity.
     */
    fun sendVerificationRequest(isRequestSenttoServer: Ref.BooleanRef) {

        if (!isRequestSenttoServer.element) {

            isRequestSenttoServer.element = true

            val mobileNumber = phoneEditText.text.toString().trim()
            // Both the number and the dial code are trimmed first, so " 5551234 " is checked as
            // "5551234".
            val validMobileNo = presenter.isPhoneNumberValid(mobileNumber, countryCodeText.text.toString().trim())


            if (validMobileNo) {
                val mobileNumber = phoneEditText.text.toString().trim()
                presenter.requestVerification(mobileNumber, countryCodeText.text.toString().trim())
            }
            // Posted 1200 ms later on the current thread's looper with the same flag, whether or
            // not the number passed validation.
            Handler().postDelayed(VerificationRunnable(isRequestSenttoServer), 1200)
        }
    }


    /**
     * Shows toast message  to the user
     *
     * @param pContext Base context
     */
    fun showToast(pContext: Context, pToastValue: String) {

        DialogUtils.showToast(pContext, pToastValue)
    }


    fun setCountry(pCountry: Country) {

        country = pCountry

    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // The default is applied only when country is still null, so a country set before
        // attaching is kept.
        if (country == null) country = Country.getDefaultCountry(this.context)
        val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED opens the soft keyboard as soon as the fragment attaches.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        // The presenter receives the host activity and this fragment as its view.
        presenter = MobileNoVerifier(activity = this.context as PhoneNumberVerificationActivity, view = this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_phonenumber, container, false)
        phoneEditText = view.findViewById<View>(R.id.fragment_phonenumber_edittext_phonenumber) as LatoEditText
        countryCodeImage = view.findViewById<View>(R.id.fragment_phonenumber_imageview_countrycodeimage) as AppCompatImageView
        countryCodeText = view.findViewById<View>(R.id.fragment_phonenumber_textview_countrycodetext) as LatoTextView
        nextButton = view.findViewById<View>(R.id.fragment_phonenumber_button_next) as AppCompatButton
        backButton = view.findViewById<View>(R.id.fragment_phonenumber_arrow_back) as AppCompatImageView

        val showtv = view.findViewById<LatoTextView>(R.id.fragment_phonenumber_button_shown)!!
        val org:String =  context.resources.getString(R.string.app_name)
        // The app name from resources is inserted into the registration prompt.
        showtv.text = "To enable the phone feature in "+org+" \n app. Please register your mobile phone number"

        phoneEditText.requestFocus()
        // Places the caret after any text already in the field.
        phoneEditText.setSelection(phoneEditText.text.toString().length)
        if (country != null) {
            countryCodeText.text = country!!.getDialCode()
            countryCodeImage.setImageResource(country!!.getFlagResource())
        }



        countryCodeImage.setOnClickListener(DispatchClickListener(this, 15))

        countryCodeText.setOnClickListener(ContextMenuClickListener(this, 14))
        // Guards the next button against sending the request twice in a row
        val isRequestSenttoServer = Ref.BooleanRef()

        // A fresh BooleanRef starts false each time the view is created and is shared with this
        // listener.
        nextButton.setOnClickListener(ToggleClickListener(isRequestSenttoServer,this ))

        backButton.setOnClickListener(FragmentClickListener(this, 1))
        return view
    }

}
