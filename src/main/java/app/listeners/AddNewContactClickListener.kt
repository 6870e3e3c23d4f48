package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import kotlin.jvm.internal.Ref

/**
 * Forwards the container and activity to validateEmailRow, which finds the row's fields inside the
 * container itself; the refs are not read.
 */
class AddNewContactClickListener(
    val nameField: Ref.ObjectRef<*>,
    val container: RelativeLayout,
    val emailField: Ref.ObjectRef<*>,
    val phoneField: Ref.ObjectRef<*>,
    val typeField: Ref.ObjectRef<*>,
    val activity: AddNewContactActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.validateEmailRow(container, activity)
    }
}
