/*
 * Builds a form that creates a contact from a name, any number of email rows and any number of
 * phone rows. It validates the form, posts it to the server and stores the returned customer
 * locally. onCreate wires the first email and phone rows. Each add button validates its own row
 * and, if the row is valid, appends a new one through addEmailRow or addPhoneRow, each with its
 * own watchers and listeners. Country choices come back from ShowCountryCodeActivity through
 * onActivityResult. submitContact gathers rows into a JSON contactMethods array, then postContact
 * runs on the IO dispatcher and onContactSaved reports the result and closes the screen.
 */
package com.dalsanix.anywhereworks.activity


import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.ContactCollection
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.loopj.android.http.AsyncHttpClient

import app.binding.IncludedFooterBinding
import app.binding.IncludedHeaderBinding
import app.binding.ToolbarPanelBinding
import app.chat.AnalyticsTracker
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.Country
import app.chat.PhoneNumberHelper
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.api.ApiRequests
import app.chat.sync.SyncDataParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class AddNewContactActivity : AppCompatActivity() {
    companion object {
        /**
         * Serves as the first loop index, as the fallback index when indexOfRow finds no match,
         * and as both position and request code for the first phone row's country picker.
         */
        const val DEFAULT_INDEX: Int = 0
    }

    /**
     * Offset added to R.id.exp_phone_row to give each added phone row its own id. It starts at 1
     * and grows by one per row, so the first added row gets exp_phone_row + 1 and the next gets +
     * 2.
     */
    private var phoneRowCounter: Int = 1
    /**
     * Offset added to R.id.exp_email_row for added email rows. It starts at 2, so the first added
     * row gets exp_email_row + 2.
     */
    private var emailRowCounter: Int = 2

    private lateinit var activityAddNewContactBinding: ToolbarPanelBinding
    private lateinit var addNewPhoneNumberBinding: IncludedFooterBinding
    private lateinit var addNewEmailBinding: IncludedHeaderBinding

    private lateinit var mScope: CoroutineScope
    /**
     * Holds the same object as this, set in onCreate. Methods that take an activity parameter
     * reach the context through activity.mContext.
     */
    private lateinit var mContext: AddNewContactActivity
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker
    private var contactUtils: ChatHelper? = null
    private var prefs: SharedPreferences? = null

    private lateinit var mPhoneNumber: String
    private var countryCodeLabel: LatoTextView? = null
    /**
     * Set by postContact from the saved contact and placed in the result intent under "entity".
     * Because it is lateinit, reading it before that assignment throws.
     */
    lateinit var lEntityJDO: EntityJDO
    private lateinit var mPhoneEdit: EditText
    private lateinit var mCountryGeoInfo: Country
    /**
     * Set by showProgressDialog when a submit starts. The failure path checks isInitialized before
     * cancelling it, while onContactSaved cancels it directly.
     */
    private lateinit var mProgressBar: Dialog

    /**
     * Order matters here. The bindings must exist before listeners are attached, and
     * mCountryGeoInfo must be set before the dial-code lookup falls back to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityAddNewContactBinding = ToolbarPanelBinding.inflate(layoutInflater)

        val view = activityAddNewContactBinding.getRootLayout()
        setContentView(view)

        // Both bindings attach to views that are already inside the inflated layout, so they share
        // those views and create none.
        addNewPhoneNumberBinding = IncludedFooterBinding.bind(activityAddNewContactBinding.footerItem.getRoot())
        addNewEmailBinding = IncludedHeaderBinding.bind(activityAddNewContactBinding.headerItem.getRoot())
        contactUtils = ChatHelper(this)
        mContext = this@AddNewContactActivity
        val phoneList = JSONArray()

        prefs = PreferenceStore(this).getPreferences()
        // Scope on the main dispatcher that submitContact uses, so UI work after the IO call runs
        // on the main thread.
        mScope = CoroutineScope(Dispatchers.Main)
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(this)
        // This runs before any phone row is added, so it can only find an in_phone view that is
        // part of the inflated layout.
        mPhoneEdit = findViewById<EditText>(R.id.in_phone)!!
        mCountryGeoInfo = Country.getDefaultCountry(mContext)

        // The caller may pass a phone number. Without the extra the number is empty, and the
        // lookup below keeps the default country.
        mPhoneNumber = if (intent != null && intent.hasExtra("current_user_phone_no")) {
            intent.getStringExtra("current_user_phone_no")!!
        } else {
            ""
        }
        // Tapping the title text submits the whole form.
        activityAddNewContactBinding.titleText.setOnClickListener { submitContact() }
        addNewEmailBinding.addButton.setOnClickListener { validateEmailField() }
        // The first email row's add button shows only while its input is non-empty and its row is
        // the last child of contentLayout. Clearing the input hides it.
        addNewEmailBinding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                AsyncHttpClient.log.e("checking", s.toString())
                if (!s.toString().equals("")) {
                    val linearLayout: RelativeLayout =
                        addNewEmailBinding.emailInput.parent as RelativeLayout
                    // indexOfRow returns 0 when the row is not a child of contentLayout. So with
                    // exactly one child, 0 equals childCount - 1 and the button still shows.
                    val currentIndex: Int =
                        indexOfRow(
                            this@AddNewContactActivity,
                            linearLayout,
                            activityAddNewContactBinding.contentLayout,
                        )
                    if (currentIndex == activityAddNewContactBinding.contentLayout.childCount - 1) {
                        addNewEmailBinding.addButton.visibility = View.VISIBLE
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the row does not
                    // reflow.
                    addNewEmailBinding.addButton.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Look up the country whose dial code starts the phone number, else use the default one
        val locationInfo: Country = run {
            // An empty number skips the search and falls through to mCountryGeoInfo.
            if (mPhoneNumber.length > 0) {
                val countries = Country.getAllCountries(mContext)
                if (mPhoneNumber.startsWith("+")) {
                    // Tries prefixes of length 2, 3 and 4 in turn and stops at the first match.
                    // For "+4420…" it checks "+4", then "+44", then "+442". Matching uses
                    // Country's equals against a Country built from the dial code alone.
                    for (i in 2 until 5) {
                        val dialCode = mPhoneNumber.substring(0, i)
                        val countryList = countries as ArrayList<Country>
                        val index = countryList.indexOf(Country(dialCode))
                        if (index != -1) {
                            return@run countryList[index]
                        }
                    }
                }
            }
            mCountryGeoInfo
        }

        // Removes the detected dial code so only the local part goes into the input:
        // "+442071234567" with "+44" becomes "2071234567". String.replace removes every
        // occurrence, not just the prefix.
        mPhoneEdit.setText(
            mPhoneNumber.replace(
                locationInfo.getDialCode(),
                "",
            ),
        )

        // The first phone row shows the detected country's code and flag. Its flag opens the
        // picker for position 0.
        addNewPhoneNumberBinding.countryCodeText.text = locationInfo.getDialCode()
        addNewPhoneNumberBinding.flagView.setImageResource(locationInfo.getFlagResource())
        addNewPhoneNumberBinding.flagView.setOnClickListener { openCountryPicker() }

        // Same add-button rule as the email row, but measured against actionsLayout and run after
        // the text changes.
        addNewPhoneNumberBinding.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (!s.toString().equals("")) {
                    val linearLayout: RelativeLayout =
                        addNewPhoneNumberBinding.phoneInput.parent as RelativeLayout

                    val currentIndex: Int =
                        indexOfRow(
                            this@AddNewContactActivity,
                            linearLayout,
                            activityAddNewContactBinding.actionsLayout,
                        )
                    if (currentIndex == activityAddNewContactBinding.actionsLayout.childCount - 1) {
                        addNewPhoneNumberBinding.addButton.visibility = View.VISIBLE
                    }
                } else {
                    addNewPhoneNumberBinding.addButton.visibility = View.INVISIBLE
                }
            }
        })

        // A valid number here hides this button and appends a new phone row.
        addNewPhoneNumberBinding.addButton.setOnClickListener { validatePhoneField(this) }
        activityAddNewContactBinding.iconView.setOnClickListener { onBackPressed() }
    }

    /**
     * The top email field: a valid address hides its add button and adds an email row.
     */
    fun validateEmailField() {
        // An empty or invalid address calls showError with an empty message. showError then leaves
        // the current error text as it is and only turns on the red state.
        if (addNewEmailBinding.emailInput.text.toString().isNotEmpty() &&
            ChatHelper.isValidEmail(addNewEmailBinding.emailInput.text.toString())
        ) {
            addNewEmailBinding.addButton.visibility = View.INVISIBLE

            if (addNewEmailBinding.errorText.visibility == View.VISIBLE) {
                clearError(addNewEmailBinding.rowView, addNewEmailBinding.errorText)
            }
            addEmailRow()
        } else {
            showError(
                addNewEmailBinding.rowView,
                addNewEmailBinding.errorText,
                "",
            )
        }
    }

    /**
     * Returns the position of the first child of contentLayout whose id equals the row's id, or
     * DEFAULT_INDEX (0) if none matches. Callers cannot tell a missing row from the first row.
     */
    private fun indexOfRow(
        activity: AddNewContactActivity,
        linearLayout: RelativeLayout,
        contentLayout: LinearLayout,
    ): Int {
        val childViews = contentLayout

        for (i in DEFAULT_INDEX until childViews.childCount) {
            if (childViews.getChildAt(i).id == linearLayout.id) return i
        }
        return DEFAULT_INDEX
    }

    /**
     * Finds the row's position in actionsLayout by id, using the last match or -1 if there is
     * none. That value goes out as both the "selected_position" extra and the request code.
     * onActivityResult decides which row to update from the "selected_position" extra of the
     * returned intent.
     */
    fun openCountryPickerForRow(activity: AddNewContactActivity, view: View) {
        activity.run {
            val phoneLayout = activityAddNewContactBinding.actionsLayout
            val triggerRowView = view as RelativeLayout
            val rowIndex =
                phoneLayout.children
                    .indexOfLast { it.id == triggerRowView.id }
            val intent =
                Intent(this, ShowCountryCodeActivity::class.java)
                    .putExtra("selected_position", rowIndex)
            startActivityForResult(intent, rowIndex)
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout)
        }
    }

    /**
     * Same check as validateEmailField, but for an added email row found through its child ids. A
     * valid address hides this row's add button, clears any error and appends another row. An
     * invalid one shows a fixed message.
     */
    fun validateEmailRow(linearLayout: RelativeLayout, activity: AddNewContactActivity) {
        activity.run {
            val errorText = linearLayout.findViewById<LatoTextView>(R.id.tv_email_error_exp)!!
            val emailInput = linearLayout.findViewById<LatoEditText>(R.id.et_email_name_exp)!!
            val rowView = linearLayout.findViewById<View>(R.id.view_email_exp)!!
            val addEmailButton = linearLayout.findViewById<AppCompatImageView>(R.id.iv_add_field_exp)!!

            if (!TextUtils.isEmpty(emailInput.text.toString()) && ChatHelper.isValidEmail(
                    emailInput.text.toString(),
                )
            ) {
                addEmailButton.visibility = View.INVISIBLE

                if (errorText.visibility == View.VISIBLE) {
                    clearError(rowView, errorText)
                }
                addEmailRow()
            } else {
                showError(rowView, errorText, "please enter the valid email id")
            }
        }
    }

    /**
     * Inflates an email row with attachToRoot false, so contentLayout only supplies layout params.
     * It gives the row a new id, wires its watcher and add button, then appends it to
     * contentLayout.
     */
    private fun addEmailRow() {
        var addEmailButton: AppCompatImageView? = null
        val v =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.exp_row_email,
                activityAddNewContactBinding.contentLayout,
                false,
            ) as RelativeLayout

        // Post-increment: the row takes the current counter and the counter then moves on, so rows
        // get + 2, + 3 and so on.
        v.id =
            (R.id.exp_email_row) + emailRowCounter++

        val emailTextInput = v.findViewById<LatoEditText>(R.id.et_email_name_exp)

        emailTextInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {

            }

            override fun afterTextChanged(s: Editable?) {
                AsyncHttpClient.log.e("checking", s.toString())
                // The add button is looked up again on every change. Its visibility follows the
                // same last-row rule as the first email row.
                addEmailButton = v.findViewById(R.id.iv_add_field_exp)
                if (!s.toString().equals("")) {
                    val linearLayout: RelativeLayout =
                        v.findFocus().parent as RelativeLayout
                    val currentIndex: Int =
                        indexOfRow(
                            this@AddNewContactActivity,
                            linearLayout,
                            activityAddNewContactBinding.contentLayout,
                        )
                    if (currentIndex == activityAddNewContactBinding.contentLayout.childCount - 1) {
                        addEmailButton!!.visibility = View.VISIBLE
                    }
                } else {
                    addEmailButton!!.visibility = View.INVISIBLE
                }
            }
        })

        v.findViewById<AppCompatImageView>(R.id.iv_add_field_exp)?.setOnClickListener {
            validateEmailRow(v, this@AddNewContactActivity)
        }
        activityAddNewContactBinding.contentLayout.addView(v)
    }

    /**
     * Inflates a phone row with the default country's code and flag. The flag opens the per-row
     * picker and the add button runs validatePhoneRow, then the row is appended to actionsLayout.
     * contentLayout is only the inflate parent, since attachToRoot is false.
     */
    private fun addPhoneRow() {
        var addPhoneButton: AppCompatImageView? = null
        val v: View? =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.exp_row_phone,
                activityAddNewContactBinding.contentLayout,
                false,
            )

        // The id is the base plus the counter, then the counter is incremented on the next line.
        // The first added row gets exp_phone_row + 1.
        v?.id =
            (R.id.exp_phone_row) + phoneRowCounter
        phoneRowCounter++

        v!!
            .findViewById<LatoTextView>(R.id.tv_countrycode_exp)
            .setOnClickListener { }

        v
            .findViewById<AppCompatImageView>(R.id.iv_country_flag_exp)
            .setOnClickListener {
                openCountryPickerForRow(this@AddNewContactActivity, v)
            }

        v
            .findViewById<AppCompatImageView>(R.id.iv_add_phone_exp)
            .setOnClickListener {
                validatePhoneRow(v, this@AddNewContactActivity)
            }

        // New rows start with the default country from onCreate, not the country found from the
        // passed-in number.
        v.findViewById<LatoTextView>(R.id.tv_countrycode_exp)!!.text = mCountryGeoInfo.getDialCode()
        val countryFlag = v.findViewById<AppCompatImageView>(R.id.iv_country_flag_exp)!!
        countryFlag.setImageResource(mCountryGeoInfo.getFlagResource())
        v.findViewById<LatoEditText>(R.id.in_phone)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                addPhoneButton = v.findViewById(R.id.iv_add_phone_exp)
                if (s.toString().length > 0) {
                    val linearLayout: RelativeLayout =
                        (v.findFocus().parent.parent) as RelativeLayout
                    val currentIndex: Int =
                        indexOfRow(
                            this@AddNewContactActivity,
                            linearLayout,
                            activityAddNewContactBinding.actionsLayout,
                        )
                    if (currentIndex == activityAddNewContactBinding.actionsLayout.childCount - 1) {
                        addPhoneButton!!.visibility = View.VISIBLE
                    }
                } else {
                    addPhoneButton!!.visibility = View.INVISIBLE
                }
            }
        })
        activityAddNewContactBinding.actionsLayout.addView(
            v,
        )
    }

    /**
     * Acts only while the error is visible. It resets the separator to black and sets the error
     * text to GONE so it takes no space.
     */
    private fun clearError(rowView: View, errorText: LatoTextView) {
        if (errorText.visibility == View.VISIBLE) {
            rowView.setBackgroundColor(
                resources.getColor(
                    R.color.black,
                ),
            )
            errorText.visibility = View.GONE
        }
    }

    /**
     * Returns the first element of PhoneNumberHelper.validateNumber's result, cast to Boolean.
     * Callers pass the country code and local digits joined together, e.g. "+44" + "2071234567".
     */
    private fun isValidPhone(query: String?): Boolean {
        // getInstance only primes the helper's context; validateNumber is static.
        PhoneNumberHelper.getInstance(this)
        val phoneNum = PhoneNumberHelper.validateNumber(query)
        return phoneNum.first as Boolean
    }

    /**
     * Turns the row separator red and shows the error text. An empty message keeps whatever text
     * the view already has, which is how validateEmailField shows its error.
     */
    private fun showError(
        rowView: View,
        errorText: LatoTextView,
        errorMessage: String,
    ) {
        rowView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.red_status,
            ),
        )
        errorText.visibility = View.VISIBLE
        if (errorMessage != "") errorText.text = errorMessage
    }

    /**
     * Writes the chosen country into the phone row at "selected_position", or row 0 if that extra
     * is missing. The row's child 2 is a group whose child 1 is the code label and child 0 the
     * flag. The result must be RESULT_OK with a non-null intent, or nothing changes. A missing
     * "country_flag" extra sets resource 0.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            (
                (
                    (
                        activityAddNewContactBinding.actionsLayout.getChildAt(
                            data.getIntExtra("selected_position", 0),
                        ) as ViewGroup
                    )
                        .getChildAt(2) as ViewGroup
                    )
                    .getChildAt(1) as LatoTextView
                ).text = data.getStringExtra("country_code")

            (
                activityAddNewContactBinding.actionsLayout
                    .getChildAt(data.getIntExtra("selected_position", 0)) as ViewGroup
                )
                .getChildAt(2)
                .let { wrapper ->
                    val flagView = (wrapper as ViewGroup).getChildAt(0) as AppCompatImageView
                    flagView.setImageResource(data.getIntExtra("country_flag", 0))
                }
        }
    }

    /**
     * Runs the default back handling, then finish and the zoom-back transition. onContactSaved
     * also ends here, so the result set in postContact is returned to the caller.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(
            R.anim.zoom_back_in,
            R.anim.zoom_back_out,
        )
    }

    /**
     * Picker for the first phone row. It passes position 0 and request code 0, so onActivityResult
     * updates the first child of actionsLayout.
     */
    fun openCountryPicker() {
        val intent =
            Intent(
                this@AddNewContactActivity,
                ShowCountryCodeActivity::class.java,
            )
                .putExtra(
                    "selected_position",
                    DEFAULT_INDEX,
                )
        startActivityForResult(intent, DEFAULT_INDEX)
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout)
    }

    /**
     * Checks in a fixed order: connectivity, then the first phone row, then the name, emails and
     * phones. The first failure shows its error and sets parentContact to null, so nothing is
     * posted. Only a form with every check passing reaches postContact.
     */
    fun submitContact() {
        val info = (this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (info == null || !info.isConnected) {
            CallDialogs
                .showToast(this, "There is no internet connection")
        } else {
            // The first phone row must hold a valid number. If it fails, only its error is shown
            // and no other field is checked.
            if (isValidPhone(
                    (
                        addNewPhoneNumberBinding.countryCodeText.text.toString()
                        )
                        .plus(addNewPhoneNumberBinding.phoneInput.text.toString()),
                )
            ) {
                val contactMethods = JSONArray()
                // Header rows: 0 = name, 1 = email rows, 2 = phone rows
                val linearLayout =
                    activityAddNewContactBinding.headerLayout.getChildAt(0) as RelativeLayout
                // In the name row, child 1 is the input, child 2 the separator and child 3 the
                // error text. These positions must match the layout, or the casts fail.
                var editTextName =
                    linearLayout.getChildAt(1)
                        as LatoEditText
                var errorLayout: View = linearLayout.getChildAt(2)
                var tvError = linearLayout.getChildAt(3) as LatoTextView

                var validatorErrorView: Boolean
                var validatorTextView: LatoTextView?
                var validatorErrorMessage = ""
                var parentContact: JSONObject?
                if (!TextUtils.isEmpty(
                        editTextName.text.toString(),
                    )
                ) {
                    clearError(
                        errorLayout,
                        tvError,
                    )
                    parentContact = JSONObject()
                    // Splits at the first space after trimming. "Anna Maria Lopez" gives firstName
                    // "Anna" and lastName "Maria Lopez". A name without a space sets only
                    // firstName.
                    val fullName = editTextName.text.toString().trim()
                    if (fullName.contains(
                            " ",
                            false,
                        )
                    ) {
                        val spaceIndex: Int =
                            fullName.indexOf(" ")
                        val givenName: String =
                            fullName
                                .substring(
                                    0,
                                    spaceIndex,
                                )
                        parentContact.put("firstName", givenName)
                        val familyName: String =
                            fullName
                                .substring(
                                    (spaceIndex + 1),
                                    fullName.length,
                                )
                        parentContact.put("lastName", familyName)
                    } else {
                        parentContact.put("firstName", fullName)
                    }

                    parentContact.put(
                        "brandId",
                        prefs!!
                            .getString(
                                "brand_id",
                                "",
                            ),
                    )
                    val emailLayout =
                        activityAddNewContactBinding.headerLayout.getChildAt(1) as LinearLayout
                    var emailRow: RelativeLayout
                    var phoneRow: RelativeLayout
                    var phoneInputLayout: RelativeLayout
                    var hasInvalidEmail = false
                    // In each email row, child 2 is the input, 3 the separator and 4 the error
                    // text. Blank rows are skipped. The first invalid or repeated address stops
                    // the loop, leaving errorLayout and tvError pointing at that row so the error
                    // shows there.
                    val totalEmailRows = emailLayout.childCount

                    for (i in 0 until totalEmailRows) {
                        emailRow =
                            emailLayout.getChildAt(i) as RelativeLayout
                        editTextName =
                            emailRow.getChildAt(2) as LatoEditText
                        errorLayout = emailRow.getChildAt(3)
                        tvError = emailRow.getChildAt(4) as LatoTextView

                        val email =
                            editTextName.text.toString().trim()
                        clearError(errorLayout, tvError)

                        if (email.trim() != "") {
                            if (!ChatHelper.isValidEmail(email)) {
                                hasInvalidEmail = true
                                validatorErrorMessage = "please enter the valid email id"
                                break
                            } else if (isDuplicateValue(email, contactMethods)) {
                                hasInvalidEmail = true
                                validatorErrorMessage = "this email id is already exist"
                                break
                            }
                            val emailObj =
                                JSONObject()
                            emailObj.put("type", "email")
                            emailObj.put("title", "")
                            emailObj.put("value", email)
                            contactMethods.put(emailObj)
                        }
                    }

                    // Setting parentContact to null marks the failure for the send check below.
                    if (hasInvalidEmail) {
                        showError(
                            errorLayout,
                            tvError,
                            validatorErrorMessage,
                        )
                        parentContact = null
                    } else {
                        val phoneLayout =
                            activityAddNewContactBinding.headerLayout
                                .getChildAt(2) as LinearLayout
                        val totalRows = phoneLayout.childCount
                        validatorErrorView = false
                        validatorTextView = null

                        // Child 2 of a phone row is a nested layout holding the code label at 1
                        // and the input at 2. The stored value is code plus digits: "+1" and
                        // "5551234567" give "+15551234567". Duplicates are checked against both
                        // emails and phones, since both go into contactMethods.
                        for (i in 0 until totalRows) {
                            phoneRow =
                                phoneLayout.getChildAt(i) as RelativeLayout
                            phoneInputLayout =
                                phoneRow.getChildAt(2) as RelativeLayout
                            countryCodeLabel =
                                phoneInputLayout.getChildAt(1) as LatoTextView
                            editTextName =
                                phoneInputLayout.getChildAt(2) as LatoEditText
                            errorLayout = phoneRow.getChildAt(3)
                            validatorTextView =
                                phoneRow.getChildAt(4) as LatoTextView

                            val phone =
                                countryCodeLabel?.text.toString().trim() +
                                    editTextName.text.toString().trim()
                            clearError(
                                errorLayout,
                                validatorTextView,
                            )
                            // Rows with an empty number are skipped, whatever country code they
                            // show.
                            if (editTextName.text.toString().trim() != "") {
                                if (!isValidPhone(phone)) {
                                    validatorErrorView = true
                                    validatorErrorMessage =
                                        "please enter the valid phone number "
                                    break
                                } else if (isDuplicateValue(
                                        phone,
                                        contactMethods,
                                    )
                                ) {
                                    validatorErrorView = true
                                    validatorErrorMessage =
                                        "this phone number is already exists"
                                    break
                                }
                                val phoneObj =
                                    JSONObject()
                                phoneObj.put("type", "phone")
                                phoneObj.put(
                                    "title",
                                    "",
                                )
                                phoneObj.put(
                                    "value",
                                    phone.trim(),
                                )
                                contactMethods.put(phoneObj)
                            }
                        }

                        // validatorTextView is set on every loop pass, so it is non-null whenever
                        // at least one phone row was visited.
                        if (validatorErrorView &&
                            validatorTextView != null
                        ) {
                            showError(
                                errorLayout,
                                validatorTextView,
                                validatorErrorMessage,
                            )
                            parentContact = null
                        } else {
                            // Only a fully valid contact gets its methods and fixed metadata.
                            // brandId is written again under the same key, and JSONObject.put
                            // replaces the earlier value.
                            parentContact.put("contactMethods", contactMethods)
                            parentContact.put("category", "person")
                            parentContact.put("type", "contact")
                            parentContact.put(
                                "brandId",
                                prefs
                                    ?.getString(
                                        "brand_id",
                                        "",
                                    ),
                            )
                            parentContact.put("source", "android")
                            parentContact.put("verifiedSource", "client")
                            parentContact.put("isVerified", "true")
                        }
                    }
                } else {
                    showError(
                        errorLayout,
                        tvError,
                        "please enter the valid name ",
                    )
                    parentContact = null
                }

                // The progress dialog is shown on the main thread, the network call runs on IO,
                // and the result is reported back on main. Any exception is reported, cancels the
                // dialog if it exists and shows a generic toast.
                if (parentContact != null) {
                    mScope.launch {
                        try {
                            showProgressDialog(activity = this@AddNewContactActivity)
                            val result =
                                withContext(Dispatchers.IO) {
                                    postContact(
                                        activity = this@AddNewContactActivity,
                                        contactObject = parentContact.toString(),
                                    )
                                }
                            onContactSaved(
                                activity = this@AddNewContactActivity,
                                message = result,
                            )
                        } catch (e: Exception) {
                            SentryReporter.logException(e)
                            if (::mProgressBar.isInitialized) mProgressBar.cancel()
                            CallDialogs.showToast(mContext, "Something went wrong")
                        }
                    }
                }
            } else {
                showError(addNewPhoneNumberBinding.rowView, addNewPhoneNumberBinding.errorText, "please enter the valid phone number")
            }
        }
    }

    /**
     * Makes a blocking request and runs on Dispatchers.IO. Status 200, 201 or 409 is parsed, and
     * any other status returns the default message. If "ok" is true, the customer is parsed, saved
     * through both DAOs, turned into an EntityJDO and set as the activity result. If "ok" is
     * false, "isContactExists" true gives the duplicate message.
     */
    private fun postContact(
        activity: AddNewContactActivity,
        contactObject: String,
    ): String {
        var responseMsg = "Something went wrong"
        val http =
            ApiRequests.createCustomer(
                activity.prefs!!.getString("account_id", ""),
                contactObject,
                activity.prefs!!.getString("fullAuth_accessToken", ""),
            )
        val statusCode: Int = http.responseStatusCode
        if (statusCode == 200 || statusCode == 201 ||
            statusCode == 409
        ) {
            val json =
                JSONObject(http.responseData)
            val ok: Boolean =
                json.getBoolean("ok")
            val customerObj: JSONObject
            if (ok) {
                val jsonData: JSONObject =
                    json.getJSONObject("data")
                customerObj =
                    jsonData.getJSONObject("customer")
                val customer: String =
                    customerObj.toString()
                val contactType: EntityJDO.ContactType =
                    EntityJDO.ContactType.CUSTOMER
                val contactData: ContactCollection =
                    SyncDataParser.parseContact(customer, contactType, false)
                ContactDao(activity.mContext).insertContacts(contactData.contactList)
                ContactMethodDao(activity.mContext)
                    .insertContactMethods(contactData.contactMethodList)
                val data = Intent()
                // Indexing 0 requires parseContact to have produced at least one contact from the
                // returned customer.
                val contact: Contact = contactData.contactList[0] as Contact
                activity.lEntityJDO =
                    ChatHelper.contactToEntity(contact)
                activity.lEntityJDO.setType(EntityJDO.EntityType.CONTACT)
                activity.lEntityJDO.setUserType(contactType)
                data.putExtra(
                    "entity",
                    activity.lEntityJDO,
                )
                data.putExtra("is_profile_updated_successfully", true)
                activity.setResult(RESULT_OK, data)
                // onContactSaved checks for this exact string, so the two must stay identical.
                responseMsg = "contact added successfully"
            } else {
                // If "isContactExists" is absent, getBoolean throws JSONException. That exception
                // reaches the catch in submitContact.
                if (json.getBoolean("isContactExists")) {
                    responseMsg = "contact already exist"
                }
            }
        }
        return responseMsg
    }

    /**
     * Recognises success only by the exact string from postContact. Success logs an analytics
     * event, sends a local "CONTACTS" broadcast and shows a toast, while any other message logs a
     * failure event and shows that message. Every outcome ends with onBackPressed, which closes
     * the screen.
     */
    private fun onContactSaved(
        activity: AddNewContactActivity,
        message: String,
    ) {
        activity.mProgressBar.cancel()
        if (message == "contact added successfully") {
            activity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Add Peer",
                    "Success",
                    "",
                )
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                Intent(
                    "CONTACTS",
                ),
            )
            CallDialogs
                .showToast(
                    activity.mContext,
                    message,
                )
        } else {
            activity.mGoogleAnalyticsHelper.sendEvent(
                "Add Peer",
                "Failure",
                "",
            )
            CallDialogs
                .showToast(
                    activity.mContext,
                    message,
                )
        }
        activity.onBackPressed()
    }

    /**
     * Keeps the dialog in mProgressBar so onContactSaved and the error path can cancel it.
     */
    private fun showProgressDialog(
        activity: AddNewContactActivity,
    ) {
        activity.mProgressBar =
            CallDialogs.showProgressDialog(
                activity.mContext,
                "Adding Contact...",
            )
    }

    /**
     * Scans items in order and compares each item's "value" with the query using equals. It
     * returns true at the first match, e.g. "+15551234567" stored from an earlier row, and false
     * for an empty array.
     */
    private fun isDuplicateValue(
        query: String,
        contactMethods: JSONArray,
    ): Boolean {
        var i = DEFAULT_INDEX
        val count = contactMethods.length()
        while (i < count) {
            val item = contactMethods.get(i) as JSONObject
            if (item.get("value") == query) {
                return true
            }
            ++i
        }
        return false
    }

    /**
     * Checks the first phone row as code plus digits. A valid number hides its add button, clears
     * any error and appends a phone row. There is no empty check first, so an empty input is
     * judged by isValidPhone on the code alone.
     */
    fun validatePhoneField(activity: AddNewContactActivity) {
        if (isValidPhone(
                activity.addNewPhoneNumberBinding.countryCodeText.text
                    .toString()
                    .plus(
                        activity.addNewPhoneNumberBinding.phoneInput.text.toString(),
                    ),
            )
        ) {
            activity.addNewPhoneNumberBinding.addButton.visibility = View.INVISIBLE

            if (activity.addNewPhoneNumberBinding.errorText.visibility == View.VISIBLE) {
                clearError(
                    activity.addNewPhoneNumberBinding.rowView,
                    activity.addNewPhoneNumberBinding.errorText,
                )
            }
            activity.addPhoneRow()
        } else {
            showError(
                activity.addNewPhoneNumberBinding.rowView,
                activity.addNewPhoneNumberBinding.errorText,
                "please enter the valid phone number",
            )
        }
    }

    /**
     * Per-row version for added phone rows, with views found by child ids inside binding. An empty
     * input fails before isValidPhone runs. A valid number hides this row's add button and appends
     * another row.
     */
    fun validatePhoneRow(
        binding: View,
        activity: AddNewContactActivity,
    ) {
        val target = binding.findViewById<AppCompatImageView>(R.id.iv_add_phone_exp)!!
        val errorText = binding.findViewById<LatoTextView>(R.id.tv_phone_error_exp)!!
        val rowView = binding.findViewById<View>(R.id.view_phone_exp)!!
        val phoneInput = binding.findViewById<LatoEditText>(R.id.in_phone)!!
        val countryCode = binding.findViewById<LatoTextView>(R.id.tv_countrycode_exp)!!
        if (!TextUtils.isEmpty(phoneInput.text) &&
            activity.isValidPhone(countryCode.text.toString() + phoneInput.text.toString())
        ) {
            target.visibility = View.INVISIBLE

            if (errorText.visibility == View.VISIBLE) {
                activity.clearError(rowView, errorText)
            }
            activity.addPhoneRow()
        } else {
            activity.showError(
                rowView,
                errorText,
                "please enter the valid phone number",
            )
        }
    }
}
