/*
 * Lets a user edit a contact's or staff member's profile: the name, the designation, the photo,
 * the email and phone rows and, for non-customers, the working hours, 24/7 mode and time zone.
 * onCreate reads the entity and its contact methods from the intent, keeps the loaded values as
 * baselines, and builds one editable row for each email and each number. Text watchers and pickers
 * compare the screen against those baselines and set change flags, which show or hide the save
 * button. Saving checks the rows and can upload a new photo first; the upload's broadcast then
 * resumes the save. The user info and working hours are then built as JSON and handed to the
 * presenter chosen by profile type. The presenter answers through the ProfileView callbacks, and a
 * successful update returns the refreshed entity as the activity result.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.AttachmentAdapter
import app.adapter.TimeZoneAdapter
import app.adapter.WorkingHourAdapter
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.customviews.NonScrollListView
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.TImeZoneJDOItem
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import com.dalsanix.voiceclientsdk.VoiceClient
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.GsonBuilder
import com.google.i18n.phonenumbers.NumberParseException
import contracts.DialogOwner
import contracts.DialogOwner.DialogUtils
import contracts.EditProfileContract
import contracts.ProfileView
import app.binding.ProfileScreenBinding
import app.binding.SettingsToggleBinding
import app.model.ContactDetailType
import profile.ProfileType
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.Country
import app.chat.FileProviderHelper
import app.chat.MediaUrlResolver
import app.chat.PermissionHelper
import app.chat.PhoneNumberHelper
import app.chat.PreferenceStore
import kotlin.jvm.internal.Ref
import app.listeners.ContactRecyclerAdapter
import org.json.JSONArray
import org.json.JSONObject
import presenter.EditCustomerPresenter
import presenter.EditProfileWorkingHrsPresenter
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Locale
import com.bumptech.glide.request.RequestOptions

/**
 * Acts as the presenter's ProfileView and as a DialogOwner, holding the current dialog through
 * getDialog and setDialog, and handles clicks on the upload sheet's camera and gallery entries.
 */
class EditProfileActivity : AppCompatActivity(), ProfileView, DialogOwner, View.OnClickListener {
    /**
     * Each Is...Changed flag is true while that part of the screen differs from what onCreate
     * loaded. updateSaveButton shows the save button while any of them, or a working-hours flag,
     * is set, and onBackPressed asks before leaving in that case.
     */
    private var IsEmailChanged = false
    private var IsNumberChanged = false
    /**
     * From the is_customer extra. It selects the customer JSON shape (status and scope keys,
     * contactMethods) over the staff shape (deleted and primary keys, linkedContactMethods), and
     * hides the designation and working-hours parts of the screen.
     */
    private var IsCustomer = false
    private var IsNameChanged = false
    private var IsTitleChanged = false
    /**
     * Set by the first save tap and cleared by runDelayedAction 1500 ms later, so taps in between
     * return at once.
     */
    private var IsSaveClicked = false
    private var IsThumbnailChanged = false
    /**
     * True once a local image from the camera, the gallery or the recent-images sheet is shown.
     * loadProfileImage then loads the path as it stands instead of passing it through
     * MediaUrlResolver.
     */
    private var isThumbnail = false
    /**
     * Passed to the presenter with the upload request; every new pick resets it to false.
     */
    private var IsThumbnailUploaded = false
    /**
     * Set in onCreate for digit-only or "unknown" names; the screen then switches to "Create
     * Contact" with an empty name field.
     */
    private var nameUnknown = false
    private lateinit var commonHelper: ChatHelper
    private lateinit var voiceClientManager: PhoneNumberHelper
    private var cameraFileProvider: FileProviderHelper? = null
    private var permissionHelper: PermissionHelper? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var recentImagesAdapter: AttachmentAdapter? = null
    /**
     * The same object as this, assigned first in onCreate because many helpers and the companion
     * functions take it as a context.
     */
    private lateinit var activityContext: EditProfileActivity
    private var progressBar: Dialog? = null
    // Ids of the contact methods removed in this edit
    private var pRemovedContactMethodsArray: ArrayList<String>? = null
    private lateinit var contactMethods: ArrayList<ContactMethod>
    private lateinit var pEntity: EntityJDO
    private lateinit var lEntityJDO: EntityJDO
    private lateinit var pEditContactString: String
    private lateinit var mPresenter: EditProfileContract
    private var mDialog: Dialog? = null
    /**
     * Parsed from assets/timezones.json in onCreate, only on the non-customer path; findTimeZone
     * and the time-zone sheet read it.
     */
    private lateinit var listOfTimeZones: List<TImeZoneJDOItem>
    private var timeZoneSheet: BottomSheetDialog? = null
    private lateinit var timeZoneRecyclerView: RecyclerView
    private lateinit var openCameraTextView: LatoTextView
    private var addImageText: LatoTextView? = null
    private var selectFromGallery: LatoTextView? = null
    private var recentImagesRecyclerView: RecyclerView? = null
    private lateinit var profileType: ProfileType
    private var emailLayout: LinearLayout? = null
    private var numberlayout: LinearLayout? = null
    private var timeZoneTextView: LatoTextView? = null
    private var tickMark: LatoTextView? = null
    private var whListView: NonScrollListView? = null
    private var alwaysOnSwitch: SwitchCompat? = null
    private var mList = ArrayList<WorkingHourJDO>()
    private var hoursAdapter: WorkingHourAdapter? = null
    private lateinit var preferences: SharedPreferences
    private var timePicker: TimePicker? = null
    private var timeSheet: BottomSheetDialog? = null
    private var setTimeCallback: WorkingHourAdapter.TimeSetListener? = null
    /**
     * True when business hours are edited rather than a user's; buildWorkingHoursJson then sends
     * type "account" instead of "user".
     */
    private var IS_APPEEN_PAGE = false
    /**
     * Current 24/7 state. While it is true, buildWorkingHoursJson leaves out weekDayConfig and
     * addWorkingHour only turns the switch off.
     */
    private var isRoundTheClock = false
    /**
     * The 24/7 state as loaded through setRoundTheClock; onSwitchChanged compares the switch
     * against it.
     */
    private var disableOpenWorkingHours = false
    /**
     * hasSelectedChanged tracks the 24/7 switch, hasChanged the hour entries and
     * hasTimeZoneChanged the zone; onUpdateCompleted clears all three after a stored update.
     */
    private var hasSelectedChanged = false
    private var hasChanged = false
    private var hasTimeZoneChanged = false
    /**
     * userName is the login value, which onCreate moves to the front of emailList; userTitle is
     * the designation baseline that the title watcher compares against.
     */
    private var userName = ""
    private var userTitle = ""
    private var userDesignation: String? = ""
    /**
     * Capitalized name loaded from the entity; the name watcher and submitUpdate compare the name
     * field against it.
     */
    private var name = ""
    /**
     * Path or URL of the photo to save: a camera file, a content URI, a recent image, or the
     * thumbnail returned by the upload broadcast.
     */
    private var thumbnail = ""
    private var userId = ""
    /**
     * File path returned by FileProviderHelper.openCamera; it becomes the thumbnail when the
     * camera result comes back.
     */
    private var userImagePath = ""
    /**
     * Counters added to a base resource id so every inflated row gets its own id. indexOfRow and
     * onLayoutClick use those ids to find a row's position.
     */
    private var emailRowId = 1
    private var numberRowID = 1
    /**
     * Request codes that route the permission and activity results; the country-code picker
     * returns the row position along with its result.
     */
    private var cameraRequestCode = 1010
    private var externalStorageRequestCode = 1011
    private var pickImageRequestCode = 1012
    private val storagePermissionRequestCode = 1013
    private val countryCodeRequestCode = 1014
    /**
     * Baselines loaded in onCreate. hasChanges and buildContactChanges diff the rows against them,
     * and findContactMethodId maps their values back to ids.
     */
    private var emailList = ArrayList<String>()
    private var numberList = ArrayList<String>()
    /**
     * Business numbers of the profile whose id matches the stored id. addPhoneRow disables their
     * rows and labels them "Business Line".
     */
    private var awNumberList = ArrayList<String>()
    private val recentImagesList = ArrayList<String>()
    // The recent-images popup (upload sheet): the paths picked from it and the last one tapped
    private val popUpList = ArrayList<String>()
    /**
     * The image last tapped in the recent-images sheet; applySelectedKey uses it as the photo
     * unless it is empty.
     */
    private var selectedKey = ""
    /**
     * timezoneFormtted is the zone loaded through setTimeZone and selectedTimeZone is the current
     * choice; a difference between them sets hasTimeZoneChanged.
     */
    private var timezoneFormtted = ""
    private var selectedTimeZone = ""
    private val objectMapper = ObjectMapper()
    /**
     * Copies of the entries first handed to setWorkingHours with isInput true; workingHoursDiffer
     * compares the edited list with them.
     */
    private val originalWorkingHours = ArrayList<WorkingHourJDO>()
    private val validEmailMessage = "Please enter a valid email"
    private val validNumberMessage = "Please enter a valid number"
    private val duplicateEmailMessage = "This email id is already exist"
    private val duplicateNumberMessage = "This number is already exist"
    private val emptyNameMessage = "Name should not be empty"
    private val emptyDesignationMessage = "Please enter your Designation"
    private val EMAILTYPE = "email"
    private val NUMBERTYPE = "phone"
    /**
     * Last hour and minute reported by the time picker's change listener; applyTimeSelection hands
     * them to the pending TimeSetListener.
     */
    private var mHour = 0
    private var mMinute = 0
    /**
     * Default country from Country.getDefaultCountry; phone rows start with it when a number has
     * no recognizable "+" region.
     */
    private var countryCodeJSONObject: Country? = null
    private val phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()
    private lateinit var binding: ProfileScreenBinding
    /**
     * Binds the header layout, which holds the add-working-hours view.
     */
    private lateinit var mSettingsAppwivoWorkingHoursBinding: SettingsToggleBinding

