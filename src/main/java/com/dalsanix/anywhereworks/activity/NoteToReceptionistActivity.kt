/*
 * Runs a screen for writing, updating or deleting a note with an expiry date and time for one
 * asset account. onCreate wires every view and the expiry bottom sheet, then starts the fetch of
 * the current note. Picking an expiry goes through the date dialog (applyDate), then the time
 * picker sheet (applyTime), then the confirm action (refreshTimeDisplayAndDismiss). All of these
 * steps write one shared Calendar, mCalendarCurrentDate, which only setTimeZone creates, so it
 * must run before any picker or save. editMode, originalNote and originalTimeText decide when the
 * save button shows, and submitNote sends the chosen time only if it is later than server time.
 */
package com.dalsanix.anywhereworks.activity

import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.binding.LayoutBindingBase
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.TimeUtils
import app.chat.CallDialogs as ToastUtils
import app.viewmodel.AssetAccountNoteViewModel

import android.app.DatePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TimePicker

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

class NoteToReceptionistActivity : AppCompatActivity() {
    val dateFormatter: DateTimeFormatter = DateTimeFormatterBuilder().apply { appendPattern("d MMM yyyy") }.toFormatter(Locale.ENGLISH)
    val timeFormatter: DateTimeFormatter = DateTimeFormatterBuilder().apply { appendPattern("h:mm a") }.toFormatter(Locale.ENGLISH)

    /**
     * These formats use the default locale, and they use the account's zone only after setTimeZone
     * assigns it.
     */
    val dateFormat = SimpleDateFormat("d MMM yyyy")
    val timeFormat = SimpleDateFormat("h:mm a")
    private val dateTimeFormat = SimpleDateFormat("d MMM yyyy h:mm a")

    private lateinit var mChooseTimeTV: LatoTextView
    private lateinit var mSeExpiryTimeBottomSheet: BottomSheetDialog
    private lateinit var mTimePicker: TimePicker

    lateinit var mActivityBinding: LayoutBindingBase
    lateinit var viewModel: AssetAccountNoteViewModel
    lateinit var mAssetAccount: AssetAccount
    lateinit var mSaveButton: LatoTextView
    lateinit var mPreference: SharedPreferences
    lateinit var mContext: NoteToReceptionistActivity

    /**
     * Holds the selected expiry instant, in the account's time zone, and every picker step updates
     * it in place. setTimeZone is the only code that assigns it.
     */
    lateinit var mCalendarCurrentDate: Calendar
    private lateinit var mTimeHelper: TimeUtils
    var timeZoneId: String = ""
    private var assetAccountId: String? = null

    /**
     * Holds the end time of the fetched note or of the last save made on this screen; it is 0
     * while there is none.
     */
    var expiryMillis: Long = 0

    /**
     * Set only by enterEditMode. It makes the date dialog start from the current selection and
     * switches the save-button rule to compare against the original values.
     */
    var editMode = false

    var accountNumber: String = ""

    /**
     * Holds the note and expiry label as they were when edit mode began.
     * updateSaveButtonVisibility compares the current input against them.
     */
    var originalNote: String = ""
    private var originalTimeText: String = ""
    /**
     * Cached calendar fields. hourOfDay and minuteOfHour seed the time picker before the sheet
     * opens.
     */
    var monthOfYear: Int = 0
    var dayOfMonth: Int = 0
    var hourOfDay: Int = 0
    var minuteOfHour: Int = 0

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Outside edit mode the dialog opens on today's date in the account zone, not on the earlier
     * selection. Choosing a day calls applyDate.
     */
    fun showDatePicker() {
        ChatHelper.hideKeyboard(this)
        val startCalendar = if (editMode) {
            mCalendarCurrentDate
        } else {
            Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        }
        DatePickerDialog(
            mContext,
            { _, year, month, day -> applyDate(year, month, day) },
            startCalendar.get(Calendar.YEAR),
            startCalendar.get(Calendar.MONTH),
            startCalendar.get(Calendar.DAY_OF_MONTH))
            .apply {
                // minDate uses the device clock in the account zone, so days before today can't be
                // picked. The time of day is checked against server time later, in submitNote.
                val picker = datePicker
                val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
                picker.minDate = calendar.timeInMillis
                show()
            }
    }

