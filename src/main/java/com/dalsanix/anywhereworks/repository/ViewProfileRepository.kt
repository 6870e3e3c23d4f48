/*
 * Wraps profile-screen network calls and local contact storage so that each suspend method runs on
 * the IO dispatcher and makes synchronous Retrofit calls there. Every request builds a "Bearer
 * <token>" authorization value from the caller's access token, either inline or through
 * getHeaderMap. Network methods report exceptions to SentryReporter and return null or false
 * instead of throwing. Two methods also touch the local database: verification sets the contact's
 * verified flag after a confirmed success, and deletion removes a contact row together with its
 * contact methods.
 */
package com.dalsanix.anywhereworks.repository

import android.app.Application
import android.util.Log
import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.data_model.BlockUnblockVerification
import com.dalsanix.anywhereworks.data_model.ContactIdPayload
import com.dalsanix.anywhereworks.data_model.ContactMethods
import com.dalsanix.anywhereworks.data_model.StatusDetails
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.retrofit.ContactDetailsServiceProvider
import app.network.retrofit.FolloweeListServiceProvider
import app.network.retrofit.ViewProfileGatewayProvider
import app.network.retrofit.ViewProfileServiceProvider
import app.chat.SentryReporter
import retrofit2.Response

/**
 * Holds only the Application, from which a new DAO is built on each call, so no results are cached
 * between calls.
 */
class ViewProfileRepository(private val pApplication: Application) {

    private val TAG = ViewProfileRepository::class.java.simpleName
    private val BEARER = "Bearer"
    /**
     * Used by every method, because execute() and the DAO calls block the thread they run on.
     */
    private val mIoDipatcher = Dispatchers.IO

    /**
     * Builds the headers used by the follow calls. For example, token "abc" gives Authorization
     * "Bearer abc" plus a JSON content type, and the LinkedHashMap keeps that insertion order.
     */
    private fun getHeaderMap(accessToken: String): MutableMap<String, String> {
        val token = "$BEARER $accessToken"
        val headers: MutableMap<String, String> = LinkedHashMap()
        headers["Content-Type"] = "application/json"
        headers["Authorization"] = token
        return headers
    }

    /**
     * Removes the contact row first, then its contact methods. The method DAO takes a list, so the
     * single id is wrapped in a one-element list. Neither step is inside a try, so a DAO exception
     * reaches the caller.
     */
    suspend fun deleteContactAndMethodById(pContactId: String) {
        return withContext(mIoDipatcher) {
            val contactDao = ContactDao(pApplication)
            contactDao.deleteContact(pContactId)

            val contactIds = ArrayList<String>()
            contactIds.add(pContactId)
            val contactMethodDao = ContactMethodDao(pApplication)
            contactMethodDao.deleteContactMethods(contactIds)
        }
    }

    /**
     * Returns the contact methods of the first contact in the reply. It returns null when the
     * request is unsuccessful, has no body, reports no success or no contacts, or when that
     * contact has no methods.
     */
    suspend fun fetchContactDetails(
        pContactId: String,
        pAccessToken: String
    ): List<ContactMethods>? {
        return withContext(mIoDipatcher) {
            try {
                val filterValue = java.util.ArrayList<String>()
                filterValue.add(pContactId)
                val contactDetailsService =
                    ContactDetailsServiceProvider.provideContactDetailsService()
                val bearerValue = "$BEARER $pAccessToken"

                // The query carries only the apikey entry set below, while the contact id travels
                // in the request body as a one-element filter list.
                val queryMap: MutableMap<String, String> = mutableMapOf()

                val headerMap: MutableMap<String, String> = mutableMapOf()
                headerMap["Content-Type"] = "application/json"
                headerMap["Authorization"] = bearerValue
                queryMap["apikey"] = "YOUR_API_KEY"

                return@withContext contactDetailsService.fetchContactDetails(
                    queryMap, headerMap, ContactIdPayload(filterValue)
                ).execute().let { response ->
                    Log.e(TAG, response.toString())
                    if (response.isSuccessful && response.body() != null) {
                        val contactDetailsVerification = response.body()!!
                        if (contactDetailsVerification.pIsSucess && contactDetailsVerification.pContacts != null) {
                            val data = contactDetailsVerification.pContacts
                            // Only the first contact is read, since the filter names a single id.
                            val contactDetails = data[0]
                            if (contactDetails.pContactMethods != null && contactDetails.pContactMethods.size > 0) {
                                return@let contactDetails.pContactMethods
                            }
                        }
                    }
                    return@let null
                }
            } catch (exception: Exception) {
                SentryReporter.SentryEvents.captureException(exception)
                exception.printStackTrace()
                return@withContext null
            }
        }
    }

