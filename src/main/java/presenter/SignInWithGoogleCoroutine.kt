/*
 * Starts Google sign-in through the presenter, optionally after the presenter's delay. It builds a
 * sign-in option from the stored server client ID and a fresh random nonce, then requests a
 * credential and hands any non-null result to the presenter.
 */
package presenter

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import kotlinx.coroutines.delay
import java.util.UUID

class SignInWithGoogleCoroutine(
    private val useDelay: Boolean,
    private val presenter: BrandingLoginPresenter
) {

    suspend fun run() {
        if (useDelay) delay(presenter.getDelayMillis())

        try {
            val googleIdOption: GetSignInWithGoogleOption =
                GetSignInWithGoogleOption.Builder(
                    presenter.getDefaultPrefs().getString("sever_client_id", "")
                        .toString()
                )
                    .setNonce(UUID.randomUUID().toString())
                    .build()

            val result =
                presenter.requestCredential(googleIdOption)

            // A null credential ends the run silently, with the loader left unchanged.
            result?.let {
                presenter.handleCredentialResponse(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in building, requesting or handling hides the loader so the screen does
            // not stay blocked.
            presenter.activity.showLoader(presenter.activity, false)
        }
    }
}
