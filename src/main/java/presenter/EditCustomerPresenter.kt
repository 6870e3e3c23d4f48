/*
 * Sends an edited customer profile to the server and, on success, stores the returned contacts and
 * contact methods locally and reloads the entity. onContactLoaded stores the entity and shows a
 * progress dialog on the main thread. It then runs updateProfile on the IO dispatcher, hides the
 * progress again and passes either the updated entity or an error message to the activity. Both
 * methods share mEntityJDO, updatedEntity and mEditProfileContactJsonObject, so mEntityJDO must be
 * set before updateProfile runs. Image selection and upload are handed straight to
 * EditProfileContract.EditProfileHelper.
 */
package presenter

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.api.ApiRequests
import app.chat.PreferenceStore
import app.chat.sync.ContactConverter
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import contracts.EditProfileContract
import contracts.ProfileView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class EditCustomerPresenter(pContext : EditProfileActivity, private var activity: EditProfileActivity) :
    EditProfileContract {
    private var context: Context = pContext
    /**
     * Coroutines launched from this scope start on the main thread, so they can touch the activity
     * before switching dispatchers.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var mEditProfileContactJsonObject: String
    private lateinit var mEntityJDO: EntityJDO
    private lateinit var mContactTable: ContactDao
    private var updatedEntity: EntityJDO? = null
    private val unFoundContactRefIds = ArrayList<String>()
    /**
     * When the store gives no preferences, updateCustomer receives null for both the account id
     * and the token.
     */
    private val preferences: SharedPreferences? = PreferenceStore(pContext).preferences
    private val objectMapper = ObjectMapper()

    /**
     * Called on the IO dispatcher from onContactLoaded. The success text it returns is matched
     * literally there, so changing one string means changing the other.
     */
    private fun updateProfile(contactJson: JSONObject): String {
        val accountId = preferences?.getString("account_id", "")
        val json = contactJson.toString()
        val token = preferences?.getString("fullAuth_accessToken", "")
        val httpHelper = ApiRequests.updateCustomer(accountId, json, token, mEntityJDO.id)

        val data = httpHelper?.responseData
        // capsule is null whenever the body is empty, absent or not JSON, regardless of the status code.
        val capsule = if (!TextUtils.isEmpty(data) && httpHelper != null && data != null) {
            try { JSONObject(data) } catch (e: JSONException) { null }
        } else {
            null
        }
        // Only 200 and 201 count as success. A success status whose body could not be parsed falls
        // through to the generic failure message.
        if (httpHelper?.responseStatusCode == 200 ||
            httpHelper?.responseStatusCode == 201) {
            if (capsule != null) {
                // getJSONObject throws JSONException when "data" is missing, and nothing here
                // catches it.
                val contacts = capsule.getJSONObject("data")
                val parseContact = ContactConverter.parseContact(contacts["customer"].toString(), EntityJDO.ContactType.CUSTOMER)
                val contactList: List<Contact> = parseContact.contactList
                mEditProfileContactJsonObject = capsule.toString()
                val contactDao = ContactDao(context)
                mContactTable = contactDao
                val entityJDO1 = mEntityJDO
                val id = entityJDO1.id
                // Replaces the stored contacts of this entity with the list parsed from the
                // response's "customer" object.
                mContactTable.updateContacts(id, contactList)
                val dao = ContactMethodDao(context)
                dao.insertContactMethods(parseContact.contactMethodList)

                // Contact methods the user removed in the activity are deleted only after the new
                // ones are inserted.
                val removedIds = activity.getDeletedContactMethodIds()
                if (removedIds != null && removedIds.size > 0) {
                    dao.deleteContactMethods(removedIds)
                }
                // Re-reads the entity from the local table, so the caller receives the stored
                // state rather than the edited input.
                val entityJDO = mContactTable.findEntityById(mEntityJDO.id)
                updatedEntity = entityJDO
                return "Your Profile Updated Successfull"
            }
        } else if(capsule != null){
            val response = capsule.toString()
            if(response != null){
                response.contains(
                    "dcm_error",
                    false
                )
                return "Something went wrong"
            }
        }
        return "Something went wrong"
    }

    override fun onProfileImageSelected(pContext: EditProfileActivity, activity: EditProfileActivity) {
        EditProfileContract.EditProfileHelper.fetchRecentImages(pContext, activity)
    }

    override fun onUploadRequested(
        fromGallery: Boolean,
        pImageUrl: String,
        isProfileImage: Boolean,
        workingPath: String,
        existingUrl: String,
        workingName: String,
        imageType: EntityJDO.ContactType,
        pContext: EditProfileActivity
    ) {
        EditProfileContract.EditProfileHelper.startImageUpload(
            pImageUrl,
            isProfileImage,
            workingPath,
            existingUrl,
            workingName,
            imageType,pContext
        )
    }

    override fun onContactLoaded(
        changedAPIArr: HashMap<String, JSONObject>,
        pEntityJDO: EntityJDO
    ) {

        mEntityJDO = pEntityJDO
        // Starts on Main, so the progress dialog is shown before the IO work begins.
        scope.launch {
            (getView() as EditProfileActivity).showProgressDialog(
                "Updating profile",
                context
            )
            val result = withContext(Dispatchers.IO) {
                val updateProfileInfo = changedAPIArr["update_user_info"]
                // If the map has no "update_user_info" entry, no request is made and the result is
                // null.
                val response = updateProfileInfo?.let { updateProfile(it) }
                // Hide the progress indicator before the result is handled
                withContext(Dispatchers.Main) {
                    (getView() as EditProfileActivity).setProgressVisibility(context,false)
                }
                response
            }
            // Success is detected by exact equality with updateProfile's return text. A null
            // result shows nothing beyond hiding the progress.
            if (result == "Your Profile Updated Successfull") {
                // If findEntityById returned null, no callback is made even though the update
                // succeeded.
                updatedEntity?.let { entity ->
                    (getView() as EditProfileActivity).onProfileUpdated(entity,mEditProfileContactJsonObject)
                }
            } else if (result != null) {
                (getView() as EditProfileActivity).showErrorMessage(context, result)
            }
        }
    }

    /**
     * Returns the activity itself, and callers cast it back to EditProfileActivity.
     */
    fun getView(): ProfileView?{
        return activity
    }

}