    /**
     * Runs after every text change and every time pick, so the button always reflects the current
     * input.
     */
    fun updateSaveButtonVisibility() {
        val noteText = mActivityBinding.etNoteAssetAccountNotes.text.toString().trim()
        if (editMode) {
            // In edit mode the button shows when the trimmed note is non-empty and differs from
            // originalNote, or when the expiry label differs from its captured text. Clearing the
            // note alone therefore hides the button.
            if (
                (noteText.isNotEmpty() &&
                    noteText != originalNote)
                || (originalTimeText != mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.text.toString().trim())) {
                mSaveButton.visibility = View.VISIBLE
            } else {
                mSaveButton.visibility = View.GONE
            }
        } else {
            // For a new note, both fields must be non-empty, untrimmed. The label is already
            // filled by setTimeZone, so typing one character shows the button.
            if (
                mActivityBinding.etNoteAssetAccountNotes.text.toString().isNotEmpty()
                && mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.text.toString().isNotEmpty()) {
                mSaveButton.visibility = View.VISIBLE
            } else {
                mSaveButton.visibility = View.GONE
            }
        }
    }

    /**
     * The formatters and the calendar are switched to the account's zone before anything is
     * computed, so the label and the cached fields show that zone's wall-clock time rather than
     * the device's.
     */
    fun setTimeZone(timeZoneID: String) {
        timeZoneId = timeZoneID
        val timeZone = TimeZone.getTimeZone(timeZoneID)
        dateFormat.timeZone = timeZone
        timeFormat.timeZone = timeZone
        dateTimeFormat.timeZone = timeZone
        // Starts the selection at the current server time, and the label shows it as "d MMM yyyy
        // at h:mm a".
        Calendar.getInstance(timeZone).apply {
            mCalendarCurrentDate = this
            timeInMillis = mTimeHelper.currentServerTime()
            mCalendarCurrentDate.time
            mCalendarCurrentDate.get(Calendar.YEAR)
            monthOfYear = mCalendarCurrentDate.get(Calendar.MONTH)
            dayOfMonth = mCalendarCurrentDate.get(Calendar.DAY_OF_MONTH)
            hourOfDay = mCalendarCurrentDate.get(Calendar.HOUR_OF_DAY)
            minuteOfHour = mCalendarCurrentDate.get(Calendar.MINUTE)
            // Lowercase am/pm markers from the default locale are uppercased so the label reads
            // the same everywhere.
            mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.text =
                dateFormat.format(mCalendarCurrentDate.timeInMillis)
                    .replace("am", "AM")
                    .replace("pm", "PM") + " at " +
                    timeFormat.format(mCalendarCurrentDate.timeInMillis)
                        .replace("am", "AM")
                        .replace("pm", "PM")
        }
    }

    /**
     * Switches the screen from the existing-note view to the editor and loads the saved note and
     * expiry into it.
     */
    fun enterEditMode() {
        mSaveButton.text = "Update"
        editMode = true
        mActivityBinding.layoutAssetAccount.visibility = View.VISIBLE
        mActivityBinding.layoutOpenNoteScreen.visibility = View.GONE
        // The originals are captured before the label is rewritten with expiryMillis.
        originalNote = mActivityBinding.txtExistingNoteAssetAccountNotes.text.toString().trim()
        originalTimeText = mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.text.toString().trim()
        mActivityBinding.etNoteAssetAccountNotes.setText(originalNote)
        mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.text =
            dateFormat.format(expiryMillis)
                .replace("am", "AM")
                .replace("pm", "PM") + " at " +
                timeFormat.format(expiryMillis)
                    .replace("am", "AM")
                    .replace("pm", "PM")
        // Moving the calendar to the saved expiry makes later picks adjust that instant, not the
        // current time.
        mCalendarCurrentDate.timeInMillis = expiryMillis
        mCalendarCurrentDate.get(Calendar.YEAR)
        monthOfYear = mCalendarCurrentDate.get(Calendar.MONTH)
        dayOfMonth = mCalendarCurrentDate.get(Calendar.DAY_OF_MONTH)
        hourOfDay = mCalendarCurrentDate.get(Calendar.HOUR_OF_DAY)
        minuteOfHour = mCalendarCurrentDate.get(Calendar.MINUTE)
    }

