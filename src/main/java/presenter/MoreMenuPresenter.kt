/*
 * Drives the "more" menu screen. On construction it loads the current user and fills in a missing
 * location and contact methods from the local database and preferences. It then picks a display
 * name and pushes the profile, location, phone and version into the fragment. The other methods
 * handle the menu actions: most log analytics, and all navigation goes through launchScreen with a
 * slide transition. Billing and referral first require a network connection and open a
 * WebviewActivity with a built URL. Navigation casts the context to Activity, so the presenter
 * must be created with an Activity.
 */
package presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.chat.AnalyticsTracker
import app.chat.BrandingChecker
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.UserAnalytics
import config.ApiEndpoints
import app.listeners.ContactCallbackListener
import app.util.HeaderUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.WebviewActivity
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.fragment.MoreFragment
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.voiceclientsdk.VoiceClient
import org.json.JSONObject
import java.util.HashMap

class MoreMenuPresenter(
    pContext: Context,
    private val fragment: MoreFragment
) {
    private var context: Context
    private var prefs: SharedPreferences
    private val analytics: AnalyticsTracker

    /**
     * User details that are attached as properties to each analytics event logged from here.
     */
    private val settingsMap: HashMap<String, String>
    /**
     * This is read once, in init, before any call to setRefreshRequired is possible, so the
     * profile is first drawn with it false.
     */
    private var refreshRequired = false

    /**
     * The current user, which starts as the copy loaded from preferences and may be replaced by
     * the database copy below.
     */
    private lateinit var mEntity: EntityJDO

    init {
        context = pContext
        prefs = HeaderUtils.getSharedPreferences(
            context
        )
        settingsMap = UserAnalytics(context).userDetails as HashMap<String, String>
        analytics = AnalyticsTracker.getInstance(context)
        mEntity = ChatHelper(context).loadCurrentUser(prefs)
        // When location data is missing, the database copy of the user is loaded. If that copy
        // also lacks it, the "location" preference is used. If the lookup throws, the copy from
        // preferences is kept.
        if (mEntity.geoData == null || mEntity.geoData.equals("", true)) {
            try {
                mEntity.id
                val lDBHelper = ContactDao(
                    context
                )
                mEntity = lDBHelper.findEntityById(mEntity.id)
                if (mEntity.geoData == null || mEntity.geoData.equals("", true)) {
                    if (!prefs.getString("location", "").equals(
                            "",
                            true
                        )
                    ) {
                        mEntity.geoData = prefs.getString("location", "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // When contact methods are null or empty, they are loaded from the contact-method table by
        // user id.
        if (mEntity.contactMethods == null || mEntity.contactMethods.size == 0) {
            val contactMethodDao = ContactMethodDao(
                context
            )
            val contactMethods = contactMethodDao.getContactMethods(mEntity.id)
            mEntity.contactMethods = contactMethods
        }
        // The branding admin result is delivered later through a ContactCallbackListener bound to
        // this presenter.
        BrandingChecker.checkBrandingAdmin(
            context,
            prefs.getString("id", ""),
            prefs.getString("account_id", ""),
            ContactCallbackListener(this, 0))

        //Populate details to the view.
        with(fragment) {
            // The name falls back in this order: name, then first name, then last name, then
            // "Unknown". For example, name "" and first name "Ana" give "Ana". The chosen value is
            // written back into the entity before the views are updated.
            mEntity.name = when {
                mEntity.name != null && mEntity.name != "" -> mEntity.name
                mEntity.firstName != null && mEntity.firstName != "" -> mEntity.firstName
                mEntity.lastName != null && mEntity.lastName != "" -> mEntity.lastName
                else -> "Unknown"
            }
            updateProfileViews(mEntity, refreshRequired)
            setLocationAddress(formatLocation(mEntity.geoData))
            setMobileNumber(
                if (mEntity.contactMethods != null && mEntity.contactMethods.size > 0) {
                    try {
                        // If formatting the primary phone throws, an empty number is shown and
                        // construction does not fail.
                        ChatHelper.getFormattedPrimaryPhone(
                            this@MoreMenuPresenter.context, mEntity.contactMethods
                        )
                    } catch (pE: Exception) {
                        pE.printStackTrace()
                        ""
                    }
                } else {
                    ""
                }
            )
            showVersionNumber()
        }
    }

    /**
     * Logs the logout to both analytics trackers, then ends the chat session and sets "tour_shown"
     * in the forever preferences. It then unregisters the voice client and replaces the task with
     * the branding login screen.
     */
    fun logout() {
        analytics.sendEvent("Lougout", "Lougout", "")
        val mbContext = context
        UserAnalytics(mbContext).logEvent("Logout", settingsMap)
        val lChatHelper = ChatHelper()
        ChatHelper.logout(mbContext)

        val prefs = PreferenceStore(mbContext).foreverPreferences
        val editor = prefs.edit()
        editor.putBoolean("tour_shown", true)
        editor.apply()

        val mbIntent = Intent(mbContext, BrandingLoginActivity::class.java)
        // The field this.prefs is needed here, because the local val prefs shadows it.
        VoiceClient.unRegister(mbContext, this.prefs.getString("fullAuth_accessToken", "").toString())

        (mbContext as Activity).finishAffinity()
        // All activities in the task are finished before the login screen is started, so Back
        // cannot return to the logged-in screens.
        launchScreen(mbIntent)
    }

    fun setRefreshRequired(pRefreshRequired: Boolean) {
        // Only onDestroy reads or resets this after construction.
        refreshRequired = pRefreshRequired
    }

    /**
     * Called from the fragment's onDestroy. The presenter holds no receiver or job of its own, so
     * only a pending refresh request is dropped.
     */
    fun onDestroy() {
        refreshRequired = false
    }

    /**
     * Task:
     * 1. To launch the next screen.
     * @param pIntent
     */
    private fun launchScreen(pIntent: Intent) {

        val mbContext = context
        // The cast throws if the presenter was created with a non-Activity context. The
        // right_in/left_out animation is applied to every screen opened this way.
        val mbActivity = mbContext as Activity
        mbActivity.startActivity(pIntent)
        mbActivity.overridePendingTransition(
            R.anim.right_in, R.anim.left_out
        )
    }

    /**
     * Task:
     * 1. To launch the billing screen.
     */
    fun openBilling() {
        val mbConnMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mbNetInfo = mbConnMgr.activeNetworkInfo
        // When there is no active connected network, only the toast is shown and no analytics are
        // recorded.
        if (mbNetInfo != null && mbNetInfo.isConnected) {
            analytics.sendEvent(
                "Billing Viewed",
                "Billing Viewed",
                ""
            )
            UserAnalytics(context).logEvent("Terms and Condition", settingsMap)

            val mbTracker = AnalyticsTracker.getInstance(context as Activity)
            mbTracker.sendScreenView("Billing Screen")
            val mbIntent = Intent(context, WebviewActivity::class.java)
            mbIntent.putExtra("web_view_title", "Billing")
            // Gives billingUrl + "<asset_account_id>&brandId=<brand_id>". Values are
            // appended unencoded, and missing preferences give empty parameters.
            val mbBillingUrl = (ApiEndpoints.billingUrl
                    + prefs.getString("asset_account_id", "")
                    + ("&brandId=" + prefs.getString("brand_id", "")))
            mbIntent.putExtra("web_view_url", mbBillingUrl)
            mbIntent.putExtra("web_view_download", false)
            launchScreen(mbIntent)
        } else {
            CallDialogs.showToast(
                context,
                "There is no internet connection"
            )
        }
    }

    /**
     * Task:
     * 1. To launch the HelpAndSupportActivity screen.
     */
    fun openHelpAndSupport() {
        analytics.sendEvent(
            "Help And Support",
            "Help And Support",
            ""
        )
        launchScreen(Intent(context, HelpAndSupportActivity::class.java))
    }

    /**
     * Builds a "City, Country" label from the location JSON, with its first letter capitalised.
     */
    fun formatLocation(pLocationStr: String?): String {
        var lLocation: String
        val mbGeoData = mEntity.geoData
        // Emptiness is judged from the entity's stored geoData, while the JSON parsed is the
        // argument. Malformed JSON throws a JSONException, which this method does not catch.
        lLocation =
            if (mbGeoData != null && mEntity.geoData != "") {
                val mbLocationObj = JSONObject(pLocationStr)
                if (mbLocationObj.has("location")) {
                    val mbCodeObj = mbLocationObj.getJSONObject("location")
                    if (mbCodeObj.has("city") && mbCodeObj.has("country")) {
                        // For example, {"location":{"city":"paris","country":"France"}} gives
                        // "paris, France", and the capitalisation below turns it into "Paris,
                        // France". If either key is missing, the result is "".
                        mbCodeObj.getString("city") + ", " + mbCodeObj.getString("country")
                    } else {
                        ""
                    }
                } else {
                    ""
                }
            } else {
                ""
            }
        // Only the first character is upper-cased. The rest of the text keeps its case.
        if (lLocation.isNotEmpty()) {
            val mbFirstChar = lLocation.substring(0, 1).uppercase()
            val mbRemainingChar = lLocation.substring(1)
            lLocation = mbFirstChar + mbRemainingChar
        }
        return lLocation
    }

    /**
     * Task:
     * 1. To launch the Refer Friend screen.
     */
    fun referFriend() {
        val mbConnMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mbNetInfo = mbConnMgr.activeNetworkInfo
        if (mbNetInfo != null && mbNetInfo.isConnected) {
            val mbIntent = Intent(context, WebviewActivity::class.java)
            mbIntent.putExtra("web_view_title", "Refer a Friend")
            // The brand id is compared case-sensitively. A stored id matching one of the first two
            // brand resources uses that id. Any other value, including an empty one, falls through
            // to the last brand's id.
            val mbReferralUrl =
                if (prefs.getString("brand_id", "").equals(
                        context.getString(R.string.mygateway_brand_id),
                        false
                    )
                ) {
                    ("https://settings.vendor.example/mobile/referral?brandId="
                            + context.getString(R.string.mygateway_brand_id))
                } else if (prefs.getString("brand_id", "").equals(
                        context.getString(R.string.neverstale_brand_id),
                        false
                    )
                ) {
                    ("https://settings.vendor.example/mobile/referral?brandId="
                            + context.getString(R.string.neverstale_brand_id))
                }else {
                    ("https://settings.vendor.example/mobile/referral?brandId="
                            + context.getString(R.string.wellreceived_brand_id))
                }
            mbIntent.putExtra("web_view_url", mbReferralUrl)
            mbIntent.putExtra("web_view_download", false)
            launchScreen(mbIntent)
        } else {
            CallDialogs.showToast(
                context,
                "There is no internet connection"
            )
        }
    }

    /**
     * Task:
     * 1. To show the logout confirmation dialog.
     */
    fun confirmLogout() {
        // Logout runs only when the user taps "Yes". "No" just dismisses the dialog.
        CallDialogs.buildLogoutConfirmDialog(context)
            .setPositiveButton("Yes") { _, _ -> logout() }
            .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun openNotificationPreferences() {
        // The analytics event is sent before the screen opens, and no connectivity check is made
        // here.
        analytics.sendEvent(
            "Manage Notification",
            "Manage Notification",
            ""
        )
        launchScreen(
            Intent(context, NotificationPreferenceActivity::class.java)
        )
    }

}
