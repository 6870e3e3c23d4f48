/*
 * Click listener that passes the shared boolean reference to the fragment's verification request.
 */
package app.collab

import android.view.View

import kotlin.jvm.internal.Ref

class ToggleClickListener(private val ref: Ref.BooleanRef, private val owner: PhoneNumberFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.sendVerificationRequest(ref)
    }
}
