package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import kotlin.jvm.internal.Ref

/**
 * Like the email row listener, but it adds contactField and calls validatePhoneRow. The argument
 * order must match that method.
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
        AddNewContactActivity.validatePhoneRow(nameField, container, emailField, phoneField, typeField, contactField, activity)
    }
}