    /**
     * Saves only a future expiry. The note text goes in untrimmed, and endTime is sent as a
     * decimal string of epoch milliseconds.
     */
    fun submitNote() {
        val now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        now.timeInMillis = mTimeHelper.currentServerTime()
        // The comparison uses server time, not the device clock, so a skewed phone clock can't let
        // a past time through.
        if (mCalendarCurrentDate.timeInMillis > now.timeInMillis) {
            val endTime = mCalendarCurrentDate.timeInMillis
            val note = mActivityBinding.etNoteAssetAccountNotes.text.toString()
            var requestBody = JSONObject()
            requestBody.put("endTime", endTime.toString())
            requestBody.put("note", note)
            // Missing preference values fall back to an empty string rather than null.
            requestBody.put("login", mPreference.getString("user_login", ""))
            requestBody.put("uniquePin", mPreference.getString("account_id", ""))
            // expiryMillis and the existing-note text are updated only after saveNote returns, so
            // a later enterEditMode starts from what was just sent.
            CoroutineScope(Dispatchers.Main).launch {
                saveNote(this@NoteToReceptionistActivity, note, endTime, requestBody)
                expiryMillis = endTime
                mActivityBinding.txtExistingNoteAssetAccountNotes.text = note
            }
        } else {
            ToastUtils.showToast(mContext, "Selected time should be greater than the current time")
        }
    }

    fun refreshTimeDisplayAndDismiss() {
        // The time is already applied by the change listener; this refreshes the label (and
        // the save button, which a changed day alone shows) and closes the sheet.
        mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.text =
            dateFormat.format(mCalendarCurrentDate.timeInMillis)
                .replace("am", "AM")
                .replace("pm", "PM") + " at " +
                timeFormat.format(mCalendarCurrentDate.timeInMillis)
                    .replace("am", "AM")
                    .replace("pm", "PM")
        updateSaveButtonVisibility()
        mSeExpiryTimeBottomSheet.dismiss()
    }

    /**
     * The TimePicker listener calls this on every hour or minute change, so the selection and
     * label follow the picker live, before confirmation.
     */
    fun applyTime(hour: Int, minute: Int) {
        hourOfDay = hour
        minuteOfHour = minute
        mCalendarCurrentDate.set(Calendar.HOUR_OF_DAY, hour)
        mCalendarCurrentDate.set(Calendar.MINUTE, minuteOfHour)
        // Zeroing seconds makes the sent endTime fall on the chosen minute instead of carrying
        // leftover seconds from server time.
        mCalendarCurrentDate.set(Calendar.SECOND, 0)
        mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.text =
            dateFormat.format(mCalendarCurrentDate.timeInMillis)
                .replace("am", "AM")
                .replace("pm", "PM") + " at " +
                timeFormat.format(mCalendarCurrentDate.timeInMillis)
                    .replace("am", "AM")
                    .replace("pm", "PM")
        updateSaveButtonVisibility()
    }

    /**
     * The sheet's back icon reopens the date dialog, then closes the sheet, so the user can choose
     * a different day.
     */
    fun dismissSheetAfterDatePick() {
        showDatePicker()
        mSeExpiryTimeBottomSheet.dismiss()
    }

    /**
     * The fetch runs on the main dispatcher and uses the account number shown on screen as the
     * pin.
     */
    fun fetchExistingNote() {
        // Returns without fetching when no account id is stored, and the screen keeps its initial
        // state.
        val accountID = assetAccountId ?: return
        val pin = accountNumber
        CoroutineScope(Dispatchers.Main).launch {
            // The fetch applies the account's time zone and shows the current note, if any.
            FetchAssetAccountCoroutine(this@NoteToReceptionistActivity, pin, accountID).fetch()
        }
    }

    /**
     * The dialog's month is zero-based, matching Calendar.MONTH, so it is stored unchanged.
     */
    fun applyDate(year: Int, month: Int, day: Int) {
        monthOfYear = month
        dayOfMonth = day
        mCalendarCurrentDate.set(Calendar.YEAR, year)
        mCalendarCurrentDate.set(Calendar.MONTH, monthOfYear)
        mCalendarCurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        // Only date fields come from this dialog; hour and minute are set by the time
        // picker's listener.
        // Seeds the picker with the last chosen or loaded time before the sheet opens (setting
        // the hour runs that listener with the picker's old minute, so the minute is kept first).
        val minute = minuteOfHour
        mTimePicker.currentHour = hourOfDay
        mTimePicker.currentMinute = minute
        mSeExpiryTimeBottomSheet.show()
    }

