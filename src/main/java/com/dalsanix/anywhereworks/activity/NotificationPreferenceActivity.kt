/*
 * Lets the user choose one of three notification modes, ALL, FOCUS or NONE, shown as three
 * selectable panels, and saves the choice to the server. onCreate reads the stored global_settings
 * value and highlights its panel. The companion's select functions record the user's pick in
 * selectedType and show the save view only while it differs from savedType. submitIfOnline sends
 * the pick on an IO thread, then, back on the main thread, shows the result and closes the screen
 * on success. While the screen is resumed, a preference listener routes changes through
 * onPreferenceChanged so the highlighted panel follows the stored value.
 */
package com.dalsanix.anywhereworks.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.ApiRequests
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.http.HttpHelper
import app.binding.ListItemBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.ActionClickRouter
import app.listeners.ActivityClickRouter
import app.listeners.ClickActionRouter
import app.listeners.NavigationClickListener
import app.listeners.NotificationPrefsChangeListener
import app.listeners.ToolbarClickListener
import org.json.JSONException
import org.json.JSONObject
import app.chat.sync.SettingsSync
import app.chat.CallDialogs
import app.chat.MobileHelper2 as MobileHelper
import app.chat.PreferenceStore
import app.chat.TimeUtils

class NotificationPreferenceActivity : AppCompatActivity() {
    private lateinit var binding: ListItemBinding
    private lateinit var mPreference: SharedPreferences
    private lateinit var mContext: NotificationPreferenceActivity
    private lateinit var mMobileHelper: MobileHelper
    private lateinit var mScope: CoroutineScope
    /**
     * The mode currently picked on screen; it can differ from savedType until the save succeeds.
     */
    private var selectedType = ""
    /**
     * The last stored mode applied by applySelection; resetSelection compares it with selectedType
     * to decide whether the save view is shown.
     */
    private var savedType = ""
    /**
     * Set before a save is launched so repeated taps on the save view do not start a second
     * request while one is pending.
     */
    private var isRequesting = false
    /**
     * Built once with this activity; it is only registered between onResume and onPause.
     */
    private val preferenceListener = NotificationPrefsChangeListener(this)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListItemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mPreference = PreferenceStore(this).getPreferences()
        mPreference.edit()
        mContext = this
        mMobileHelper = MobileHelper()
        // Main-dispatcher scope, so code launched on it may touch views directly.
        mScope = CoroutineScope(Dispatchers.Main)
        // A missing key yields an empty string, which matches no mode, so no panel starts
        // highlighted.
        selectedType = mPreference.getString("global_settings", "")!!
        applySelection(selectedType)
        binding.titleView.text = "You will get notified for all Inbox Interaction and SMS"
        binding.subtitleView.text = "You will get notified for SMS"

