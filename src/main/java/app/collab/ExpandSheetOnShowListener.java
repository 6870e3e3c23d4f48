/*
 * When a BottomSheetDialog is shown, finds its design_bottom_sheet container and sets the sheet's
 * behavior to expanded, so it opens at full height rather than peek height; the dialog passed in
 * must be a BottomSheetDialog for the cast to succeed.
 */
package app.collab;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

final class ExpandSheetOnShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        BottomSheetBehavior.from(((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public ExpandSheetOnShowListener() {
    }
}
