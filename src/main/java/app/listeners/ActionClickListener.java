/*
 * Routes a view click to one of fourteen screen actions. An integer kind, fixed at construction,
 * picks the action, and the stored target is cast to the class that kind expects. One class serves
 * many unrelated screens: each creator pairs a target with the kind whose branch casts to that
 * target's class. onClick keeps no state beyond these two final fields.
 */
package app.listeners;

import android.view.View;

import app.chat.ChatHelper;
import app.chat.share.ShareOptionSheet;
import app.collab.CallsFragment;
import app.collab.MessageDetailFragment;
import app.collab.OtpVerificationFragment;
import app.collab.SearchFragment;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.ContactInfoActivity;
import com.dalsanix.anywhereworks.activity.DirectoryActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.activity.SettingsActivity;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Kinds 0 to 12 each have their own case, and every other
     * value, negative ones included, falls to the SearchFragment branch.
     */
    public final int kind;
    /**
     * Held as Object and cast per branch, so a target whose class does not match its kind throws
     * ClassCastException only when the view is clicked, not when the listener is built.
     */
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((AddNewContactActivity) target).validateEmailField();
                return;
            case 1:
                int notesDefault = AddNotesActivity.DEFAULT_INDEX;
                // The keyboard is hidden before the back press is handed to the activity.
                ChatHelper.hideKeyboard((AddNotesActivity) target);
                ((AddNotesActivity) target).onBackPressed();
                return;
            // The transition call comes right after finish() so the two animation resources apply
            // to this screen's closing.
            case 2:
                ((ContactInfoActivity) target).finish();
                ((ContactInfoActivity) target).overridePendingTransition(2130772019, 2130772025);
                return;
            case 3:
                int directoryDefault = DirectoryActivity.DEFAULT_VALUE;
                ((DirectoryActivity) target).onBackPressed();
                return;
            case 4:
                ((NoteToReceptionistActivity) target).enterEditMode();
                return;
            case 5:
                PostFeedActivity.launchCamera((PostFeedActivity) target);
                return;
            case 6:
                ((SettingsActivity) target).onBackPressed();
                return;
            case 7:
                SyncActivity.onSyncClick((SyncActivity) target);
                return;
            case 8:
                ((ShareOptionSheet) target).onUserTwoClick();
                return;
            case 9:
                CustomAudioPlayer.togglePlayback((CustomAudioPlayer) target);
                return;
            case 10:
                CallsFragment.startCall((CallsFragment) target);
                return;
            case 11:
                ((MessageDetailFragment) target).dismissCallTypeSheet();
                return;
            case 12:
                ((OtpVerificationFragment) target).resendOtp();
                return;
            // Catch-all: kind 13 and any unlisted value end here.
            default:
                SearchFragment.closeSearchActivity((SearchFragment) target);
                return;
        }
    }
}
