package contracts

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.chat.FileShareService
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery
import com.dalsanix.anywhereworks.service.FileUploaderService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashMap

/**
 * Interface defining the contract for edit profile functionality.
 * Contains callback methods for managing profile view interactions and events.
 */
interface EditProfileContract {

    /**
     * Called with the edit profile activity.
     *
     * @param imageUrl The edit profile activity used as context
     * @param activity The activity for the operation
     */
    fun onProfileImageSelected(imageUrl: EditProfileActivity, activity: EditProfileActivity)

    /**
     * Called to initiate an upload of a new profile image.
     *
     * @param isCustomer Whether the profile belongs to a customer
     * @param firstName User's first name
     * @param lastName User's last name
     * @param type The contact type of the profile
     * @param activity The activity context for the operation
     */
    fun onUploadRequested(url: Boolean, displayName: String, isCustomer: Boolean, firstName: String, lastName: String, description: String, type: EntityJDO.ContactType, activity: EditProfileActivity)

    /**
     * Called when a contact is loaded.
     *
     * @param result Map of contact information
     * @param contactPhone The loaded contact entity
     */
    fun onContactLoaded(result: HashMap<String, JSONObject>, contactPhone: EntityJDO)

    /**
     * Contains static helper methods for operations related to editProfile.
     * Provides utility functions for common file and profile image operations required in the application.
     */
    object EditProfileHelper {

        /**
         * Asynchronously fetches recent photos using the RecentImagesFromGallery class.
         *
         * @param pContext Application context for accessing resources
         * @param activity EditProfileActivity for directly setting the images list
         * @see ContextCompat.checkSelfPermission
         * @see RecentImagesFromGallery
         */
        @JvmStatic
        fun fetchRecentImages(pContext: Context, activity: EditProfileActivity) {
            // Returns silently only when neither permission is granted, so either one is enough.
            // READ_MEDIA_IMAGES applies on Android 13 and later, and WRITE_EXTERNAL_STORAGE on
            // earlier versions.
            if (ContextCompat.checkSelfPermission(
                    pContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    pContext,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // A fresh scope is created on each call and is not tied to the activity's lifecycle,
            // so the query runs to completion even if the activity has finished.
            CoroutineScope(Dispatchers.IO).launch {
                val recentPhotos = RecentImagesFromGallery.getInstance().getImageList(pContext)
                // Hands the result to the activity on the main thread, after the gallery read has
                // run on IO.
                withContext(Dispatchers.Main) {
                    // Throws NullPointerException inside the coroutine if getImageList returns
                    // null.
                    activity.setRecentImages(recentPhotos!!)
                }
            }
        }

        /**
         * Initiates profile image upload by preparing the image URL and starting the FileUploaderService.
         *
         * @param pImageUrl URI string of the image to upload
         * @param isCustomer Whether the profile belongs to a customer
         * @param customerId The id of the customer
         * @param pFirstName First name of the user for service intent
         * @param pLastName Last name of the user for service intent
         * @param type The contact type sent as the profile type
         * @param pContext Context used to start the service
         * @see FileUploaderService
         * @see FileShareService.UploadType
         */
        @JvmStatic
        fun startImageUpload(
            pImageUrl: String,
            isCustomer: Boolean,
            customerId: String,
            pFirstName: String,
            pLastName: String,
            type: EntityJDO.ContactType,
            pContext: Context
        ) {
            // The service reads a list under "file_uris", so the single image is wrapped in a
            // one-element list.
            val fileUris = ArrayList<String>().apply {
                add(pImageUrl)
            }
            // These extra keys must match what FileUploaderService reads. Renaming one on either
            // side silently drops that value.
            val uploadIntent = Intent(pContext, FileUploaderService::class.java).apply {
                putExtra("file_upload_type", FileShareService.UploadType.PUBLIC)
                putStringArrayListExtra("file_uris", fileUris)
                // Names are joined with no separator, e.g. "Jo" + "Lee" gives "JoLee".
                putExtra("sender_name", pFirstName + pLastName)
                putExtra("is_customer", isCustomer)
                putExtra("is_from_profile_page", true)
                putExtra("customer_id", customerId)
                // Kotlin's uppercase() is locale-invariant, so a value such as "abc" is always
                // sent as "ABC", whatever the device locale.
                putExtra("profile_type", type.value.uppercase())
            }
            // On Android 8 and later, startService can throw IllegalStateException when the app is
            // in the background.
            pContext.startService(uploadIntent)
        }
    }
}
