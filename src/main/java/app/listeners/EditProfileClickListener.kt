package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.Ref

class EditProfileClickListener(
        val layout: RelativeLayout,
        val firstName: Ref.ObjectRef<View?>,
        val lastName: Ref.ObjectRef<View?>,
        val address: Ref.ObjectRef<View?>,
        val description: Ref.ObjectRef<View?>,
        val activity: EditProfileActivity,
        ) : View.OnClickListener {

    override fun onClick(v: View) {
        // Passes the layout, the four refs and the activity unchanged to
        // the email row check; the clicked view is ignored.
        EditProfileActivity.validateEmailRow(
                layout,
                firstName,
                lastName,
                address,
                description,
                activity
        )
    }
}
