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

/**
 * This is the largest dispatcher here. Kinds 0 to 23 pick a case, and any other kind treats the
 * target as a UserActivityFragment. The target must match the case's cast, or the click throws
 * ClassCastException.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ToolbarClickListener(Object obj, int kind) {
        // The target comes first, then the kind. Both are final.
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object obj = this.target;
        // Kinds 16 to 23 take sheets, helpers, fragments and a dialog rather than activities, so
        // the target type varies widely across cases.
        switch (kind) {
            case 0:
                int addContactDefault = AddNewContactActivity.DEFAULT_INDEX;
                // The keyboard is hidden before onBackPressed, while the window is still current.
                ChatHelper.hideKeyboard((AddNewContactActivity) obj);
                ((AddNewContactActivity) obj).onBackPressed();
                return;
            case 1:
                ((AddNotesActivity) obj).requestStoragePermission();
                return;
            case 2:
                ((ArchiveOrTrashActivityNew) obj).confirmSelectionWithFlag();
                return;
            case 3:
                ContactInfoActivity.openCreateCollab((ContactInfoActivity) obj);
                return;
            case 4:
                int editCompanyDefault = EditCompanyDetailsActivity.DEFAULT_VALUE;
                ((EditCompanyDetailsActivity) obj).onBackPressed();
                return;
            case 5:
                HelpAndSupportActivity.loadTeamPhoto((HelpAndSupportActivity) obj);
                return;
            case 6:
                InboundSearchActivity.selectLastWeek((InboundSearchActivity) obj);
                return;
            case 7:
                InvitePeopleByEmailActivity.submitInvitations((InvitePeopleByEmailActivity) obj);
                return;
            case 8:
                ManageBusinessAccountActivity.openAccountDetails((ManageBusinessAccountActivity) obj);
                return;
            case 9:
                MessageDetailActivityNew.openAddNotes((MessageDetailActivityNew) obj);
                return;
            case 10:
                int nativeShareDefault = NativeShareActivity.DEFAULT_INDEX;
                Activity activity = (NativeShareActivity) obj;
                // A null target throws NullPointerException here, before any other step runs.
                activity.getClass();
                ChatHelper.hideKeyboard(activity);
                // finishAndRemoveTask ends the activity and also removes its task from the
                // recent-tasks list.
                activity.finishAndRemoveTask();
                // Must directly follow the finish call to apply. The two arguments are the enter
                // and exit animation resources.
                activity.overridePendingTransition(2130772019, 2130772025);
                return;
            case 11:
                ((NoteToReceptionistActivity) obj).showDatePicker();
                return;
            case 12:
                NotificationPreferenceActivity.selectFocus((NotificationPreferenceActivity) obj);
                return;
            case 13:
                PostFeedActivity.submitPost((PostFeedActivity) obj);
                return;
            case 14:
                SettingsActivity.openManageAccount((SettingsActivity) obj);
                return;
            case 15:
                TourActivity.onNextClick((TourActivity) obj);
                return;
            case 16:
                ChatActionHelper.onActionClick((ChatActionHelper) obj);
                return;
            case 17:
                ((ShareChatMessageSheet) obj).sendMessage();
                return;
            case 18:
                ((ShareOptionSheet) obj).notifyListener();
                return;
            case 19:
                CollabSelectionFragment.clearSearch((CollabSelectionFragment) obj);
                return;
            case 20:
                CollabFragment.createCollab((CollabFragment) obj);
                return;
            case 21:
                DialPadFragment.openContactProfile((DialPadFragment) obj);
                return;
            case 22:
                ((MoreFragment) obj).openCompanyDetailsIfOnline();
                return;
            case 23:
                ReminderDialog.onCancelClick((ReminderDialog) obj);
                return;
            default:
                UserActivityFragment.onActionClick((UserActivityFragment) obj);
                return;
        }
    }
}
