/*
 * Lets one listener class serve many screens. Each instance stores a target object and an integer
 * mode when it is built, and a click runs the handler for that mode on the target, after casting
 * the target to the type that mode expects. The clicked view is not used, so the same instance
 * acts the same on any view it is attached to. Both fields are final, so the pairing of mode and
 * target is fixed at construction.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.nordevio.chat_support_sdk.activities.SupportChatActivity;
import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.CommonCollabActivity;
import com.dalsanix.anywhereworks.activity.ContactInfoActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.activity.NativeShareActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity;
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;
import com.dalsanix.anywhereworks.activity.VideoPlayerActivity;
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

import app.chat.share.ChatActionHelper;
import app.collab.CollabFragment;
import app.collab.MessageDetailFragment;

/**
 * Click listener that forwards the click to the handler selected by {@code mode}.
 */
public final class ActivityClickRouter implements View.OnClickListener {

    /**
     * Selects which case in onClick runs, and so also fixes the class that target must have. Each
     * case casts target to one specific type, so a wrong pairing is not caught when the listener
     * is built. It fails with a ClassCastException only when the view is clicked.
     */
    public final int mode;
    /**
     * Typed Object so one field can hold an activity, a fragment, a helper or, for mode 23, a
     * plain Dialog.
     */
    public final Object target;

    /**
     * Arguments come target first and mode second, the reverse of the field order.
     */
    public ActivityClickRouter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Some cases call an instance method on the target and others pass the target to a static
        // helper on its class; both styles run synchronously on the click.
        switch (mode) {
            case 0:
                ((AddNotesActivity) target).openCamera();
                break;
            case 1:
                ((ArchiveOrTrashActivityNew) target).confirmSelectionWithoutFlag();
                break;
            case 2:
                BrandingLoginActivity.onUsernameChanged((BrandingLoginActivity) target);
                break;
            case 3:
                ChatActivity.onActionViewClicked((ChatActivity) target);
                break;
            case 4:
                // Mode 4 finishes the collab screen and then sets its transition.
                // overridePendingTransition takes effect for the finish that came just before it,
                // so these two calls must stay in this order.
                CommonCollabActivity activity = (CommonCollabActivity) target;
                activity.finish();
                // The two values are the enter and exit animation resource ids that
                // overridePendingTransition takes.
                activity.overridePendingTransition(2130772019, 2130772025);
                break;
            case 5:
                ContactInfoActivity.openCommonCollab((ContactInfoActivity) target);
                break;
            case 6:
                EditCompanyDetailsActivity.saveCompanyDetails((EditCompanyDetailsActivity) target);
                break;
            case 7:
                EditProfileActivity.saveProfile((EditProfileActivity) target);
                break;
            case 8:
                EditWorkingWorkActivity.confirmTimeSelection((EditWorkingWorkActivity) target);
                break;
            case 9:
                InboundSearchActivity.clearSearchFilters((InboundSearchActivity) target);
                break;
            case 10:
                ManageBusinessAccountActivity.openBusinessHours((ManageBusinessAccountActivity) target);
                break;
            case 11:
                MessageDetailActivityNew.saveReminderTime((MessageDetailActivityNew) target);
                break;
            case 12:
                NativeShareActivity.checkAndShare((NativeShareActivity) target);
                break;
            case 13:
                ((NoteToReceptionistActivity) target).dismissSheetAfterDatePick();
                break;
            case 14:
                NotificationPreferenceActivity.selectNone((NotificationPreferenceActivity) target);
                break;
            case 15:
                ((TwoFactorAuthActivity) target).resendOtp();
                break;
            case 16:
                // Mode 16 goes through onBackPressed rather than finish, so any back handling the
                // player defines still runs.
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) target;
                videoPlayerActivity.onBackPressed();
                break;
            case 17:
                ChatActionHelper.handleAction((ChatActionHelper) target);
                break;
            case 18:
                ConnectFragmentNew.openSearchContacts((ConnectFragmentNew) target);
                break;
            case 19:
                CollabFragment.sendSelectedPeople((CollabFragment) target);
                break;
            case 20:
                ((MessageDetailFragment) target).copyCallNumber();
                break;
            case 21:
                ((MoreFragment) target).openChooseAssetAccount();
                break;
            case 22:
                UserActivityFragment.handleClick((UserActivityFragment) target);
                break;
            // Mode 23 only closes the Dialog it was given, so it can serve as the close button of
            // any dialog.
            case 23:
                ((Dialog) target).dismiss();
                break;
            // (Case 24, a material SearchView internal, went: no screen reaches it.)
            // The default branch catches mode 24 and every unknown value, so the target must then
            // be a SupportChatActivity.
            default:
                SupportChatActivity.onSupportViewClicked((SupportChatActivity) target);
                break;
        }
    }
}
