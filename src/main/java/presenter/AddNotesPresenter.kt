/*
 * Posts a note to the server in a background coroutine and, on a 200 response, parses the returned
 * notes, stores them locally, sends a chat message to each mentioned contact and tells the screen
 * the outcome on the main thread. Contacts and recent gallery images for the same screen load the
 * same way: the work runs on Dispatchers.IO, then the code switches to Dispatchers.Main to hand
 * results over. Every method shares the preferences read at construction and casts the DialogHost
 * to AddNotesActivity, so the view passed in must be that activity.
 */
package presenter

import android.content.Context
import android.content.SharedPreferences
import app.chat.AnalyticsTracker
import app.chat.SentryReporter
import app.chat.ChatHelper
import app.chat.PreferenceStore
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpRequestHelper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery
import config.ApiEndpoints
import contracts.DialogHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.chat.sync.InteractionParser
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

class AddNotesPresenter(
    private val context: Context,
    private val view: DialogHost
) {

    /**
     * Source of the account id, the access token and the cached recent-contacts JSON used below.
     */
    private val preferences: SharedPreferences = PreferenceStore(context).preferences

    fun addNotes(
        pFinalContent: String,
        pInteraction: Interaction,
        payload: String,
        pMentionUserJDOMap: HashMap<String, EntityJDO>,
        uniqueValue: String
    ) {
        // Each call starts a new coroutine on a fresh scope that is not tied to any lifecycle, so
        // the request runs off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // A missing preference becomes an empty string, so the URL and the header are still
            // built, for example "Bearer " with nothing after it.
            val uniquePin = preferences.getString("asset_account_id", "")
            var text: String = ""
            val mUserAccessToken = preferences.getString("fullAuth_accessToken", "")

            var httpHelper = HttpHelper()
            // uniquePin and uniqueValue are placed into the query string exactly as given.
            httpHelper.setURL(ApiEndpoints.SERVICES_BASE_URL + "services/fullhistory/v3/doPersistClientNote?uniquePin=$uniquePin&8xx=$uniqueValue")
            httpHelper.setRequestMethod(HttpMethod.POST)
            httpHelper.setContentType("application/json")
            httpHelper.setPayload(payload)

            val headers: HashMap<String, String> = HashMap()
            headers["Authorization"] = "Bearer $mUserAccessToken"
            httpHelper.setHeaders(headers)

            try {
                // On success the returned helper carries the response; on IOException the error is
                // reported and the original helper is kept for the status check below.
                httpHelper = HttpRequestHelper.sendRequest(httpHelper)
            } catch (e: IOException) {
                SentryReporter.reportException(e)
                e.printStackTrace()
            }

            // Only an exact 200 counts as success; any other status takes the failure branch,
            // which reports false and shows a toast.
            if (httpHelper.responseStatusCode == 200) {
                // The body is expected to be a JSON object whose data array holds the saved notes.
                val responseData: JSONObject? = JSONObject(httpHelper.responseData)
                val finalData = httpHelper.responseData
                val mapper = ObjectMapper()

                //Parsing interaction notes to interactionNote object and saving them in db.
                val noteArray = responseData?.getJSONArray("data")
                val interactionNote =
                    InteractionParser.parseNotes(pInteraction.interactionId, noteArray)
                val noteArrayData = mapper.writeValueAsString(interactionNote)
                // Notes are saved before the chat and analytics steps, so they stay stored even if
                // those steps throw.
                InteractionNoteDatabase(context).saveNotes(interactionNote)

                try {
                    val interactionJSONObject = JSONObject().apply {
                        put("interactionId", pInteraction.interactionId)
                        put("accountId", pInteraction.accountId)
                    }
                    // Builds
                    // {"inbound":{"payload":{"interactionId":…,"accountId":…},"label":"inbound-view-message","type":"inboundMsg"}},
                    // which is attached to every mention message.
                    val finalJSONPayload = JSONObject().apply {
                        put("inbound", JSONObject().apply {
                            put("payload", interactionJSONObject)
                            put("label", "inbound-view-message")
                            put("type", "inboundMsg")
                        })
                    }

                    val mChatHelper = ChatHelper()
                    // Messages are sent only when at least one user was mentioned; text stays
                    // empty unless the first returned note has a text field.
                    if (pMentionUserJDOMap.size > 0) {
                        if (responseData != null && responseData.has("data")) {
                            val data = responseData.getJSONArray("data")
                            if (data != null && data.length() > 0) {
                                val interactionNoteObject = data.getJSONObject(0)
                                if (interactionNoteObject != null && interactionNoteObject.has(
                                        "text"
                                    )
                                ) {
                                    text = interactionNoteObject.getString("text")
                                }
                            }
                        }

                        // One chat message per entry; only the EntityJDO values are used, not the
                        // map keys.
                        for (entry in pMentionUserJDOMap.entries) {
                            val contactObject = entry.value
                            mChatHelper.createMessage(
                                context,
                                text,
                                contactObject,
                                "chat",
                                finalJSONPayload,
                                null, null
                            )
                        }
                    }

                    // An exception anywhere above inside this try skips the success events.
                    withContext(Dispatchers.Main) {
                        AnalyticsTracker.getInstance(context)
                            .sendEvent("Add Note", "Success", "")
                        AnalyticsTracker.getInstance(context)
                            .sendEvent("Note on Message", "Success", "")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Either way the dialog is hidden and the notes are reported as saved, since they
                // are already stored locally.
                withContext(Dispatchers.Main) {
                    (view as AddNotesActivity).hideProgressDialog(context, false)
                    (view as AddNotesActivity).onNotesSaved(true)
                }

            } else {
                // Unlike the success path, onNotesSaved runs here before the dialog is hidden.
                withContext(Dispatchers.Main) {
                    AnalyticsTracker.getInstance(context).sendEvent("Add Note", "Failure", "")
                    AnalyticsTracker.getInstance(context)
                        .sendEvent("Note on Message", "Failure", "")

                    (view as AddNotesActivity).onNotesSaved(false)
                    (view as AddNotesActivity).hideProgressDialog(context, false)
                    (view as AddNotesActivity).showToast(context, "Something went wrong")
                }
            }
        }
    }

    /**
     * Builds the contact list for the screen. It starts from the active non-customers, moves
     * recent STAFF contacts from the cached list to the front and drops SUPPORT users.
     */
    fun fetchContacts() {
        CoroutineScope(Dispatchers.IO).launch {
            val contacts: MutableList<EntityJDO> = ArrayList<EntityJDO>()

            // Fetch contacts in background
            val nonCustomers = ContactDao(context).activeNonCustomers
            val supportList: MutableList<EntityJDO> = ArrayList<EntityJDO>()

            contacts.clear()
            contacts.addAll(nonCustomers)

            // Get value from preferences
            if (preferences.getString("all_recent_list", null) != null) {
                try {
                    val objectMapper = ObjectMapper()
                    // Jackson's parse errors are IOExceptions, so a malformed cache is caught
                    // below and the contacts built so far are still sent.
                    val recentDataList: ArrayList<EntityJDO> = objectMapper.readValue(
                        preferences.getString("all_recent_list", "[]"),
                        object : TypeReference<ArrayList<EntityJDO>>() {})


                    for (jdo in recentDataList) {
                        // A recent STAFF contact is taken out of its place in contacts (remove
                        // drops the first equal element) and queued for the front. For example,
                        // non-customers [A, B, C] with recent staff C become [C, A, B].
                        if (jdo.type == EntityJDO.EntityType.CONTACT &&
                            jdo.userType == EntityJDO.ContactType.STAFF
                        ) {
                            supportList.add(jdo)
                            contacts.remove(jdo)


                            if (jdo.userType == EntityJDO.ContactType.SUPPORT) {
                                contacts.remove(jdo)
                            }
                        }
                    }

                    // Staff contacts go to the top in the order the recent list holds them.
                    contacts.addAll(0, supportList)

                    // Removes SUPPORT-type non-customers after the staff reordering, one removal
                    // per matching entry.
                    for ( jdo in nonCustomers ){
                        if (jdo.userType == EntityJDO.ContactType.SUPPORT) {
                            contacts.remove(jdo)
                        }
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Send data to UI on main thread
            withContext(Dispatchers.Main) {
                (view as AddNotesActivity).addContacts(contacts)
            }
        }
    }


    /**
     * Loads recent gallery image paths off the main thread, then hands them to the activity;
     * addRecentImages must run before updateRecentFiles so the refresh sees the new list.
     */
    fun fetchImages() {
        CoroutineScope(Dispatchers.IO).launch {
            val recentImageList: List<String> =
                RecentImagesFromGallery.getInstance().getImageList(context)

            withContext(Dispatchers.Main) {
                (view as AddNotesActivity).addRecentImages(recentImageList)
                (view as AddNotesActivity).updateRecentFiles()
            }
        }
    }

}
