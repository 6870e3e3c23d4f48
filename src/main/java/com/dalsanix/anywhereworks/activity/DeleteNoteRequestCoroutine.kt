/*
 * Performs the delete request for DeleteNoteCoroutine. It reads the access token and user login
 * from the activity's preferences, calls the view model's deleteNote and stores the returned
 * HttpHelper in the shared Ref.
 */
package com.dalsanix.anywhereworks.activity

import com.dalsanix.anywhereworks.http.HttpHelper
import kotlin.jvm.internal.Ref

class DeleteNoteRequestCoroutine(
    private val responseRef: Ref.ObjectRef<HttpHelper>,
    private val activity: NoteToReceptionistActivity,
    private val noteId: String
) {
    suspend fun run() {
        var response: HttpHelper? = null

        val token = activity.mPreference.getString("fullAuth_accessToken", "")
        token?.let { t ->
            response = activity.viewModel.deleteNote(
                noteId,
                activity.mPreference.getString("user_login", "")!!,
                t
            )
        }
        responseRef.element = response!!
    }
}
