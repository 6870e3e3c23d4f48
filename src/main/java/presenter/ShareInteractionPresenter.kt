/*
 * Presenter for a share sheet. It reads the stored list of recently viewed entities from shared
 * preferences and keeps only staff contacts. It also sends an interaction as a chat message on an
 * IO coroutine, reports the outcome to the sheet on the main thread, and broadcasts the recipient
 * as recently viewed. The preferences are loaded in init, before either method can run.
 */
package presenter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.AnalyticsTracker
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.share.ShareOptionSheet
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException

class ShareInteractionPresenter(pContext: FragmentActivity, view: ShareOptionSheet) {
    private val context: Context = pContext
    private val view: ShareOptionSheet = view
    /**
     * Assigned once in init, so both methods can read it without a check.
     */
    lateinit var mPreference: SharedPreferences


    init {
        mPreference = PreferenceStore(context).getPreferences()

    }

    /**
     * Returns null when no list is stored or when it fails to parse. Otherwise it returns a new
     * list holding only the staff contacts.
     */
    fun getRecentStaffContacts(): ArrayList<EntityJDO>? {
        var recentEntityList: ArrayList<EntityJDO>? = null
        if (mPreference.getString("all_recent_list", null) !=null) {
            try {
                val mapper = ObjectMapper()
                // The "[]" default is never reached, because the key was checked for non-null just
                // above.
                recentEntityList = mapper.readValue<ArrayList<EntityJDO>>(mPreference.getString("all_recent_list", "[]"), object : TypeReference<ArrayList<EntityJDO>>() {})
                var staffList: ArrayList<EntityJDO> = arrayListOf()
                for ( recent in recentEntityList){
                    // Example: a stored list of a staff contact, a non-staff contact and a
                    // non-contact entity yields only the first.
                    if(recent.type == EntityJDO.EntityType.CONTACT && recent.userType == EntityJDO.ContactType.STAFF){
                        staffList.add(recent)
                    }
                }
                return staffList
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return recentEntityList
    }


    fun shareInteraction(pFinalContent :String, pInteraction: Interaction, title: String?, pEntityJDO: EntityJDO) {

        // Each call launches in its own scope on the IO dispatcher, so the caller returns at once.
        CoroutineScope(Dispatchers.IO).launch {

            try {
                var jsonObject = JSONObject()
                jsonObject.put("interactionId", pInteraction.getInteractionId())
                jsonObject.put("accountId", pInteraction.getAccountId())
                var json = JSONObject()
                var ext = JSONObject()
                ext.put("payload", jsonObject)
                ext.put("label", "inbound-view-message")
                ext.put("type", "inboundMsg")
                // The result is
                // {"inbound":{"payload":{interactionId,accountId},"label":...,"type":...}},
                // attached to the message as its extra data.
                json.put("inbound", ext)

                val helper = ChatHelper()
                var message: String?

                message=" Hi "+pEntityJDO.firstName+", I wanted to share this Inbound interaction with you."

                // The greeting is built only from the recipient's first name.
                helper.createMessage(context, message, pEntityJDO, "chat", json, null, null)

                // The tracker and view calls are switched to the main thread.
                withContext(Dispatchers.Main) {
                    AnalyticsTracker.getInstance(context).sendEvent("Share Via Connect","Success","")
                    view.showProgress(context, true)
                    var message="Shared with "+ pEntityJDO.firstName
                    view.showToast(context, message)
                }

                // Tell listeners that this entity was viewed recently
                var intent = Intent("recently_viewed_entity")
                var bundle = Bundle()
                bundle.putParcelable("entity", pEntityJDO)
                intent.putExtra("bundle_detail", bundle)
                // The application context is used here, and this line runs only after the success
                // path has finished.
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent)

            } catch (exp: Exception) {

                // This catches any exception from building, sending or broadcasting. A broadcast
                // failure therefore reports Failure after Success was already shown.
                exp.printStackTrace()
                withContext(Dispatchers.Main) {
                    AnalyticsTracker.getInstance(context).sendEvent("Share Via Connect","Failure","")
                    view.showProgress(context, false)
                    view.showToast(context, "Something went wrong")
                }
            }

        }

    }
}
