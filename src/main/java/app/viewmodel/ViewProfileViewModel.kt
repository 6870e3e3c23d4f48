/*
 * Holds the state of a viewed contact's profile screen and runs its server actions: follow or
 * unfollow, block or unblock, verify or unverify, fetch contact methods and delete a contact.
 * Public methods launch coroutines in viewModelScope with the injected context and call a
 * repository that is built lazily. Most of them read the stored access token at call time. Results
 * are posted into MutableLiveData fields that the UI observes. showMessage couples the shared
 * loading flag with the message text. Verification uses its own verifyLoading flag instead.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.chat.PreferenceStore
import app.chat.sync.ContactConverter
import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.repository.ViewProfileRepository
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class ViewProfileViewModel(
    pContext: Application,
    pCouroutineContext: CoroutineContext
) : AndroidViewModel(pContext) {

    private val application: Application = pContext
    private val verified = MutableLiveData<Boolean>()
    private val followStatus = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    private val blocked = MutableLiveData<Boolean>()
    private val message = MutableLiveData<String>()
    private val verifyLoading = MutableLiveData<Boolean>()
    private val contactMethods = MutableLiveData<List<ContactMethod>>()
    /**
     * Only the preference store is captured here. The token itself is read again on each call, so
     * a token saved after construction is still picked up.
     */
    private val preferences = PreferenceStore(pContext).getPreferences()

    /**
     * These getters return the mutable objects themselves, so an observer could also write to
     * them.
     */
    val verifiedData: MutableLiveData<Boolean> get() = verified
    val followStatusData: MutableLiveData<Boolean> get() = followStatus
    val loadingData: MutableLiveData<Boolean> get() = loading
    val messageData: MutableLiveData<String> get() = message
    val verifyLoadingData: MutableLiveData<Boolean> get() = verifyLoading
    val contactMethodsData: MutableLiveData<List<ContactMethod>> get() = contactMethods
    val blockedData: MutableLiveData<Boolean> get() = blocked

    private val coroutineContext: CoroutineContext = pCouroutineContext
    /**
     * The repository is created on the first access to value, not when the view model is
     * constructed.
     */
    private val repositoryLazy = lazy { createRepository() }

    private fun createRepository(): ViewProfileRepository {
        return ViewProfileRepository(application)
    }

    fun changeUserFollowStatus(
        userId: String,
        follow: Boolean
    ) {
        viewModelScope.launch(coroutineContext) {
            // A missing token comes back as the "" default, and the request is then skipped
            // entirely.
            val accessToken = preferences.getString("fullAuth_accessToken", "")!!
            if (accessToken.trim().toString() != "") {
                // This sets loading to true and clears the message. The call at 62 sets loading
                // back to false before followStatus is updated.
                showMessage("", true)

                val followResult =
                    repositoryLazy.value.followUnfollowUser(
                        follow,
                        preferences.getString("fullAuth_accessToken", "")!!,
                        userId
                    )

                showMessage("", false)
                followStatus.value = followResult
            }
        }
    }

    fun blockUnblockCustomerProfile(
        pCustomerId: String,
        pAccountId: String,
        pIsBlock: Boolean
    ) {
        // A blank customer id does nothing at all: loading is not set and no request is made.
        if (pCustomerId.trim().toString() != "") {
            // This is set before the launch, so the UI can show progress at once.
            loading.value = true
            viewModelScope.launch(coroutineContext) {
                val lBlockUnblockProfileBody =
                    BlockUnblockProfileBody(pCustomerId, pAccountId, pIsBlock)
                // This feeds the success text. For example, pIsBlock = true yields " You have
                // blocked this contact", with the leading space kept.
                var actionString = if (pIsBlock) {
                    "blocked"
                } else {
                    "unblocked"
                }
                val response =
                    repositoryLazy.value.blockUnblockCustomer(
                        lBlockUnblockProfileBody,
                        preferences.getString("fullAuth_accessToken", "")!!
                    )
                response.toString()
                if (response != null) {
                    // Only HTTP 200 counts as success. Any other code, including other 2xx codes,
                    // takes the error branch. blocked is changed only on success.
                    if (response.code() == 200) {
                        loading.value = false
                        lBlockUnblockProfileBody.toString()
                        blocked.value = pIsBlock
                        showMessage(" You have $actionString this contact", false)
                    } else {
                        loading.value = false
                        showMessage("Something went wrong", false)
                    }
                } else {
                    loading.value = false
                    showMessage("Something went wrong", false)
                }

            }
        }
    }

    /**
     * There is no loading indicator here. A blank token leaves followStatus unchanged.
     */
    fun checkFollowStatus(
        customerId: String
    ) {
        viewModelScope.launch(coroutineContext) {
            val accessToken = preferences.getString("fullAuth_accessToken", "")!!
            if (accessToken.trim().toString() != "") {
                followStatus.value =
                    repositoryLazy.value.getFollowStatus(
                        preferences.getString("fullAuth_accessToken", "")!!,
                        customerId
                    )
            }
        }
    }

    /**
     * Nothing is posted back, so observers get no signal that the delete finished or failed.
     */
    fun deleteContactAndMethod(id: String) {
        viewModelScope.launch(coroutineContext) {
            repositoryLazy.value.deleteContactAndMethodById(id)
        }
    }

    fun fetchContactMethods(customerId: String) {
        viewModelScope.launch(coroutineContext) {
            val response = repositoryLazy.value.fetchContactDetails(
                customerId,
                preferences.getString("fullAuth_accessToken", "")!!
            )
            // A null or empty result leaves the previous list in contactMethods untouched.
            if (response != null && response.isNotEmpty()) {
                contactMethods.value = ContactConverter.toContactMethods(response)
            }
        }

    }

    fun changeAccountVerificationStatus(pAccountId: String, pCustomerId: String, pIsVerify: Boolean) {
        // A blank account id skips the request, and verifyLoading is not set.
        if (pAccountId.trim().toString() != "") {
            verifyLoading.value = true
            viewModelScope.launch(coroutineContext) {
                val verifyAction = if (pIsVerify) "verify" else "unverify"
                val response = repositoryLazy.value.updateAccountVerification(
                    pCustomerId,
                    pAccountId,
                    verifyAction,
                    preferences.getString("fullAuth_accessToken", "")!!
                )
                response.toString()
                if (response != null) {
                    if (response.isSuccessful && response.body() != null) {
                        val statusDetails = response.body()
                        // Success needs three things: a successful response, a non-null body, and
                        // pSuccess set to true. Otherwise execution falls through to the error
                        // message.
                        if (statusDetails != null && statusDetails.pSuccess) {
                            verifyLoading.value = false
                            // This is true only when the requested action was "verify".
                            verified.value = verifyAction.equals("verify", true)
                            // The return skips the error message below it.
                            return@launch
                        }
                        verifyLoading.value = false
                        showMessage("Something went wrong", false)
                    } else {
                        verifyLoading.value = false
                        showMessage("Something went wrong", false)
                    }
                } else {
                    verifyLoading.value = false
                    showMessage("Something went wrong", false)
                }
            }
        }
    }

        /**
         * display drives the same loading flag that the block flow uses. Calling this with false
         * therefore also ends any loading shown by that flow.
         */
        private fun showMessage(message: String, display: Boolean) {
            loading.value = display
            this.message.value = message


        }
    }