        // Each view gets a listener object built with this activity and its own integer argument.
        binding.icon.setOnClickListener(ClickActionRouter(this, 7))
        binding.panelOne.setOnClickListener(NavigationClickListener(this, 10))
        binding.panelTwo.setOnClickListener(ToolbarClickListener(this, 12))
        binding.panelThree.setOnClickListener(ActivityClickRouter(this, 14))
        binding.valueView.setOnClickListener(ActionClickRouter(this, 9))
    }

    /**
     * Back always closes the screen, using the custom exit animation; a successful save also
     * leaves through here.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.noanim, R.anim.back_exit)
    }

    /**
     * Clears every panel, records type as the saved value and highlights the matching panel; any
     * other value, including empty, leaves all three cleared. It changes neither selectedType nor
     * the save view.
     */
    private fun applySelection(type: String) {
        binding.panelOne.setSelected(false)
        binding.panelTwo.setSelected(false)
        binding.panelThree.setSelected(false)
        savedType = type
        if (type == "ALL") {
            binding.panelOne.setSelected(true)
            return
        }
        if (type == "FOCUS") {
            binding.panelTwo.setSelected(true)
            return
        }
        if (type == "NONE") {
            binding.panelThree.setSelected(true)
            return
        }
    }

    // Clears all panels; the save button is shown only while the selection differs from the saved one.
    private fun resetSelection() {
        binding.panelOne.setSelected(false)
        binding.panelTwo.setSelected(false)
        binding.panelThree.setSelected(false)
        if (selectedType == savedType) {
            binding.valueView.visibility = View.GONE
            return
        }
        binding.valueView.visibility = View.VISIBLE
    }

    /**
     * Preference changes are observed only while the screen is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        mPreference.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onPause() {
        super.onPause()
        mPreference.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    companion object {
        const val DEFAULT_MODE = 0

        @JvmStatic
        fun selectAll(activity: NotificationPreferenceActivity) {
            // Picking the mode that is already selected does nothing. selectedType is set before
            // resetSelection, so the save view reflects the new pick: with ALL saved, picking NONE
            // shows it, and picking ALL again hides it.
            if (activity.selectedType != "ALL") {
                activity.selectedType = "ALL"
                activity.resetSelection()
                activity.binding.panelOne.setSelected(true)
                return
            }
        }

        @JvmStatic
        fun selectNone(activity: NotificationPreferenceActivity) {
            if (activity.selectedType != "NONE") {
                activity.selectedType = "NONE"
                activity.resetSelection()
                activity.binding.panelThree.setSelected(true)
                return
            }
        }

        @JvmStatic
        fun selectFocus(activity: NotificationPreferenceActivity) {
            if (activity.selectedType != "FOCUS") {
                activity.selectedType = "FOCUS"
                activity.resetSelection()
                activity.binding.panelTwo.setSelected(true)
                return
            }
        }

        fun submitIfOnline(activity: NotificationPreferenceActivity) {
            // A tap while a request is pending is ignored. Offline, only a toast is shown and
            // nothing is sent.
            if (!activity.isRequesting) {
                if (activity.mMobileHelper.isNetworkConnected(activity.mContext)) {
                    activity.isRequesting = true
                    activity.mScope.launch {
                        // The blocking network call runs on the IO dispatcher; its result comes
                        // back to the main scope for the toast.
                        val isUpdated = withContext(Dispatchers.IO) {
                            saveNotificationPreference(activity, getSelectedType(activity))
                        }
                        showUpdateResult(activity, isUpdated)
                    }
                    return
                }
                CallDialogs.showToast(activity.mContext, "There is no internet connection")
                return
            }
        }

        /**
         * Sends a body like {"type":"FOCUS"} with the stored access token, or an empty token if
         * none is stored. Only status 200 counts as success; any other status returns false.
         */
        private fun saveNotificationPreference(activity: NotificationPreferenceActivity, type: String): Boolean {
            try {
                activity.isRequesting = true
                val json = JSONObject().put("type", type).toString()
                val helper: HttpHelper = ApiRequests.updateNotification(json, activity.mPreference.getString("fullAuth_accessToken", ""))
                activity.isRequesting = false
                if (helper.getResponseStatusCode() == 200) {
                    // The response is handed to SettingsSync, and the track_user_info broadcast
                    // carries the current server time so receivers can see the update.
                    SettingsSync(activity.mContext).applyResponse(helper.getResponseData())
                    val instance = LocalBroadcastManager.getInstance(activity.mContext)
                    val intent = Intent("track_user_info")
                    instance.sendBroadcast(intent.putExtra("notification_update_time", TimeUtils(activity.mContext).currentServerTime().toLong()))
                    return true
                }
                return false
            } catch (e: JSONException) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * On success the screen closes through onBackPressed, so the exit animation plays; on
         * failure it stays open for another try.
         */
        private fun showUpdateResult(activity: NotificationPreferenceActivity, success: Boolean) {
            if (success) {
                CallDialogs.showToast(activity.mContext, "Updated successfully")
                activity.onBackPressed()
                return
            }
            CallDialogs.showToast(activity.mContext, "Something went wrong")
        }

        private fun getSelectedType(activity: NotificationPreferenceActivity): String {
            return activity.selectedType
        }

        @JvmStatic
        fun onPreferenceChanged(activity: NotificationPreferenceActivity, key: String?) {
            // Only a change to the global_settings key triggers a refresh; a null key is ignored.
            if (key != null && key.hashCode() == -1573564097 && key == "global_settings") {
                val value = activity.mPreference.getString("global_settings", "")!!
                activity.applySelection(value)
            }
        }
    }
}
