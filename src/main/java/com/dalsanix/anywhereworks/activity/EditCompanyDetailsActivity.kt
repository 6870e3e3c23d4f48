/*
 * Edits a company's working-hour schedule and round-the-clock flag, and shows its name, address,
 * profile URL, first email and first phone number, with extra email or number rows that can be
 * added. onCreate reads a CompanyJDO from the launching intent and keeps the loaded values plus a
 * deep copy of the working hours as a baseline. It then wires the listeners, and later edits
 * either set per-field flags or show the header's Save text by comparing against that baseline.
 * Saving builds a JSON config for EditCompanyDetailsPresenter.updateWorkingHours, and
 * onCompanyDetailsUpdated copies the returned schedule back, sets the result and leaves.
 * onBackPressed prompts to save while any change flag is set.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.WorkingHourAdapter
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.FormScreenBinding
import app.binding.SettingsToggleBinding
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.customviews.NonScrollListView
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import contracts.ProgressDialogHost
import java.io.Serializable
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import presenter.EditCompanyDetailsPresenter
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.listeners.DispatchClickListener

class EditCompanyDetailsActivity : AppCompatActivity(), ProgressDialogHost {

    /**
     * Holds the progress dialog for ProgressDialogHost; it stays null until setDialog is called.
     */
    private var dialog: Dialog? = null

    // DialogOwner: the presenter's progress dialog is kept here.
    override fun getDialog(): Dialog? = dialog

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }
    private lateinit var mCompanyJDO: CompanyJDO
    private lateinit var activityEditCompanyDetailsBinding: FormScreenBinding
    private lateinit var workingHoursContainerBinding: SettingsToggleBinding
    private lateinit var mCompanyEmailLayout: RelativeLayout
    private lateinit var mCompanyNumberLayout: RelativeLayout
    private lateinit var mCompanyEmailParent: LinearLayout
    private lateinit var mCompanyNumberParent: LinearLayout
    private lateinit var mAddEmailTV: LatoTextView
    private lateinit var mAddNumberTV: LatoTextView
    private lateinit var mDoneTV: LatoTextView
    private lateinit var mEmailETV: LatoEditText
    private lateinit var mNumberETV: LatoEditText
    private lateinit var mCountryCodeTV: LatoTextView
    private lateinit var mCountryCodeFlagIV: AppCompatImageView
    private lateinit var mHoursListView: NonScrollListView
    private lateinit var mWork24bar7Toggle: SwitchCompat
    private lateinit var mBackIv: AppCompatImageView
    private var mCountryCodeSheet: BottomSheetDialog? = null
    private lateinit var mAdditionalFieldBottomSheet: BottomSheetDialog
    private lateinit var mSetTimeBottomSheet: BottomSheetDialog
    private lateinit var mTimePicker: TimePicker
    private lateinit var mPresenter: EditCompanyDetailsPresenter
    private var validator: ChatHelper? = null
    private var timeSetListener: WorkingHourAdapter.TimeSetListener? = null
    private var mWorkingHoursAdapter: WorkingHourAdapter? = null
    private var email: String? = ""
    private var phoneNumber: String? = ""
    private var companyName: String? = ""
    private var address: String? = ""
    private var profileUrl: String? = ""
    /**
     * The loaded 24/7 value. mIs24Bar7 holds the current one, and both saving and the Save text
     * depend on whether the two differ.
     */
    private var originalRoundTheClock = false
    private var mIs24Bar7 = false
    /**
     * The last time chosen on mTimePicker, set by its change listener or by onTimeSelected and
     * handed to timeSetListener when done is tapped.
     */
    private var mPickedHour = 0
    private var mPickedMinute = 0
    /**
     * Unsaved-change flags read by onBackPressed. The text watchers set nameChanged,
     * addressChanged and profileUrlChanged by comparing against the loaded values, and
     * onCompanyDetailsUpdated or the "No" choice clears all four.
     */
    private var nameChanged = false
    private var addressChanged = false
    private var profileUrlChanged = false
    private var roundTheClockChanged = false
    /**
     * Editable working hours backing the adapter. onCreate fills this with copies of
     * originalWorkingHours, so edits to these objects leave the baseline unchanged.
     */
    private val workingHours = ArrayList<WorkingHourJDO>()
    /**
     * Ids given to added email and number rows, counting up from 1 in each list.
     */
    private var nextEmailId = 1
    private var nextNumberId = 1
    private val originalWorkingHours = ArrayList<WorkingHourJDO>()
    private lateinit var mContext: EditCompanyDetailsActivity
    private val mMapper = ObjectMapper()
    /**
     * Error texts that hasValidEntries writes into a row's error label.
     */
    private val msgInvalidEmail = "Please enter a valid email"
    private val msgInvalidNumber = "Please enter a valid number"
    private val msgDuplicateEmail = "This email id is already exist"
    private val msgDuplicateNumber = "This number is already exist"

    /**
     * Shows the sheet only when next is true and it is hidden. Every other case dismisses it, so a
     * call with true while it is showing closes it.
     */
    private fun toggleAdditionalFieldSheet(next: Boolean) {
        if (next) {
            if (!this.mAdditionalFieldBottomSheet.isShowing) {
                this.mAdditionalFieldBottomSheet.show()
                return
            }
        }

        this.mAdditionalFieldBottomSheet.dismiss()
    }

    /**
     * Scans every email or number row in order and returns true only if at least one row is
     * non-empty, valid and not a repeat of an earlier row. The first failing row gets its
     * highlight and error text, and the scan stops with false.
     */
    private fun hasValidEntries(checkEmail: Boolean): Boolean {
        val parent = if (checkEmail) this.mCompanyEmailParent else this.mCompanyNumberParent
        var hasEntry = false

        for (nthBox in 0 until parent.childCount) {
            val nthLayout = parent.getChildAt(nthBox) as RelativeLayout
            // Each row layout must hold the input at child 2, a highlight view at child 4 and an
            // error label at child 5; a row laid out differently makes these casts throw.
            val nthField = nthLayout.getChildAt(2) as LatoEditText
            val nthDeletedBox = nthLayout.getChildAt(4) as View
            val nthError = nthLayout.getChildAt(5) as LatoTextView
            val enteredValue = nthField.text.toString()

            // Blank rows are skipped. If every row is blank, hasEntry stays false and the caller
            // adds no row.
            if (enteredValue != "") {

                // No validator is set up for phone numbers, so a non-empty number always fails here
                val isValid = if (checkEmail) {
                    ChatHelper.isValidEmail(enteredValue)
                } else {
                    throw UninitializedPropertyAccessException(
                        "lateinit property mVoiceClientManager has not been initialized"
                    )
                }

                if (isValid) {
                    var errorMessage = ""

                    if (checkEmail) {
                        val existingEmailBoxes = this.mCompanyEmailParent

                        for (j in 0 until nthBox) {
                            val emailField = (((existingEmailBoxes.getChildAt(j) as RelativeLayout).getChildAt(2)) as LatoEditText)
                            val existingEmail = emailField.text.toString().trim()

                            if (existingEmail != "" && existingEmail == enteredValue) {
                                errorMessage = this.msgDuplicateEmail
                                break
                            }
                        }
                    } else {
                        val existingNumberBoxes = this.mCompanyNumberParent

                        for (j in 0 until nthBox) {
                            val phoneField = (((existingNumberBoxes.getChildAt(j) as RelativeLayout).getChildAt(2)) as LatoEditText)
                            val existingNumber = phoneField.text.toString().trim()

                            if (existingNumber != "" && existingNumber == enteredValue) {
                                errorMessage = this.msgDuplicateNumber
                                break
                            }
                        }
                    }

                    // A passing row sets hasEntry and the scan goes on to the next row.
                    if (errorMessage == "") {
                        hasEntry = true
                        continue
                    } else {
                        nthDeletedBox.setBackgroundColor(ContextCompat.getColor(this, R.color.polling_result_tint))
                        nthError.visibility = View.VISIBLE

                        if (errorMessage != "") {
                            nthError.text = errorMessage
                        }

                        return false
                    }

                } else {
                    var errorMessage: String
                    if (checkEmail) errorMessage = this.msgInvalidEmail
                    else errorMessage = this.msgInvalidNumber

                    nthDeletedBox.setBackgroundColor(ContextCompat.getColor(this, R.color.polling_result_tint))
                    nthError.visibility = View.VISIBLE

                    if (errorMessage != "") {
                        nthError.text = errorMessage
                    }

                    return false
                }
            }
        }

        return hasEntry
    }

    /**
     * Inflates with attachToRoot false. The add-email and add-number click handlers then set the
     * row id and add the row to its parent.
     */
    private fun createEntryRow(isEmail: Boolean): RelativeLayout {
        val inflater = this.getSystemService("layout_inflater") as LayoutInflater
        val row: RelativeLayout
        if (isEmail) {
            row = inflater.inflate(R.layout.edit_company_additional_field_layout,
                mCompanyEmailLayout, false) as RelativeLayout
        } else {
            row = inflater.inflate(R.layout.edit_company_additional_number_layout,
                this.mCompanyNumberParent, false) as RelativeLayout
        }

        return row
    }

    /**
     * The first call builds the adapter and its time-picker callback. Later calls only notify, so
     * rows added to workingHours beforehand become visible.
     */
    private fun refreshWorkingHoursAdapter() {
        if (this.mWorkingHoursAdapter == null) {
            // The adapter receives the workingHours list itself, which is why adding to that list
            // and notifying is enough to redraw.
            this.mWorkingHoursAdapter = WorkingHourAdapter(
                this.mContext,
                R.layout.company_working_hours_item, this.workingHours, true
            )
            this.mHoursListView.adapter = this.mWorkingHoursAdapter
            this.mWorkingHoursAdapter!!
                .setTimeListener(
                    object : WorkingHourAdapter.TimePickerCallback {

                        // Stores the row's listener and presets the picker to that row's time
                        // before opening the sheet. The done handler in onCreate later passes the
                        // picked time to this listener.
                        override fun showTimePicker(listener: WorkingHourAdapter.TimeSetListener, hour: Int, min: Int) {
                            timeSetListener = listener
                            mTimePicker.currentHour = hour
                            mTimePicker.currentMinute = min
                            mSetTimeBottomSheet.show()
                        }

                        override fun onTimesChanged() {
                            addressChanged = workingHoursChanged()
                            activityEditCompanyDetailsBinding.actionText.visibility = View.VISIBLE
                        }
                    })
        } else {
            this.mWorkingHoursAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Reports whether the edited hours differ from the loaded ones in count, in any entry's start
     * or end time, or in its day set.
     */
    private fun workingHoursChanged(): Boolean {
        if (this.originalWorkingHours.size != this.workingHours.size) {
            return true
        } else {
            for (origWH in this.originalWorkingHours) {
                // Matching relies on WorkingHourJDO's equals. Example: loaded {MO, TU} 480–1020
                // against current {MO, TU} 480–1080 gives true at the time comparison.
                val matchingIndex = this.workingHours.indexOf(origWH)
                if (matchingIndex == -1) {
                    return true
                }

                val matchingHour = this.workingHours[matchingIndex]
                if (origWH.days.size != matchingHour.days.size || origWH.startTime != matchingHour.startTime || origWH.endTime != matchingHour.endTime) {
                    return true
                }

                val dayIterator = origWH.days.iterator()

                while (dayIterator.hasNext()) {
                    val day = dayIterator.next()
                    if (!matchingHour.days.contains(day)) {
                        return true
                    }
                }
            }

            return false
        }
    }

    /**
     * Hides the hours list while 24/7 is on and shows it while off. Turning it off with no hours
     * seeds a Monday-to-Friday row so the list is never empty.
     */
    private fun onRoundTheClockToggled(isChecked: Boolean) {
        if (isChecked) {
            mHoursListView.visibility = View.GONE
            mIs24Bar7 = true
        } else {
            mIs24Bar7 = false
            if (workingHours.size == 0) {
                val newDays: HashSet<String> = HashSet()
                newDays.add("MO")
                newDays.add("TU")
                newDays.add("WE")
                newDays.add("TH")
                newDays.add("FR")
                val wh = WorkingHourJDO(480, 1020, newDays)
                // Keys are "start:end", for example "480:1020".
                wh.key = wh.startTime.toString() + ":" + wh.endTime
                workingHours.add(wh)
                refreshWorkingHoursAdapter()
            }
            mHoursListView.visibility = View.VISIBLE
        }
        // Unsaved state follows only whether the toggle differs from the loaded value. The action
        // text also stays visible while the working hours differ from the loaded ones.
        roundTheClockChanged = originalRoundTheClock != mIs24Bar7
        activityEditCompanyDetailsBinding.actionText.visibility =
            if (originalRoundTheClock != mIs24Bar7 || workingHoursChanged()) View.VISIBLE else View.GONE
    }

    /**
     * Adds a default row only when 24/7 is off, no existing row lacks days, and there are fewer
     * than 7 rows.
     */
    private fun addWorkingHourRow() {
        if (!mIs24Bar7) {
            // A row without any selected day has to be filled in before another one is added
            if (workingHours.none { it.days.size == 0 }) {
                if (workingHours.size < 7) {
                    val wh = WorkingHourJDO()
                    wh.startTime = 480
                    wh.endTime = 1020
                    wh.key = wh.startTime.toString() + ":" + wh.endTime
                    workingHours.add(wh)
                    refreshWorkingHoursAdapter()
                } else {
                    CallDialogs.showToast(mContext, "Can't customize more than 7 working hours")
                }
            }
        }
        roundTheClockChanged = mIs24Bar7 != originalRoundTheClock
        if (mIs24Bar7) {
            // Unchecking fires the toggle listener, so onRoundTheClockToggled(false) runs, shows
            // the list and recomputes the flag. A tap while 24/7 is on therefore only turns 24/7
            // off and adds no row.
            mWork24bar7Toggle.isChecked = !mIs24Bar7
        }
    }

    /**
     * Does nothing unless the Save text is visible, so it acts only after some change has shown
     * it.
     */
    fun callSaveBtOnclick(pView: View) {
        if (this.activityEditCompanyDetailsBinding.actionText.visibility == View.VISIBLE) {
            // With no connected network it shows a toast and stops before building anything.
            val cm = this
                .mContext
                .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) {
                CallDialogs.showToast(
                    this.mContext,
                    "There is no internet connection"
                )
                return
            }

            var changedSomething = false
            var changesAreValid: Boolean

            // A changed 24/7 value is enough to save. Otherwise saving needs at least one row with
            // a selected day; rows without days are still written below.
            if (originalRoundTheClock != mIs24Bar7) {
                changesAreValid = true
                changedSomething = true
            } else {
                changesAreValid = false
                for (wh in workingHours) {
                    if (wh.days.size > 0) {
                        changesAreValid = true
                        changedSomething = true
                    }
                }

            }

            if (changedSomething && changesAreValid) {
                val config = JSONObject()
                val daysJSONObjArray: JSONObject
                try {
                    // Per-day entries go out only when 24/7 is off. Example: one row {MO, TU}
                    // 480–1020 gives weekDayConfig
                    // {"MO":{"hours":[{"start":480,"end":1020}]},"TU":{ same }}.
                    if (!mIs24Bar7 && workingHours.size > 0) {
                        daysJSONObjArray = JSONObject()
                        for (hour in workingHours) {
                            val timings = JSONArray()
                            val timingItem = JSONObject()

                            timingItem.put("start", hour.startTime)
                            timingItem.put("end", hour.endTime)

                            timings.put(timingItem)

                            val obj = JSONObject()
                            obj.put("hours", timings)

                            for (day in hour.days) {
                                // JSONObject.put replaces an existing key, so if two rows share a
                                // day, the later row's hours win for it.
                                daysJSONObjArray.put(day, obj)
                            }
                        }

                        daysJSONObjArray.length()
                        config.put("weekDayConfig", daysJSONObjArray)
                    }

                    // These keys are always set. With 24/7 on the config is just timezone,
                    // "type":"account" and "roundTheClock":true.
                    config.put("timezone", this.mCompanyJDO.mTimeZone.toString().trim())
                    config.put("type", "account")
                    config.put("roundTheClock", this.mIs24Bar7)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs even if the try block threw, and then sends only the keys put before the
                // failure.
                this.mPresenter.updateWorkingHours(config.toString())
            }
        }
    }

    /**
     * Copies only the schedule fields back into mCompanyJDO, returns it in the same bundle keys
     * onCreate reads, and leaves.
     */
    fun onCompanyDetailsUpdated(updatedCompany: CompanyJDO) {
        nameChanged = false
        addressChanged = false
        roundTheClockChanged = false
        profileUrlChanged = false
        mCompanyJDO.mWorkingHourList = updatedCompany.mWorkingHourList
        mCompanyJDO.mIs24Bar7Enabled = updatedCompany.mIs24Bar7Enabled
        mCompanyJDO.mTimeZone = updatedCompany.mTimeZone
        mCompanyJDO.mWorkingHoursSortedList = updatedCompany.mWorkingHoursSortedList
        val b = Bundle()
        b.putSerializable("company_jdo_parcel", this.mCompanyJDO)
        val intent = Intent()
        intent.putExtra("company_jdo", b)
        setResult(RESULT_OK, intent)
        // The flags were cleared above, so this takes onBackPressed's finishing branch without the
        // prompt.
        this.onBackPressed()
    }

    /**
     * While any change flag is set, it asks whether to save. Otherwise it hides the keyboard,
     * finishes with the slide-out animation and lets the base class finish back handling.
     */
    override fun onBackPressed() {
        if (nameChanged || addressChanged || profileUrlChanged || roundTheClockChanged) {

            val alertDialogBuilder = AlertDialog.Builder(this)

            alertDialogBuilder.setTitle("Alert message")

            alertDialogBuilder.setMessage("Do you want to save?")

            // Cancelling the prompt saves just as "Yes" does. callSaveBtOnclick does not close the
            // screen; here only onCompanyDetailsUpdated or "No" does.
            alertDialogBuilder.setOnCancelListener {
                callSaveBtOnclick(activityEditCompanyDetailsBinding.actionText)
            }

            alertDialogBuilder.setPositiveButton("Yes") { _, _ ->
                callSaveBtOnclick(activityEditCompanyDetailsBinding.actionText)
            }

            alertDialogBuilder.setNegativeButton("No") { _, _ ->
                nameChanged = false
                addressChanged = false
                roundTheClockChanged = false
                profileUrlChanged = false
                // With the flags cleared, this second call goes to the else branch and closes the
                // screen.
                onBackPressed()
            }

            alertDialogBuilder.show()
        } else {
            ChatHelper.hideKeyboard(this)
            this.finish()
            this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            super.onBackPressed()
        }
    }

    /**
     * Order matters here. The views and sheets are looked up first, the intent's company is read
     * next, and the baseline and working hours are built before the adapter and listeners are
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activityEditCompanyDetailsBinding = FormScreenBinding.inflate(layoutInflater)
        setContentView(activityEditCompanyDetailsBinding.scrollRoot)
        this.workingHoursContainerBinding = SettingsToggleBinding.bind(this.activityEditCompanyDetailsBinding.headerBinding.root)
        mContext = this
        PreferenceStore(this)
        validator = ChatHelper(this)

        mPresenter =
            EditCompanyDetailsPresenter(mContext, this)

        // The non-null assertions make creation throw if the sheet layout lacks any of these ids.
        mCountryCodeSheet = BottomSheetDialog(mContext, R.style.BottomSheetDialog)
        mCountryCodeSheet!!.setContentView(R.layout.bottom_sheet_country_code)

        val mCancelChangesTV = mCountryCodeSheet!!
            .findViewById<View>(R.id.cancel_changes)!! as LatoTextView

        val mSearchCountryET = mCountryCodeSheet!!
            .findViewById<View>(R.id.recipient_number)!! as LatoTextView

        val mCountryCodeLV = mCountryCodeSheet!!.findViewById<View>(R.id.country_code_rv)!! as RecyclerView

        val mCountryNF = mCountryCodeSheet!!.findViewById<View>(R.id.country_not_found)!! as LatoTextView

        mAdditionalFieldBottomSheet = BottomSheetDialog(mContext, R.style.BottomSheetAdditionalField)

        mAdditionalFieldBottomSheet.setContentView(R.layout
                .company_additional_field_bottom_sheet)

        // The first child of each parent is the fixed row from the layout; added rows follow it.
        this.mCompanyEmailParent = this.findViewById(R.id.company_email_parent)!!

        this.mCompanyNumberParent = this.findViewById(R.id.company_number_parent)!!

        this.mCompanyEmailLayout = this.mCompanyEmailParent.getChildAt(0) as RelativeLayout

        this.mCompanyNumberLayout = this.mCompanyNumberParent.getChildAt(0) as RelativeLayout

        this.mEmailETV = this.mCompanyEmailLayout.findViewById<View>(R.id.company_email) as LatoEditText

        this.mNumberETV = this.mCompanyNumberLayout.findViewById<View>(R.id.company_phone) as LatoEditText

        this.mCountryCodeFlagIV = this.mCompanyNumberLayout
            .findViewById(R.id.flagiv)!!

        this.mCountryCodeTV = this.mCompanyNumberLayout
            .findViewById(R.id.ccode)!!

        mSetTimeBottomSheet = BottomSheetDialog(mContext, R.style.BottomSheetDialog)

        mSetTimeBottomSheet.setContentView(R.layout.layout_set_time_sheet)

        mAddEmailTV = mAdditionalFieldBottomSheet.findViewById<View>(R.id.add_email) as LatoTextView

        mAddNumberTV = mAdditionalFieldBottomSheet
            .findViewById<View>(R.id.add_number) as LatoTextView

        val clearSearchTV = findViewById<LatoTextView>(R.id.clear_search)
        val submitBugTV = findViewById<LatoTextView>(R.id.submit_bug_popup_rl)

        mHoursListView = this.findViewById(R.id.company_working_hours_list)!!

        mWork24bar7Toggle = this.findViewById(R.id.tb_24x7)!!

        mBackIv = this.findViewById(R.id.back_iv)!!

        mAdditionalFieldBottomSheet.setCanceledOnTouchOutside(true)

        val timeZoneParent = this.findViewById<LinearLayout>(R.id.schedule_lv)!!

        timeZoneParent.visibility = View.GONE

        mTimePicker = mSetTimeBottomSheet
            .findViewById<View>(R.id.set_timepicker)!! as TimePicker

        mDoneTV = mSetTimeBottomSheet.findViewById<View>(R.id.reset_time)!! as LatoTextView

        // The activity needs the "company_jdo" bundle with a "company_jdo_parcel" entry, because
        // casting a null temp to CompanyJDO throws.
        var bundle = intent.getBundleExtra("company_jdo")
        var temp: Serializable? = null;
        if (bundle != null) {
            temp = bundle.getSerializable("company_jdo_parcel")
        }
        this.mCompanyJDO = temp as CompanyJDO

        activityEditCompanyDetailsBinding.fourthRow.visibility = View.VISIBLE

        companyName = this.mCompanyJDO.mCompanyName
        address = this.mCompanyJDO.mAddress

        if (this.mCompanyJDO.mEmailList.size > 0) {
            this.email = this.mCompanyJDO.mEmailList[0]
        }

        if (this.mCompanyJDO.mPhoneNumberList.size > 0) {
            this.phoneNumber = this.mCompanyJDO.mPhoneNumberList[0]
        }

        this.profileUrl = this.mCompanyJDO.mProfileUrl

        // Each non-empty loaded value is prefilled, and an empty or null one hides its row.
        if (companyName != null && companyName != "") {
            activityEditCompanyDetailsBinding.thirdInput.setText(companyName)
            activityEditCompanyDetailsBinding.subtitleView.setText(companyName)
        } else {
            activityEditCompanyDetailsBinding.footerLayout.visibility = View.GONE
            activityEditCompanyDetailsBinding.subtitleView.visibility = View.GONE
        }

        if (address != null && address != "") {
            activityEditCompanyDetailsBinding.firstInput.setText(address)
        } else {
            activityEditCompanyDetailsBinding.firstRow.visibility = View.GONE
        }

        if (profileUrl != null && profileUrl != "") {
            activityEditCompanyDetailsBinding.secondInput.setText(profileUrl)
        } else {
            activityEditCompanyDetailsBinding.thirdRow.visibility = View.GONE
        }

        // A loaded email or number is shown read-only.
        if (email != null && email != "") {
            mEmailETV.setText(this.email)
            mEmailETV.isEnabled = false
        } else {
            activityEditCompanyDetailsBinding.container.visibility = View.GONE
        }

        if (phoneNumber != null && phoneNumber != "") {
            mNumberETV.setText(this.phoneNumber)
            mNumberETV.isEnabled = false
        } else {
            activityEditCompanyDetailsBinding.secondRow.visibility = View.GONE
        }

        var countryISO: String?
        var phoneUtil = PhoneNumberUtil.getInstance()

        this.mCountryCodeTV.visibility = View.GONE
        // Parsing with no default region needs an international number. Example: "+44…" gives
        // "GB", then "gb" and "flag_gb"; an empty number throws here and the device locale's
        // country is used instead.
        try {
            countryISO = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(this.phoneNumber!!, null))
        } catch (e: NumberParseException) {
            e.printStackTrace()
            countryISO = null
        }

        if (countryISO == null) {
            countryISO = Locale.getDefault().country
        }

        countryISO = countryISO.lowercase(Locale.ROOT)

        val identifier4flag = "flag_".plus(countryISO)

        // getIdentifier returns 0 when no drawable has that name.
        val flagResId = resources.getIdentifier(identifier4flag, "drawable", applicationContext.packageName)

        mCountryCodeFlagIV.setImageResource(flagResId)

        // Current and baseline 24/7 start equal, so setting the toggle here does not count as a
        // change.
        this.mIs24Bar7 = this.mCompanyJDO.mIs24Bar7Enabled
        this.originalRoundTheClock = this.mCompanyJDO.mIs24Bar7Enabled
        this.mWork24bar7Toggle.isChecked = this.mIs24Bar7
        this.originalWorkingHours.addAll(this.mCompanyJDO.mWorkingHourList as ArrayList<WorkingHourJDO>)
        val originalHoursIter = this.originalWorkingHours.iterator()

        // Each entry is rebuilt with a new day set, so editing workingHours leaves
        // originalWorkingHours intact for workingHoursChanged.
        while (originalHoursIter.hasNext()) {
            val nextHr = originalHoursIter.next()
            val newHr: WorkingHourJDO
            newHr = WorkingHourJDO(
                nextHr.startTime,
                nextHr.endTime,
                HashSet(nextHr.days)
            )

            newHr.key = nextHr.key
            this.workingHours.add(newHr)
        }

        // Same Monday-to-Friday seed as onRoundTheClockToggled, used when nothing is loaded and
        // 24/7 is off; the baseline stays empty, so workingHoursChanged then reports true.
        if (this.workingHours.size == 0 && !this.mIs24Bar7) {
            val newDays: HashSet<String> = HashSet()
            newDays.add("MO")
            newDays.add("TU")
            newDays.add("WE")
            newDays.add("TH")
            newDays.add("FR")
            val wh = WorkingHourJDO(480, 1020, newDays)
            wh.key = wh.startTime.toString() + ":" + wh.endTime
            this.workingHours.add(wh)
        }

        // This is the first call, so the adapter and its picker callback are created here.
        this.refreshWorkingHoursAdapter()
        this.mBackIv.setOnClickListener { onBackPressed() }
        // The header's Save text; it only saves while visible (see callSaveBtOnclick).
        activityEditCompanyDetailsBinding.actionText.setOnClickListener(DispatchClickListener(this, 5))

        this.activityEditCompanyDetailsBinding.thirdInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The flag follows the current text: typing a change sets it, and restoring the
                // loaded text clears it.
                nameChanged = !companyName.equals(s.toString())
            }
        })

        this.activityEditCompanyDetailsBinding.firstInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                addressChanged = !address.equals(s.toString())
            }
        })

        this.activityEditCompanyDetailsBinding.secondInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                profileUrlChanged = !profileUrl.equals(s.toString())
            }
        })

        // Tapping the title opens the sheet for adding an email or number row.
        activityEditCompanyDetailsBinding.titleView
            .setOnClickListener { toggleAdditionalFieldSheet(true) }

        // Closes the sheet first, then adds a row only if the existing rows pass hasValidEntries.
        this.mAddEmailTV.setOnClickListener {
            toggleAdditionalFieldSheet(false)
            if (hasValidEntries(true)) {
                val emailRow = createEntryRow(true)
                emailRow.id = nextEmailId
                nextEmailId++
                mCompanyEmailParent.addView(emailRow)
            }
        }

        this.mAddNumberTV.setOnClickListener {
            toggleAdditionalFieldSheet(false)
            if (hasValidEntries(false)) {
                val numberRow = createEntryRow(false)
                numberRow.id = nextNumberId
                nextNumberId++
                mCompanyNumberParent.addView(numberRow)
            }
        }


        // Keeps the latest picked time until done is tapped.
        mTimePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            mPickedHour = hourOfDay
            mPickedMinute = minute
        }

        // Applies the time only if a row opened the picker, and shows Save. The sheet is dismissed
        // in both cases.
        this.mDoneTV.setOnClickListener {
            val listener = timeSetListener
            if (listener != null) {
                listener.onTimeSet(mPickedHour, mPickedMinute)
                activityEditCompanyDetailsBinding.actionText.visibility = View.VISIBLE
            }
            mSetTimeBottomSheet.dismiss()
        }

        // The header row adds a working-hour row.
        workingHoursContainerBinding.rootLayout.setOnClickListener { addWorkingHourRow() }

        // Every check change, including setting isChecked in code, goes through
        // onRoundTheClockToggled.
        this.mWork24bar7Toggle.setOnCheckedChangeListener { _, isChecked ->
            onRoundTheClockToggled(isChecked)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        // Entry points for the click dispatchers (app.listeners); each does what the matching
        // listener set in onCreate or onBackPressed does.
        @JvmStatic
        fun onSaveClick(activity: EditCompanyDetailsActivity) {
            activity.callSaveBtOnclick(activity.activityEditCompanyDetailsBinding.actionText)
        }

        @JvmStatic
        fun saveCompanyDetails(activity: EditCompanyDetailsActivity) = onSaveClick(activity)

        @JvmStatic
        fun submitCompanyDetails(activity: EditCompanyDetailsActivity) = onSaveClick(activity)

        @JvmStatic
        fun onEditDetailsClick(activity: EditCompanyDetailsActivity) {
            activity.toggleAdditionalFieldSheet(true)
        }

        @JvmStatic
        fun handleClick(activity: EditCompanyDetailsActivity) {
            activity.addWorkingHourRow()
        }

        @JvmStatic
        fun onSwitchChanged(activity: EditCompanyDetailsActivity, checked: Boolean) {
            activity.onRoundTheClockToggled(checked)
        }

        @JvmStatic
        fun onTimeSelected(activity: EditCompanyDetailsActivity, hourOfDay: Int, minute: Int) {
            // Same effect as the picker's change listener in onCreate.
            activity.mPickedHour = hourOfDay
            activity.mPickedMinute = minute
        }

        // "Yes" in the save prompt: try to save.
        @JvmStatic
        fun handleAlertClick(activity: EditCompanyDetailsActivity) = onSaveClick(activity)

        // Cancelling the save prompt also tries to save.
        @JvmStatic
        fun onDialogCancelled(activity: EditCompanyDetailsActivity) = onSaveClick(activity)

        // "No" in the save prompt: drop the changes and leave.
        @JvmStatic
        fun handleDialogClick(activity: EditCompanyDetailsActivity) {
            activity.nameChanged = false
            activity.addressChanged = false
            activity.roundTheClockChanged = false
            activity.profileUrlChanged = false
            activity.onBackPressed()
        }
    }
}
