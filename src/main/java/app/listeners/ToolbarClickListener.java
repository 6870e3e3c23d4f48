/*
 * Handles clicks for twenty-five actions spread over activities, fragments, sheets and helpers. It
 * chooses the action by an integer kind and casts the stored target to that kind's class. Like the
 * other kind-dispatching listeners here, it holds only two final fields, so the pairing of target
 * and kind made at construction decides everything. A mismatch throws ClassCastException when the
 * view is clicked.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

import app.chat.ChatHelper;
import app.chat.share.ChatActionHelper;
import app.chat.share.ShareChatMessageSheet;
import app.chat.share.ShareOptionSheet;
import app.collab.CollabFragment;
import app.collab.CollabSelectionFragment;
import app.collab.DialPadFragment;
import app.collab.ReminderDialog;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew;
import com.dalsanix.anywhereworks.activity.ContactInfoActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.activity.NativeShareActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.activity.SettingsActivity;
import com.dalsanix.anywhereworks.activity.TourActivity;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * Target first, kind second, matching the other dispatchers; nothing checks that the two agree
     * until onClick casts.
     */
    public ToolbarClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        // Cases run 0 to 23; 24 and every unlisted value, negative ones included, fall to
        // UserActivityFragment.
        switch (kind) {
            case 0:
                int addContactDefault = AddNewContactActivity.DEFAULT_INDEX;
                // The keyboard is hidden first, then the back press is delegated to the activity.
                ChatHelper.hideKeyboard((AddNewContactActivity) target);
                ((AddNewContactActivity) target).onBackPressed();
                return;
            case 1:
                ((AddNotesActivity) target).requestStoragePermission();
                return;
            // NavigationClickListener's kind 2 calls plain confirmSelection on the same activity
            // class; this kind takes the flagged variant.
            case 2:
                ((ArchiveOrTrashActivityNew) target).confirmSelectionWithFlag();
                return;
            case 3:
                ContactInfoActivity.openCreateCollab((ContactInfoActivity) target);
                return;
            case 4:
                int editCompanyDefault = EditCompanyDetailsActivity.DEFAULT_VALUE;
                ((EditCompanyDetailsActivity) target).onBackPressed();
                return;
            case 5:
                HelpAndSupportActivity.loadTeamPhoto((HelpAndSupportActivity) target);
                return;
            case 6:
                InboundSearchActivity.selectLastWeek((InboundSearchActivity) target);
                return;
            case 7:
                InvitePeopleByEmailActivity.submitInvitations((InvitePeopleByEmailActivity) target);
                return;
            case 8:
                ManageBusinessAccountActivity.openAccountDetails((ManageBusinessAccountActivity) target);
                return;
            case 9:
                MessageDetailActivityNew.openAddNotes((MessageDetailActivityNew) target);
                return;
            case 10:
                int nativeShareDefault = NativeShareActivity.DEFAULT_INDEX;
                // Held as a plain Activity. getClass() throws NullPointerException on a null
                // target before the keyboard or the task is touched.
                Activity activity = (NativeShareActivity) target;
                activity.getClass();
                ChatHelper.hideKeyboard(activity);
                // Finishes the activity and also removes its task from the recent-tasks list,
                // unlike plain finish().
                activity.finishAndRemoveTask();
                // Set after finishing so the two animation resources apply to the closing; it is
                // the same pair ActionClickListener uses for ContactInfoActivity.
                activity.overridePendingTransition(2130772019, 2130772025);
                return;
            // Also reached from NavigationClickListener kind 9.
            case 11:
                ((NoteToReceptionistActivity) target).showDatePicker();
                return;
            case 12:
                NotificationPreferenceActivity.selectFocus((NotificationPreferenceActivity) target);
                return;
            case 13:
                PostFeedActivity.submitPost((PostFeedActivity) target);
                return;
            case 14:
                SettingsActivity.openManageAccount((SettingsActivity) target);
                return;
            case 15:
                TourActivity.onNextClick((TourActivity) target);
                return;
            case 16:
                ChatActionHelper.onActionClick((ChatActionHelper) target);
                return;
            case 17:
                ((ShareChatMessageSheet) target).sendMessage();
                return;
            // ShareOptionSheet is the target of several listeners: this kind calls notifyListener,
            // while the others reach onUserTwoClick, onUserThreeClick or openForwardEmail.
            case 18:
                ((ShareOptionSheet) target).notifyListener();
                return;
            case 19:
                CollabSelectionFragment.clearSearch((CollabSelectionFragment) target);
                return;
            case 20:
                CollabFragment.createCollab((CollabFragment) target);
                return;
            case 21:
                DialPadFragment.openContactProfile((DialPadFragment) target);
                return;
            case 22:
                ((MoreFragment) target).openCompanyDetailsIfOnline();
                return;
            case 23:
                // The dialog object itself is the target, and its static cancel handler receives
                // it.
                ReminderDialog.onCancelClick((ReminderDialog) target);
                return;
            // Catch-all: kind 24 and any other value call the UserActivityFragment handler.
            default:
                UserActivityFragment.onActionClick((UserActivityFragment) target);
                return;
        }
    }
}
