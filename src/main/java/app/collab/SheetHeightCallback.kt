/*
 * On each bottom-sheet state change, sets the dialog's peek height to the sheet's current height,
 * then lets the dialog update it; sliding is ignored.
 */
package app.collab

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class SheetHeightCallback(private val reminderDialog: ReminderDialog) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        reminderDialog.bottomSheetBehavior.setPeekHeight(bottomSheet.height)
        reminderDialog.updatePeekHeight()
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
