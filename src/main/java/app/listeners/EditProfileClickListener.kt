package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import kotlin.jvm.internal.z_2

class EditProfileClickListener(
        val layout: RelativeLayout,
        val firstName: z_2,
        val lastName: z_2,
        val address: z_2,
        val description: z_2,
        val activity: EditProfileActivity,
        ) : View.OnClickListener {

    override fun onClick(v: View) {
        // Passes the layout, the four z_2 values and the activity unchanged to
        // onProfileFieldClick; the clicked view is ignored.
        EditProfileActivity.onProfileFieldClick(
                layout,
                firstName,
                lastName,
                address,
                description,
                activity
        )
    }
}
