/*
 * The four Ref.ObjectRef holders are read when the box becomes checked, so their views may be
 * filled in after the listener is built. Checking selects one layout, deselects the other,
 * unchecks radioButton and hides the list.
 */
package app.listeners

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class InviteModeHideListener(
    val selectedLayout: Ref.ObjectRef<LinearLayout>,
    val unselectedLayout: Ref.ObjectRef<LinearLayout>,
    val radioButton: Ref.ObjectRef<RadioButton>,
    val recyclerList: Ref.ObjectRef<RecyclerView>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking does nothing, so only the transition to checked changes the UI.
        if (isChecked) {
            selectedLayout.element.isSelected = true
            unselectedLayout.element.isSelected = false
            radioButton.element.isChecked = false
            recyclerList.element.visibility = View.GONE
        }
    }
}
