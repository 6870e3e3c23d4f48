/*
 * Forwards a click to EditProfileActivity, handing over the layout, the four view references and
 * the activity itself.
 */
package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.Ref

class EditProfileSaveClickListener(
        val layout: RelativeLayout,
        val firstName: Ref.ObjectRef<View?>,
        val lastName: Ref.ObjectRef<View?>,
        val address: Ref.ObjectRef<View?>,
        val description: Ref.ObjectRef<View?>,
        val activity: EditProfileActivity,
) : View.OnClickListener {

    /**
     * The clicked view is ignored, and activity is both the receiver and the last argument, so the
     * call acts on the same screen it is passed.
     */
    override fun onClick(v: View) {
        // Takes the same arguments as EditProfileClickListener but routes them to the phone row handler.
        activity.onEmailRowTextChanged(
                layout,
                firstName,
                lastName,
                address,
                description,
                activity
        )
    }

}
