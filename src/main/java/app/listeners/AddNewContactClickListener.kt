package app.listeners

import android.view.View
import android.widget.RelativeLayout
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import kotlin.jvm.internal.Ref

/**
 * Forwards the refs and container unchanged to validateEmailRow, so the argument order must match
 * that method.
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
        AddNewContactActivity.validateEmailRow(nameField, container, emailField, phoneField, typeField, activity)
    }
}
