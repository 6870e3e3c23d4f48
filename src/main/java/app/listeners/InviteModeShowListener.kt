/*
 * Sets the same selection state as the hide listener when the box becomes checked, but shows the
 * list instead of hiding it. The views are read from their Ref holders at that moment.
 */
package app.listeners

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class InviteModeShowListener(
    val selectedLayout: Ref.ObjectRef<LinearLayout>,
    val unselectedLayout: Ref.ObjectRef<LinearLayout>,
    val radioButton: Ref.ObjectRef<RadioButton>,
    val recyclerList: Ref.ObjectRef<RecyclerView>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking does nothing, so the list stays visible until another listener hides it.
        if (isChecked) {
            selectedLayout.element.isSelected = true
            unselectedLayout.element.isSelected = false
            radioButton.element.isChecked = false
            recyclerList.element.visibility = View.VISIBLE
        }
    }
}
