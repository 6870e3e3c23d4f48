/*
 * Presents the business-account management screen and provides companion helpers that open the
 * billing, account details and business hours screens for it. onCreate inflates the row layout and
 * loads the preferences, user details and analytics tracker into fields. It then attaches click
 * routers to the thumbnail, body, header and footer views. The companion helpers read those
 * lateinit fields from the activity passed to them, so they can only run after onCreate has
 * assigned them; earlier, Kotlin throws UninitializedPropertyAccessException. Each helper that
 * starts a screen first sends an analytics event and then uses a right-in, left-out transition.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import config.ApiEndpoints
import app.binding.ContentRowBinding
import app.chat.AnalyticsTracker
import app.chat.CallDialogs
import app.chat.PreferenceStore
import app.chat.UserAnalytics
import app.listeners.ActivityClickRouter
import app.listeners.ClickActionRouter
import app.listeners.NavigationClickListener
import app.listeners.ToolbarClickListener

class ManageBusinessAccountActivity : AppCompatActivity() {

    /**
     * User details map loaded in onCreate; openBilling passes it unchanged when it logs its event.
     */
    lateinit var mMap: HashMap<String, String>
    private lateinit var mPreference: SharedPreferences
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentRowBinding: ContentRowBinding = ContentRowBinding.inflate(layoutInflater)
        setContentView(contentRowBinding.rootLayout)

        mPreference = PreferenceStore(this).getPreferences()

        mMap = UserAnalytics(this).getUserDetails()
        // Both flags are set here, but the light status bar flag is cleared again below. The final
        // value therefore keeps only SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, so content is laid out
        // behind the status bar, which keeps light icons.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(this)
        contentRowBinding.detailText.setText(R.string.manage_your_account)

        contentRowBinding.thumbnailImage.setOnClickListener(
            ClickActionRouter(
                this,
                5
            )
        )

        // Drop the light status bar flag again
        window.decorView
            .systemUiVisibility = window.decorView.systemUiVisibility and
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()

        contentRowBinding.bodyLayout.apply {
            // The body layout is forced visible here, whatever visibility the inflated layout
            // gives it.
            visibility = View.VISIBLE
            setOnClickListener(
                NavigationClickListener(
                    this@ManageBusinessAccountActivity,
                    8
                )
            )
        }
        contentRowBinding.headerLayout.setOnClickListener(
            ToolbarClickListener(
                this@ManageBusinessAccountActivity,
                8
            )
        )

        contentRowBinding.footerLayout.setOnClickListener(
            ActivityClickRouter(
                this@ManageBusinessAccountActivity,
                10
            )
        )

    }

    companion object {

        @JvmStatic
        fun openBilling(activity: ManageBusinessAccountActivity) {
            val connectivityManager = activity.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            // Connectivity is judged from activeNetworkInfo. A null value means there is no active
            // network and counts as offline, and then only a toast appears, with no analytics and
            // no navigation.
            val activeNetwork = connectivityManager.activeNetworkInfo
            val isConnected = activeNetwork != null &&
                activeNetwork.isConnected
            if (isConnected) {
                activity.mGoogleAnalyticsHelper.sendEvent(
                    "Billing Viewed", "Billing Viewed", ""
                )
                val userAnalytics = UserAnalytics(activity)
                userAnalytics.logEvent("Terms and Condition", activity.mMap)
                val analyticsTracker = AnalyticsTracker.getInstance(activity)
                analyticsTracker.sendScreenView("Billing Screen")

                val intentRefer = Intent(activity, WebviewActivity::class.java)
                intentRefer.putExtra("web_view_title", "Billing")
                // The URL appends the stored account id, then "&brandId=", then the brand id. For
                // account A1 and brand B2 it ends in A1&brandId=B2, and a missing preference adds
                // an empty string.
                intentRefer.putExtra(
                    "web_view_url",
                    ApiEndpoints.BILLING_URL +
                        activity.mPreference.getString("asset_account_id", "") +
                        "&brandId=" +
                        activity.mPreference.getString("brand_id", "")
                )
                intentRefer.putExtra("web_view_download", false)

                activity.startActivity(intentRefer)
                // overridePendingTransition is called right after startActivity so that the slide
                // animation applies to this transition.
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            } else {
                CallDialogs.showToast(activity, "There is no internet connection")
            }
        }

        @JvmStatic
        fun openAccountDetails(activity: ManageBusinessAccountActivity) {
            activity.mGoogleAnalyticsHelper.sendEvent(
                "Account Details Viewed", "Account Details Viewed", ""
            )
            val intentOrgDetails = Intent(activity, AccountDetailsActivity::class.java)
            activity.startActivity(intentOrgDetails)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }

        @JvmStatic
        fun openBusinessHours(activity: ManageBusinessAccountActivity) {
            activity.mGoogleAnalyticsHelper.sendEvent(
                "Business Hours Viewed", "Business Hours Viewed", ""
            )
            val intent = Intent(activity, EditWorkingWorkActivity::class.java)
            intent.putExtra("business_hours", true)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }

    /**
     * Back press finishes the activity and replaces the default exit animation with a fade-in and
     * slide-down pair.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_down)
    }

}