    /**
     * Reports whether pCurrentStaffId appears in the token owner's followee list. False covers
     * both "not following" and any failed or unsuccessful request.
     */
    suspend fun getFollowStatus(
        pAccessToken: String, pCurrentStaffId: String
    ): Boolean {
        return withContext(mIoDipatcher) {
            // Starts false and is set true only inside the success branch, so an exception leaves
            // it false.
            var lIsFollowing = false
            try {
                val followeeListService = FolloweeListServiceProvider.provideFolloweeListService()
                followeeListService.getFolloweeList(getHeaderMap(pAccessToken)).execute()
                    .let { response ->
                        if (response.isSuccessful && response.body() != null) {
                            val data = response.body()
                            if (data != null && data.pIsSuccess && data.lData.lFolloweeList != null && data.lData.lFolloweeList.size > 0 && data.lData.lFolloweeList.contains(
                                    pCurrentStaffId
                                )
                            ) {
                                lIsFollowing = true
                            }
                        }
                    }
            } catch (exception: Exception) {
                SentryReporter.SentryEvents.captureException(exception)
                exception.printStackTrace()
            }
            return@withContext lIsFollowing
        }
    }

    /**
     * Sends follow or unfollow according to pFollow and returns pFollow when the server reports
     * success. With pFollow true, the result is true only on success. With pFollow false, both
     * success and failure return false.
     */
    suspend fun followUnfollowUser(
        pFollow: Boolean, pAccessToken: String, pContactId: String
    ): Boolean {
        return withContext(mIoDipatcher) {
            var lStatus = false
            try {
                val followeeListService = FolloweeListServiceProvider.provideFolloweeListService()
                (if (pFollow) {
                    followeeListService.followUser(
                        getHeaderMap(pAccessToken), pContactId, "follow"
                    )
                } else {
                    followeeListService.unFollowUser(
                        getHeaderMap(pAccessToken), pContactId, "unfollow"
                    )
                }).execute().let { response ->
                    if (response.isSuccessful && response.body() != null) {
                        val data = response.body()
                        if (data != null && data.pSuccess) {
                            lStatus = pFollow
                        }
                    }
                }
            } catch (exception: Exception) {
                SentryReporter.SentryEvents.captureException(exception)
                exception.printStackTrace()
                // On a failed request false is reported back, the same as a rejected request
                lStatus = false
            }
            return@withContext lStatus
        }
    }

    /**
     * Returns the raw response even when it is not successful, and returns null only when an
     * exception is thrown.
     */
    suspend fun updateAccountVerification(
        pAccountId: String, pCustomerId: String, pVerifyStatus: String, pAccessToken: String
    ): Response<StatusDetails>? {
        return withContext(mIoDipatcher) {
            try {
                val viewProfileService = ViewProfileServiceProvider.provideViewProfileService()
                viewProfileService.updateContactVerify2(
                    "$BEARER $pAccessToken", pAccountId, pCustomerId, pVerifyStatus
                ).execute().let { response ->
                    val statusResponse = response.body()
                    // The local flag changes only after the server confirms success, so a rejected
                    // request leaves stored state untouched.
                    if (statusResponse != null && statusResponse.pSuccess) {
                        val contactDao = ContactDao(pApplication)

                        // The comparison ignores case, so "Verify" or "VERIFY" set true, and any
                        // other status, such as "unverify", sets false.
                        val status = pVerifyStatus.equals("verify", true)
                        contactDao.setVerified(pCustomerId, status)
                    }
                    return@withContext response
                }
            } catch (exception: Exception) {
                SentryReporter.SentryEvents.captureException(exception)
                exception.printStackTrace()
                return@withContext null
            }
        }
    }

    /**
     * Passes the body through unchanged and hands back the raw response for the caller to inspect.
     * Unlike verification, no local data is changed here, and null means an exception was thrown.
     */
    suspend fun blockUnblockCustomer(
        pBlockUnBlockBody: BlockUnblockProfileBody,
        pAccessToken: String
    ): Response<BlockUnblockVerification>? {
        return withContext(mIoDipatcher) {
            try {
                val viewProfileService = ViewProfileGatewayProvider.provideViewProfileGatewayService()
                val bearerValue = "$BEARER $pAccessToken"
                Log.d(
                    TAG,
                    "blockUnblockCustomerProfile body:${pBlockUnBlockBody}"
                )
                viewProfileService.blockUnblockCusProfiel(
                    bearerValue,
                    pBlockUnBlockBody
                ).execute().let { response ->
                    val statusResponse = response.body()
                    Log.d(TAG, "blockUnblockCustomerProfile response$statusResponse")
                    return@withContext response
                }
            } catch (exception: Exception) {
                SentryReporter.SentryEvents.captureException(exception)
                exception.printStackTrace()
                return@withContext null
            }
        }
    }

}
