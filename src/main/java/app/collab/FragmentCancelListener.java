/*
 * Forwards a dialog cancel to a handler chosen by actionId: 0 calls
 * MessagesFragmentView.onDialogCancelled, and any other value calls CallManager.onDialogCancelled.
 * The stored fragment is cast to the matching type, so it must be that type or the cast throws.
 */
package app.collab;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class FragmentCancelListener implements DialogInterface.OnCancelListener {
    public final int actionId;
    public final Fragment fragment;

    public FragmentCancelListener(Fragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onDialogCancelled((MessagesFragmentView) this.fragment);
                return;
            default:
                CallManager.onDialogCancelled((CallManager) this.fragment);
                return;
        }
    }
}
