/*
 * Reads the signed-in user's fields from preferences and fetches the brand's support visitor
 * record to save as a local support contact. fetchChatSupportContact runs the account request on
 * an IO coroutine and reads data.visitor from the JSON reply. It builds a Contact from that
 * record, stores its entity form as JSON under "support_recent_user" and inserts it through
 * ContactDao. Nothing is returned, so callers see the result only through those two stores.
 * Failures are caught and printed and are not reported to the caller.
 */
package app.chat

import android.content.Context
import android.content.SharedPreferences
import app.api.ApiRequests as AccountApi
import app.model.UserRecord
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatSupportContactFetcher(pContext: Context) {
    private val context: Context = pContext
    private val helper: PreferenceStore = PreferenceStore(context)
    private val prefs: SharedPreferences = helper.prefs

    /**
     * Each field falls back to an empty string when its key is absent.
     */
    fun getCurrentUserInfo(): UserRecord {
        return UserRecord(
            userID = prefs.getString("id", "")!!,
            firstName = prefs.getString("first_name", "")!!,
            lastName = prefs.getString("last_name", "")!!,
            email = prefs.getString("user_login", "")!!,
            phone = prefs.getString("phone_number", "")!!,
            photoUrl = prefs.getString("photo_id", "")!!
        )
    }

    fun fetchChatSupportContact() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val userProfileResponse = AccountApi.getItem(
                    prefs.getString("fullAuth_accessToken", ""),
                    prefs.getString("brand_id", "")
                )
                val getUserResponse = JSONObject(userProfileResponse.getResponseData())
                userProfileResponse.getResponseStatusCode().toString()
                getUserResponse.toString()

                // Only an HTTP 200 reply that carries a "data" object is used; any other reply is
                // ignored without notice.
                if (userProfileResponse.getResponseStatusCode() == 200 && getUserResponse.has("data")) {
                        val visitor =
                            getUserResponse.getJSONObject("data").getJSONObject("visitor")
                        // accountId, photoId and status are read with getString, so a visitor
                        // missing any of them throws JSONException and nothing is saved.
                        val accountId = visitor.getString("accountId")
                        // The contact id falls back to accountId when the visitor has no "id",
                        // then gets a "_visitor" suffix: accountId "acc1" with no id gives
                        // "acc1_visitor".
                        var contactId = accountId
                        if (visitor.has("id")) {
                            contactId = visitor.getString("id")
                        }

                        val contact = Contact().apply {
                            setAccountId(accountId)
                            setId("${contactId}_visitor")
                            setPhotoID(visitor.getString("photoId"))
                            // The display name comes from the brand_name resource, not from the
                            // reply.
                            setFirstName("Team ${context.resources.getString(R.string.brand_name)}")
                            setStatus(visitor.getString("status"))
                            setLastName("")
                            setUserType(EntityJDO.ContactType.SUPPORT)
                        }

                        val contacts = ArrayList<Contact>().apply {
                            add(contact)
                        }

                    val priJDO = ChatHelper(context).contactToEntityWithPresence(contact)
                    // This is saved before the database insert, so a failure in insertContacts
                    // still leaves the preference written.
                    helper.putValue(ObjectMapper().writeValueAsString(priJDO), "support_recent_user")
                    contacts.size
                    ContactDao(context).insertContacts(contacts)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
