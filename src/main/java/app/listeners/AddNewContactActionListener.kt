package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import kotlin.jvm.internal.Ref

/**
 * Like the email row listener, but it adds contactField and calls validatePhoneRow, which finds the
 * row's fields inside the container itself.
 */
class AddNewContactActionListener(
    val nameField: Ref.ObjectRef<*>,
    val container: View,
    val emailField: Ref.ObjectRef<*>,
    val phoneField: Ref.ObjectRef<*>,
    val typeField: Ref.ObjectRef<*>,
    val contactField: Ref.ObjectRef<*>,
    val activity: AddNewContactActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.validatePhoneRow(container, activity)
    }
}