    /**
     * Resumes or ends a save that waited on a photo upload. On completion it takes the first
     * uploaded file's thumbnail and calls submitUpdate; an empty list "[]" or a cancelled upload
     * closes the progress dialog and shows an error toast.
     */
    private val mRBroadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val updateAction = intent.action
            if (updateAction != null) {
                if (updateAction == "action_aw_file_upload_completed") {
                    if (intent.getStringExtra("cwa_uploaded_file_list") != "[]") {
                        val jsonArray = JSONArray(intent.getStringExtra("cwa_uploaded_file_list"))
                        val fileResponse =
                            jsonArray.get(0) as JSONObject
                        thumbnail = fileResponse["thumbnail"].toString()
                        thumbnail.replace("\"", "")
                        submitUpdate()
                    } else {
                        DialogUtils.dismissDialog(
                            this@EditProfileActivity,
                            false,
                            activityContext
                        )
                        showToast(
                            this@EditProfileActivity,
                            "Something went wrong"
                        )
                    }
                } else if (updateAction == "action_upload_cancelled") {
                    showToast(
                        this@EditProfileActivity,
                        "Something went wrong"
                    )
                    DialogUtils.dismissDialog(
                        this@EditProfileActivity,
                        false,
                        activityContext
                    )
                }
            }
        }
    }

    /**
     * Customers get an empty title and an ACTIVE status. Others get the designation text, which
     * onCreate puts in the field bound as emailInput.
     */
    private fun putTitle(logData: JSONObject) {
        if (IsCustomer) {
            logData.put("title", "")
            logData.put("status", "ACTIVE")
            return
        }
        logData.put("title", binding.emailInput.text.toString().trim())
    }

    /**
     * Splits the name at the first space. "Ana Maria Ruiz" gives firstName "Ana" and lastName
     * "Maria Ruiz"; a single word gives an empty lastName.
     */
    private fun putName(logData: JSONObject) {
        val fullName = binding.nameInput.text.toString().trim()
        if (fullName.contains(" ")) {
            val spaceIndex = fullName.indexOf(" ")
            val firstName = fullName.substring(0, spaceIndex)
            logData.put("firstName", firstName)
            val lastName = fullName.substring(spaceIndex + 1, fullName.length)
            logData.put("lastName", lastName)
        } else {
            logData.put("firstName", fullName)
            logData.put("lastName", "")
        }
        logData.put("fullName", fullName.trim())
    }

    /**
     * Builds a full list of contact methods, not a diff: one entry for every non-blank row of the
     * given type. Each entry is appended to contactsMethodsJsonArray, so a second call adds phone
     * entries after the email ones. The result holds logData and that array under the same two
     * keys that callers read back.
     */
    private fun buildContactRequest(logData: JSONObject, contactsMethodsJsonArray: JSONArray, typeValue: String)
    : JSONObject {
        val isMailChanged = typeValue == EMAILTYPE
        val newListOfItems = collectRowValues(isMailChanged)
        val values = if (isMailChanged) emailList else numberList
        val contactMethodsList = contactMethods
        val containerJson = JSONObject()

        var hasEmailValue = false
        hasEmailValue =  typeValue == EMAILTYPE
        for (changedValue in newListOfItems) {
            val contactMethodJson = JSONObject()
            contactMethodJson.put("type", typeValue)
            val normalizedStringValue = if (typeValue == NUMBERTYPE) changedValue.trim().replace(" ", "") else changedValue
            // A value that was already loaded keeps its stored id through findContactMethodId; a
            // new value is sent without an id.
            if (values.contains(changedValue)) {
                val methodId = findContactMethodId(contactMethodsList, hasEmailValue, changedValue)
                contactMethodJson.put("id", methodId)
            }
            contactMethodJson.put("value", normalizedStringValue)
            if (!IsCustomer) {
                // For non-customers the first email row becomes the login.
                if (newListOfItems.indexOf(normalizedStringValue) == 0 && typeValue.equals(EMAILTYPE, ignoreCase = true)) {
                    logData.put("login", normalizedStringValue)
                }
            }
            if (typeValue.equals(EMAILTYPE, ignoreCase = true)) {
                hasEmailValue = true
            }
            // For emails the flags depend on the kind of profile. Customers get PUBLIC scope,
            // ACTIVE status and isPrimary "false"; staff get deleted false and primary true only
            // for the first row. Phones always get primary true for the first row only.
            if (hasEmailValue) {
                if (IsCustomer) {
                    contactMethodJson.put("scope", "PUBLIC")
                    contactMethodJson.put("status", "ACTIVE")
                    contactMethodJson.put("isPrimary", "false")
                } else {
                    contactMethodJson.put("deleted", false)
                    contactMethodJson.put("primary", newListOfItems.indexOf(normalizedStringValue) == 0)
                }
            } else {
                if (IsCustomer) {
                    contactMethodJson.put("status", "ACTIVE")
                    contactMethodJson.put("Scope", "PUBLIC")
                    contactMethodJson.put("isPrimary", false)
                } else {
                    contactMethodJson.put("deleted", false)
                }
                contactMethodJson.put("primary", newListOfItems.indexOf(normalizedStringValue) == 0)
            }
            contactsMethodsJsonArray.put(contactMethodJson)
        }
        // Wraps the two parts under the keys onClickSaveProfile reads and returns them in a new
        // object.
        containerJson.put("pRequestJSONObject", logData)
        containerJson.put("pContactMethodJsonArray", contactsMethodsJsonArray)
        val requestJson = containerJson.getJSONObject("pRequestJSONObject")
        val methodsJson = containerJson.getJSONArray("pContactMethodJsonArray")
        val payload = JSONObject()
        payload.put("pRequestJSONObject", requestJson)
        payload.put("pContactMethodJsonArray", methodsJson)
        return payload
    }

    // Builds the added and removed contact methods; removed ones lend their ids to the added ones
    private fun buildContactChanges(
        oldValues: List<String>,
        currentValues: ArrayList<String>,
        logData: JSONObject,
        typeValue: String
    ): JSONObject {
        val containerJson = JSONObject()
        var addedMethods = JSONArray()
        var isEmail = false
        for (currentValue in currentValues) {
            var value = currentValue
            // Values found only in the current rows are additions.
            if (!oldValues.contains(value)) {
                val methodJson = JSONObject()
                methodJson.put("type", typeValue)
                if (typeValue == NUMBERTYPE) {
                    value = value.trim().replace(" ", "")
                }
                methodJson.put("value", value)
                // For non-customers, a new email in the first row becomes the login.
                if (!IsCustomer && currentValues.indexOf(value) == 0 && typeValue.equals(EMAILTYPE, ignoreCase = true)) {
                    logData.put("login", value)
                }
                if (typeValue.equals(EMAILTYPE, ignoreCase = true)) {
                    isEmail = true
                }
                // The index into currentValues decides the primary flag: only the first row is
                // primary.
                putContactFlags(isEmail, methodJson, false, currentValues.indexOf(currentValue))
                addedMethods.put(methodJson)
            }
        }
        val methodsList = contactMethods
        val removedMethods = JSONArray()
        // Created on first use; ids of removed values collect here across both the email and the
        // phone pass of a save.
        if (pRemovedContactMethodsArray == null) {
            pRemovedContactMethodsArray = ArrayList()
        }
        var isRemovedEmail = false
        for (oldValue in oldValues) {
            // Values found only in the loaded list are removals. They keep their stored id and are
            // flagged deleted (staff) or DELETED (customers).
            if (!currentValues.contains(oldValue)) {
                val methodJson = JSONObject()
                methodJson.put("type", typeValue)
                methodJson.put("value", oldValue)
                if (typeValue.equals(EMAILTYPE, ignoreCase = true)) {
                    isRemovedEmail = true
                }
                // The id comes from the loaded contact methods; a value with no match gets "".
                val methodId = findContactMethodId(methodsList, isRemovedEmail, oldValue)
                methodJson.put("id", methodId)
                pRemovedContactMethodsArray!!.add(methodId)
                putContactFlags(isRemovedEmail, methodJson, true, currentValues.indexOf(oldValue))
                removedMethods.put(methodJson)
            }
        }
        // Added entries take over the ids of removed ones in order, so an edited value updates the
        // existing method. With old [a,b] and current [a,c], c gets b's id and is sent once, not
        // deleted. With old [a,b,c] and current [a,d], d takes b's id and c is appended as a
        // removal.
        if (addedMethods.length() > 0) {
            val addedCount = addedMethods.length()
            var index = 0
            while (index < addedCount && index < removedMethods.length()) {
                addedMethods.getJSONObject(index).put("id", removedMethods.getJSONObject(index).get("id"))
                index++
            }
            if (removedMethods.length() > addedMethods.length()) {
                val removedCount = removedMethods.length()
                for (i in addedMethods.length() until removedCount) {
                    addedMethods.put(removedMethods.getJSONObject(i))
                }
            }
        } else {
            // With no additions, only the removals are sent.
            addedMethods = removedMethods
        }
        containerJson.put("pRequestJSONObject", logData)
        containerJson.put("pContactMethodJsonArray", addedMethods)
        return containerJson
    }

    /**
     * Linear search by type and exact value; a value that was edited after loading no longer
     * matches, and "" is returned when nothing matches.
     */
    private fun findContactMethodId(methods: ArrayList<ContactMethod>, isEmail: Boolean, value: String): String {
        for (method in methods) {
            if (isEmail) {
                if (method.type.equals(EMAILTYPE, ignoreCase = true) && value == method.value) {
                    return method.id
                }
                continue
            }
            if (method.type.equals(NUMBERTYPE, ignoreCase = true) && value == method.value) {
                return method.id
            }
        }
        return ""
    }

    /**
     * Case-insensitive match on the zone id; returns null when the id is not in listOfTimeZones.
     */
    private fun findTimeZone(timezone: String?): TImeZoneJDOItem? {
        for (timeZoneJDOItem in listOfTimeZones) {
            if (timeZoneJDOItem.timezone.equals(timezone, ignoreCase = true)) {
                return timeZoneJDOItem
            }
        }
        return null
    }

    /**
     * Runs when the add icon of a phone row is tapped, even though the name speaks of email. With
     * a filled number it hides the icon, clears any shown error and appends a blank, focused phone
     * row. With an empty number it marks the row with the invalid-number message.
     */
    fun onEmailRowTextChanged(
        emailblankLayout: RelativeLayout,
        mBlankItem: Ref.ObjectRef<View?>,
        mFillItemError: Ref.ObjectRef<View?>,
        mRemoveEmail: Ref.ObjectRef<View?>,
        mEmailTextView: Ref.ObjectRef<View?>,
        activityContext: EditProfileActivity
    ) {
        // Acts only while the row's add_number icon is visible, and points the shared references
        // at this row's views before using them.
        if ((emailblankLayout.findViewById<View>(R.id.add_number) as AppCompatImageView).visibility == View.VISIBLE) {
            (mBlankItem.element as AppCompatImageView).visibility = View.INVISIBLE
            mBlankItem.element = emailblankLayout.findViewById(R.id.add_number)
            mFillItemError.element = emailblankLayout.findViewById(R.id.emailErrorTextView)
            mRemoveEmail.element = emailblankLayout.findViewById(R.id.emailBlankBorder)
            mEmailTextView.element = emailblankLayout.getChildAt(4) as LatoEditText
            if (!TextUtils.isEmpty((mEmailTextView.element as LatoEditText).text)) {
                (mBlankItem.element as AppCompatImageView).visibility = View.INVISIBLE
                if ((mFillItemError.element as LatoTextView).visibility == View.VISIBLE) {
                    activityContext.clearError(
                        mRemoveEmail.element as View,
                        mFillItemError.element as LatoTextView
                    )
                }
                activityContext.addPhoneRow("", false, true)
            } else {
                activityContext.showError(
                    mRemoveEmail.element as View,
                    mFillItemError.element as LatoTextView,
                    activityContext.validNumberMessage
                )
            }
        }
    }

    /**
     * Builds the working-hours payload. weekDayConfig maps each day to
     * {"hours":[{"start","end"}]}, so an entry 480 to 1020 for MO and TU yields MO and TU keys
     * that share the same hours object. If two entries share a day, the later one wins.
     */
    private fun buildWorkingHoursJson(): JSONObject {
        val hours = JSONObject()
        try {
            // In 24/7 mode, or with no entries, weekDayConfig is left out; the empty-hours check
            // then passes.
            if (!isRoundTheClock) {
                if (mList.size > 0) {
                    val dayHours = JSONObject()
                    for (i in mList) {
                        val weekArray = JSONArray()
                        val timeJSon = JSONObject()
                        timeJSon.put("start", i.startTime)
                        timeJSon.put("end", i.endTime)
                        weekArray.put(timeJSon)

                        val mHoursJSONObject = JSONObject()
                        mHoursJSONObject.put("hours", weekArray)
                        for (i1 in i.days) {
                            dayHours.put(i1, mHoursJSONObject)
                        }
                    }
                    hours.put("weekDayConfig", dayHours)
                }
            }
            // A blank zone label falls back to the device's zone id; otherwise the picked or
            // loaded zone is sent.
            if (timeZoneTextView!!.text.toString().trim().length != 0) {
                hours.put("timezone", selectedTimeZone.trim())
            } else {
                hours.put("timezone", Calendar.getInstance().timeZone.id)
            }
            hours.put("type", if (IS_APPEEN_PAGE) "account" else "user")
            hours.put("roundTheClock", isRoundTheClock)
            return hours
        } catch (e: Exception) {
            e.printStackTrace()
            return hours
        }
    }

    /**
     * Reads the email or phone container in on-screen order and skips blank rows. A phone value is
     * the country-code label plus the number text, for example "+1" and "5550100" give
     * "+15550100".
     */
    private fun collectRowValues(isEmail: Boolean): ArrayList<String> {
        val container = if (isEmail) emailLayout!! else numberlayout!!
        val count = container.childCount
        val values = ArrayList<String>()
        for (i in 0 until count) {
            val row = container.getChildAt(i) as RelativeLayout
            var input: AppCompatEditText
            var value: String
            if (isEmail) {
                input = row.findViewById<View>(R.id.email) as LatoEditText
                value = input.text.toString().trim()
            } else {
                // Phone rows read their number field as child 4 of the row layout.
                input = row.getChildAt(4) as LatoEditText
                val codeText = row.findViewById<View>(R.id.countryCodeTextView) as LatoTextView
                value = codeText.text.toString().trim() + input.text.toString().trim()
            }
            if (input.text.toString().trim() != "") {
                values.add(value)
            }
        }
        return values
    }

    /**
     * Acts only when the error label is showing: it restores the normal background and hides the
     * label.
     */
    private fun clearError(rowView: View, itemErrorText: LatoTextView?) {
        if (itemErrorText != null && itemErrorText.visibility == View.VISIBLE) {
            rowView.setBackgroundColor(resources.getColor(R.color.camera7))
            itemErrorText.visibility = View.GONE
        }
    }

    /**
     * Shows the error background and label; an empty message leaves the label's previous text.
     */
    private fun showError(rowView: View, errorLabel: LatoTextView?, message: String) {
        rowView.setBackgroundColor(ContextCompat.getColor(this, R.color.camera6))
        if (errorLabel != null) {
            errorLabel.visibility = View.VISIBLE
        }
        if (message != "" && errorLabel != null) {
            errorLabel.text = message
        }
    }

    /**
     * Stops at the first bad row: it focuses that row, shows the error and scrolls to the
     * container's bottom, then returns false. Blank rows only have their errors cleared.
     */
    private fun validateRows(isEmail: Boolean): Boolean {
        val parent = if (!isEmail) numberlayout!! else emailLayout!!
        val count = parent.childCount
        var code = ""
        for (i in 0 until count) {
            val row = parent.getChildAt(i) as RelativeLayout
            var mTextView: LatoEditText? = null
            if (isEmail) {
                mTextView = row.findViewById<View>(R.id.email) as LatoEditText
            } else {
                code = (row.findViewById<View>(R.id.countryCodeTextView) as LatoTextView).text.toString()
                val view = row.findViewById<View>(R.id.number)
                if (view is LatoEditText) {
                    mTextView = view
                }
            }
            // Both kinds of row use the emailBlankBorder and emailErrorTextView ids for their
            // border and error label.
            val borderView = row.findViewById<View>(R.id.emailBlankBorder)!!
            val labelView = row.findViewById<View>(R.id.emailErrorTextView)
            val labelErrorTextView = if (labelView is LatoTextView) labelView else null
            if (isEmail) {
                val emailValue = mTextView?.text.toString()
                if (emailValue.trim() != "") {
                    // The duplicate check comes before the format check, so a repeated invalid
                    // value reports "already exist".
                    if (isDuplicate(i, emailValue, true)) {
                        mTextView?.requestFocus()
                        showError(borderView, labelErrorTextView, duplicateEmailMessage)
                        binding.contentScroll.smoothScrollTo(0, emailLayout!!.bottom)
                        return false
                    } else if (!ChatHelper.isValidEmail(emailValue)) {
                        mTextView?.requestFocus()
                        showError(borderView, labelErrorTextView, validEmailMessage)
                        binding.contentScroll.smoothScrollTo(0, emailLayout!!.bottom)
                        return false
                    } else {
                        clearError(borderView, labelErrorTextView)
                    }
                } else {
                    clearError(borderView, labelErrorTextView)
                }
            } else {
                val numberValue = mTextView?.text.toString().trim()
                if (numberValue.trim() != "") {
                    if (!isDuplicate(i, numberValue, false)) {
                        var sanitized = numberValue.trim()
                        sanitized = sanitized.replace(" ", "")
                        sanitized = sanitized.replace("-", "")
                        // Spaces and dashes are stripped, then the country code is prefixed. "+1"
                        // with "555-0100" is checked as "+15550100", and it passes only when the
                        // first part of validateNumber's result is true.
                        if (sanitized != "" && PhoneNumberHelper.validateNumber(code + sanitized).first == true) {
                            clearError(borderView, labelErrorTextView)
                        } else {
                            mTextView?.requestFocus()
                            showError(borderView, labelErrorTextView, validNumberMessage)
                            binding.contentScroll.smoothScrollTo(0, numberlayout!!.bottom)
                            return false
                        }
                    } else {
                        binding.contentScroll.smoothScrollTo(0, numberlayout!!.bottom)
                        mTextView?.requestFocus()
                        showError(borderView, labelErrorTextView, duplicateNumberMessage)
                        return false
                    }
                } else {
                    clearError(borderView, labelErrorTextView)
                }
            }
        }
        return true
    }

    /**
     * Compares only with the rows above the given index, so the later of two equal rows is the one
     * flagged. Phone rows compare the number text alone, without the country code.
     */
    private fun isDuplicate(rowToExclude: Int, newValue: String, isEmail: Boolean): Boolean {
        val container = if (isEmail) emailLayout!! else numberlayout!!
        for (i in 0 until rowToExclude) {
            val row = container.getChildAt(i) as RelativeLayout
            val mTextView: AppCompatEditText
            if (isEmail) {
                mTextView = row.findViewById<View>(R.id.email) as LatoEditText
            } else {
                mTextView = row.findViewById<View>(R.id.number) as LatoEditText
            }
            val value = mTextView.text.toString().trim()
            if (value != "") {
                if (value == newValue) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sets the flags on one diff entry. Customers get status ACTIVE or DELETED, PUBLIC scope and
     * isPrimary false; staff get deleted true or false. Primary is true only at index 0, which is
     * -1 for removed values, so removals are never primary.
     */
    private fun putContactFlags(
        isEmail: Boolean,
        logData: JSONObject,
        isRemoved: Boolean,
        index: Int
    ) {
        if (isEmail) {
            if (IsCustomer) {
                logData.put("scope", "PUBLIC")
                logData.put("status", if (isRemoved) "DELETED" else "ACTIVE")
                logData.put("isPrimary", "false")
            } else {
                logData.put("type", EMAILTYPE)
                logData.put("deleted", isRemoved)
                logData.put("primary", index == 0)
            }
        } else {
            if (IsCustomer) {
                logData.put("status", if (isRemoved) "DELETED" else "ACTIVE")
                logData.put("Scope", "PUBLIC")
                logData.put("isPrimary", false)
            } else {
                logData.put("deleted", isRemoved)
            }
            logData.put("primary", index == 0)
        }
    }

    fun showToast(pContext: Context, pToastValue: String) {
        DialogUtils.showToast(pContext, pToastValue)
    }

    /**
     * Filled by buildContactChanges with the ids of removed rows; null until a save has computed
     * changes.
     */
    override fun getDeletedContactMethodIds(): ArrayList<String>? = pRemovedContactMethodsArray

    /**
     * Despite its name it closes the progress dialog through DialogUtils.dismissDialog;
     * onUpdateCompleted and setProgressVisibility(false) use it that way.
     */
    fun showProgress(pContext: Context, pRequestType: Boolean) {
        DialogUtils.dismissDialog(this, pRequestType, pContext)
    }

    /**
     * Reuses the progress dialog already showing (the save shows one before the presenter asks),
     * so only one is ever open.
     */
    override fun showProgressDialog(message: String, context: Context): Dialog =
        mDialog?.takeIf { it.isShowing } ?: DialogUtils.showProgressDialog(this, message, context)

    override fun setProgressVisibility(context: Context, visible: Boolean) {
        if (visible) showProgressDialog("Updating Profile", context) else showProgress(context, false)
    }

    override fun showErrorMessage(context: Context, message: String) {
        showToast(context, message)
    }

    /**
     * Every update was sent. The progress dialog closes; when the hours were stored (queryUpdated),
     * their change flags clear, so the save button hides unless other edits are still pending.
     */
    override fun onUpdateCompleted(context: Context, queryUpdated: Boolean) {
        showProgress(context, false)
        progressBar?.cancel()
        if (queryUpdated) {
            hasChanged = false
            hasSelectedChanged = false
            hasTimeZoneChanged = false
        }
        updateSaveButton()
    }

    /**
     * Called by the time-zone list with the tapped position. It shows the zone with its formatted
     * UTC offset and flags a change only when the zone differs from the one loaded by setTimeZone.
     */
    fun onTimeZoneSelected(pView: View, pPosition: Int, pType: ContactDetailType) {
        val timeZoneJDOItem = listOfTimeZones[pPosition]
        timeZoneSheet!!.dismiss()
        selectedTimeZone = timeZoneJDOItem.timezone
        timeZoneTextView!!.text =
            ChatHelper.formatUtcOffset(timeZoneJDOItem.offset) + "  " + timeZoneJDOItem.timezone
        hasTimeZoneChanged = timezoneFormtted != selectedTimeZone
        updateSaveButton()
    }

    /**
     * Only when the storage or media permission is already granted: it closes the upload sheet and
     * starts the picker, and the result arrives in onActivityResult under pickImageRequestCode.
     */
    fun pickFromGallery(permissionStorageCode: String) {
        if (permissionHelper!!.requestPermission(
                externalStorageRequestCode,
                permissionStorageCode
            )
        ) {
            toggleUploadSheet()
            val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            try {
                startActivityForResult(photoPickerIntent, pickImageRequestCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Records the loaded zone both as the baseline and as the selection. An empty id leaves the
     * label as onCreate set it. A known zone shows its offset, and an unknown one shows the raw
     * id.
     */
    fun setTimeZone(timezoneID: String) {
        timezoneFormtted = timezoneID
        selectedTimeZone = timezoneID
        if (timezoneID.length == 0) return
        val timeZoneJDOItem = findTimeZone(timezoneID)
        if (timeZoneJDOItem != null) {
            timeZoneTextView!!.text =
                ChatHelper.formatUtcOffset(timeZoneJDOItem.offset) + "  " + timezoneID
            return
        }
        timeZoneTextView!!.text = timezoneID
    }

    /**
     * Records the loaded 24/7 state. onSwitchChanged compares the switch against it. Setting
     * the switch here runs its listener.
     */
    override fun setRoundTheClock(isEnables24_7: Boolean) {
        disableOpenWorkingHours = isEnables24_7
        alwaysOnSwitch!!.isChecked = isEnables24_7
    }

    /**
     * Clears every change flag before onBackPressed, so leaving after a successful save asks
     * nothing.
     */
    override fun onProfileUpdated(refreshedEntity: EntityJDO, pEditContactString: String) {
        IsNumberChanged = false
        IsEmailChanged = false
        IsNameChanged = false
        IsThumbnailChanged = false
        IsTitleChanged = false
        hasChanged = false
        hasSelectedChanged = false
        hasTimeZoneChanged = false
        if (null != progressBar)
            progressBar!!.cancel()
        val returnIntent = Intent()
        this.pEditContactString = pEditContactString
        returnIntent.putExtra("is_profile_updated_successfully", true)
        returnIntent.putExtra("contactId", userId)
        returnIntent.putExtra("contact_collection", this.pEditContactString)
        val dataBundle = Bundle()
        dataBundle.putParcelable("entity_jdo", refreshedEntity)
        returnIntent.putExtra("entity", dataBundle)
        setResult(Activity.RESULT_OK, returnIntent)
        onBackPressed()
    }

    /**
     * Appends to the shown list. The adapter and its tap listener are created on the first call
     * that has images; a first call with none hides the list and its label instead. Later calls
     * only refresh the adapter.
     */
    fun setRecentImages(pRecentImages: ArrayList<String>) {
        recentImagesList.addAll(pRecentImages)
        if (null == recentImagesAdapter) {
            if (!recentImagesList.isEmpty()) {
                recentImagesRecyclerView!!.visibility = View.VISIBLE
                addImageText!!.visibility = View.VISIBLE
                val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                recentImagesAdapter =
                    AttachmentAdapter(this, recentImagesList)
                recentImagesRecyclerView!!.layoutManager = mLayoutManager
                recentImagesRecyclerView!!.adapter = recentImagesAdapter
                recentImagesRecyclerView!!.addOnItemTouchListener(
                    ContactRecyclerAdapter(
                        this,
                        recentImagesRecyclerView!!,
                        EditProfileItemClickListener(
                            this
                        )
                    )
                )
                return
            }
            recentImagesRecyclerView!!.visibility = View.GONE
            addImageText!!.visibility = View.GONE
            return
        }
        recentImagesAdapter!!.notifyDataSetChanged()
    }

    /**
     * isInput true marks the first load: deep copies, with new day sets, become the baseline, so
     * later edits to mList entries cannot change it. The adapter is created once over mList; later
     * calls replace mList's contents and refresh the adapter.
     */
    fun setWorkingHours(workingHoursList: ArrayList<WorkingHourJDO>, isInput: Boolean) {
        if (isInput) {
            for (workingHourJDO in workingHoursList) {
                val copy = WorkingHourJDO(workingHourJDO.startTime, workingHourJDO.endTime, HashSet(workingHourJDO.days))
                copy.key = workingHourJDO.key
                originalWorkingHours.add(copy)
            }
        }
        // Callers pass a copy of mList (see addWorkingHour); passing mList itself would be emptied
        // by clear before addAll.
        mList.clear()
        mList.addAll(workingHoursList)

        if (null == hoursAdapter) {
            hoursAdapter = WorkingHourAdapter(
                activityContext,
                R.layout.appwizo_hours_item_view2,
                mList,
                true
            )
            whListView!!.adapter = hoursAdapter
            hoursAdapter!!.setTimeListener(object : WorkingHourAdapter.TimePickerCallback {
                // The adapter asks for a time. The listener is kept for applyTimeSelection, the
                // picker is preset to h:m and the time sheet opens.
                override fun showTimePicker(listener: WorkingHourAdapter.TimeSetListener, h: Int, m: Int) {
                    setTimeCallback = listener
                    timePicker!!.setCurrentHour(h)
                    timePicker!!.setCurrentMinute(m)
                    timeSheet!!.show()
                }

                // Any edit to the entries recomputes hasChanged against the baseline, so undoing
                // an edit hides the save button again.
                override fun onTimesChanged() {
                    hasChanged = workingHoursDiffer(this@EditProfileActivity)
                    updateSaveButton()
                }
            })
            return
        }
        hoursAdapter!!.notifyDataSetChanged()
    }

    /**
     * Only RESULT_OK results are used. A camera or gallery result flags the photo as changed and
     * shows it, a country pick updates one phone row, and other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == cameraRequestCode) {
                IsThumbnailChanged = true
                updateSaveButton()
                // userImagePath was set by requestCameraPermission when the camera was opened.
                thumbnail = userImagePath
                isThumbnail = true
                IsThumbnailUploaded = false
                loadProfileImage(thumbnail)
            } else if (requestCode == pickImageRequestCode) {
                if (null != data) {
                    IsThumbnailChanged = true
                    updateSaveButton()
                    isThumbnail = true
                    IsThumbnailUploaded = false
                    val selectedImage = data.data
                    val filePathColumn = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
                    if (null != selectedImage) {
                        // Builds a content URI from the row's _ID. If the query returns no cursor,
                        // thumbnail keeps its previous value, which is then shown.
                        val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)
                        if (null != cursor) {
                            cursor.moveToFirst()
                            val idCoulumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                            val contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idCoulumnIndex))
                            val urlPath = contentUri.toString()
                            thumbnail = urlPath
                            cursor.close()
                        }
                    }
                    loadProfileImage(thumbnail)
                }
            } else if (requestCode == countryCodeRequestCode) {
                // The position was sent by onLayoutClick and is returned unchanged by the
                // picker.
                val row = numberlayout!!.getChildAt(data!!.getIntExtra("selected_position", 0))
                val numberRow = row as RelativeLayout
                val mCountryCodeTextView = numberRow.findViewById<View>(R.id.countryCodeTextView) as LatoTextView
                val countryCodeImageView = numberRow.findViewById<View>(R.id.countryCodeImageView) as AppCompatImageView
                mCountryCodeTextView.text = data.getStringExtra("country_code")
                countryCodeImageView.setImageResource(data.getIntExtra(
                    "country_flag",
                    data.getIntExtra(
                        "selected_position",
                        0
                    )
                ))
                // Changing only the country code alters the row's value, so the phone rows are
                // diffed again.
                IsNumberChanged = hasChanges(isInput = false)
                updateSaveButton()
            }
        }
    }

    /**
     * With pending changes it asks first: Yes runs the save, and No clears every flag through
     * handleDialogClick, which calls back here and then finishes.
     */
    override fun onBackPressed() {
        if (IsNameChanged || IsTitleChanged || IsThumbnailChanged || IsEmailChanged || IsNumberChanged || hasChanged || hasSelectedChanged || hasTimeZoneChanged) {
            val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle("Alert message").setMessage("Do you want to save?")
            alertDialogBuilder.setPositiveButton("Yes") { _, _ ->
                onClickSaveProfile(binding.saveButton)
            }.setNegativeButton("No") { _, _ ->
                handleDialogClick(this)
            }.show()
            return
        }
        ChatHelper.hideKeyboard(this)
        finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.go_down)
        super.onBackPressed()
    }

    /**
     * Camera and gallery entries of the upload sheet. Each first checks its permission; a request
     * that is still pending ends here and continues in onRequestPermissionsResult.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == openCameraTextView.id) {
            if (permissionHelper!!.requestPermission(
                    cameraRequestCode,
                    "android.permission.CAMERA"
                )
            ) {
                toggleUploadSheet()
                requestCameraPermission()
            }
        } else if (id == selectFromGallery!!.id) {
            // On API 33 and later the media-images permission is requested, on older versions the
            // external-storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pickFromGallery("android.permission.READ_MEDIA_IMAGES")
            } else {
                pickFromGallery("android.permission.WRITE_EXTERNAL_STORAGE")
            }
        }
    }

    fun onClickBackArrow(view: View) {
        onBackPressed()
    }

    /**
     * Order: debounce, non-empty name, connectivity, then field checks (only when text fields
     * changed), then the progress dialog. Next comes the photo upload, or a direct update. Any
     * early return leaves IsSaveClicked to be cleared by the timer.
     */
    fun onClickSaveProfile(view: View) {
        if (IsSaveClicked) return
        IsSaveClicked = true
        // Ignores repeated taps for a short while
        Handler().postDelayed({ runDelayedAction(this) }, 1500)
        if (binding.nameInput.text.toString().trim() == "") {
            CallDialogs.showToast(activityContext,
                "please enter a name")
            return
        }
        val connectivityManager = activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (null == activeNetworkInfo || !activeNetworkInfo.isConnected) {
            CallDialogs.showToast(activityContext,
                "There is no internet connection")
            return
        }
        if (IsNameChanged || IsTitleChanged || IsEmailChanged || IsNumberChanged) {
            clearError(binding.labelOne, binding.dividerOne)
            clearError(binding.dividerTwo, binding.labelTwo)

            // The designation is required for every profile type except CUSTOMER.
            if (binding.nameInput.text.toString().trim() == "") {
                showError(binding.labelOne, binding.dividerOne, emptyNameMessage)
                return
            } else if (profileType != ProfileType.CUSTOMER) {
                if (binding.emailInput.text.toString().trim() == "") {
                    showError(binding.dividerTwo, binding.labelTwo, emptyDesignationMessage)
                    return
                }
            }
            // Only the kinds of row that changed are validated.
            if ((IsEmailChanged && !validateRows(true)) || IsNumberChanged && !validateRows(false)) {
                return
            }
        }
        // Kept so onProfileUpdated and onUpdateCompleted can cancel it.
        progressBar = DialogUtils.showProgressDialog(this,
            "Updating Profile",
            activityContext
        )
        // With a new photo the save waits for the upload; mRBroadCastReceiver calls submitUpdate
        // once it finishes.
        if (IsThumbnailChanged) {
            mPresenter.onUploadRequested(
                IsThumbnailUploaded,
                thumbnail,
                IsCustomer,
                pEntity.id,
                pEntity.firstName,
                pEntity.lastName,
                pEntity.userType,
                activityContext
            )
        } else {
            // Non-customers send only what changed, through submitUpdate; the rest of this branch
            // handles customers.
            if (!IsCustomer) {
                submitUpdate()
                return
            }
            val intentData = HashMap<String, JSONObject>()
            var logData = JSONObject()
            val contactsMethodsJsonArray = JSONArray()
            putName(logData)
            if (!IsCustomer) {
                putTitle(logData)
                logData.put("photoID", thumbnail)
                logData.put("photoId", thumbnail)
            }
            // Customers send every current email and phone value, with ids reused for loaded
            // values; emails come first in the combined array.
            val contactsContainer = buildContactRequest(logData, contactsMethodsJsonArray, EMAILTYPE)
            logData = contactsContainer.getJSONObject("pRequestJSONObject")
            val contactsMethods = contactsContainer.getJSONArray("pContactMethodJsonArray")
            val phoneContactsContainer =
                buildContactRequest(logData, contactsMethods, NUMBERTYPE)
            logData = phoneContactsContainer.getJSONObject("pRequestJSONObject")
            val allContactMethods = phoneContactsContainer.getJSONArray("pContactMethodJsonArray")
            if (IsCustomer) {
                logData.put("contactMethods", allContactMethods)
            } else {
                logData.put("linkedContactMethods", allContactMethods)
            }
            intentData["update_user_info"] = logData
            // Working hours are always included on this path, and an empty weekDayConfig stops the
            // save with a toast.
            intentData["update_working_hours"] = buildWorkingHoursJson()
            if (intentData.size > 0) {
                if (intentData.containsKey("update_working_hours")) {
                    val mWorkingHours = intentData["update_working_hours"]
                    if (mWorkingHours!!.has("weekDayConfig") &&
                        mWorkingHours["weekDayConfig"].toString() == "{}"
                    ) {
                        showToast(activityContext,
                            "Working hours shouldn't be empty"
                        )
                        DialogUtils.dismissDialog(
                            this,
                            false,
                            activityContext
                        )
                        return
                    }
                }
                mPresenter.onContactLoaded(intentData, pEntity)
            }
        }
    }

    /**
     * Reads the intent extras, sets up the bottom sheets and the working-hours state, loads the
     * time zones and picks the presenter. It then fills the email and phone rows from the
     * baselines, shows the name and photo, registers the upload receiver and adds the name and
     * designation watchers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        mSettingsAppwivoWorkingHoursBinding = SettingsToggleBinding.bind(binding.headerBinding.root)

        activityContext = this
        preferences = PreferenceStore(this).preferences

        commonHelper = ChatHelper(this)
        permissionHelper = PermissionHelper(this)
        bottomSheetDialog = BottomSheetDialog(activityContext, R.style.AppBottomSheetDialogTheme)
        bottomSheetDialog!!.setContentView(R.layout.bottom_sheet_edit_rofile_layout)
        openCameraTextView = bottomSheetDialog!!.findViewById<View>(R.id.open_take_picture_or_gallery)!! as LatoTextView
        selectFromGallery = bottomSheetDialog!!.findViewById<View>(R.id.select_from_gallery)!! as LatoTextView
        recentImagesRecyclerView = bottomSheetDialog!!.findViewById<View>(R.id.recent_list_view)!! as RecyclerView
        addImageText = bottomSheetDialog!!.findViewById<View>(R.id.add_immage_text)!! as LatoTextView
        timeSheet = BottomSheetDialog(activityContext, R.style.AppBottomSheetDialogTheme)
        timeSheet!!.setContentView(R.layout.dialog_appwizo_set_time)
        emailLayout = findViewById(R.id.emailLayout)
        numberlayout = findViewById(R.id.numberLayout)
        val removeEmailAddress = findViewById<LatoTextView>(R.id.remove_user_from_email)
        timeZoneTextView = findViewById(R.id.timeZoneTextView)
        whListView = findViewById(R.id.hours_list_view)
        alwaysOnSwitch = findViewById(R.id.alwaysOnSwitch)
        timePicker = timeSheet!!.findViewById<View>(R.id.timePicker)!! as TimePicker
        tickMark = timeSheet!!.findViewById<View>(R.id.tick_mark)!! as LatoTextView
        val mBundle = intent
        // Required extra: the entity being edited; the code fails here if it is missing.
        pEntity = mBundle.getParcelableExtra<Parcelable>("entity_jdo")!! as EntityJDO
        IsCustomer = mBundle.getBooleanExtra("is_customer", false)

        countryCodeJSONObject = Country.getDefaultCountry(activityContext)

        // Customers get no designation and no working-hours header. The footer is hidden when the
        // is_fhir preference is true, which is its default.
        if (IsCustomer) {
            binding.emailParent.visibility = View.GONE
            binding.designationLabel.visibility = View.GONE
            binding.designationLayout.visibility = View.GONE
            binding.headerBinding.root.visibility = View.GONE
            if (preferences.getBoolean("is_fhir", true)) binding.footerText.visibility =
                View.GONE
        } else {
            binding.emailParent.visibility = View.VISIBLE
            // The working hours come either from the extras or, for business hours, from
            // preferences as JSON parsed by Jackson. Invalid JSON is only logged, and mList keeps
            // what it had.
            if (mBundle.hasExtra("working_hours_list")) {
                mList = mBundle.getSerializableExtra("working_hours_list") as ArrayList<WorkingHourJDO>
                isRoundTheClock = mBundle.getBooleanExtra("is_enabled_24_7", false)
                // Setting isChecked here runs no listener, because the switch listener is only
                // attached later in this branch.
                alwaysOnSwitch!!.isChecked = isRoundTheClock
                IS_APPEEN_PAGE = mBundle.getBooleanExtra("business_hours", false)
                timeZoneTextView!!.text =
                    preferences.getString("time_zone", Calendar.getInstance().timeZone.id)
            } else if (mBundle.hasExtra("business_hours")) {
                try {
                    IS_APPEEN_PAGE = true
                    isRoundTheClock = preferences.getBoolean("business_working_24_7", false)
                    alwaysOnSwitch!!.isChecked = isRoundTheClock
                    mList = objectMapper.readValue(
                        preferences.getString("business_hours", "[]"),
                        object : TypeReference<ArrayList<WorkingHourJDO>>() {}
                    )
                    timeZoneTextView!!.text =
                        preferences.getString("business_time_zone", Calendar.getInstance().timeZone.id)
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }

            // The time zones load synchronously from assets on the main thread, parsed with Gson
            // into TImeZoneJDOItem objects.
            val inputStream = applicationContext.assets.open("timezones.json")
            val bufferedReader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192)
            val jsonString = bufferedReader.use { it.readText() }

            val timezones = GsonBuilder().create().fromJson(
                jsonString,
                Array<TImeZoneJDOItem>::class.java
            ) as Array<TImeZoneJDOItem>
            listOfTimeZones = timezones.toList()

            timeZoneSheet = BottomSheetDialog(
                this,
                R.style.AppBottomSheetDialogTheme
            )
            timeZoneSheet!!.setContentView(R.layout.appwizo_time_zone_list)
            timeZoneRecyclerView = timeZoneSheet!!.findViewById<View>(R.id.recycler_view_layout)!! as RecyclerView
            timeZoneRecyclerView.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(this)
            timeZoneRecyclerView.layoutManager = layoutManager
            // The picker's change listener records the time, and the tick mark then applies it
            // through the stored TimeSetListener.
            timePicker!!.setOnTimeChangedListener { _, hourOfDay, minute ->
                onTimeSelected(this, hourOfDay, minute)
            }
            tickMark!!.setOnClickListener { applyTimeSelection(this) }
            mSettingsAppwivoWorkingHoursBinding.addWorkingHoursView.setOnClickListener { addWorkingHour(this) }
            alwaysOnSwitch!!.setOnCheckedChangeListener { _, isChecked -> onSwitchChanged(this, isChecked) }
        }

        openCameraTextView.setOnClickListener(this)
        selectFromGallery!!.setOnClickListener(this)

        binding.editPhotoView.setOnClickListener { checkStoragePermission(this) }

        voiceClientManager = PhoneNumberHelper.getInstance(activityContext)

        // Required extra: the profile type, which chooses EditCustomerPresenter or
        // EditProfileWorkingHrsPresenter.
        profileType = intent.getSerializableExtra("profile_type") as ProfileType
        mPresenter = if (profileType == ProfileType.CUSTOMER) {
            EditCustomerPresenter(activityContext, this)
        } else {
            EditProfileWorkingHrsPresenter(activityContext, this)
        }
        // Only the working-hours presenter fetches hours, and only when a network is connected;
        // the result arrives through setWorkingHours and setRoundTheClock.
        if (profileType != ProfileType.CUSTOMER) {
            val cmgr = activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cmgr.activeNetworkInfo
            if (info != null && info.isConnected) {
                (mPresenter as EditProfileWorkingHrsPresenter).getWorkingHours(pEntity.id, IS_APPEEN_PAGE)
            } else {
                showToast(activityContext,
                    "There is no internet connection")
            }
        }

        // A value of 0 is PackageManager.PERMISSION_GRANTED; the recent images load only when
        // either storage permission is already granted.
        if (ContextCompat.checkSelfPermission(activityContext, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 ||
            ContextCompat.checkSelfPermission(activityContext, "android.permission.READ_MEDIA_IMAGES") == 0
        ) {
            mPresenter.onProfileImageSelected(activityContext, this)
        }

        // Required extra; for customers these parcelled methods are the source of the email and
        // phone baselines.
        contactMethods = mBundle.getParcelableArrayListExtra<ContactMethod>("email_list")!!
        if (IsCustomer) {
            if (contactMethods.isNotEmpty()) {
                for (contactMethod in contactMethods) {
                    // Only ACTIVE, non-empty values are used, and each value is kept once; numbers
                    // with subType "callerid" are left out.
                    if ((contactMethod.status == "ACTIVE") && contactMethod.value != "") {
                        if (contactMethod.type == EMAILTYPE) {
                            if (!emailList.contains(contactMethod.value)) {
                                emailList.add(contactMethod.value)
                            }
                        } else {
                            if (contactMethod.subType != "callerid") {
                                if (!numberList.contains(contactMethod.value)) {
                                    numberList.add(contactMethod.value)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (pEntity.contactMethods != null) {
                if (pEntity.contactMethods.size > 0) {
                    emailList = ChatHelper.collectEmails(pEntity.contactMethods)
                }
            }
            val title = mBundle.getStringExtra("current_user_designation")
            if (title != null) {
                userTitle = title
                userDesignation = title
            }
            numberList = mBundle.getStringArrayListExtra("current_user_phone_no") as ArrayList<String>
            // When the entity id equals the id stored in preferences, the stored user_login is the
            // login. Otherwise it is the first ACTIVE authentication value, else the first ACTIVE
            // primary email, else the first ACTIVE email.
            if (pEntity.id == preferences.getString("id", "")) {
                userName = preferences.getString("user_login", "")!!
            } else if (pEntity.contactMethods != null) {
                val contactMethods: List<ContactMethod>? = pEntity.contactMethods
                var loginValue: String
                if (contactMethods != null && contactMethods.size > 0) {
                    loginValue = ""
                    for (i in contactMethods) {
                        if (i.type.equals("authentication", ignoreCase = true) && i.status.equals(
                                "ACTIVE",
                                ignoreCase = true
                            )
                        ) {
                            loginValue = i.value
                            break
                        }
                        if (i.type.equals("email", ignoreCase = true) && i.status.equals(
                                "ACTIVE",
                                ignoreCase = true
                            )
                        ) {
                            if (i.isPrimary) {
                                loginValue = i.value
                                break
                            }
                            if (loginValue.isEmpty()) {
                                loginValue = i.value
                            }
                        }
                    }
                } else {
                    loginValue = ""
                }
                userName = loginValue
            }
            // The login is moved to the first email row, which for STAFF profiles becomes the
            // locked "Primary Email" row.
            if (userName.length > 0) {
                emailList.remove(userName)
                emailList.add(0, userName)
            }
        }
        if (numberList.size > 0) {
            try {
                // For the matching profile, the business numbers are moved to the front of the
                // phone list and recorded in awNumberList, so their rows become read-only.
                // Failures there are only logged.
                if (pEntity.id == preferences.getString("id", "")) {
                    val defaultBusinessNumberList = VoiceClient.client()
                        .getDefaultBusinessNumberList(activityContext)
                    if (defaultBusinessNumberList != null) {
                        awNumberList.addAll(defaultBusinessNumberList)
                        numberList.removeAll(defaultBusinessNumberList)
                        numberList.addAll(0, defaultBusinessNumberList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Only the last phone row starts with its add icon showing; with no numbers one blank
            // row is added.
            for (i1 in 0 until numberList.size) {
                addPhoneRow(numberList[i1], i1 == numberList.size - 1, isShowRemove = false)
            }
        } else {
            addPhoneRow("", isShowPrimarty = false, isShowRemove = false)
        }
        if (emailList.size > 0) {
            // The last email row shows its add icon; with no emails one blank row is added.
            for (i2 in 0 until emailList.size) {
                addEmailRow(
                    emailList[i2],
                    profileType == ProfileType.STAFF && i2 == 0,
                    i2 == emailList.size - 1,
                    isShowRemove = false
                )
            }
        } else {
            addEmailRow("", isShowPrimarty = false, isShowCut = false, isShowRemove = false)
        }
        userId = mBundle.getStringExtra("contactId")!!
        mBundle.getBooleanExtra("is_admin", false)
        if (userDesignation != null) {
            binding.emailInput.setText(userDesignation)
        }
        val mExtras = mBundle.extras
        if (null != mExtras) {
            // The name comes from the same entity_jdo extra, capitalized by
            // ChatHelper.capitalizeWords.
            lEntityJDO = mExtras.getParcelable<Parcelable>("entity_jdo")!! as EntityJDO
            name = lEntityJDO.name
            name = ChatHelper.capitalizeWords(name)
            if (!name.isBlank() && name.length > 0) {
                // The first character is skipped, so "+15550100" yields "15550100", which is all
                // digits.
                val nameTail = name.subSequence(1, name.length).toString().trim()
                // A name made of digits only, or "unknown", is treated as a new contact
                nameUnknown = (!nameTail.isBlank() && nameTail.all { Character.isDigit(it) }) ||
                    pEntity.name.trim().equals("unknown", ignoreCase = true)
            }
            if (nameUnknown) {
                binding.nameInput.setText("")
                binding.titleView.text = "Create Contact"
                binding.saveButton.text = "Create"
            } else {
                // A name equal to "unknown" in any case is shown as empty.
                if (name.trim().lowercase(Locale.ROOT).equals("unknown", ignoreCase = true)) {
                    binding.nameInput.setText("")
                } else {
                    binding.nameInput.setText(name)
                }
            }
            if (lEntityJDO.photoID != null) {
                loadProfileImage(lEntityJDO.photoID)
            }
        }
        val mIntentFilter = IntentFilter()
        mIntentFilter.addAction("action_aw_file_upload_completed")
        mIntentFilter.addAction("action_upload_cancelled")
        // Registered for the two upload actions until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRBroadCastReceiver, mIntentFilter)

        binding.nameInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Compared with the loaded name, so typing it back hides the save button.
                IsNameChanged = name != s.toString().trim()
                updateSaveButton()
            }
        })

        val useraname = preferences.getString("user_login", "")

        // Logins containing "vendor.example" cannot edit the designation.
        if (useraname != null && useraname.contains("vendor.example")) {
            binding.emailInput.isEnabled = false
        }

        binding.emailInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The designation watcher compares against the loaded title.
                IsTitleChanged = userTitle != s.toString().trim()
                updateSaveButton()
            }
        })

        timeZoneTextView!!.setOnClickListener { showTimeZonePicker(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(mRBroadCastReceiver)
    }

    /**
     * Any denied result (-1, PackageManager.PERMISSION_DENIED) shows the rationale for the first
     * permission and stops. A storage grant loads the recent images and toggles the sheet; a
     * camera grant toggles the sheet and opens the camera.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == storagePermissionRequestCode) {
            for (result in grantResults) {
                if (result == -1) {
                    permissionHelper?.showPermissionRationale(permissions[0])
                    return
                }
            }
            mPresenter.onProfileImageSelected(activityContext, this)
            toggleUploadSheet()
            return
        }
        if (requestCode == cameraRequestCode) {
            for (result in grantResults) {
                if (result == -1) {
                    permissionHelper?.showPermissionRationale(permissions[0])
                    return
                }
            }
            toggleUploadSheet()
            requestCameraPermission()
        }
    }

    override fun getDialog(): Dialog? = mDialog

    override fun setDialog(mDialog: Dialog?) {
        this.mDialog = mDialog
    }

    /**
     * Inflates one email row and appends it. isShowCut shows its add icon and isShowRemove focuses
     * it. isShowPrimarty locks the field and labels it "Primary Email".
     */
    private fun addEmailRow(
        emailValue: String,
        isShowPrimarty: Boolean,
        isShowCut: Boolean,
        isShowRemove: Boolean
    ) {
        // Ref holders let the click listener see views that validateEmailRow reassigns later; the
        // error and border references stay empty until the first tap.
        val mBlankItem = Ref.ObjectRef<View?>()
        val mRemoveEmail = Ref.ObjectRef<View?>()
        val mFillItemError = Ref.ObjectRef<View?>()
        val mEmailTextView = Ref.ObjectRef<View?>()

        val EmailItems = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView =
            EmailItems.inflate(R.layout.appwizo_email_add_row_item_view, emailLayout, false)
        val emailblankLayout = rowView as RelativeLayout
        mEmailTextView.element = emailblankLayout.findViewById(R.id.email)
        // With the counter at 1, the first row gets remove_email + 1; each later row adds one, so
        // indexOfRow can tell rows apart.
        emailblankLayout.id = emailRowId + R.id.remove_email
        emailRowId++
        mBlankItem.element = emailblankLayout.findViewById(R.id.add_email)
        (mEmailTextView.element as LatoEditText).setText(emailValue)
        if (isShowCut) (mBlankItem.element as AppCompatImageView).visibility =
            View.VISIBLE
        if (isShowRemove) {
            (mEmailTextView.element as LatoEditText).requestFocus()
        }
        if (isShowPrimarty) {
            (mEmailTextView.element as LatoEditText).isEnabled = false
            (emailblankLayout.findViewById<View>(R.id.emailSubTypeTextView) as LatoTextView).text = "Primary Email"
        }
        (mBlankItem.element as AppCompatImageView).setOnClickListener {
            // A tap on the add icon checks this row and, if it holds a valid email, appends a new
            // row.
            validateEmailRow(
                emailblankLayout,
                mFillItemError,
                mRemoveEmail,
                mBlankItem,
                mEmailTextView,
                this
            )
        }
        val mEmailEditText = emailblankLayout.findViewById<View>(R.id.email) as LatoEditText?
        mEmailEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only the last row's add icon follows its text; any edit re-diffs all email rows.
                if (indexOfRow(emailblankLayout, emailLayout!!) == emailLayout!!.childCount - 1) {
                    (mBlankItem.element as AppCompatImageView).visibility =
                        if (s.toString().trim().isNotEmpty()) View.VISIBLE else View.INVISIBLE
                }
                IsEmailChanged = hasChanges(true)
                updateSaveButton()
            }
        })
        emailLayout!!.addView(emailblankLayout)
    }

    /**
     * Inflates one phone row with a 14-character number field. It detects the row's country, shows
     * its flag and dial code, locks business numbers, and wires up the add icon, the flag tap and
     * a change watcher.
     */
    private fun addPhoneRow(number: String, isShowPrimarty: Boolean, isShowRemove: Boolean) {
        val busniessNumbers: List<String> = awNumberList
        val mBlankItem = Ref.ObjectRef<View?>()
        val mRemoveNumber = Ref.ObjectRef<View?>()
        val mFillItemError = Ref.ObjectRef<View?>()
        val mEntryText = Ref.ObjectRef<View?>()
        var pCountryCodeJSObject: Country
        val mCountryCodeImage: AppCompatImageView
        val mCountryCodeTextView: LatoTextView
        val numberItems = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = numberItems.inflate(R.layout.appwizo_number_add_row_item_view, numberlayout, false)
        val mNumberLayout = rowView as RelativeLayout
        mNumberLayout.id = numberRowID + R.id.remove_number
        mBlankItem.element = mNumberLayout.findViewById(R.id.add_number)
        mEntryText.element = mNumberLayout.getChildAt(4) as LatoEditText
        mCountryCodeImage = mNumberLayout.findViewById<View>(R.id.countryCodeImageView) as AppCompatImageView
        mCountryCodeTextView = mNumberLayout.findViewById<View>(R.id.countryCodeTextView) as LatoTextView
        (mEntryText.element as LatoEditText).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(14))
        if (number.isNotEmpty()) {
            val mPhoneNumberUtil = phoneUtil
            pCountryCodeJSObject = countryCodeJSONObject!!
            // Only numbers starting with "+" are parsed for a region; a failed parse or an unknown
            // region keeps the default country.
            if (number.startsWith("+")) {
                try {
                    val isoCode =
                        mPhoneNumberUtil.getRegionCodeForNumber(mPhoneNumberUtil.parse(number, ""))
                    if ((isoCode != null) && isoCode.length > 0) {
                        val mNewISOCode = Country.getCountryByIso(isoCode)
                        if (mNewISOCode != null) pCountryCodeJSObject = mNewISOCode
                    }
                } catch (e: NumberParseException) {
                    e.printStackTrace()
                }
            }
        } else {
            pCountryCodeJSObject = countryCodeJSONObject!!
        }
        (mEntryText.element as LatoEditText).setText(
            number.replace(pCountryCodeJSObject.dialCode, "")
        )
        // The dial code is removed from the text: with code "+1", "+15550100" shows as "5550100"
        // beside a "+1" label.
        mCountryCodeImage.setImageResource(pCountryCodeJSObject.flagResource)
        mCountryCodeTextView.text = pCountryCodeJSObject.dialCode
        // Despite the parameter's name this only shows the add icon; onCreate passes true for the
        // last row.
        if (isShowPrimarty) {
            (mBlankItem.element as AppCompatImageView).visibility =
                View.VISIBLE
        }
        if (isShowRemove) (mEntryText.element as LatoEditText).requestFocus()
        val blnFlag = busniessNumbers.size > 0 && busniessNumbers.contains(number)
        if (blnFlag) {
            (mEntryText.element as LatoEditText).isEnabled = false
            (mNumberLayout.findViewById<View>(R.id.numberSubTypeTextView) as LatoTextView).text = "Business Line"
        } else {
            // Only editable rows open the country picker when the flag is tapped.
            mCountryCodeImage.setOnClickListener { onLayoutClick(this, mNumberLayout) }
        }
        numberRowID++
        val value = mBlankItem
        (mBlankItem.element as AppCompatImageView).setOnClickListener {
            onEmailRowTextChanged(
                mNumberLayout,
                value,
                mFillItemError,
                mRemoveNumber,
                mEntryText,
                this
            )
        }
        (mEntryText.element as LatoEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only the last row's add icon follows its text; any edit re-diffs all phone rows.
                if (indexOfRow(mNumberLayout, numberlayout!!) == numberlayout!!.childCount - 1) {
                    (value.element as AppCompatImageView).visibility =
                        if (s.toString().trim().isNotEmpty()) View.VISIBLE else View.INVISIBLE
                }
                IsNumberChanged = hasChanges(false)
                updateSaveButton()
            }
        })
        numberlayout!!.addView(mNumberLayout)
    }

    /**
     * Ignores order, so old [a,b] and new [b,a] count as unchanged. A different count, or any
     * value present on one side only, counts as a change.
     */
    private fun hasChanges(isInput: Boolean): Boolean {
        val newValues = collectRowValues(isInput)
        val oldValues = if (isInput) emailList else numberList
        if (newValues.size == oldValues.size) {
            val addedItems = subtractList(newValues, oldValues)
            val removedItems = subtractList(oldValues, newValues)
            if (addedItems.size <= 0 && removedItems.size <= 0) return false
        }
        return true
    }

    /**
     * Sends only what changed. The name and title go in only when they differ from the baselines,
     * the photo only when it changed, and contact methods as diffs. Working hours are added when
     * any hours flag is set. With nothing collected the presenter is not called.
     */
    private fun submitUpdate() {
        val updateContact = HashMap<String, JSONObject>()
        if (IsNameChanged || IsTitleChanged || IsThumbnailChanged || IsEmailChanged || IsNumberChanged) {
            var logData = JSONObject()
            var contactsMethodsJsonArray = JSONArray()
            if (name != binding.nameInput.text.toString().trim()) {
                putName(logData)
            }
            if (userTitle != binding.emailInput.text.toString().trim()) {
                putTitle(logData)
            }
            if (IsThumbnailChanged) {
                logData.put("photoID", thumbnail)
                logData.put("photoId", thumbnail)
            }
            if (IsEmailChanged) {
                val currentValues = collectRowValues(true)
                val contactsContainer = buildContactChanges(
                    emailList,
                    currentValues,
                    logData,
                    EMAILTYPE
                )
                logData = contactsContainer.getJSONObject("pRequestJSONObject")
                contactsMethodsJsonArray = contactsContainer.getJSONArray("pContactMethodJsonArray")
            }
            // Phone diffs are appended after the email diffs into one array.
            if (IsNumberChanged) {
                val currentValues = collectRowValues(false)
                val contactsContainer = buildContactChanges(
                    numberList,
                    currentValues,
                    logData,
                    NUMBERTYPE
                )
                logData = contactsContainer.getJSONObject("pRequestJSONObject")
                val numberMethods = contactsContainer.getJSONArray("pContactMethodJsonArray")
                for (i in 0 until numberMethods.length()) {
                    contactsMethodsJsonArray.put(numberMethods.get(i))
                }
            }
            // The array is attached only when it holds entries, under contactMethods for customers
            // or linkedContactMethods otherwise.
            if (contactsMethodsJsonArray.length() > 0) {
                if (IsCustomer) {
                    logData.put("contactMethods", contactsMethodsJsonArray)
                } else {
                    logData.put("linkedContactMethods", contactsMethodsJsonArray)
                }
            }
            updateContact["update_user_info"] = logData
        }
        if (hasSelectedChanged || hasChanged || hasTimeZoneChanged) {
            updateContact["update_working_hours"] = buildWorkingHoursJson()
        }
        if (updateContact.size > 0) {
            // Entries whose day sets are all empty give an empty weekDayConfig, which stops the
            // save with a toast.
            if (updateContact.containsKey("update_working_hours")) {
                val mWorkingHours = updateContact["update_working_hours"]
                if (mWorkingHours!!.has("weekDayConfig") &&
                    mWorkingHours["weekDayConfig"].toString() == "{}"
                ) {
                    showToast(activityContext,
                        "Working hours shouldn't be empty"
                    )
                    DialogUtils.dismissDialog(
                        this,
                        false,
                        activityContext
                    )
                    return
                }
            }
            mPresenter.onContactLoaded(updateContact, pEntity)
        }
    }

    /**
     * Shows the save button while any change flag is true and hides it otherwise.
     */
    private fun updateSaveButton() {
        if (IsNameChanged || IsTitleChanged || IsEmailChanged || IsNumberChanged || IsThumbnailChanged || hasChanged || hasTimeZoneChanged || hasSelectedChanged) binding.saveButton.visibility =
            View.VISIBLE else binding.saveButton.visibility = View.GONE
    }

    fun toggleUploadSheet() {
        if (bottomSheetDialog!!.isShowing) bottomSheetDialog!!.dismiss() else bottomSheetDialog!!.show()
    }

    /**
     * Recreates the permission helper if needed and asks for CAMERA. Once it is granted, the
     * camera opens through FileProviderHelper, and the returned file path is kept for
     * onActivityResult.
     */
    private fun requestCameraPermission() {
        val mRequestCode = cameraRequestCode
        if (permissionHelper == null) {
            permissionHelper = PermissionHelper(this)
        }
        if (permissionHelper!!.requestPermission(
                mRequestCode,
                "android.permission.CAMERA"
            )
        ) {
            if (cameraFileProvider == null) {
                cameraFileProvider = FileProviderHelper(this)
            }
            userImagePath = cameraFileProvider!!.openCamera(mRequestCode)
        }
    }

    /**
     * Draws the avatar as a circle with a placeholder and error image. Local picks load directly,
     * while stored photo values go through MediaUrlResolver with the AW source. Exceptions are
     * only logged.
     */
    private fun loadProfileImage(urlPath: String) {
        try {
            val avatarRequestOptions = RequestOptions().circleCrop().placeholder(R.drawable.action_avatar).error(R.drawable.action_avatar)
            if (isThumbnail) {
                Glide.with(applicationContext).load(urlPath).apply(
                    avatarRequestOptions
                ).into(binding.avatar)
                return
            }
            Glide.with(applicationContext).load(
                MediaUrlResolver.resolve(
                    this,
                    urlPath,
                    MediaUrlResolver.AttachmentSource.AW
                )
            ).apply(
                avatarRequestOptions
            ).into(binding.avatar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /** Save taps (the save button, or Yes in the unsaved-changes prompt) all try to save. */
        @JvmStatic
        fun saveProfile(activity: EditProfileActivity) {
            activity.onClickSaveProfile(activity.binding.saveButton)
        }

        @JvmStatic
        fun onSaveClick(activity: EditProfileActivity) = saveProfile(activity)

        @JvmStatic
        fun handleAlertClick(activity: EditProfileActivity) = saveProfile(activity)

        /** A tap on the photo's edit view: the upload sheet, once storage may be read. */
        @JvmStatic
        fun handleViewClick(activity: EditProfileActivity) = checkStoragePermission(activity)

        /** Runs after the save tap's pause: save may be tapped again. */
        @JvmStatic
        fun runDelayedAction(activity: EditProfileActivity) {
            activity.IsSaveClicked = false
        }

        /** Forgets the earlier pick from the recent-images popup. */
        fun clearPopUpList(activity: EditProfileActivity) {
            activity.popUpList.clear()
        }

        /**
         * Stores the tapped recent image; applySelectedKey turns it into the photo.
         */
        fun setSelectedKey(activity: EditProfileActivity, key: String) {
            activity.selectedKey = key
        }

        /** The popup's entries by position: the image paths the recent-images list shows. */
        fun getKeyPopUp(activity: EditProfileActivity): List<String> = activity.recentImagesList

        fun getPopUpList(activity: EditProfileActivity): ArrayList<String> = activity.popUpList

        /**
         * The picked image becomes the new photo, handled like one chosen from the gallery: it is
         * loaded directly and uploaded on save.
         */
        fun applySelectedKey(activity: EditProfileActivity) {
            if (activity.selectedKey.isEmpty()) return
            activity.popUpList.add(activity.selectedKey)
            activity.thumbnail = activity.selectedKey
            activity.isThumbnail = true
            activity.IsThumbnailChanged = true
            activity.IsThumbnailUploaded = false
        }

        /**
         * Lets code outside the class refresh the save button after it changes flags through these
         * helpers.
         */
        fun updateSaveButton(activity: EditProfileActivity) {
            activity.updateSaveButton()
        }

        /** Shows the current photo in the avatar. */
        fun refreshProfileFields(activity: EditProfileActivity) {
            if (activity.thumbnail.isNotEmpty()) activity.loadProfileImage(activity.thumbnail)
        }

        /**
         * Closes the upload sheet only when it is open.
         */
        fun hidePopUp(activity: EditProfileActivity) {
            if (activity.bottomSheetDialog?.isShowing == true) activity.bottomSheetDialog!!.dismiss()
        }

        /** Redraws the popup's list, kept scrolled to the last picked image for its next opening. */
        fun updatePopUpList(activity: EditProfileActivity, picked: List<String>) {
            activity.recentImagesAdapter?.notifyDataSetChanged()
            val position = if (picked.isEmpty()) -1 else activity.recentImagesList.indexOf(picked.last())
            if (position >= 0) activity.recentImagesRecyclerView?.scrollToPosition(position)
        }

        /**
         * These getters assume onCreate has already found the containers.
         */
        fun getEmailContainer(activity: EditProfileActivity): LinearLayout = activity.emailLayout!!

        fun getPhoneContainer(activity: EditProfileActivity): LinearLayout = activity.numberlayout!!

        /** The email rows, in on-screen order. */
        fun getEmailViews(activity: EditProfileActivity): List<View> =
            (0 until activity.emailLayout!!.childCount).map { activity.emailLayout!!.getChildAt(it) }

        /** The phone rows, in on-screen order. */
        fun getPhoneViews(activity: EditProfileActivity): List<View> =
            (0 until activity.numberlayout!!.childCount).map { activity.numberlayout!!.getChildAt(it) }

        /** Whether the email (true) or phone (false) rows differ from the values loaded at start. */
        fun buildFieldState(activity: EditProfileActivity, isEmail: Boolean): Boolean = activity.hasChanges(isEmail)

        /**
         * Lets callers set the email or phone change flag directly; updateSaveButton must follow
         * for the button to reflect it.
         */
        fun setEmailFieldState(activity: EditProfileActivity, changed: Boolean) {
            activity.IsEmailChanged = changed
        }

        fun setPhoneFieldState(activity: EditProfileActivity, changed: Boolean) {
            activity.IsNumberChanged = changed
        }

        /**
         * Opens or closes the upload sheet once the storage or media permission, chosen by API
         * level, is granted. A pending request continues in onRequestPermissionsResult under
         * storagePermissionRequestCode.
         */
        fun checkStoragePermission(activity: EditProfileActivity) {
            val requestCode = activity.storagePermissionRequestCode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (activity.permissionHelper!!.requestPermission(
                        requestCode,
                        "android.permission.READ_MEDIA_IMAGES"
                    )
                ) {
                    activity.toggleUploadSheet()
                }
            } else {
                if (activity.permissionHelper!!.requestPermission(
                        requestCode,
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                ) {
                    activity.toggleUploadSheet()
                }
            }
        }

        /**
         * The No answer of the unsaved-changes prompt. Clearing every flag before calling
         * onBackPressed makes that call finish instead of asking again.
         */
        @JvmStatic
        fun handleDialogClick(activity: EditProfileActivity) {
            activity.IsNameChanged = false
            activity.IsTitleChanged = false
            activity.IsThumbnailChanged = false
            activity.IsEmailChanged = false
            activity.IsNumberChanged = false
            activity.hasChanged = false
            activity.hasSelectedChanged = false
            activity.hasTimeZoneChanged = false
            activity.onBackPressed()
        }

        /**
         * Adds a default entry 480 to 1020 keyed "480:1020". Nothing is added when an existing
         * entry has no days selected; the limit is 7 entries. In 24/7 mode it only turns the
         * switch off.
         */
        fun addWorkingHour(activity: EditProfileActivity) {
            if (!activity.isRoundTheClock) {
                // A new entry is added only while every existing entry has days selected
                var shouldAdd = true
                for (i in activity.mList) {
                    if (i.days.size == 0) {
                        shouldAdd = false
                        break
                    }
                }
                if (shouldAdd) {
                    if (activity.mList.size < 7) {
                        val hours = WorkingHourJDO()
                        hours.startTime = 480
                        hours.endTime = 1020
                        hours.key = hours.startTime.toString() + ":" + hours.endTime
                        activity.mList.add(hours)
                        // A copy is passed because setWorkingHours clears mList before refilling
                        // it.
                        activity.setWorkingHours(ArrayList(activity.mList), false)
                    } else {
                        CallDialogs.showToast(
                            activity.activityContext,
                            "Can't customize more than 7 working hours"
                        )
                    }
                }
            }
            // Unchecking runs onSwitchChanged, which leaves 24/7 mode and adds a weekday entry
            // when the list is empty.
            if (activity.isRoundTheClock) {
                activity.alwaysOnSwitch!!.isChecked = !activity.isRoundTheClock
            }
        }

        /**
         * The tick mark: passes the last picked time to the entry that asked for it and closes the
         * time sheet.
         */
        fun applyTimeSelection(activity: EditProfileActivity) {
            if (activity.setTimeCallback != null) {
                activity.setTimeCallback!!.onTimeSet(activity.mHour, activity.mMinute)
            }
            activity.timeSheet!!.dismiss()
        }

        /**
         * Keeps the order and duplicates of source.
         */
        fun subtractList(source: ArrayList<String>, toRemove: ArrayList<String>): ArrayList<String> {
            val difference = ArrayList<String>()
            for (string in source)
                if (!toRemove.contains(string))
                    difference.add(string)
            return difference
        }

        /**
         * A tap on an email row's add icon. While the icon is visible, a valid email hides it,
         * clears the error and appends a blank focused row; an empty or invalid email shows
         * "Please enter a valid email".
         */
        fun validateEmailRow(
            rowItem: RelativeLayout,
            mFillItemError: Ref.ObjectRef<View?>,
            mRemoveEmail: Ref.ObjectRef<View?>,
            mBlankItem: Ref.ObjectRef<View?>,
            mEmailTextView: Ref.ObjectRef<View?>,
            activity: EditProfileActivity
        ) {
            if ((rowItem.findViewById<View>(R.id.add_email) as AppCompatImageView).visibility == View.VISIBLE) {
                mFillItemError.element = rowItem.findViewById(R.id.emailErrorTextView)
                mRemoveEmail.element = rowItem.findViewById(R.id.emailBlankBorder)
                mBlankItem.element = rowItem.findViewById(R.id.add_email)
                if (!TextUtils.isEmpty((mEmailTextView.element as LatoEditText).text.toString())) {
                    if (ChatHelper.isValidEmail((mEmailTextView.element as LatoEditText).text.toString())) {
                        (mBlankItem.element as AppCompatImageView).visibility = View.INVISIBLE
                        activity.clearError(
                            mRemoveEmail.element as View,
                            mFillItemError.element as LatoTextView
                        )
                        activity.addEmailRow("", false, false, true)
                        return
                    }
                }
                activity.showError(
                    mRemoveEmail.element as View,
                    mFillItemError.element as LatoTextView,
                    "Please enter a valid email"
                )
            }
        }

        /**
         * True when the counts differ, or when any original entry is missing from mList or differs
         * in start, end or days. Entries are found through indexOf, which uses WorkingHourJDO's
         * equals.
         */
        fun workingHoursDiffer(activity: EditProfileActivity): Boolean {
            if (activity.originalWorkingHours.size != activity.mList.size) return true
            for (jdo in activity.originalWorkingHours) {
                val index = activity.mList.indexOf(jdo)
                if (index == -1) return true
                val current = activity.mList[index]
                if (current.startTime != jdo.startTime || current.endTime != jdo.endTime || jdo.days.size != current.days.size) return true
                for (i in jdo.days) if (!current.days.contains(i)) return true
            }
            return false
        }

        /**
         * Listener on the time picker; it only records the values until the tick mark is tapped.
         */
        @JvmStatic
        fun onTimeSelected(activity: EditProfileActivity, hour: Int, minute: Int) {
            activity.mHour = hour
            activity.mMinute = minute
        }

        /**
         * Turning 24/7 off with no entries adds a Monday to Friday entry from 480 to 1020. The
         * change flag compares the switch with the state loaded through setRoundTheClock.
         */
        @JvmStatic
        fun onSwitchChanged(activity: EditProfileActivity, isfinished24_7: Boolean) {
            // Turning 24/7 on hides the hours list; the entries stay in mList but are left out of
            // the payload.
            if (isfinished24_7) {
                activity.whListView!!.visibility = View.GONE
                activity.isRoundTheClock = true
            } else {
                activity.isRoundTheClock = false
                if (activity.mList.size == 0) {
                    val days = HashSet<String>()
                    days.add("MO")
                    days.add("TU")
                    days.add("WE")
                    days.add("TH")
                    days.add("FR")
                    val hours = WorkingHourJDO(480, 1020, days)
                    hours.key = hours.startTime.toString() + ":" + hours.endTime
                    activity.mList.add(hours)
                    activity.setWorkingHours(ArrayList(activity.mList), false)
                }
                activity.whListView!!.visibility = View.VISIBLE
            }
            // A change is flagged only while the switch differs from the loaded state, so turning
            // it back again clears the flag.
            activity.hasSelectedChanged = !(activity.disableOpenWorkingHours == activity.isRoundTheClock)
            activity.updateSaveButton()
        }

        /**
         * Creates a new adapter each time the sheet opens and scrolls to the zone loaded by
         * setTimeZone.
         */
        fun showTimeZonePicker(activity: EditProfileActivity) {
            activity.timeZoneSheet!!.show()
            activity.timeZoneRecyclerView.adapter = TimeZoneAdapter(activity, activity.listOfTimeZones, activity)
            val selectedItem = activity.findTimeZone(activity.timezoneFormtted)
            activity.timeZoneRecyclerView
                .scrollToPosition(activity.listOfTimeZones.indexOf(selectedItem))
        }

        /**
         * Position of the child whose id matches the row, or -1 if none; this relies on each row
         * having its own id.
         */
        fun indexOfRow(item: RelativeLayout, container: LinearLayout): Int {
            var index = -1
            for (i in 0 until container.childCount) {
                if (container.getChildAt(i).id == item.id) index = i
            }
            return index
        }

        /**
         * Opens the country-code picker with the row's position; the picker returns it, and
         * onActivityResult uses it to update that row.
         */
        @JvmStatic
        fun onLayoutClick(activity: EditProfileActivity, item: RelativeLayout) {
            var position = -1
            for (i in 0 until activity.numberlayout!!.childCount) {
                if (activity.numberlayout!!.getChildAt(i).id == item.id) position = i
            }
            val intent = Intent(
                activity,
                ShowCountryCodeActivity::class.java
            ).putExtra("selected_position", position)
            activity.startActivityForResult(intent, activity.countryCodeRequestCode)
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.nothing)
        }
    }
}
