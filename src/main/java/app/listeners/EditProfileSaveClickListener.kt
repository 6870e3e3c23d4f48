package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.z_2

class EditProfileSaveClickListener(
        val layout: RelativeLayout,
        val firstName: z_2,
        val lastName: z_2,
        val address: z_2,
        val description: z_2,
        val activity: EditProfileActivity,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Takes the same arguments as EditProfileClickListener but routes them to onSaveClick.
        EditProfileActivity.onSaveClick(
                layout,
                firstName,
                lastName,
                address,
                description,
                activity
        )
    }

}
