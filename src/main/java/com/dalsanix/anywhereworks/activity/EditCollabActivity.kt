/*
 * Shows a form pre-filled with an entity's name and sends an update request with the edited name,
 * the member list and the entity's colour code. onCreate loads shared preferences, reads the
 * entity from the "entity_jdo" parcelable extra and the members from the "MemberIDs" string extra.
 * updateCollab in the companion takes the activity as an argument and reads its private fields, so
 * it can only run after onCreate has set binding, preferences, entityJDO and memberIds. It checks
 * connectivity and whether the name changed, then calls ApiRequests.updateStream on the IO
 * dispatcher. A 200 response closes the screen and any other status shows a toast.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Editable
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiRequests
import app.binding.ComposeFormBinding
import app.chat.CallDialogs as DialogUtils
import app.chat.PreferenceStore
import app.listeners.ActivityClickListener
import app.listeners.DispatchClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class EditCollabActivity : AppCompatActivity() {

    private lateinit var preferences: SharedPreferences
    private lateinit var entityJDO: EntityJDO
    private var collabName = ""
    /**
     * Coroutines launched here resume on the main thread, so the dialog and toasts can be touched
     * after the network call returns.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Holds the raw "MemberIDs" text, which buildRequestJson parses with JSONArray, so it must be
     * valid JSON array text such as ["a","b"].
     */
    private var memberIds = ""
    /**
     * Assigned only by updateCollab just before the request and cancelled by hideProgressDialog
     * once a response arrives.
     */
    private lateinit var progressDialog: Dialog
    private var bottomSheetDialog: BottomSheetDialog? = null
    private lateinit var binding: ComposeFormBinding

    companion object {
        const val requestCode = 0
        @JvmStatic
        fun updateCollab(activity: EditCollabActivity) {
            val cm =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            // A null active network counts as disconnected, which leads to the no-connection
            // toast.
            val isConnected: Boolean = activeNetwork?.isConnected == true

            if (isConnected) {
                // The trimmed input is compared with the stored name, so "Design " against
                // "Design" counts as unchanged and no request is sent.
                if (activity.binding.input.text.toString().trim() == activity.entityJDO.name) {
                    DialogUtils.showToast(activity,"No changes to update")
                    return
                }
                activity.progressDialog = DialogUtils.showProgressDialog(activity,"Updating...")

                activity.scope.launch {
                    //calling api for updating the collab
                    val httpHelper = withContext(Dispatchers.IO) {
                        ApiRequests.updateStream(buildRequestJson(activity), getPreferences(activity).getString("fullAuth_accessToken", ""), getPreferences(activity).getString("account_id", ""), getEntityJDO(activity).id)
                    }
                    val responseData = httpHelper.responseData
                    // The dialog is cancelled before the status check, so it closes on success and
                    // failure alike.
                    hideProgressDialog(activity)
                    if (httpHelper.responseStatusCode == 200) {
                        activity.finish()
                        activity.overridePendingTransition(R.anim.anim_no_change, 2130772026)
                    }
                    else
                        DialogUtils.showToast(activity,"Something went wrong")
                }
            }
            else
                DialogUtils.showToast(activity, "There is no internet connection")
        }

        /**
         * Builds a body of the form {"name":..., "members":[...], "meta":{"colorCode":...}} from
         * the trimmed input, memberIds and the entity's colour code.
         */
        private fun buildRequestJson(activity: EditCollabActivity): String {
            val requestJson = JSONObject()
            val metaJson = JSONObject()
            metaJson.put("colorCode", activity.entityJDO.colorCode)
            requestJson.put("name", activity.binding.input.text.toString().trim())
            requestJson.put("members", JSONArray(activity.memberIds))
            requestJson.put("meta", metaJson)
            // The pattern matches a single backslash, so every backslash in the serialized text is
            // removed, including ones JSONObject adds when escaping characters. The trim then
            // drops leading and trailing characters at or below a space.
            val requestJsonString = requestJson.toString().replace("\\\\".toRegex(), "").trim { it <= ' ' }
            return requestJsonString
        }
        private fun getPreferences(activity: EditCollabActivity) = activity.preferences
        private fun getEntityJDO(activity: EditCollabActivity) = activity.entityJDO
        private fun hideProgressDialog(activity: EditCollabActivity) = activity.progressDialog.cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
        // Replaces the default exit transition with a slide animation when leaving through back.
        overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ComposeFormBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        preferences = PreferenceStore(this).getPreferences()

        // Each view lookup uses !!, so a pop_up_menu layout without any of these ids throws here.
        bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
        bottomSheetDialog!!.setContentView(R.layout.pop_up_menu)
        val searchMsg: LatoTextView = bottomSheetDialog!!.findViewById(R.id.searchMsg)!!
        val indianaJonesText: LatoTextView = bottomSheetDialog!!.findViewById(R.id.indianaJones)!!
        val menuRecycler: RecyclerView = bottomSheetDialog!!.findViewById(R.id.menuRecycler)!!
        val allSelected: LatoTextView = bottomSheetDialog!!.findViewById(R.id.allSelected)!!

        // Each listener gets this activity and an integer action code, and the listener class
        // decides what that code does.
        binding.icon.setOnClickListener(ActivityClickListener(this, 5))
        binding.hint.setOnClickListener(DispatchClickListener(this, 4))

        val extras = intent.extras
        // The !! throws a NullPointerException when the launching intent has no "MemberIDs" extra.
        memberIds = intent.getStringExtra("MemberIDs")!!
        if (extras != null) {
            // Also required by updateCollab, which reads entityJDO. The input starts with the
            // current name, so submitting without edits is detected as no change.
            entityJDO = extras.getParcelable("entity_jdo")!!
            collabName = entityJDO.name
            binding.input.text = Editable.Factory.getInstance().newEditable(collabName)
        }
    }
}
