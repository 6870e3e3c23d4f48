/*
 * Routes one click handler to many unrelated screens, fragments, sheets and a binding, with the
 * branch picked by the action code fixed at construction. onClick switches on action, casts target
 * to the type that branch expects, then either calls a handler on it or closes the screen itself.
 * The caller must pair each action with a target of the matching type: a mismatch throws
 * ClassCastException at the cast.
 */
package app.listeners;

import android.app.Activity;
import android.text.Editable;
import android.view.View;

import com.nordevio.chat_support_sdk.activities.SupportChatActivity;
import com.dalsanix.anywhereworks.activity.AccountDetailsActivity;
import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity;
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.activity.EditCollabActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;
import com.dalsanix.anywhereworks.activity.ManageContactActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.activity.RequestEarlyAccess;
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment;

import app.binding.MessageInputBinding;
import app.chat.ChatHelper;
import app.chat.share.ChatActionHelper;
import app.chat.share.ShareOptionSheet;
import app.collab.DialPadFragment;
import app.collab.SearchFragment;


public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick and is fixed for the listener's life, so a view that needs other
     * behaviour needs a new instance.
     */
    public final int action;

    /**
     * The object the chosen branch acts on; no branch checks its runtime type before casting, so
     * it must match the action.
     */
    public final Object target;

    public ActivityClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Both final fields are copied into locals once, and every branch below reads only these
        // copies.
        int action = this.action;
        Object target = this.target;
        // the static field reads below have no effect on the result
        switch (action) {
            // Cases 0, 5 and 12 close through onBackPressed, so any back handling the screen
            // defines still runs; cases 2, 3, 4 and 13 call finish directly and bypass it.
            case 0:
                AccountDetailsActivity accountDetailsActivity = (AccountDetailsActivity) target;
                int accountValue = AccountDetailsActivity.DEFAULT_VALUE;
                accountDetailsActivity.onBackPressed();
                return;
            case 1:
                ((AddNotesActivity) target).sendNotes();
                return;
            case 2:
                // finish comes first and overridePendingTransition right after, the order Android
                // needs for the given pair of animations to replace the default exit transition.
                Activity activity = (ChooseAssetAccountActivity) target;
                int accountPosition = ChooseAssetAccountActivity.DEFAULT_POSITION;
                activity.finish();
                activity.overridePendingTransition(2130772019, 2130772025);
                return;
            case 3:
                // Same steps and same transition pair as case 2, only on a CompanyDetailsActivity.
                Activity companyDetailsActivity = (CompanyDetailsActivity) target;
                int companyFlag = CompanyDetailsActivity.DEFAULT_FLAG;
                companyDetailsActivity.finish();
                companyDetailsActivity.overridePendingTransition(2130772019, 2130772025);
                return;
            case 4:
                Activity contactsActivity = (ContactsActivity) target;
                // Hides the keyboard through ChatHelper before finishing, and then uses a
                // different transition pair from cases 2 and 3.
                ChatHelper.hideKeyboard(contactsActivity);
                contactsActivity.finish();
                contactsActivity.overridePendingTransition(2130771983, 2130772038);
                return;
            case 5:
                EditCollabActivity editCollabActivity = (EditCollabActivity) target;
                int collabRequestCode = EditCollabActivity.requestCode;
                editCollabActivity.onBackPressed();
                return;
            case 6:
                EditProfileActivity.handleViewClick((EditProfileActivity) target);
                return;
            case 7:
                InboundSearchActivity.showFilterSheet((InboundSearchActivity) target);
                return;
            case 8:
                InvitePeopleByEmailActivity.addEmailLayoutIfValid(
                        (InvitePeopleByEmailActivity) target);
                return;
            case 9:
                MessageInputBinding messageInputBinding = (MessageInputBinding) target;
                // The null check skips the clear when the field has no Editable; clear empties the
                // existing text in place rather than setting a new one.
                Editable text = messageInputBinding.messageInput.getText();
                if (text != null) {
                    text.clear();
                }
                return;
            case 10:
                ((NoteToReceptionistActivity) target).submitNote();
                return;
            case 11:
                PostFeedActivity.hideAttachmentsPanel((PostFeedActivity) target);
                return;
            case 12:
                RequestEarlyAccess requestEarlyAccess = (RequestEarlyAccess) target;
                int accessFlag = RequestEarlyAccess.NONE;
                requestEarlyAccess.onBackPressed();
                return;
            case 13:
                // Unlike cases 2 to 4, no transition override follows finish here, so the default
                // exit animation plays.
                Activity twoFactorAuthActivity = (TwoFactorAuthActivity) target;
                int authFlag = TwoFactorAuthActivity.DEFAULT_FLAG;
                twoFactorAuthActivity.finish();
                return;
            case 14:
                // Here the target is a helper object rather than a screen, and the click goes to
                // its static handler.
                ChatActionHelper.handleViewClick((ChatActionHelper) target);
                return;
            case 15:
                ((ShareOptionSheet) target).dismiss();
                return;
            case 16:
                DialPadFragment.openBusinessLines((DialPadFragment) target);
                return;
            case 17:
                SearchFragment.fetchContactsIfOnline((SearchFragment) target);
                return;
            case 18:
                WorkingHoursFragment.openEditor((WorkingHoursFragment) target);
                return;
            // (Case 19, a Sentry feedback-button internal, went: no screen reaches it.)
            // Any action above 18 reaches this branch and needs a SupportChatActivity target.
            default:
                SupportChatActivity.handleViewClick((SupportChatActivity) target);
                return;
        }
    }
}