    /**
     * Views, preferences, the intent account and TimeUtils must all exist before fetchExistingNote
     * runs, because the fetch and setTimeZone use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityBinding = DataBindingUtil.setContentView(this, R.layout.layout_asset_account_notes)
        viewModel = ViewModelProvider(this)[AssetAccountNoteViewModel::class.java]
        val root = mActivityBinding.root
        val accountNumberLabel: LatoTextView = root.findViewById(R.id.txtAccountNumberAssetAccount)!!
        val backButton: AppCompatImageView = root.findViewById(R.id.backIcon)!!
        mSaveButton = root.findViewById(R.id.saveButtonAssetAccountNotes)!!
        //Initial visibility of save button
        mSaveButton.visibility = View.GONE
        mPreference = PreferenceStore(this).getPreferences()
        // The screen requires an "asset_account" extra; without it the !! throws and the activity
        // fails to start.
        mAssetAccount = intent.getParcelableExtra<AssetAccount>("asset_account")!!
        mContext = this
        mTimeHelper = TimeUtils(this)
        mActivityBinding.layoutAssetAccount.visibility = View.GONE
        assetAccountId = mPreference.getString("asset_account_id", "")

        var accountNo = mAssetAccount.accountNo!!
        // Long IVR numbers are shortened before display
        if (!accountNo.trim().equals("All Accounts", true) && accountNo.length > 10) {
            if (mAssetAccount.type.equals("ivr", true)) {
                // The start index is the length mod 10. For example, a 12-character IVR number
                // gives substring(2), which keeps its last 10 characters.
                accountNo = accountNo.substring(accountNo.length % 10)
            }
        }
        accountNumber = accountNo
        // The account title is shown when it is present and not blank; otherwise the shortened
        // account number is shown.
        accountNumberLabel.text =
            if (mAssetAccount.title == null ||
                mAssetAccount.title.trim().equals("", true)
            ) {
                accountNumber
            } else {
                mAssetAccount.title
            }

        // This control deletes the note for the shown pin. originalNote is cleared after
        // DeleteNoteCoroutine returns.
        mActivityBinding.layoutOpenChangeNoteScreen.setOnClickListener {
            val pin = accountNumber
            CoroutineScope(Dispatchers.Main).launch {
                DeleteNoteCoroutine(this@NoteToReceptionistActivity, pin).run()
                originalNote = ""
            }
        }
        // Only afterTextChanged is used; it re-evaluates the save button once each edit has been
        // applied.
        mActivityBinding.etNoteAssetAccountNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateSaveButtonVisibility()
            }
        })

        backButton.setOnClickListener { finish() }

        mActivityBinding.changeNoteAssetAccountNotes.setOnClickListener { enterEditMode() }

        mActivityBinding.txtSelectExpiryTimeAssetAccountNotes.setOnClickListener { showDatePicker() }
        // The sheet and its views are built once here, before any date pick, because applyDate
        // writes mTimePicker and shows this sheet.
        mSeExpiryTimeBottomSheet = BottomSheetDialog(this, R.style.FullscreenBottomSheetDialog)
        mSeExpiryTimeBottomSheet.setContentView(R.layout.layout_expiry_time)
        mTimePicker = mSeExpiryTimeBottomSheet.findViewById<TimePicker>(R.id.timePickerAssetAccount)!!
        mChooseTimeTV = mSeExpiryTimeBottomSheet.findViewById<LatoTextView>(R.id.chooseTime)!!
        mSeExpiryTimeBottomSheet.findViewById<LatoTextView>(R.id.backIcon)!!
            .setOnClickListener { dismissSheetAfterDatePick() }
        // Registered before any seeding, so applyDate's setting of hour and minute also passes
        // through applyTime.
        mTimePicker.setOnTimeChangedListener { _, hour, minute -> applyTime(hour, minute) }
        mChooseTimeTV.setOnClickListener { refreshTimeDisplayAndDismiss() }
        mSaveButton.setOnClickListener { submitNote() }
        mActivityBinding.relLayExistingNoteAssetAccountNotes
            .setOnClickListener { showDatePicker() }

        // Runs last, once every listener and the time sheet are ready.
        fetchExistingNote()
    }
}
