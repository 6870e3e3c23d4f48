/*
 * Settings screen whose sections open other screens or end the session. onCreate inflates the
 * settings layout and a two-option layout placed in a bottom-sheet dialog, and it hides
 * sectionTwo, sectionThree and the dividers for the MEMBER and GUEST roles. It then attaches a
 * listener object to each section and sheet option, handing them this activity, the dialog and the
 * preferences. The companion functions do the work on a passed-in SettingsActivity, and all but
 * the dialog branch of openManagePeople log an event through its private mGoogleAnalyticsHelper
 * before starting the next activity. That field is set only in onCreate, so these functions need
 * an activity whose onCreate has already run.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.LinearTextPairBinding
import app.binding.SettingsGroupBinding
import app.chat.AnalyticsTracker
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.UserAnalytics
import com.dalsanix.anywhereworks.R
import com.dalsanix.voiceclientsdk.VoiceClient
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.listeners.ActionClickListener
import app.listeners.ClickActionRouter
import app.listeners.NavigationClickListener
import app.listeners.SettingsClickListener
import app.listeners.SettingsConfirmClickListener
import app.listeners.SettingsDialogClickListener
import app.listeners.SettingsHandlerClickListener
import app.listeners.ToolbarClickListener

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activitySettingsBinding = SettingsGroupBinding.inflate(
            layoutInflater
        )
        // Inflated separately from the screen layout; its root becomes the content of the
        // manage-team bottom sheet below.
        manageTeamOptionLayoutBinding = LinearTextPairBinding.inflate(
            layoutInflater
        )
        setContentView(activitySettingsBinding.rootLayout)
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(this)
        // preferences is forced non-null at its first read below, so a null from PreferenceStore
        // throws inside onCreate.
        val preferences = PreferenceStore(this).preferences
        val userDetails = UserAnalytics(this).userDetails
        val manageTeamDialog = BottomSheetDialog(
            this, R.style.BottomSheetDialogTheme
        )
        manageTeamDialog.setContentView(manageTeamOptionLayoutBinding.root)

        // A missing role defaults to "MEMBER", so a user with no stored role also gets the reduced
        // screen. The match ignores case, so "guest" hides the sections too.
        val userType = preferences!!.getString("user_role", "MEMBER")

        if (userType.equals("MEMBER", true) ||
            userType.equals("GUEST", true)) {
            activitySettingsBinding.sectionTwo.visibility = View.GONE
            activitySettingsBinding.dividerTop.visibility = View.GONE
            activitySettingsBinding.dividerBottom.visibility = View.GONE
            activitySettingsBinding.sectionThree.visibility = View.GONE
        }

        // Both sheet options receive the activity twice, once as activity and once as Context,
        // plus the dialog. These are the same arguments that openContacts and openTeamMembers
        // take.
        manageTeamOptionLayoutBinding.secondText.setOnClickListener(SettingsClickListener(this, this, manageTeamDialog));
        manageTeamOptionLayoutBinding.firstText.setOnClickListener(SettingsHandlerClickListener(this, this, manageTeamDialog));

        activitySettingsBinding.iconView.setOnClickListener(ActionClickListener(this, 6));
        activitySettingsBinding.sectionFour.setOnClickListener(ClickActionRouter(this, 9));
        activitySettingsBinding.sectionFive.setOnClickListener(NavigationClickListener(this, 12));
        activitySettingsBinding.sectionTwo.setOnClickListener(ToolbarClickListener(this, 14));
        // Receives the same four arguments, in the same order, as openManagePeople.
        activitySettingsBinding.sectionThree.setOnClickListener(SettingsDialogClickListener(preferences,manageTeamDialog,this,this));
        activitySettingsBinding.sectionOne.setOnClickListener(SettingsConfirmClickListener(this, userDetails, preferences));
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish() after super.onBackPressed() makes sure this screen closes, and the slide-left
        // and slide-right pair animates its exit.
        finish()
        overridePendingTransition(
            R.anim.anim_slide_in_left, R.anim.anim_slide_out_right
        )
    }

    companion object {
        const val NONE = 0
        /**
         * Chooses between the bottom sheet and a direct jump to the team list. With
         * "is_customer_enabled" true, or absent since it defaults to true, only the sheet is shown
         * and no event is logged. With false, it logs "Manage People" and opens
         * ManageContactActivity with the header "Team", with no transition override.
         */
        fun openManagePeople(
            preferences: SharedPreferences?,
            manageTeamDialog: BottomSheetDialog,
            settingsActivity: SettingsActivity,
            context: Context
        ) {
            if (preferences!!.getBoolean(
                    "is_customer_enabled",
                    true
                )
            ) {
                manageTeamDialog.show()
            } else {
                settingsActivity.mGoogleAnalyticsHelper
                    .sendEvent(
                        "Manage People",
                        "Manage People",
                        ""
                    )
                val manageContactIntent = Intent(
                    context,
                    ManageContactActivity::class.java
                )
                manageContactIntent.putExtra("header", "Team")
                settingsActivity.startActivity(manageContactIntent)
            }
        }

        @JvmStatic
        fun openTermsAndConditions(settingsActivity: SettingsActivity) {
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Terms And Conditions",
                    "Terms And Conditions",
                    ""
                )
            settingsActivity.startActivity(
                Intent(
                    settingsActivity,
                    TermsAndConditionActivity::class.java
                )
            )
            settingsActivity.overridePendingTransition(
                R.anim.anim_slide_in_right, R.anim.anim_stay
            )
        }

        /**
         * Differs from openTeamMembers only in the "Contacts" header extra. Both log "Manage
         * People" and then "Search Contact" with "From More", and both cancel the sheet only after
         * startActivity has been called.
         */
        fun openContacts(
            settingsActivity: SettingsActivity,
            context: Context,
            manageTeamDialog: BottomSheetDialog
        ) {
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Manage People",
                    "Manage People",
                    ""
                )
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Search Contact",
                    "From More",
                    ""
                )
            val manageContactIntent = Intent(
                context,
                ManageContactActivity::class.java
            )
            manageContactIntent.putExtra("header", "Contacts")
            settingsActivity.startActivity(manageContactIntent)
            manageTeamDialog.cancel()
        }

        fun openNotificationSettings(settingsActivity: SettingsActivity) {
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Manage Notification",
                    "Manage Notification",
                    ""
                )
            settingsActivity.startActivity(
                Intent(
                    settingsActivity,
                    NotificationPreferenceActivity::class.java
                )
            )
            settingsActivity.overridePendingTransition(
                R.anim.anim_slide_in_right, R.anim.anim_stay
            )
        }

        /**
         * The events are sent and the token is read first, and only then are the voice client and
         * chat session torn down. After that, the login screen is started and finishAffinity()
         * finishes this activity and those below it in the task with the same affinity.
         */
        fun logout(
            settingsActivity: SettingsActivity,
            userDetails: Map<String, Any>,
            preferences: SharedPreferences?
        ) {
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent("Lougout", "Lougout", "")
            // Each userDetails value is turned into a String with toString(), so a value 42
            // becomes "42".
            UserAnalytics(settingsActivity).logEvent("Logout", userDetails.mapValues { it.value.toString() })
            val intent = Intent(
                settingsActivity,
                BrandingLoginActivity::class.java
            )
            // getString falls back to "" when the key is absent; if it returns null, toString()
            // passes the text "null" on to unRegister.
            val accessToken = preferences!!.getString(
                "fullAuth_accessToken", ""
            ).toString()
            VoiceClient.unRegister(
                settingsActivity.applicationContext,
                accessToken
            )
            ChatHelper.logout(settingsActivity)
            settingsActivity.startActivity(intent)
            settingsActivity.finishAffinity()
            settingsActivity.overridePendingTransition(
                R.anim.anim_slide_in_right, R.anim.anim_stay
            )
        }

        @JvmStatic
        fun openManageAccount(settingsActivity: SettingsActivity) {
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Manage Account",
                    "Manage Account",
                    ""
                )
            settingsActivity.startActivity(
                Intent(
                    settingsActivity,
                    ManageBusinessAccountActivity::class.java
                )
            )
            settingsActivity.overridePendingTransition(
                R.anim.anim_slide_in_right, R.anim.anim_stay
            )
        }

        fun openTeamMembers(
            settingsActivity: SettingsActivity,
            context: Context,
            manageTeamDialog: BottomSheetDialog
        ) {
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Manage People",
                    "Manage People",
                    ""
                )
            settingsActivity.mGoogleAnalyticsHelper
                .sendEvent(
                    "Search Contact",
                    "From More",
                    ""
                )
            val manageContactIntent = Intent(
                context,
                ManageContactActivity::class.java
            )
            manageContactIntent.putExtra("header", "Team")
            settingsActivity.startActivity(manageContactIntent)
            manageTeamDialog.cancel()
        }
    }

    /**
     * All three are assigned only in onCreate. The companion functions read mGoogleAnalyticsHelper
     * through the activity passed to them, which compiles because a companion object can reach its
     * class's private members.
     */
    private lateinit var activitySettingsBinding: SettingsGroupBinding
    private lateinit var manageTeamOptionLayoutBinding: LinearTextPairBinding
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker


}
