/*
 * Shows one contact's profile. The entity comes in through the launching intent, and the matching
 * Contact row is loaded from ContactDao. The screen renders name, avatar, presence, phone and
 * email summaries, and title and location. A ViewProfileViewModel runs the network actions
 * (contact methods, follow, verification, block and unblock), and LiveData observers set up in
 * onCreate write the results back into the views and into the shared entity and contact fields.
 * Local broadcast receivers registered in onCreate and removed in onDestroy apply presence,
 * working-hour and profile updates to the same entity and re-run the render helpers. The
 * phoneNumbers and emails lists built by loadContactMethods are the state that click handlers,
 * bottom sheets and the permission callback index into. Edits go out to EditProfileActivity and
 * come back through onActivityResult, which re-renders the screen and rebroadcasts the entity.
 */
package com.dalsanix.anywhereworks.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.fragment.UserActivityFragment
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import com.dalsanix.voiceclientsdk.VoiceClient
import com.google.android.material.bottomsheet.BottomSheetDialog

import app.adapter.PhoneNumberAdapter2
import app.adapter.PhoneNumberAdapter3
import app.binding.BlockedCustomerContactBinding
import app.binding.FragmentDetailBinding
import app.chat.AnalyticsTracker
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.GoogleLinkHelper
import app.chat.MediaUrlResolver
import app.chat.MeetingLinkTask
import app.chat.MobileHelper2
import app.chat.ModuleStore
import app.chat.PermissionHelper
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.chat.TimeUtils
import app.collab.CallManager
import app.model.ContactDetailType
import profile.ProfileType
import html.HtmlTextHelper as HtmlCompat2
import app.settings.SocketManager
import app.chat.sync.ContactConverter
import html.HtmlTextHelper
import app.viewmodel.ViewProfileViewModel
import viewmodelfactory.ProfileViewModelFactory

import org.json.JSONObject

import java.util.HashMap
import java.util.Locale

/**
 * Serves as the click listener for every view wired in onCreate, the bottom-sheet text items
 * included; onClick dispatches on the view id.
 */
class ViewProfileActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Used as the index of the first phone number or email in the lists, and as the request
         * code when ChatActivity is started for a result; onActivityResult has no branch for code
         * 0.
         */
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Looked up by the entity's id and read for the title and the verified flag; replaced after
     * edits and after updateEntity.
     */
    private lateinit var contact: Contact

    /**
     * Matches the status after trimming and lowercasing with Locale.ROOT, so " Away " picks the
     * away branch: ic_easy_out for guests, ic_color_away for everyone else. The three known
     * branches only swap the drawable and never set it visible, so an icon hidden by the else
     * branch stays gone until setPresenceVisible(true) shows it again.
     */
    private fun setPresenceIcon(presenceStatus: String) {
        when (presenceStatus.trim().lowercase(Locale.ROOT)) {
            "online", "available", "call" -> {
                profileBinding.moreImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        if (this.entity.getUserType() == EntityJDO.ContactType.GUEST) {
                            R.drawable.ic_waiting
                        } else {
                            R.drawable.ic_color_online
                        }
                    )
                )
            }
            "meeting" -> {
                profileBinding.moreImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        if (this.entity.getUserType() == EntityJDO.ContactType.GUEST) {
                            R.drawable.ic_meeting_2
                        } else {
                            R.drawable.ic_busy
                        }
                    )
                )
            }
            "away" -> {
                profileBinding.moreImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        if (this.entity.getUserType() == EntityJDO.ContactType.GUEST) {
                            R.drawable.ic_easy_out
                        } else {
                            R.drawable.ic_color_away
                        }
                    )
                )
            }
            else -> {
                profileBinding.moreImage.visibility = View.GONE
            }
        }
    }
    /**
     * Inflated in onCreate before anything else touches views; mLoaderView checks isInitialized so
     * it can be read before that point.
     */
    private lateinit var profileBinding: FragmentDetailBinding
    /**
     * Inflated with no parent, separately from the main layout; only its unblock button is routed
     * into onClick here.
     */
    private lateinit var blockedCustomerBinding: BlockedCustomerContactBinding
    /**
     * The profile being shown. It is set from the launching intent and replaced by updateEntity
     * and onActivityResult. Nearly every helper dereferences it, so it must be assigned before any
     * of them run.
     */
    lateinit var entity: EntityJDO
    lateinit var preferences: SharedPreferences
    lateinit var viewHelper: CallDialogs
    private lateinit var mobileHelper: MobileHelper2
    lateinit var workingHourFragment: WorkingHoursFragment
    lateinit var userActivityFragment: UserActivityFragment
    lateinit var commonHelper: ChatHelper
    private lateinit var timeHelper: TimeUtils
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var googleAnalyticsHelper: AnalyticsTracker
    private lateinit var viewModel: ViewProfileViewModel
    /**
     * Holds the most recent dialog created by applyProgressDialog, which is also the one it
     * cancels.
     */
    private var progressDialog: Dialog? = null
    /** The spinner shown while the profile loads or its verification changes; null before the layout is bound. */
    val mLoaderView: View?
        get() = if (::profileBinding.isInitialized) profileBinding.progressBar else null
    private lateinit var contactDetailHeaderText: LatoTextView
    private lateinit var contactDetailsSheet: BottomSheetDialog
    private lateinit var callSmsSheet: BottomSheetDialog
    private lateinit var moreOptionsSheet: BottomSheetDialog
    private lateinit var contactDetailsList: RecyclerView
    private lateinit var callSmsList: RecyclerView
    private lateinit var callSmsHeaderText: LatoTextView
    private lateinit var editProfileText: LatoTextView
    private lateinit var cancelProfileText: LatoTextView
    private lateinit var blockProfileText: LatoTextView
    private lateinit var unblockProfileText: LatoTextView
    private lateinit var sheetDividerTop: View
    private lateinit var sheetDividerBottom: View
    /**
     * Fetched lazily on the first copy and reused afterwards.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Index into phoneNumbers of the number picked for a call; -1 means none.
     * onRequestPermissionsResult and the "phone_number_verification" broadcast use it to retry the
     * call.
     */
    private var selectedIndex = -1
    val activityTag = "ViewProfileActivity"
    /**
     * Read from the launching bundle. startChat compares these two with the current entity to
     * decide between handing a result back and opening a new ChatActivity.
     */
    private var sourceActivity: String? = null
    private var sourceEntityId: String? = null
    /**
     * Distinct phone values, in contact-method order, rebuilt by loadContactMethods; the adapters
     * get this same list, so adapter indexes map straight onto it.
     */
    private val phoneNumbers = ArrayList<String>()
    /**
     * Distinct email values; loadContactMethods may put the entity's own email at index 0.
     */
    private val emails = ArrayList<String>()
    /**
     * Mirrors followStatusData; a closeImage click sends its negation to changeUserFollowStatus.
     */
    private var isBlocked = false
    /**
     * 7001 is passed to both the CALL_PHONE permission request and placeCall; 7002 and 7003
     * separate customer edits from staff edits in onActivityResult.
     */
    private val callPermissionRequestCode = 7001
    private val customerEditRequestCode = 7002
    private val editStaffRequestCode = 7003
    /**
     * Computed in onCreate and refreshed when "user_details_fetched" arrives; updateEditVisibility
     * reads it.
     */
    private var isAdminUser = false

    /**
     * Reads "user_role", which defaults to "MEMBER", and returns true only for exactly "ADMIN" or
     * "OWNER", with case mattering; "admin" gives false.
     */
    private fun isAdminRole(): Boolean {
        val role = preferences.getString("user_role", "MEMBER")
        if (role != "" && role?.equals("ADMIN")!!) {
            return true
        }
        return role == "OWNER"
    }

    /**
     * Each animation frame writes its int value as titleText's height; requestLayout is needed or
     * the new height is not applied.
     */
    private fun applyAnimatedHeight(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        profileBinding.titleText.layoutParams.height = value
        profileBinding.titleText.requestLayout()
    }

    /**
     * Always makes closeImage visible: ic_fav when the flag is true, selectlist_inactive when it
     * is false.
     */
    private fun applyFavoriteState(isBlocked: Boolean) {
        profileBinding.closeImage.visibility = View.VISIBLE
        if (isBlocked) {
            profileBinding.closeImage.setImageResource(R.drawable.ic_fav)
        } else {
            profileBinding.closeImage.setImageResource(R.drawable.selectlist_inactive)
        }
    }

    /**
     * With no dialog held yet, a false value does nothing and a true value creates one. With a
     * dialog held, true creates another and replaces the reference, and false cancels the held
     * one.
     */
    private fun applyProgressDialog(loading: Boolean) {
        val dialog = progressDialog
        if (dialog == null) {
            if (loading) {
                progressDialog = CallDialogs.showProgressDialog(this, "Please wait")
            }
            return
        }
        if (loading) {
            progressDialog = CallDialogs.showProgressDialog(this, "Please wait")
        } else {
            dialog.cancel()
        }
    }

    /**
     * Grows titleText from start to end over 300 ms, with the verifying text and spinner shown for
     * the whole run. At the end the title becomes "Guest Info" or "Contact Info" depending on the
     * entity's type. verifiedData calls it with 0 and 200.
     */
    private fun animateHeight(start: Int, end: Int) {
        val animator = ValueAnimator.ofInt(start, end).apply {
            duration = 300
            addUpdateListener { applyAnimatedHeight(it) }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                profileBinding.titleText.text = "Verifying"
                profileBinding.backImage.visibility = View.INVISIBLE
                profileBinding.progressBar.visibility = View.VISIBLE
                profileBinding.backImage.background = ContextCompat.getDrawable(
                    this@ViewProfileActivity,
                    17170445
                )
                profileBinding.backImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@ViewProfileActivity,
                        R.drawable.verified_badge
                    )
                )
            }

            override fun onAnimationEnd(animation: Animator) {
                profileBinding.titleText.text = if (this@ViewProfileActivity.entity.getUserType() == EntityJDO.ContactType.GUEST) {
                    "Guest Info"
                } else {
                    "Contact Info"
                }
                profileBinding.progressBar.visibility = View.GONE
                profileBinding.backImage.visibility = View.VISIBLE
            }
        })
        animator.start()
    }

    /**
     * true shows the verified drawable and false shows verified2. Used for the first render in
     * updateProfileHeader and again after each verification change.
     */
    private fun setVerifiedIcon(button: Boolean) {
        if (button) {
            profileBinding.backImage.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.verified
                )
            )
        } else {
            profileBinding.backImage.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.verified2
                )
            )
        }
    }

    /**
     * Swaps the spinner and the verification badge so only one of them is shown. onClick turns
     * loading on before the request, and verifyLoadingData turns it off.
     */
    private fun setActionsVisible(loading: Boolean) {
        profileBinding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        profileBinding.backImage.visibility = if (loading) View.GONE else View.VISIBLE
    }

    /**
     * Hiding just dismisses the sheet. Showing sets the header only for PHONE_NUMBER or EMAIL, so
     * any other type keeps the previous header. Callers set the list adapter right after showing.
     */
    private fun showContactDetailsSheet(show: Boolean, type: ContactDetailType) {
        if (!show) {
            contactDetailsSheet.dismiss()
            return
        }
        if (type == ContactDetailType.PHONE_NUMBER) {
            contactDetailHeaderText.text = "Phone Numbers"
        } else if (type == ContactDetailType.EMAIL) {
            contactDetailHeaderText.text = "Emails"
        }
        contactDetailsSheet.show()
    }

    private fun showMoreOptionsSheet(show: Boolean) {
        if (show) {
            moreOptionsSheet.show()
            // The first character is dropped before the digit test, so "+15551234567" becomes
            // "15551234567", counts as all digits, and the sheet offers "Create Contact".
            val profileName = entity.getName().drop(1).trim()
            // A name made only of digits after its first character, or "unknown", is not a real contact yet
            val isInvalidName = (!HtmlTextHelper.isBlank(profileName) && profileName.all { Character.isDigit(it) }) || entity.getName().trim().equals("unknown", true)
            if (isInvalidName) {
                editProfileText.text = "Create Contact"
            } else {
                editProfileText.text = "Edit Profile"
            }
        } else {
            moreOptionsSheet.dismiss()
        }
    }

    /**
     * showEmail drives detailText, the phone row, and showDetail drives nameText, the email row.
     * On another user's profile, showEmail also toggles the call button, and for customers the
     * chat menu icon. Example: (false, true) shows the phone row and hides the email row.
     */
    private fun setContactSectionsVisible(showDetail: Boolean, showEmail: Boolean) {
        profileBinding.detailText.visibility = if (showEmail) View.VISIBLE else View.GONE
        profileBinding.nameText.visibility = if (showDetail) View.VISIBLE else View.GONE
        if (!entity.getID().equals(preferences.getString("id", ""))) {
            profileBinding.editImage.visibility = if (showEmail) View.VISIBLE else View.GONE
            if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                profileBinding.menuIcon.visibility = if (showEmail) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Sets the header to "Sms" or "Call"; any other type keeps the previous header. The caller
     * sets the adapter afterwards.
     */
    private fun showCallSmsSheet(show: Boolean, type: ContactDetailType) {
        if (show) {
            if (type == ContactDetailType.SMS) {
                callSmsHeaderText.text = "Sms"
            } else if (type == ContactDetailType.CALL) {
                callSmsHeaderText.text = "Call"
            }
            callSmsSheet.show()
        } else {
            callSmsSheet.dismiss()
        }
    }

    /**
     * Shows or hides the presence footer. For the signed-in user's own profile, the status comes
     * from the "presence_jdo" JSON that statusReceiver stores in preferences. For anyone else it
     * comes from the entity's presence, and with no presence the icon is hidden.
     */
    private fun setPresenceVisible(show: Boolean) {
        profileBinding.footerLayout.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            profileBinding.moreImage.visibility = View.VISIBLE
            if (preferences.getString("id", "").equals(entity.getID(), false)) {
                val presence: PresenceJDO? = ObjectMapper().readValue(
                    preferences.getString("presence_jdo", "{}"),
                    PresenceJDO::class.java
                )
                if (presence != null) {
                    setPresenceIcon(presence.getUserStatus())
                }
            } else if (entity.getPresenceJDO() != null) {
                setPresenceIcon(entity.getPresenceJDO().getUserStatus())
            } else {
                profileBinding.moreImage.visibility = View.GONE
            }
        } else {
            profileBinding.moreImage.visibility = View.GONE
        }
    }

    /**
     * Staff and guests get the presence footer. Anyone else gets no presence, and the verification
     * badge is shown only when the name is non-empty, is not "Unknown" and is not a phone number.
     * Its drawable follows contact's verified flag, so contact must already be loaded.
     */
    private fun updateProfileHeader() {
        val isStaffLike =
            entity.getUserType() == EntityJDO.ContactType.STAFF || entity.getUserType() == EntityJDO.ContactType.GUEST
        if (!isStaffLike) {
            setPresenceVisible(false)
            if (entity.getName().isNotEmpty() && !entity.getName().trim().equals("Unknown", true) && !ChatHelper.isPhoneNumber(entity.getName().trim())) {
                profileBinding.backImage.visibility = View.VISIBLE
            } else {
                profileBinding.backImage.visibility = View.GONE
            }
            setVerifiedIcon(contact.getContactIsVerifiedOrNot())
        } else {
            setPresenceVisible(true)
        }
    }

    /**
     * Copies under the label "text". Any type other than PHONE_NUMBER produces the email toast.
     */
    private fun copyToClipboard(text: String, type: ContactDetailType) {
        if (clipboardManager == null) {
            clipboardManager = getSystemService("clipboard") as ClipboardManager
        }
        clipboardManager!!.setPrimaryClip(ClipData.newPlainText("text", text))
        CallDialogs.showToast(
            this,
            if (type == ContactDetailType.PHONE_NUMBER) "Phone number is copied to clipboard" else "Email is copied to clipboard"
        )
    }

    /**
     * Uses only the first name, ignoring "Unknown" and blanks. With no usable first name, it falls
     * back to the formatted primary phone from the contact methods. If that throws, or there are
     * no methods, the name stays "UnKnown". A phone-like first name is formatted, and if
     * formatting throws the raw name with its trailing space is kept. Example: first name "Ana"
     * and not a phone number gives "Ana ".
     */
    private fun buildDisplayName(jdo: EntityJDO): String {
        val firstName = if (jdo.getFirstName() != null && !jdo.getFirstName().trim().equals(
                "",
                true
            ) && !jdo.getFirstName().trim().equals(
                "Unknown",
                true
            )
        ) {
            "${jdo.getFirstName()} "
        } else {
            ""
        }
        var resolved = "UnKnown"
        if (firstName == "") {
            // A null primary phone fails at !!, and that is caught like any other exception here,
            // leaving "UnKnown".
            try {
                if (jdo.getContactMethods().size != 0) {
                    resolved = ChatHelper.getFormattedPrimaryPhone(this, jdo.getContactMethods())!!
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else if (ChatHelper.isPhoneNumber(firstName.trim())) {
            try {
                resolved = ChatHelper.formatPhoneNumber(
                    this,
                    firstName.trim()
                )
            } catch (exception: Exception) {
                exception.printStackTrace()
                resolved = firstName
            }
        } else {
            resolved = firstName
        }
        return ChatHelper.unescapeHtml(resolved)
    }

    /**
     * The business number and the formatted destination are resolved first. If either call throws,
     * the error is reported and the raw phone, or a null originating number, is used. A call is
     * placed only when requestPermission returns true. Otherwise the grant path in
     * onRequestPermissionsResult calls this again with phoneNumbers[selectedIndex].
     */
    private fun callPhoneNumber(phone: String) {
        var originatingNumber: String? = null
        var destinationNumber = phone
        try {
            originatingNumber = VoiceClient.client().getDefaultBusinessNumber(this)
            destinationNumber = ChatHelper.formatPhoneNumber(this, phone)
        } catch (exception: Exception) {
            SentryReporter.SentryEvents.captureException(exception)
            exception.printStackTrace()
        }
        if (permissionHelper.requestPermission(
                callPermissionRequestCode,
                "android.permission.CALL_PHONE"
            )
        ) {
            viewHelper.placeCall(
                this,
                originatingNumber,
                destinationNumber,
                activityTag,
                callPermissionRequestCode
            )
        }
    }

    /**
     * The `phone` argument is an SMS number for customers and a meeting link, or empty, for
     * everyone else. Clearing the shared entity's contact methods means the next
     * loadContactMethods reloads them from ContactMethodDao.
     */
    private fun startChat(phone: String) {
        try {
            entity.getContactMethods().clear()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        Intent("recently_viewed_entity").apply {
            putExtra("bundle_detail", Bundle().apply {
                putParcelable("entity", entity)
            })
            LocalBroadcastManager.getInstance(this@ViewProfileActivity).sendBroadcast(this)
        }
        when (entity.getUserType()) {
            // The number is handed back when the source id matches this entity or the source
            // activity is ChatActivity; either is enough. So a customer opened from ChatActivity
            // for a different contact still returns the number instead of opening a chat.
            EntityJDO.ContactType.CUSTOMER -> {
                googleAnalyticsHelper.sendEvent("SMS Chat", "From Profile", "")
                // Opened from a chat: hand the number back instead of starting a new chat
                if ((sourceEntityId == null || sourceEntityId != entity.getID()) && (sourceActivity == null || sourceActivity != "ChatActivity")) {
                    AnalyticsTracker.getInstance(this).sendEvent("SMS", "From Contact", "")
                    startActivity(
                        Intent(this, ChatActivity::class.java)
                            .putExtra("entity", entity)
                            .putExtra("source_activity", activityTag)
                            .putExtra("phone_number", phone)
                    )
                    overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
                } else {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra("phone_number", phone)
                    )
                    onBackPressed()
                }
            }
            else -> {
                // The meeting link is attached only when non-empty. The intent is returned as the
                // result only when both the source id matches and the source is ChatActivity;
                // otherwise a new chat starts with request code 0.
                val chatIntent = Intent(this, ChatActivity::class.java)
                    .putExtra("entity", entity)
                    .putExtra("source_activity", activityTag)
                if (phone.isNotEmpty()) {
                    chatIntent.putExtra("google_meeting_link", phone)
                }
                googleAnalyticsHelper.sendEvent("Direct Chat", "From Profile", "")
                if (sourceEntityId != null && sourceEntityId == entity.getID() && sourceActivity != null && sourceActivity == "ChatActivity") {
                    setResult(Activity.RESULT_OK, chatIntent)
                    onBackPressed()
                } else {
                    startActivityForResult(chatIntent, DEFAULT_INDEX)
                    overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
                }
            }
        }
    }

    /**
     * Indexes emails[0], so the list must be non-empty. Example: three emails render the first in
     * dark text followed by a grey "    +2 More"; with one email there is no suffix. API 24 and up
     * use HtmlTextHelper, older versions use Html.fromHtml.
     */
    private fun showEmailsSummary() {
        val emailText = "<font color=\"#181818\"> ${emails[DEFAULT_INDEX]} </font>"
        val extraEmailsText: String = if (emails.size > 1) "    +" + (emails.size - 1) + " More" else ""
        val emailSummary = if (!extraEmailsText.trim().equals(
                "",
                true
            )
        ) {
            "$emailText<font color=\"#8495b1\">$extraEmailsText</font>"
        } else {
            emailText
        }
        profileBinding.nameText.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= 24) {
            profileBinding.nameText.text = HtmlCompat2.fromHtml(emailSummary)
        } else {
            profileBinding.nameText.text = Html.fromHtml(emailSummary)
        }
    }

    /**
     * Falls back to ContactMethodDao when the entity has no methods. Phones and emails are rebuilt
     * without duplicates, and the visibility is then set several times in a row, with the last
     * call winning. Example: two phones and one email first show the phone row with "+1 More",
     * then the email branch calls (true, true), so both rows end up visible.
     */
    private fun loadContactMethods() {
        if (entity.getContactMethods() == null || entity.getContactMethods().size == 0) {
            entity.setContactMethods(
                ContactMethodDao(this).getContactMethods(entity.getID())
            )
        }
        if (entity.getContactMethods() != null && entity.getContactMethods().size > 0) {
            try {
                phoneNumbers.clear()
                emails.clear()
                val contactMethods = entity.getContactMethods()
                for (method in contactMethods) {
                    // Only the exact types "phone" and "email" are collected; any other type is
                    // skipped.
                    if (method.getType() == "phone") {
                        if (!phoneNumbers.contains(method.getValue())) {
                            phoneNumbers.add(method.getValue())
                        }
                    } else if (method.getType() == "email") {
                        if (!emails.contains(method.getValue())) {
                            emails.add(method.getValue())
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            val hasEmails = emails.size > 0
            val hasPhones = phoneNumbers.size > 0
            if (phoneNumbers.size > 0 && emails.size > 0) {
                setContactSectionsVisible(true, true)
            }
            if (phoneNumbers.size > 0) {
                // The first number is formatted for display; if formatting fails, the failure is
                // reported and the raw number is shown.
                val primaryPhone = try {
                    ChatHelper.formatPhoneNumber(this, phoneNumbers.get(DEFAULT_INDEX))
                } catch (exception: Exception) {
                    SentryReporter.SentryEvents.captureException(exception)
                    exception.printStackTrace()
                    phoneNumbers.get(DEFAULT_INDEX)
                }
                val remainingSuffix = if (phoneNumbers.size > 1) {
                    "    +" + (phoneNumbers.size - 1) + " More"
                } else {
                    ""
                }
                val summary = "<font color=\"#181818\"> ${primaryPhone} </font>"
                val moreSummary = if (!remainingSuffix.trim().equals(
                        "",
                        true
                    )
                ) {
                    "$summary<font color=\"#8495b1\">${remainingSuffix}</font>"
                } else {
                    summary
                }
                // Hides the email row for now; the email branch below shows it again when there is
                // an email.
                setContactSectionsVisible(false, true)
                profileBinding.detailText.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= 24) {
                    profileBinding.detailText.text = HtmlCompat2.fromHtml(moreSummary)
                } else {
                    profileBinding.detailText.text = Html.fromHtml(moreSummary)
                }
            } else {
                setContactSectionsVisible(false, false)
            }
            if (emails.size > 0) {
                if (entity.getEmailID() != null && !entity.getEmailID().trim().equals(
                        "",
                        true
                    ) && !emails.contains(entity.getEmailID())
                ) {
                    // Putting it at index 0 makes the entity's own email the summary's lead and
                    // the first row in the email sheet.
                    emails.add(0, entity.getEmailID())
                }
                setContactSectionsVisible(true, hasPhones)
                showEmailsSummary()
            } else {
                // With no email methods, a valid entity email is used alone, and the method
                // returns before the hiding call below.
                if (entity.getEmailID() != null && ChatHelper.isValidEmail(entity.getEmailID())) {
                    emails.add(entity.getEmailID())
                    setContactSectionsVisible(true, hasPhones)
                    showEmailsSummary()
                    return
                }
                setContactSectionsVisible(false, hasPhones)
            }
        } else {
            setContactSectionsVisible(false, false)
        }
    }

    /**
     * The more-options button appears only on another user's profile, for customers, or for staff
     * when the viewer is an admin. It stays hidden for guests and on the signed-in user's own
     * profile.
     */
    private fun updateEditVisibility() {
        if (!entity.getID().equals(preferences.getString("id", ""))) {
            if (isAdminUser && entity.getUserType() == EntityJDO.ContactType.STAFF) {
                profileBinding.checkImage.visibility = View.VISIBLE
            } else if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                profileBinding.checkImage.visibility = View.VISIBLE
            } else {
                profileBinding.checkImage.visibility = View.GONE
            }
        } else {
            profileBinding.checkImage.visibility = View.GONE
        }
    }

    /**
     * Builds "title\nCity, country  time" from parts that may each be missing. Example: title
     * "Engineer", city "chennai", country "india" gives "Engineer\nChennai, india". Without the
     * title it gives "Chennai, india", because the city's and the label's first letters are
     * uppercased but the country's is not. Any failure reading the location falls back to the
     * title alone.
     */
    private fun updateLocationAndTitle() {
        // Returns early only when both are null; a blank title with blank geo data still ends up
        // hidden at the bottom.
        if (entity.getGeoData() == null && contact.getTitle() == null) {
            profileBinding.emailText.visibility = View.GONE
            return
        }
        var builder = StringBuilder()
        var geoLabel = ""
        if (contact.getTitle() != null && contact.getTitle().trim() != "") {
            builder.append(contact.getTitle()).append('\n')
            geoLabel = builder.toString()
        }
        var geoJson: JSONObject? = null
        if (entity.getGeoData() != null) {
            if (entity.getGeoData().trim() != "") {
                geoJson = JSONObject(entity.getGeoData())
            }
        }
        if (geoJson != null && geoJson.has("location")) {
            val titleLabel = geoLabel
            try {
                val location = geoJson.getJSONObject("location")
                val city = location.getString("city")
                builder = StringBuilder()
                geoLabel = builder.append(geoLabel)
                    .append(city[DEFAULT_INDEX].toString().uppercase(Locale.ROOT))
                    .append(city.substring(1))
                    .append(", ")
                    .toString()
                geoLabel += location.getString("country")
                geoLabel = geoLabel[DEFAULT_INDEX].toString().uppercase(Locale.ROOT) + geoLabel.substring(1)
            } catch (exception: Exception) {
                geoLabel = titleLabel
            }
        }
        if (!geoLabel.trim().equals("", true)) {
            // The local time is appended only when a title or location is already in the label; if
            // formatting it throws, the label is kept without it.
            if (geoJson != null && geoJson.has("timeZone")) {
                val timeZone = geoJson.getJSONObject("timeZone")
                if (timeZone.has("timeZoneId")) {
                    try {
                        geoLabel = "$geoLabel  ${TimeUtils.formatTimeInZone(timeZone.getString("timeZoneId"))}"
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }
            profileBinding.emailText.visibility = View.VISIBLE
            profileBinding.emailText.text = geoLabel
            return
        }
        profileBinding.emailText.visibility = View.GONE
    }

    /**
     * A photo id loads the resolved image through Glide with user_icon as placeholder and error.
     * Otherwise a numeric name, or exactly "Unknown " with a trailing space, gets the default
     * icon, and any other name gets its uppercased first letter on a random colour. With neither a
     * photo nor a name, the avatar is left as it was.
     */
    private fun loadProfileImage() {
        if (entity.getPhotoID() != null && !entity.getPhotoID().toString().trim().equals(
                "",
                true
            )
        ) {
            Glide.with(applicationContext)
                .load(
                    MediaUrlResolver.resolveUrl(
                        this,
                        entity.getPhotoID(),
                        MediaUrlResolver.AttachmentSource.AW
                    )
                )
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.user_icon).error(R.drawable.user_icon))
                .into(profileBinding.avatarView)
        } else if (entity.getName() != null && !entity.getName().toString().trim().equals(
                "",
                true
            )
        ) {
            if (ChatHelper.isNumeric(entity.getName().trim()) || entity.getName()
                    .equals("Unknown ")
            ) {
                Glide.with(this).load(getDrawable(R.drawable.user_icon))
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.user_icon)
                            .error(R.drawable.user_icon)
                    )
                    .into(profileBinding.avatarView)
            } else {
                profileBinding.avatarView.setInitialAndColor(
                    Character.toUpperCase(entity.getName()[DEFAULT_INDEX]),
                    ChatHelper.randomColor(this)
                )
            }
        }
    }

    /**
     * A null argument is ignored. contact is reloaded before updateLocationAndTitle reads its
     * title. The header is not redrawn here; customerUpdateReceiver calls updateProfileHeader
     * right after.
     */
    fun updateEntity(updated: EntityJDO?) {
        if (updated == null) {
            return
        }
        entity = updated
        contact = ContactDao(this).getContactById(entity.getID())
        // The name and photo are written with commit, which finishes before "user_name_updated" is
        // broadcast below.
        if (entity.getID() == preferences.getString("id", "")) {
            preferences.edit().putString("first_name", entity.getFirstName())
                .putString("last_name", entity.getLastName()).commit()
            preferences.edit().putString("photo_id", entity.getPhotoID()).commit()
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("user_name_updated")
        )
        loadProfileImage()
        if (entity.getPresenceJDO() != null && entity.getPresenceJDO().getUserStatus() != null) {
            setPresenceIcon(entity.getPresenceJDO().getUserStatus())
        }
        loadContactMethods()
        updateLocationAndTitle()
        profileBinding.statusText.text = buildDisplayName(entity)
        val broadcastIntent = Intent()
        broadcastIntent.action = "Updated_Entity"
        broadcastIntent.putExtra(
            "bundle_detail",
            Bundle().apply {
                putParcelable("entity", entity)
            }
        )
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
    }

    /**
     * "status_update" takes its entity from the bundle, or from SocketManager's cache when
     * change_type is "all". Changes are applied only when the ids match ignoring case: presence is
     * copied and a differing active status is replaced. On the signed-in user's own profile,
     * presence is also stored in preferences for setPresenceVisible.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var detailEntity: EntityJDO? = null
            if (intent.action == "status_update") {
                if (intent.hasExtra("bundle_detail") && intent.getBundleExtra("bundle_detail") != null) {
                    detailEntity = intent.getBundleExtra("bundle_detail")!!
                        .getParcelable<EntityJDO>("entity_jdo")
                } else if (intent.hasExtra("change_type") && ("all".equals(
                        intent.getStringExtra("change_type"),
                        ignoreCase = true
                    ) || "all".equals(intent.getStringExtra("change_type"), ignoreCase = true))
                ) {
                    detailEntity =
                        SocketManager.cachedEntities[entity.getID()]
                }
                if (detailEntity != null && entity.getID().equals(
                        detailEntity.getID(),
                        true
                    )
                ) {
                    if (detailEntity.getPresenceJDO() != null) {
                        entity.setPresenceJDO(detailEntity.getPresenceJDO())
                    }
                    if (!entity.getContactActiveStatus().equals(
                            detailEntity.getContactActiveStatus(),
                            true
                        )
                    ) {
                        entity.setContactActiveStatus(detailEntity.getContactActiveStatus())
                    }
                    if (preferences.getString("id", "").equals(
                            entity.getID(),
                            false
                        )
                    ) {
                        preferences.edit()
                            .putString(
                                "presence_jdo",
                                ObjectMapper().writeValueAsString(entity.getPresenceJDO())
                            )
                            .commit()
                    }
                    if (entity.getPresenceJDO().getUserStatus() != null) {
                        setPresenceIcon(entity.getPresenceJDO().getUserStatus())
                    }
                }
            } else if (intent.action == "working_hours_socket_update") {
                // Reads data.awHours and stops when there is no awHours object with a userId;
                // payloads for any other user are ignored.
                val payloadStr = intent.getStringExtra("working_hour")
                val payload = JSONObject(payloadStr)
                var data: JSONObject? = null
                if (payload.has("data")) {
                    data = payload.getJSONObject("data")
                }
                var awHours: JSONObject? = null
                if (data != null && data.has("awHours")) {
                    awHours = data.getJSONObject("awHours")
                }
                if (awHours == null || !awHours.has("userId")) {
                    return
                }
                val workingHoursList = ArrayList<WorkingHourJDO>()
                if (awHours.getString("userId").equals(
                        entity.getID(),
                        true
                    )
                ) {
                    if (awHours.has("weekDayConfig")) {
                        // Each day uses only the first entry of its "hours" list, and days without
                        // "hours" are skipped. Example: start 540 and end 1020 give the key
                        // "540:1020". The key is set before indexOf so days sharing a range can be
                        // merged into one WorkingHourJDO.
                        val weekDayConfig = ObjectMapper().readValue(
                            awHours.getString("weekDayConfig"), HashMap::class.java
                        )
                        for ((dayName, daySchedule) in weekDayConfig as HashMap<String, HashMap<String, List<Any>>>) {
                            val workingHour = WorkingHourJDO()
                            val dayHours = daySchedule["hours"]
                            if (dayHours != null) {
                                val scheduleEntry = dayHours[DEFAULT_INDEX] as HashMap<String, Int>
                                workingHour.key = scheduleEntry["start"].toString() + ":" + scheduleEntry["end"]
                                val existingIndex = workingHoursList.indexOf(workingHour)
                                if (existingIndex >= 0) {
                                    workingHoursList[existingIndex].addDays(dayName)
                                } else {
                                    workingHour.startTime = scheduleEntry["start"]!!
                                    workingHour.endTime = scheduleEntry["end"]!!
                                    workingHour.addDays(dayName)
                                    workingHoursList.add(workingHour)
                                }
                            }
                        }
                    }
                    // "roundTheClock" is read with getBoolean, so a payload without it is dropped here
                    // and nothing is rebroadcast.
                    val roundTheClock = try { awHours.getBoolean("roundTheClock") } catch (exception: Exception) { return }
                    val intent = Intent()
                        .putExtra("working_hours_list", workingHoursList)
                        .putExtra("is_enabled_24_7", roundTheClock)
                        .setAction("working_hours_update")
                    LocalBroadcastManager.getInstance(SocketManager.appContext)
                        .sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Reads the entity from the "entity" bundle's "entity_jdo". A missing extra or a different id
     * leaves the screen unchanged; a match replaces the entity and redraws the header.
     */
    private val customerUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val entityId = intent!!.getBundleExtra("entity")
                ?.get("entity_jdo") as? EntityJDO
            val updatedId = entityId?.getID()
            if (updatedId != entity.getID()) return
            updateEntity(entityId)
            updateProfileHeader()
        }
    }

    /**
     * "user_details_fetched" re-reads the admin role, and "network_change_listenet" refetches
     * contact methods when the entity has none.
     */
    private val networkStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            when (action) {
                "user_details_fetched" -> {
                    isAdminUser = isAdminRole()
                }
                "phone_number_verification" -> {
                    // Retries the call only when this activity was launched with its own tag as
                    // source_activity. A selectedIndex of -1 or out of range throws, and the
                    // exception is caught.
                    val activityIntent = this@ViewProfileActivity.intent
                    if (activityIntent.hasExtra("source_activity") && activityTag == activityIntent.getStringExtra("source_activity")) {
                        try {
                            val phone = phoneNumbers.get(selectedIndex)
                            callPhoneNumber(phone)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                }
                "network_change_listenet" -> {
                    if (entity.getContactMethods() == null || entity.getContactMethods().size <= 0) {
                        viewModel.fetchContactMethods(entity.getID())
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().getDecorView().setSystemUiVisibility(9216)

        // Inflate layout
        profileBinding = FragmentDetailBinding.inflate(layoutInflater)
        blockedCustomerBinding = BlockedCustomerContactBinding.bind(
            layoutInflater.inflate(R.layout.blocked_customer_contact, null, false)
        )
        setContentView(profileBinding.root)

        // Initialize other components
        preferences = PreferenceStore(this).getPreferences()
        ModuleStore(this).getModules()
        isAdminUser = isAdminRole()

        // Initialize ViewModel
        viewModel = ViewModelProvider(this, ProfileViewModelFactory(application)).get(ViewProfileViewModel::class.java)

        // Setup Bottom Sheets
        contactDetailsSheet = BottomSheetDialog(this, R.style.BottomSheetDialogTheme).apply {
            setContentView(R.layout.contact_details_sheet)
            contactDetailHeaderText = findViewById<LatoTextView>(R.id.text_header)!!
            contactDetailsList = findViewById<RecyclerView>(R.id.list_contact_details)!!
            contactDetailsList.setHasFixedSize(true)
            contactDetailsList.layoutManager = LinearLayoutManager(this@ViewProfileActivity)
        }

        callSmsSheet = BottomSheetDialog(this, R.style.BottomSheetDialogTheme).apply {
            setContentView(R.layout.call_sms_sheet)
            setCanceledOnTouchOutside(true)
            callSmsHeaderText = findViewById<LatoTextView>(R.id.text_call_sms_header)!!
            callSmsList = findViewById<RecyclerView>(R.id.list_call_sms)!!
            callSmsList.setHasFixedSize(true)
            callSmsList.layoutManager = LinearLayoutManager(this@ViewProfileActivity)
        }

        moreOptionsSheet = BottomSheetDialog(this, R.style.BottomSheetDialogTheme).apply {
            setContentView(R.layout.more_sheet)
            setCanceledOnTouchOutside(true)
            editProfileText = findViewById<LatoTextView>(R.id.text_edit_profile)!!
            cancelProfileText = findViewById<LatoTextView>(R.id.text_person_cancel)!!
            blockProfileText = findViewById<LatoTextView>(R.id.text_block_profile)!!
            unblockProfileText = findViewById<LatoTextView>(R.id.text_unblock_profile)!!
            sheetDividerBottom = findViewById<View>(R.id.divider_bottom)!!
            sheetDividerTop = findViewById<View>(R.id.divider_top)!!
        }

        commonHelper = ChatHelper(this)

        // Register Broadcast Receivers
        LocalBroadcastManager.getInstance(this).apply {
            registerReceiver(statusReceiver, IntentFilter().apply {
                addAction("status_update")
                addAction("working_hours_socket_update")
            })
            registerReceiver(customerUpdateReceiver, IntentFilter().apply {
                addAction("customer_profile_update")
                addAction("contact_profile_update")
            })
        }

        // Initialize Helpers
        mobileHelper = MobileHelper2()
        timeHelper = TimeUtils(this)
        permissionHelper = PermissionHelper(this)
        googleAnalyticsHelper = AnalyticsTracker.getInstance(this)

        // Observe ViewModel Data
        with(viewModel) {
            loadingData.observe(this@ViewProfileActivity) { applyProgressDialog(it) }
            messageData.observe(this@ViewProfileActivity) { message ->
                if (!message.trim().equals("", true)) {
                    CallDialogs.showToast(this@ViewProfileActivity, message)
                }
            }
            verifiedData.observe(this@ViewProfileActivity) { isVerified ->
                contact.setContactIsVerifiedOrNot(isVerified)
                Toast.makeText(this@ViewProfileActivity, if (isVerified) "Contact is verified" else "Contact is unverified", Toast.LENGTH_SHORT).show()
                animateHeight(0, 200)
                setVerifiedIcon(isVerified)
            }
            verifyLoadingData.observe(this@ViewProfileActivity) { setActionsVisible(it) }
            followStatusData.observe(this@ViewProfileActivity) { blocked ->
                isBlocked = blocked
                applyFavoriteState(blocked)
            }
            contactMethodsData.observe(this@ViewProfileActivity) { methods ->
                if (methods.size > 0) {
                    entity.setContactMethods(methods)
                    loadContactMethods()
                }
            }
            blockedData.observe(this@ViewProfileActivity, ViewProfileObserver())
        }

        commonHelper = ChatHelper(this)
        preferences = PreferenceStore(this).getPreferences()

        // Handle Intent Extras
        if (intent.hasExtra("bundle_detail")) {
            val bundle = intent.getBundleExtra("bundle_detail")!!
            entity = bundle.getParcelable<EntityJDO>("entity_jdo")!!
            updateEditVisibility()
            sourceActivity = bundle.getString("source_activity")
            sourceEntityId = bundle.getString("source_entity_id")
        }

        // Initialize Entity Data
        if (::entity.isInitialized) {
            contact = ContactDao(this).getContactById(entity.getID())
            // Customers render from local data only. For other types, when online, the contact
            // methods are fetched and, on someone else's profile, the follow status is checked and
            // the chat and call buttons are shown. The local data is rendered at once, and the
            // fetched list re-renders it through contactMethodsData.
            if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                profileBinding.menuIcon.visibility = View.VISIBLE
                entity.getContactActiveStatus() == getString(R.string.active)
                loadContactMethods()
            } else {
                if (mobileHelper.isNetworkConnected(this)) {
                    viewModel.fetchContactMethods(entity.getID())
                    if (entity.getID() != preferences.getString("id", "")) {
                        viewModel.checkFollowStatus(entity.getID())
                        profileBinding.menuIcon.visibility = View.VISIBLE
                        profileBinding.editImage.visibility = View.VISIBLE
                        try {
                            // The call button appears only for particular stored login or account
                            // values; any exception while checking is reported, and the button
                            // stays as it was.
                            val isCallEnabled =
                                preferences.getString("user_login", "")!!.contains("company.example", false) ||
                                        preferences.getString("account_id", "")!! == "SEN42"
                            if (isCallEnabled) {
                                profileBinding.callImage.visibility = View.VISIBLE
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            SentryReporter.SentryEvents.captureException(exception)
                        }
                        updateEditVisibility()
                    }
                }
                loadContactMethods()
            }
        }

        // Runs after contact has been loaded above, because it reads the verified flag.
        updateProfileHeader()

        // Set Click Listeners
        profileBinding.apply {
            avatarView.setOnClickListener(this@ViewProfileActivity)
            backImage.setOnClickListener(this@ViewProfileActivity)
            avatarIcon.setOnClickListener(this@ViewProfileActivity)
            detailText.setOnClickListener(this@ViewProfileActivity)
            nameText.setOnClickListener(this@ViewProfileActivity)
            callImage.setOnClickListener(this@ViewProfileActivity)
            closeImage.setOnClickListener(this@ViewProfileActivity)
            editImage.setOnClickListener(this@ViewProfileActivity)
            menuIcon.setOnClickListener(this@ViewProfileActivity)
            checkImage.setOnClickListener(this@ViewProfileActivity)
        }
        blockedCustomerBinding.unblockButton.setOnClickListener(this@ViewProfileActivity)
        editProfileText.setOnClickListener(this@ViewProfileActivity)
        cancelProfileText.setOnClickListener(this@ViewProfileActivity)
        blockProfileText.setOnClickListener(this@ViewProfileActivity)
        unblockProfileText.setOnClickListener(this@ViewProfileActivity)

        profileBinding.statusText.text = buildDisplayName(entity)
        // callPhoneNumber uses viewHelper, so calls work only once onCreate has reached this line.
        viewHelper = CallDialogs()

        // Load profile image and location
        loadProfileImage()
        updateLocationAndTitle()

        // Initialize WorkingHoursFragment for STAFF or GUEST
        if (entity.getUserType() == EntityJDO.ContactType.STAFF || entity.getUserType() == EntityJDO.ContactType.GUEST) {
            // Only staff and guests get working hours, requested with business_hours false.
            // After recreation the restored fragment is reused instead of adding a second one.
            val restoredHours = supportFragmentManager.findFragmentById(profileBinding.contentFrame.id) as? WorkingHoursFragment
            workingHourFragment = restoredHours ?: WorkingHoursFragment()
            val args = Bundle().apply {
                putString("user_id", entity.getID())
                putString("user_type", entity.getUserType().toString())
                putBoolean("business_hours", false)
            }
            if (restoredHours == null) {
                workingHourFragment.setArguments(args)
                supportFragmentManager.beginTransaction()
                    .add(profileBinding.contentFrame.id, workingHourFragment)
                    .commit()
            }
        }

        // Initialize UserActivityFragment
        val restoredActivity = supportFragmentManager.findFragmentById(profileBinding.headerFrame.id) as? UserActivityFragment
        // Every contact type gets this fragment, with the entity as its argument.
        userActivityFragment = restoredActivity ?: UserActivityFragment()
        val activityBundle = Bundle().apply {
            putParcelable("entity_jdo", entity)
        }
        // Arguments go only to a new instance; a restored fragment keeps the entity it was first
        // created with.
        if (restoredActivity == null) {
            userActivityFragment.setArguments(activityBundle)
            supportFragmentManager.beginTransaction()
                .add(profileBinding.headerFrame.id, userActivityFragment)
                .commit()
        }

        // Hide call button when well-received is enabled
        if (preferences.getBoolean("is_well_received_enable", false)) {
            profileBinding.callImage.visibility = View.GONE
        }

        // Registered last, after entity is set, because its handlers read entity and phoneNumbers.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkStatusReceiver, IntentFilter().apply {
            addAction("network_change_listenet")
            addAction("user_details_fetched")
            addAction("phone_number_verification")
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregister the receivers registered in onCreate
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkStatusReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(customerUpdateReceiver)
    }

    /**
     * Also called directly by startChat after setting a result, and by the avatarIcon click.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.hold, R.anim.right_to_left)
        super.onBackPressed()
    }

    /**
     * Only RESULT_OK is handled. Staff edits replace entity, contact and contact methods, then
     * repeat updateEntity's preference sync, broadcasts and re-render, without reloading contact
     * from ContactDao. Customer edits act only when is_profile_updated_successfully is set.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            editStaffRequestCode -> {
                data!!.getBundleExtra("entity")?.let { bundle ->
                    entity = bundle.getParcelable<EntityJDO>("entity_jdo")!!
                }
                // Without "contact_collection", the existing contact and contact methods are kept
                // and only the entity may change.
                val contactCollectionJson = data.getStringExtra("contact_collection")?.let { JSONObject(it) }

                contactCollectionJson?.takeIf { it.has("data") }?.let { json ->
                    val dataObject = json.getJSONObject("data")
                    dataObject?.takeIf { it.has("contact") }?.let { contactJson ->
                        val contactObject = contactJson.getJSONObject("contact")
                        contactObject?.let {
                            val contactCollection = ContactConverter.parseContact(
                                it.toString(), EntityJDO.ContactType.STAFF
                            )
                            entity.setContactMethods(contactCollection.getContactMethodList())
                            // The first parsed contact becomes the screen's contact.
                            contact = contactCollection.getContactList()[0] as Contact
                        }
                    }
                }

                if (entity.getID() == preferences.getString("id", "")) {
                    preferences.edit()
                        .putString("first_name", entity.getFirstName())
                        .putString("last_name", entity.getLastName())
                        .commit()
                    preferences.edit().putString("photo_id", entity.getPhotoID()).commit()
                }

                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("user_name_updated"))

                loadProfileImage()
                if (entity.getPresenceJDO() != null && entity.getPresenceJDO().getUserStatus() != null) {
                    setPresenceIcon(entity.getPresenceJDO().getUserStatus())
                }
                loadContactMethods()
                updateLocationAndTitle()
                profileBinding.statusText.text = buildDisplayName(entity)

                val broadcastIntent = Intent().apply {
                    action = "Updated_Entity"
                    val bundle = Bundle().apply { putParcelable("entity", entity) }
                    putExtra("bundle_detail", bundle)
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
            }
            customerEditRequestCode -> {
                try {
                    if (data!!.getBooleanExtra("is_profile_updated_successfully", false)) {
                        data.getBundleExtra("entity")?.let { bundle ->
                            entity = bundle.getParcelable<EntityJDO>("entity_jdo")!!
                        }
                        // A missing "contact_collection" makes JSONObject throw; the catch below
                        // reports it, and after the success toast nothing more is updated.
                        val contactCollectionJson = JSONObject(data.getStringExtra("contact_collection"))
                        CallDialogs.showToast(this, "Updated successfully")
                        if (phoneNumbers.contains(entity.getID())) {
                            viewModel.deleteContactAndMethod(entity.getID())
                        }
                        val jsonData = if (contactCollectionJson.has("data")) contactCollectionJson.getJSONObject("data") else null
                        // Parsed as a CUSTOMER from data.customer, or from an empty string when
                        // that object is absent.
                        val customerJson = jsonData?.takeIf { it.has("customer") }?.getJSONObject("customer")
                        val contactCollection = ContactConverter.parseContact(
                            customerJson?.toString() ?: "", EntityJDO.ContactType.CUSTOMER
                        )
                        entity.setContactMethods(contactCollection.getContactMethodList())
                        contact = contactCollection.getContactList()[0] as Contact
                        profileBinding.statusText.text = buildDisplayName(entity)
                        loadContactMethods()
                        updateLocationAndTitle()
                        loadProfileImage()
                        val broadcastIntent = Intent().apply {
                            action = "Updated_Entity"
                            val bundle = Bundle().apply { putParcelable("entity", entity) }
                            putExtra("bundle_detail", bundle)
                        }
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
                    }
                } catch (e: Exception) {
                    SentryReporter.SentryEvents.captureException(e)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * PHONE_NUMBER and EMAIL copy the chosen entry and close the details sheet. CALL and SMS first
     * store the index in selectedIndex, so a later permission grant can repeat the call. The index
     * must be valid for the matching list.
     */
    fun onContactDetailClick(pView: View, index: Int, pType: ContactDetailType) {
        when {
            pType == ContactDetailType.PHONE_NUMBER -> {
                copyToClipboard(phoneNumbers[index], ContactDetailType.PHONE_NUMBER)
                showContactDetailsSheet(false, ContactDetailType.PHONE_NUMBER)
            }
            pType == ContactDetailType.EMAIL -> {
                copyToClipboard(emails[index], ContactDetailType.EMAIL)
                showContactDetailsSheet(false, ContactDetailType.EMAIL)
            }
            pType == ContactDetailType.CALL -> {
                showCallSmsSheet(false, ContactDetailType.CALL)
                selectedIndex = index
                callPhoneNumber(phoneNumbers[index])
            }
            pType == ContactDetailType.SMS -> {
                showCallSmsSheet(false, ContactDetailType.SMS)
                selectedIndex = index
                startChat(phoneNumbers[index])
            }
        }
    }

    /**
     * An SMS pick chats with the chosen number for customers and with no number for anyone else.
     * Neither branch updates selectedIndex, so a permission grant after this path retries the
     * previously stored index.
     */
    fun onCallSmsItemClick(pView: View, index: Int, pType: ContactDetailType) {
        if (pType == ContactDetailType.SMS) {
            when (entity.getUserType()) {
                EntityJDO.ContactType.CUSTOMER -> {
                    showCallSmsSheet(false, ContactDetailType.SMS)
                    startChat(phoneNumbers[index])
                }
                else -> startChat("")
            }
        } else if (pType == ContactDetailType.CALL) {
            showCallSmsSheet(false, ContactDetailType.CALL)
            callPhoneNumber(phoneNumbers[index])
        }
    }

    /**
     * When granted, the call is repeated with the stored index if one was set. A denial, or an
     * empty result, shows the rationale for permissions[0].
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == callPermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (selectedIndex >= 0) {
                    val phone = phoneNumbers[selectedIndex]
                    callPhoneNumber(phone)
                }
            } else {
                permissionHelper.showPermissionRationale(permissions[0])
            }
        }
    }

    /**
     * Hands the tapped view to userActivityFragment, which must have been set up in onCreate.
     */
    fun showImageClickEvent(view: View) {
        userActivityFragment.handleImageClick(view)
    }

    override fun onClick(view: View?) {
        val viewId = view!!.id
        when (viewId) {
            profileBinding.avatarView.id -> return
            profileBinding.avatarIcon.id -> onBackPressed()
            // Toggles verification by sending the opposite of contact's current flag; the badge is
            // replaced by a spinner until verifyLoadingData turns it off.
            profileBinding.backImage.id -> {
                if (mobileHelper.isNetworkConnected(this)) {
                    setActionsVisible(true)
                    val userId = entity.getID()
                    val accountId = preferences.getString("account_id", "")!!
                    viewModel.changeAccountVerificationStatus(userId, accountId, !contact.getContactIsVerifiedOrNot())
                } else {
                    CallDialogs.showToast(this, "There is no internet connection")
                }
            }
            // The phone row opens the details sheet with phoneNumbers and the email row with
            // emails; both adapters get the live lists and this activity as the callback.
            profileBinding.detailText.id -> {
                showContactDetailsSheet(true, ContactDetailType.PHONE_NUMBER)
                contactDetailsList.adapter = PhoneNumberAdapter2(this, phoneNumbers, this, ContactDetailType.PHONE_NUMBER)
            }
            profileBinding.nameText.id -> {
                showContactDetailsSheet(true, ContactDetailType.EMAIL)
                contactDetailsList.adapter = PhoneNumberAdapter2(this, emails, this, ContactDetailType.EMAIL)
            }
            // The checks run in order: offline, the user's own call in progress (a call status
            // containing "call"), then the contact having presence peers. A missing presence
            // counts as zero peers.
            profileBinding.callImage.id -> {
                if (!mobileHelper.isNetworkConnected(this)) {
                    CallDialogs.showToast(this, "There is no internet connection")
                    return
                }
                val presencePeers = try {
                    entity.getPresenceJDO().getPeersList().size
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                val callStatus = CallManager.getCallStatus()!!.lowercase(Locale.ROOT)
                if (callStatus.contains("call", false)) {
                    CallDialogs.showToast(this, "You are already on call")
                } else if (presencePeers > 0) {
                    CallDialogs.showToast(this, "User is on call")
                } else {
                    // The stored link is used when it is non-empty and isOlderThanFiveDays returns
                    // false; a missing generated time defaults to the current server time. The
                    // link is removed from preferences before it is used, and
                    // fetchAndPersistGoogleLink is called to store a new one.
                    val storedGoogleMeetLink = preferences.getString("google_meet_link", "").toString()
                    val linkGeneratedTime = preferences.getLong("google_link_generated_time", timeHelper.currentServerTime().toLong())
                    if (storedGoogleMeetLink.isNotEmpty() && !timeHelper.isOlderThanFiveDays(linkGeneratedTime)) {
                        preferences.edit().remove("google_meet_link").remove("google_link_generated_time").apply()
                        val googleLinkHelper = GoogleLinkHelper()
                        googleLinkHelper.fetchAndPersistGoogleLink(this)
                        startChat(storedGoogleMeetLink)
                    } else {
                        // Otherwise MeetingLinkTask runs on the thread pool, and its callback
                        // clears the stored link, requests a new one, and starts the chat with the
                        // link it got.
                        MeetingLinkTask(this) { meetLink: String ->
                            preferences.edit().remove("google_meet_link").remove("google_link_generated_time").apply()
                            GoogleLinkHelper().fetchAndPersistGoogleLink(this)
                            startChat(meetLink)
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                }
            }
            // A customer with one number chats on it directly, several numbers open the SMS sheet,
            // and none chats without a number. Every other type chats without a number.
            profileBinding.menuIcon.id -> {
                if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                    if (phoneNumbers.size > 0) {
                        if (phoneNumbers.size == 1) {
                            startChat(phoneNumbers[DEFAULT_INDEX])
                        } else {
                            showContactDetailsSheet(false, ContactDetailType.PHONE_NUMBER)
                            showCallSmsSheet(true, ContactDetailType.SMS)
                            callSmsList.adapter = PhoneNumberAdapter3(this, phoneNumbers, this, ContactDetailType.SMS)
                        }
                    } else {
                        startChat("")
                    }
                } else {
                    startChat("")
                }
            }
            // Exactly one number is called at once with selectedIndex 0. Any other count, zero
            // included, opens the call sheet over phoneNumbers.
            profileBinding.editImage.id -> {
                if (phoneNumbers.size == 1) {
                    selectedIndex = DEFAULT_INDEX
                    callPhoneNumber(phoneNumbers[DEFAULT_INDEX])
                } else {
                    showContactDetailsSheet(false, ContactDetailType.PHONE_NUMBER)
                    showCallSmsSheet(true, ContactDetailType.CALL)
                    callSmsList.adapter = PhoneNumberAdapter3(this, phoneNumbers, this, ContactDetailType.CALL)
                }
            }
            profileBinding.checkImage.id -> showMoreOptionsSheet(true)
            // The edit screen gets the entity, its contact methods cast to ArrayList, and the
            // contact id. Customers and staff use separate request codes so onActivityResult can
            // parse each reply, and staff also get the title and phone list.
            editProfileText.id -> {
                showMoreOptionsSheet(false)
                val intent = Intent(this, EditProfileActivity::class.java)
                val bundle = Bundle().apply { putParcelable("entity_jdo", entity) }
                intent.putExtras(bundle)
                val profileType = if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) ProfileType.CUSTOMER else ProfileType.STAFF
                intent.putExtra("profile_type", profileType)
                intent.putParcelableArrayListExtra("email_list", entity.getContactMethods() as ArrayList<ContactMethod>)
                intent.putExtra("is_admin", false)
                intent.putExtra("contactId", contact.getId())
                if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                    intent.putExtra("is_customer", true)
                    startActivityForResult(intent, customerEditRequestCode)
                } else {
                    intent.putExtra("is_customer", false)
                    intent.putExtra("current_user_designation", contact.getTitle())
                    intent.putStringArrayListExtra("current_user_phone_no", phoneNumbers)
                    startActivityForResult(intent, editStaffRequestCode)
                }
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay)
            }
            cancelProfileText.id -> showMoreOptionsSheet(false)
            // Sends the opposite of isBlocked; followStatusData updates the icon when the result
            // comes back.
            profileBinding.closeImage.id -> {
                if (mobileHelper.isNetworkConnected(this)) {
                    viewModel.changeUserFollowStatus(entity.getID(), !isBlocked)
                } else {
                    CallDialogs.showToast(this, "There is no internet connection")
                }
            }
            // Uses the "asset_account_id" preference; true blocks and false unblocks, and the
            // options sheet closes right after the request.
            blockProfileText.id -> {
                viewModel.blockUnblockCustomerProfile(
                    entity.getID(),
                    preferences.getString("asset_account_id", "")!!,
                    true
                )
                moreOptionsSheet.dismiss()
            }
            unblockProfileText.id -> {
                viewModel.blockUnblockCustomerProfile(
                    entity.getID(),
                    preferences.getString("asset_account_id", "")!!,
                    false
                )
                moreOptionsSheet.dismiss()
            }
            // Unblocks the same way as the sheet item, but no sheet is dismissed.
            blockedCustomerBinding.unblockButton.id -> {
                viewModel.blockUnblockCustomerProfile(
                    entity.getID(),
                    preferences.getString("asset_account_id", "")!!,
                    false
                )
            }
        }
    }
}
