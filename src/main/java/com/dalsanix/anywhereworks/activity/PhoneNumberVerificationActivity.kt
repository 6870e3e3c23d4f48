/*
 * Runs a phone number verification flow as fragments swapped in one container: the number screen,
 * a country picker and a code entry screen, switched by the public show methods. Intent extras
 * read in onCreate decide where the flow ends: at SyncActivity, at NavigationActivity, or back
 * with a local broadcast. The number fragment is created once and reused, so a country picked in
 * the list is set on that same instance before it returns. The code fragment is likewise created
 * on first use and reused. A receiver registered in onCreate and removed in onDestroy shows an
 * error dialog when a "session_expired" broadcast arrives.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.service.InitialSyncService
import compat.ReceiverHelper
import app.collab.CountryCodeFragment as CountryListFragment
import app.collab.PhoneNumberFragment as MobileNumberFragment
import app.collab.OtpVerificationFragment as VerificationCodeFragment
import app.chat.ChatHelper as AppUtils
import app.chat.Country as CountryInfo

class PhoneNumberVerificationActivity : AppCompatActivity() {

    /**
     * Reassigned by every navigation method, so each holds a fresh transaction that is committed
     * once.
     */
    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var mobileNumberFragment: MobileNumberFragment

    private var verificationCodeFragment: VerificationCodeFragment? = null
    private var countryListFragment: CountryListFragment? = null

    /**
     * isSyncNeeded is checked before isSyncDone in both finishWithResult and finishFlow; with
     * neither set, the activity only finishes.
     */
    private var isSyncNeeded = false
    private var isSyncDone = false
    private var sourceActivity: String? = null

    /**
     * Request code matched in onActivityResult.
     */
    private val cCode = 100
    /**
     * Matches the action ignoring case and clears the shared alertDialog before showing the error
     * dialog.
     */
    private val logoutReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action.equals(LOGOUT_ACTION, ignoreCase = true)) {
                AppUtils.alertDialog = null
                AppUtils.showErrorDialog(this@PhoneNumberVerificationActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is not passed on: CountryCodeFragment takes its list in the constructor and
        // cannot be restored, and the number screen is added afresh below anyway.
        super.onCreate(null)
        setContentView(R.layout.activity_phone_number_verification)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // Added with addToBackStack, so the back stack starts with the number screen as its first
        // entry.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        mobileNumberFragment = MobileNumberFragment()
        with(fragmentTransaction) {
            add(R.id.accounts_fragment_container, mobileNumberFragment)
            addToBackStack("first_time")
            commit()
        }

        // A missing extra and an extra set to false both leave the flag false.
        intent.let { intent ->
            if (intent.hasExtra("is_sync_need") && intent.getBooleanExtra("is_sync_need", false)) {
                isSyncNeeded = true
            }
            if (intent.hasExtra("is_sync_done") && intent.getBooleanExtra("is_sync_done", false)) {
                isSyncDone = true
            }
            if (intent.hasExtra("source_activity")) {
                // Must be a String extra; any other type makes this cast throw.
                sourceActivity = intent.extras!!["source_activity"] as String
            }
        }

        val filter = IntentFilter().apply {
            addAction(LOGOUT_ACTION)
        }

        // On API 33 and above registration goes through ReceiverHelper, while older versions use
        // the plain registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverHelper.register(
                this,
                logoutReceiver,
                filter
            )
        } else {
            this.registerReceiver(logoutReceiver, filter)
        }
    }

    fun showCountryPicker() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        // A new country list fragment is built on every call, with the full country list passed to
        // its constructor.
        countryListFragment = CountryListFragment(CountryInfo.getAllCountries(this))
        // Enter slides in from the right and exit slides out to the left, and the reverse pair
        // plays when this entry is popped.
        fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_from_right,
            R.anim.slide_out_from_left,
            R.anim.slide_in_from_left,
            R.anim.slide_out_from_right
        )
        fragmentTransaction.replace(R.id.accounts_fragment_container, countryListFragment!!)
        fragmentTransaction.addToBackStack("select country")
        fragmentTransaction.commit()
    }

    fun showSelectedCountry(pCountryInfo: CountryInfo) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_from_left,
            R.anim.slide_out_from_right,
            R.anim.slide_in_from_left,
            R.anim.slide_out_from_right
        )
        // The same instance is reused, so the country set here is kept when it returns to the
        // container; each call still pushes another back stack entry.
        mobileNumberFragment.setCountry(pCountryInfo)
        fragmentTransaction.replace(R.id.accounts_fragment_container, mobileNumberFragment)
        fragmentTransaction.addToBackStack("set_country_flag")
        fragmentTransaction.commit()
    }

    fun showVerificationCode(
        email: String?,
        pCountryCode: String,
        pPhoneNo: String,
        name: String?
    ) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        )
        // Kept across calls, so the fragment and the data given to setVerificationData survive
        // moving back and forth; a null email is passed on as an empty string.
        if (verificationCodeFragment == null) {
            verificationCodeFragment = VerificationCodeFragment()
        }

        verificationCodeFragment!!.setVerificationData(
            email.orEmpty(),
            pCountryCode,
            pPhoneNo,
            name
        )

        fragmentTransaction.replace(
            R.id.accounts_fragment_container,
            verificationCodeFragment!!
        )
        fragmentTransaction.addToBackStack("fragment_three")
        fragmentTransaction.commit()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK results for request code cCode (100) with non-null data reach the code
        // fragment.
        if (resultCode == Activity.RESULT_OK && requestCode == cCode) {
            if (intent != null) {
                val sms = "message:lijsdf"
                val `is` = sms.substring(sms.indexOf(":") + 2, 14)
                verificationCodeFragment!!.fillOtpFromCode(`is`)
            }
        }
    }

    /**
     * Builds an Intent with the status and the stored phone number and country code under keys
     * from string resources. It then commits the stored id joined to the number before routing to
     * the exit that the sync flags choose.
     */
    fun finishWithResult(prefs: SharedPreferences, phoneVerified: String?) {
        val data = Intent()
        AppUtils.hideKeyboard(this)
        data.putExtra(resources.getString(R.string.result_verification_status), phoneVerified)
        data.putExtra(
            resources.getString(R.string.result_phone_number),
            prefs.getString("phone_number", "")
        )
        data.putExtra(
            resources.getString(R.string.result_country_code),
            prefs.getString("country_code", "")
        )
        val ps_id = prefs.getString("id", "")
        val pno = prefs.getString("phone_number", "")
        // commit writes synchronously, so the value is stored before any finish below; for
        // example, id "7" and number "5551234" store "75551234".
        prefs.edit().putString("done_phone_number_verification", ps_id + pno)
            .commit()
        // The sync screen is told to start InitialSyncService only when it is not already running.
        // finishAffinity then closes this activity and those below it sharing its affinity, so
        // back cannot return into the flow.
        if (isSyncNeeded) {
            AppUtils()
            val isSyncServiceRunning = AppUtils.isServiceRunning(
                this,
                InitialSyncService::class.java.canonicalName
            )
            val intent = Intent(this, SyncActivity::class.java)
            if (isSyncServiceRunning) {
                intent.putExtra("should_start_service", false)
            } else {
                intent.putExtra("should_start_service", true)
            }
            startActivity(intent)
            finishAffinity()
        } else if (isSyncDone) {
            finish()
            startActivity(
                Intent(
                    this,
                    NavigationActivity::class.java
                )
            )
            overridePendingTransition(
                R.anim.enter_from_left,
                R.anim.slide_out_to_top_custom
            )
        } else {
            // With neither flag set, local receivers of "phone_number_verification" learn that the
            // flow ended, with source_activity passed back when it was given.
            val intent = Intent()
            if (sourceActivity != null) {
                intent.putExtra("source_activity", sourceActivity)
            }
            intent.action = "phone_number_verification"
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            finish()
        }
    }

    /**
     * Follows the same exit routing as finishWithResult but saves nothing and uses different
     * transitions; back from the number screen leads here.
     */
    fun finishFlow() {
        if (isSyncNeeded) {
            AppUtils()
            val isSyncServiceRunning = AppUtils.isServiceRunning(
                this,
                InitialSyncService::class.java.canonicalName
            )
            val intent = Intent(this, SyncActivity::class.java)
            if (isSyncServiceRunning) {
                intent.putExtra("should_start_service", false)
            } else {
                intent.putExtra("should_start_service", true)
            }
            startActivity(intent)
            overridePendingTransition(
                R.anim.enter_from_right,
                R.anim.slide_out_to_top_custom
            )
            finishAffinity()
        } else if (isSyncDone) {
            finish()
            startActivity(
                Intent(
                    this,
                    NavigationActivity::class.java
                )
            )
            overridePendingTransition(
                R.anim.enter_from_right,
                R.anim.slide_out_to_top_custom
            )
        } else {
            finish()
            overridePendingTransition(
                R.anim.enter_from_left,
                R.anim.slide_out_to_top_custom
            )
        }
    }

    /**
     * Checks the visible fragment in the order number screen, country list, code screen. Leaving
     * the number screen ends the flow, and the other two screens handle back in their own
     * fragments, so the default back stack pop does not run here.
     */
    override fun onBackPressed() {
        if (mobileNumberFragment.isVisible) {
            finishFlow()
        } else if (countryListFragment?.isVisible == true) {
            countryListFragment!!.handleBackPress()
        } else if (verificationCodeFragment!!.isVisible) {
            verificationCodeFragment!!.goBack()
        }
    }

    /**
     * Unregisters the receiver from onCreate before the activity is destroyed.
     */
    override fun onDestroy() {
        unregisterReceiver(logoutReceiver)
        super.onDestroy()
    }

    companion object {
        private const val LOGOUT_ACTION = "session_expired"
    }
}
