/*
 * Drives a screen where the user types a six-digit one-time code into six single-character boxes.
 * Text watchers and key listeners share the digitEntered and backspacePressed flags: they write
 * digits from key codes and move focus between boxes. Filling the last box, or pressing Enter or
 * Done, calls verifyOtp, which (like resendOtp) checks connectivity and hands work to an IO
 * coroutine. onLoginResponse takes an MFA response and makes a sequence of account, integration,
 * profile and role requests. It writes contacts, modules and user fields to local stores and
 * returns a Result that succeeds only when no error message is left. The lateinit view and helper
 * fields are assigned in onCreate, so every other method must run after it.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.api.ApiRequests
import app.api.InteractionApi
import app.chat.CallDialogs
import app.chat.ModuleStore
import app.chat.PreferenceStore
import app.chat.RemoteConfigStore
import app.chat.SentryReporter
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod as HttpMethod2
import com.dalsanix.anywhereworks.http.HttpRequestHelper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ModuleJDO
import com.dalsanix.anywhereworks.`object`.Result
import com.synorix.api.model.mfa.MFAResponse
import com.google.firebase.messaging.FirebaseMessaging
import config.ApiEndpoints
import util.EditTextUtils
import app.util.HeaderUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.UserRecord
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.chat.sync.ContactConverter
import app.chat.sync.SyncDataParser
import requests.UrlBuilder
import app.viewmodel.PlainViewModel

class TwoFactorAuthActivity : AppCompatActivity() {
    
    /**
     * Set when a key handler has written a digit itself; key-up handlers read it so that one key
     * press does not write its digit twice.
     */
    private var digitEntered = false
    
    /**
     * Set once a delete key-down or key-up has been handled; the key-up delete paths for boxes 1
     * to 5 clear a box only while it is still false, and nothing in this class sets it back to
     * false.
     */
    private var backspacePressed = false
    
    
    /**
     * Holds the Firebase Messaging registration token once the fetch in onCreate succeeds; stays
     * "" until then and is left unchanged if the token comes back null.
     */
    var verificationId = ""
    
    /**
     * Points at this activity itself; set first in onCreate so later handlers and the companion
     * functions can reach resources, services and preferences through it.
     */
    lateinit var context: TwoFactorAuthActivity

    private lateinit var viewHelper: CallDialogs

    private lateinit var preferenceHelper: PreferenceStore
    /**
     * The SharedPreferences behind preferenceHelper, read directly for stored tokens in
     * onLoginResponse and for the user fields in getUserRecord.
     */
    lateinit var preferences: SharedPreferences

    private lateinit var emailTextView: LatoTextView

    /**
     * Its text doubles as a send guard: resendOtp does nothing while it reads "Code sent!".
     */
    lateinit var resendOtpView: LatoTextView

    private lateinit var secondaryTextView: LatoTextView

    private lateinit var loginWithOtherMailView: LatoTextView

    private lateinit var titleTextView: LatoTextView

    lateinit var statusTextView: LatoTextView

    /**
     * One box per code digit, in order; the entered code is always the six trimmed texts joined
     * from box 1 to box 6.
     */
    lateinit var otpDigit1: LatoEditText
    lateinit var otpDigit2: LatoEditText
    lateinit var otpDigit3: LatoEditText
    lateinit var otpDigit4: LatoEditText
    lateinit var otpDigit5: LatoEditText
    lateinit var otpDigit6: LatoEditText

    /**
     * Bars drawn under the six boxes; highlightUnderline and resetUnderline recolor whichever one
     * they are given.
     */
    lateinit var underline1: View
    lateinit var underline2: View
    lateinit var underline3: View
    lateinit var underline4: View
    lateinit var underline5: View
    lateinit var underline6: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_factor_verification)
        context = this
        preferenceHelper = PreferenceStore(this)
        viewHelper = CallDialogs()
        preferences = preferenceHelper.preferences
        // The !! turns a view id missing from the layout into an immediate NullPointerException
        // here, not a later failure.
        emailTextView = findViewById(R.id.txv_email)!!
        resendOtpView = findViewById(R.id.txv_resend_otp)!!
        secondaryTextView = findViewById(R.id.txv_secondary)!!
        loginWithOtherMailView = findViewById(R.id.txv_login_with_other_mail)!!
        titleTextView = findViewById(R.id.txv_title)!!
        statusTextView = findViewById(R.id.txv_status)!!

        otpDigit1 = findViewById(R.id.otpDigit1)!!
        otpDigit2 = findViewById(R.id.otpDigit2)!!
        otpDigit3 = findViewById(R.id.otpDigit3)!!
        otpDigit4 = findViewById(R.id.otpDigit4)!!
        otpDigit5 = findViewById(R.id.otpDigit5)!!
        otpDigit6 = findViewById(R.id.otpDigit6)!!

        underline1 = findViewById(R.id.underline1)!!
        underline2 = findViewById(R.id.underline2)!!
        underline3 = findViewById(R.id.underline3)!!
        underline4 = findViewById(R.id.underline4)!!
        underline5 = findViewById(R.id.underline5)!!
        underline6 = findViewById(R.id.underline6)!!

        val viewModel = ViewModelProvider(this).get(PlainViewModel::class.java)
        // Requests dark status-bar icons and lets the layout extend under the status bar.
        this@TwoFactorAuthActivity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // The prompt is replaced only when the launching intent carries an email extra; otherwise
        // the layout's own text stays.
        if (intent.hasExtra("email")) {
            emailTextView.text =
                "Please enter the 6-digit code we have sent to " + intent.getStringExtra("email")
        }
        // An mfa_error extra from the caller is shown in a dialog as soon as the screen opens.
        if (intent.hasExtra("mfa_error")) {
            CallDialogs.showOtpDialog(this, intent.getStringExtra("mfa_error"))
        }

        if (otpDigit1.text.toString() == "") {
            otpDigit1.requestFocus()
        }
        resendOtpView.setOnClickListener { resendOtp() }
        // The token arrives asynchronously, so verificationId may still be "" while the user is
        // typing.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token: String? ->
                if (token != null) {
                    verificationId = token
                }
            }
        // Closing this screen returns the user to the activity below it in the back stack.
        loginWithOtherMailView.setOnClickListener {
            finish()
        }

        // Of the six watchers, boxes 1 to 5 move focus forward when they hold exactly one
        // character; only box 2 also moves back, to box 1, when it is emptied.
        otpDigit1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (EditTextUtils.getLength(otpDigit1) == 1) {
                    otpDigit2.requestFocus()
                }
            }
        })
        otpDigit2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (EditTextUtils.getLength(otpDigit2) == 1) {
                    otpDigit3.requestFocus()
                } else if (EditTextUtils.getLength(otpDigit2) == 0) {
                    otpDigit1.requestFocus()
                }
            }
        })
        otpDigit3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (EditTextUtils.getLength(otpDigit3) == 1) {
                    otpDigit4.requestFocus()
                }
            }
        })
        otpDigit4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (EditTextUtils.getLength(otpDigit4) == 1) {
                    otpDigit5.requestFocus()
                }
            }
        })
        otpDigit5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (EditTextUtils.getLength(otpDigit5) == 1) {
                    otpDigit6.requestFocus()
                }
            }
        })
        otpDigit6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Filling box 6 submits only when all six boxes together hold six trimmed
                // characters; for example "1","2","","4","5","6" joins to length 5 and nothing is
                // sent.
                if (EditTextUtils.getLength(otpDigit6) == 1) {
                    val enteredOtp =
                        otpDigit1.text.toString().trim() + otpDigit2.text.toString()
                            .trim() + otpDigit3.text.toString().trim() + otpDigit4.text.toString()
                            .trim() + otpDigit5.text.toString()
                        .trim() + otpDigit6.text.toString().trim()
                    if (enteredOtp.length == 6) {
                        verifyOtp()
                    }
                }
            }
        })
        // Done submits at once, without the length check; any other editor action submits only at
        // six characters and returns false, so the default action handling still runs.
        otpDigit6.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyOtp()
                return@OnEditorActionListener true
            }
            val enteredOtp =
                otpDigit1.text.toString().trim() + otpDigit2.text.toString()
                    .trim() + otpDigit3.text.toString().trim() + otpDigit4.text.toString()
                    .trim() + otpDigit5.text.toString()
                .trim() + otpDigit6.text.toString().trim()
            if (enteredOtp.length == 6) {
                verifyOtp()
            }
            false
        })

        // Boxes 2 to 5 pass themselves and their two neighbours to handleOtpKeyEvent, and return
        // true for key-down and key-up so the box's own input does not also insert the character.
        otpDigit1.setOnKeyListener { _, keyCode, event -> handleKeyFromDigit1(keyCode, event) }
        otpDigit2.setOnKeyListener { _, keyCode, event ->
            if (event != null) {
                handleOtpKeyEvent(event, keyCode, otpDigit1, otpDigit2, otpDigit3)
            }
            event!!.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP
        }
        otpDigit3.setOnKeyListener { _, keyCode, event ->
            if (event != null) {
                handleOtpKeyEvent(event, keyCode, otpDigit2, otpDigit3, otpDigit4)
            }
            event!!.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP
        }
        otpDigit4.setOnKeyListener { _, keyCode, event ->
            if (event != null) {
                handleOtpKeyEvent(event, keyCode, otpDigit3, otpDigit4, otpDigit5)
            }
            event!!.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP
        }
        otpDigit5.setOnKeyListener { _, keyCode, event ->
            if (event != null) {
                handleOtpKeyEvent(event, keyCode, otpDigit4, otpDigit5, otpDigit6)
            }
            event!!.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP
        }

        // Box 6 has its own handler because it has no next box. Delete clears it and moves the
        // cursor to the end of box 5; Back closes the screen. On key-down, an empty box gets the
        // mapped digit and digitEntered is set. After a delete the box is empty, so that branch
        // also runs and writes keyCodeToDigit(KEYCODE_DEL), which is "". Key-up writes only when
        // the box is empty and digitEntered is false. Every event is consumed.
        otpDigit6.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            event.startTracking()
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    backspacePressed = true
                    otpDigit6.setText("")
                    otpDigit5.requestFocus()
                    otpDigit5.setSelection(otpDigit5.text.toString().length)
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish()
                    return@OnKeyListener true
                }
                if (otpDigit6.text.toString() == "") {
                    otpDigit6.setText(keyCodeToDigit(keyCode))
                    otpDigit6.setSelection(otpDigit6.text.toString().length)
                    digitEntered = true
                    return@OnKeyListener true
                }
            } else if (event.action == KeyEvent.ACTION_UP) {
                if (otpDigit6.text.toString() != "" || digitEntered) {
                    return@OnKeyListener true
                }
                otpDigit6.setText(keyCodeToDigit(keyCode))
                otpDigit6.requestFocus()
                otpDigit6.setSelection(otpDigit6.text.toString().length)
                return@OnKeyListener true
            }
            true
        })
    }

    /**
     * Sends a new code only when a connected network is reported and the label does not already
     * read "Code sent!". The progress dialog is shown on the main thread before ResendOtpRequest,
     * which receives that dialog and this activity, runs on Dispatchers.IO.
     */
    fun resendOtp() {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo

        if (activeNetwork != null && activeNetwork.isConnected) {
            if (resendOtpView.text.toString() != "Code sent!") {
                val loadingDialog = CallDialogs.showProgressDialog(context, "Sending Otp")
                loadingDialog.show()
                CoroutineScope(Dispatchers.IO).launch {
                    ResendOtpRequest(loadingDialog, this@TwoFactorAuthActivity).run()
                }
            }
        } else {
            // With no connected network, only a toast is shown and no request is made.
            CallDialogs.showToast(context, "There is no internet connection")
        }
    }

    /**
     * Key handling for box 1, which has no previous box. Example: pressing 7 while box 1 is empty.
     * Key-down writes "7", sets digitEntered and focuses box 2; key-up then finds box 1 filled,
     * clears digitEntered and focuses box 2 again. A key that maps to "" on an empty box writes ""
     * and still moves on. Every event is consumed by returning true.
     */
    fun handleKeyFromDigit1(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    otpDigit1.setText("")
                    otpDigit1.requestFocus()
                    return true
                }

                KeyEvent.KEYCODE_ENTER -> {
                    verifyOtpIfComplete()
                    return true
                }

                KeyEvent.KEYCODE_BACK -> {
                    finish()
                    return true
                }

                else -> {
                    // A box that already holds a character is not overwritten; the key only moves
                    // focus on to box 2.
                    if (EditTextUtils.getLength(otpDigit1) == 1) {
                        digitEntered = false
                        focusAndSelectEnd(otpDigit2)
                        return true
                    }
                    otpDigit1.setText(keyCodeToDigit(keyCode))
                    digitEntered = true
                    focusAndSelectEnd(otpDigit2)
                    return true
                }
            }
        }
        if (event.action == KeyEvent.ACTION_UP) {
            when (keyCode) {
                KeyEvent.KEYCODE_DEL -> {
                    // Clears box 1 on delete key-up only until backspacePressed has been set by an
                    // earlier delete.
                    if (!backspacePressed) {
                        otpDigit1.setText("")
                        backspacePressed = true
                        otpDigit1.setSelection(otpDigit1.text!!.length)
                        otpDigit1.requestFocus()
                        return true
                    }
                }

                KeyEvent.KEYCODE_ENTER -> {}
                else -> {
                    // Unlike handleOtpKeyEvent, this key-up path writes into an empty box without
                    // checking digitEntered.
                    if (otpDigit1.text.toString() == "") {
                        digitEntered = true
                        otpDigit1.setText(keyCodeToDigit(keyCode))
                        focusAndSelectEnd(otpDigit2)
                        return true
                    }
                    digitEntered = false
                    focusAndSelectEnd(otpDigit2)
                    return true
                }
            }
        }
    return true
    }

    /**
     * Sets the view's background to a color resource given by its literal id; resetUnderline does
     * the same with a second literal id.
     */
    fun highlightUnderline(view: View) {
        view.setBackgroundColor(context.resources.getColor(2131099809))
    }

    fun resetUnderline(view: View) {
        view.setBackgroundColor(context.resources.getColor(2131100415))
    }

    /**
     * Shared key logic for boxes 2 to 5, with the caller supplying the box and its neighbours.
     * Example: box 3 is empty and 4 is pressed. Key-down writes "4", focuses box 4 and sets
     * digitEntered; key-up then sees box 3 filled, keeps digitEntered true and focuses box 4
     * again. Delete on key-down clears the box and moves the cursor to the end of the previous
     * box.
     */
    fun handleOtpKeyEvent(
        event: KeyEvent,
        keyCode: Int,
        previousDigit: LatoEditText,
        currentDigit: LatoEditText,
        nextDigit: LatoEditText
    ) {
        when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                when (keyCode) {
                    KeyEvent.KEYCODE_DEL -> {
                        // Clear current digit and move focus to the previous EditText
                        currentDigit.setText("")
                        previousDigit.requestFocus()
                        previousDigit.setSelection(previousDigit.text.toString().length)
                    }

                    // Back on any middle box closes the whole screen.
                    KeyEvent.KEYCODE_BACK -> {
                        finish()
                    }

                    KeyEvent.KEYCODE_ENTER -> {
                        verifyOtpIfComplete()
                    }

                    else -> {
                        if (EditTextUtils.getLength(currentDigit) == 1) {
                            // If the current digit is already filled, move to the next EditText
                            focusAndSelectEnd(nextDigit)
                            digitEntered = false
                        } else {
                            // Set the entered digit and move focus to the next EditText
                            currentDigit.setText(keyCodeToDigit(keyCode))
                            focusAndSelectEnd(nextDigit)
                            digitEntered = true
                        }
                    }
                }
            }

            KeyEvent.ACTION_UP -> {
                when (keyCode) {
                    KeyEvent.KEYCODE_DEL -> {
                        // A second clear on key-up happens only while no earlier delete has set
                        // backspacePressed.
                        if (!backspacePressed) {
                            currentDigit.setText("")
                            backspacePressed = true
                            previousDigit.requestFocus()
                            previousDigit.setSelection(previousDigit.text.toString().length)
                        }
                    }

                    KeyEvent.KEYCODE_ENTER -> {
                    }

                    else -> {
                        if (currentDigit.text.toString() == "") {
                            // Key-up fills an empty box only when no handler has recorded a write
                            // in digitEntered, so the digit is not written twice.
                            if (!digitEntered) {
                                currentDigit.setText(keyCodeToDigit(keyCode))
                                digitEntered = true
                                focusAndSelectEnd(nextDigit)
                            }
                        } else {
                            digitEntered = true
                            focusAndSelectEnd(nextDigit)
                        }
                    }
                }
            }
        }
    }


    /**
     * Submits only when the joined trimmed text is exactly six characters; a box holding only a
     * space trims to nothing and blocks the submit.
     */
    fun verifyOtpIfComplete() {
        val enteredOtp = otpDigit1.text.toString().trim() +
                otpDigit2.text.toString().trim() +
                otpDigit3.text.toString().trim() +
                otpDigit4.text.toString().trim() +
                otpDigit5.text.toString().trim() +
                otpDigit6.text.toString().trim()

        if (enteredOtp.length == 6) {
            verifyOtp()
        }
    }

    /**
     * Runs the post-MFA account setup with the OAuth access token from the response. The result's
     * success is true only when errorMessage ends up "". Any exception thrown inside the try is
     * sent to SentryReporter and becomes a generic retry message; writes already made to the
     * database and preferences before the failure stay in place.
     */
    fun onLoginResponse(resultObject: MFAResponse): Result {
        // Stays "SEN42" unless the linked accounts' JSON text contains none of three hard-coded
        // identifiers. For example ["ABC"] gives "ABC", while ["SEN42","ABC"] keeps "SEN42".
        var newAccountId = "SEN42"
        val interactionApi = InteractionApi()
        val accessToken = resultObject.oauthAccessToken

        val result = Result()
        var errorMessage: String


        try {
            // Both the account-list call and the account-info request are made before either
            // status is checked; the account-info result is read only inside the success branch.
            val accountIDEndPoint = InteractionApi.fetchAccountList(accessToken.accessToken)
            val fullAuthAccessToken = accessToken.accessToken
            val httpRequest = HttpHelper()
            httpRequest.setURL(ApiEndpoints.ACCOUNT_INFO_URL)
            val headers = UrlBuilder.setMethodAndGetHeaders(httpRequest, HttpMethod2.GET)
            HeaderUtils.putHeader("Bearer ", fullAuthAccessToken, headers, "Authorization")
            httpRequest.setHeaders(headers)
            val accountIdResult = HttpRequestHelper.sendRequest(httpRequest)

            // A non-200 account list ends with "Login doesn't exist" and no local writes.
            if (accountIDEndPoint.responseStatusCode != 200) {
                errorMessage = "Login doesn't exist"
            } else {
                val data =
                    JSONObject(accountIDEndPoint.responseData).getJSONObject("data")
                val brandId = data.getString("brandID").trim()

                val linkedAccounts = data.getJSONArray("linkedAccounts")

                // These are substring checks on the array's JSON text, so any entry that contains
                // one of the strings also matches. An empty array with no match makes getString(0)
                // throw, which ends in the generic error.
                if (!linkedAccounts.toString().contains("SEN42")
                    && !linkedAccounts.toString().contains("91dfed2f-d29f-4302-89ee-341e9364b941")
                    && !linkedAccounts.toString().contains("YH0D44")
                ) {
                    newAccountId = linkedAccounts.getString(0)!!
                }

                // The integration lookup uses newAccountId, so it follows the hard-coded default
                // or the first linked account as chosen above.
                val isIntegrationsEntry = ApiRequests.getIntegrations(
                    accessToken.accessToken,
                    newAccountId
                )

                val intergtionBrndId = SyncDataParser.getBrandId(isIntegrationsEntry)

                // The file access token is saved only for a 200 response whose "ok" is true; any
                // other outcome here does not stop the login.
                if (accountIdResult!!.responseStatusCode == 200) {
                    val jsonObject = JSONObject(accountIdResult.responseData)
                    if (jsonObject.getBoolean("ok")) {
                        val libraryAuthToken =
                            jsonObject.getJSONObject("data").getString("authToken")
                        PreferenceStore(this).putValue(libraryAuthToken, "file_access_token")
                    }
                }

                // Brand support means equality with one of three string resources referenced by
                // literal id; the integration brand is checked against the same three.
                val isSupportedBrand = brandId == context.resources.getString(2131951682)
                        || brandId == context.resources.getString(2131951684)
                        || brandId == context.resources.getString(2131951683)

                val isSupportedIntegration = intergtionBrndId != null
                        && (intergtionBrndId == context.getString(2131951682) ||
                        intergtionBrndId == context.getString(2131951684) ||
                        intergtionBrndId == context.getString(2131951683))

                // The message is cleared only inside the supported branch below, so an account
                // that matches neither check fails with it.
                errorMessage = "Not a Valid User"
                if (isSupportedBrand || isSupportedIntegration) {
                    // parse and save contact and contact method data
                    val responseData = ContactConverter.parseContact(
                        data.toString(), EntityJDO.ContactType.STAFF
                    )

                    val mContactDao = ContactDao(context)
                    mContactDao.insertContacts(responseData.getContactList())

                    val mContactMethodDao = ContactMethodDao(context)
                    mContactMethodDao.insertContactMethods(responseData.getContactMethodList())

                    val moduleJDO = ModuleJDO()
                    moduleJDO.setChatModule(true)
                    // In both branches below the inbox module ends up enabled: directly for a
                    // supported brand, and by the later override for a supported integration.
                    moduleJDO.setInboxModule(isSupportedBrand)
                    // Reaching this point with an unsupported brand means isSupportedIntegration
                    // is true, so the error is always cleared here. brandID in data is swapped for
                    // the integration's brand before the user is stored.
                    if (!isSupportedBrand && intergtionBrndId != null) {
                        if (isSupportedIntegration) {
                            errorMessage = ""
                        }
                        data.remove("brandID")
                        data.put("brandID", intergtionBrndId)
                        moduleJDO.setInboxModule(true)
                    } else {
                        errorMessage = ""
                    }

                    ModuleStore(context).saveModules(moduleJDO)

                    // Must come after the brandID swap so that the saved brand_id is the
                    // integration brand in that case.
                    storeUserFromJson(data, preferenceHelper)

                    RemoteConfigStore(context).fetchAndActivate()

                    // Uses the token stored under fullAuth_accessToken, or "" when absent, rather
                    // than the MFA access token used by the other calls. Its accountId is saved as
                    // asset_account_id, which fetchProfile reads next, so these two calls must
                    // stay in this order.
                    val getAccountIdByRequestCode = InteractionApi.getRequestByCode(
                        data.getString("id"),
                        preferences.getString("fullAuth_accessToken", "")
                    )
                    if (getAccountIdByRequestCode.responseStatusCode == 200) {
                        val byResposeJson = JSONObject(getAccountIdByRequestCode.responseData)
                        if (byResposeJson.has("accountId")) {
                            preferenceHelper.putValue(
                                byResposeJson.getString("accountId"),
                                "asset_account_id"
                            )
                        }
                    }

                    val response = InteractionApi.fetchProfile(
                        accessToken.accessToken,
                        preferenceHelper.preferences.getString("asset_account_id", "")
                    )
                    if (response.responseStatusCode == 200) {
                        val byResposeJson = JSONObject(response.responseData)
                        if (byResposeJson.has("token")) {
                            preferenceHelper.putValue(
                                byResposeJson.getString("token"),
                                "branding_file_access_token"
                            )
                        }
                    }
                    // The role is saved only when data.role.role exists. A response without a data
                    // object makes getJSONObject throw, which turns the whole login into the
                    // generic error even though everything above has already been written.
                    val roleResponce = ApiRequests.getMyRole(accessToken.accessToken)
                    if (roleResponce.responseStatusCode == 200) {
                        val byResposeJson = JSONObject(roleResponce.responseData)
                        if (byResposeJson.getJSONObject("data").has("role")
                            && byResposeJson.getJSONObject("data").getJSONObject("role").has("role"))
                        {
                            preferenceHelper.putValue(byResposeJson.getJSONObject("data").getJSONObject("role").getString("role"), "user_role")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            SentryReporter.captureException(e)
            e.printStackTrace()
            errorMessage = "Error occurred Please try again"
        }

        result.success = errorMessage.isEmpty()
        result.errorMessage = errorMessage
        return result
    }

    /**
     * Each call shows a progress dialog and starts its own coroutine; the text watcher and the
     * editor listener on box 6 can both call it for the same input. verifyOtpContinuation receives
     * the dialog and this activity on Dispatchers.IO.
     */
    fun verifyOtp() {

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo

        if (activeNetwork != null && activeNetwork.isConnected) {
            val loadingDialog = CallDialogs.showProgressDialog(context, "Verifying...")
            CoroutineScope(Dispatchers.IO).launch {
                verifyOtpContinuation(loadingDialog, this@TwoFactorAuthActivity)
            }
        } else {
            CallDialogs.showToast(context, "There is no internet connection");
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0;

        /**
         * Maps only the number-row key codes 0 to 9 to their digit; every other code, including
         * KEYCODE_DEL and the numeric-keypad codes, gives "", which clears a box when passed to
         * setText.
         */
        fun keyCodeToDigit(keyCode: Int): String {
            return when (keyCode) {
                KeyEvent.KEYCODE_0 -> "0"
                KeyEvent.KEYCODE_1 -> "1"
                KeyEvent.KEYCODE_2 -> "2"
                KeyEvent.KEYCODE_3 -> "3"
                KeyEvent.KEYCODE_4 -> "4"
                KeyEvent.KEYCODE_5 -> "5"
                KeyEvent.KEYCODE_6 -> "6"
                KeyEvent.KEYCODE_7 -> "7"
                KeyEvent.KEYCODE_8 -> "8"
                KeyEvent.KEYCODE_9 -> "9"
                else -> ""
            }
        }

        /**
         * Always focuses the box, and moves the cursor after its character only when it holds
         * exactly one.
         */
        private fun focusAndSelectEnd(
            editText: LatoEditText
        ) {
            if (EditTextUtils.getLength(editText) == 1) {
                editText.requestFocus()
                editText.setSelection(editText.text.toString().length)
            } else {
                editText.requestFocus()
            }
        }

        /**
         * Copies user fields into one map and saves it with a single saveMap call. A missing id,
         * firstName, lastName, login, linkedAccounts or brandID throws JSONException before
         * saveMap, so nothing is saved. title and photoID are optional.
         */
        private fun storeUserFromJson(userMap: JSONObject, preferenceHelper: PreferenceStore) {
            val map = HashMap<String, Any>()

            try {
                map["id"] = userMap.getString("id")
                map["first_name"] = userMap.getString("firstName")
                map["last_name"] = userMap.getString("lastName")

                map["user_login"] = userMap.getString("login")

                if (userMap.has("title")) {
                    map["user_title"] = userMap.getString("title")
                }

                if (userMap.has("photoID")) {
                    var photoID = userMap.getString("photoID")

                    if (!photoID.startsWith("http")) {
                        photoID = "https:" + userMap.getString("photoID");
                    }

                    map["photo_id"] =
                        if (photoID.startsWith("https")) photoID else photoID.replace(
                            "http://",
                            "https://"
                        )
                }

                // Each of the three hard-coded matches stores the same fixed pair of ids. Any
                // other account stores its first linked entry as both account_id and
                // asset_account_id, and an empty array throws before anything is saved.
                val linkedAssetAccounts: JSONArray = userMap.getJSONArray("linkedAccounts")
                if (linkedAssetAccounts.toString().contains("SEN42")) {
                    map["account_id"] = "SEN42";
                    map["asset_account_id"] = "91dfed2f-d29f-4302-89ee-341e9364b941";
                } else if (linkedAssetAccounts.toString()
                        .contains("91dfed2f-d29f-4302-89ee-341e9364b941")
                ) {
                    map["account_id"] = "SEN42";
                    map["asset_account_id"] = "91dfed2f-d29f-4302-89ee-341e9364b941";
                } else if (linkedAssetAccounts.toString()
                        .contains("YH0D44")
                ) {
                    map["account_id"] = "SEN42";
                    map["asset_account_id"] = "91dfed2f-d29f-4302-89ee-341e9364b941";
                } else {
                    map["account_id"] = linkedAssetAccounts.getString(0);
                    map["asset_account_id"] = linkedAssetAccounts.getString(0);
                }


                map["brand_id"] = userMap.getString("brandID")
                map["user_logged_in"] = true
                map["logged_in_verison"] = 1097
                preferenceHelper.saveMap(map)
            } catch (e: JSONException) {
                SentryReporter.captureException(e)
                e.printStackTrace()
            }
        }

        /**
         * Rebuilds the user from stored preferences, with "" for any missing key;
         * storeUserFromJson writes no phone_number key, so that field is "" unless it is stored
         * under that key.
         */
        fun getUserRecord(activity: TwoFactorAuthActivity): UserRecord {
            val firstName = activity.preferences.getString("first_name", "")!!
            val lastName = activity.preferences.getString("last_name", "")!!
            val login = activity.preferences.getString("user_login", "")!!
            val id = activity.preferences.getString("id", "")!!
            val phoneNumber = activity.preferences.getString("phone_number", "")!!
            val photoId = activity.preferences.getString("photo_id", "")!!

            return UserRecord(id, firstName, lastName, login, phoneNumber, photoId)
        }



    }
}
