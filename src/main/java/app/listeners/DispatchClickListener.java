/*
 * Maps a click to one of seventeen screen actions by an integer kind, casting the stored target to
 * the class that kind belongs to. It keeps no state besides the kind and target fixed in the
 * constructor, so one instance always performs the same action. The creator must pair each target
 * with its matching kind.
 */
package app.listeners;

import android.view.View;

import app.chat.share.ShareOptionSheet;
import app.collab.ContactsFragment;
import app.collab.PhoneNumberFragment;
import app.collab.SearchFragment;

import com.dalsanix.anywhereworks.activity.AccountDetailsActivity;
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew;
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.activity.EditCollabActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.fragment.AllContactFragment;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Cast per branch. A target of another class than its kind expects fails with
     * ClassCastException at click time, and a null target makes the branches that call instance
     * methods throw NullPointerException.
     */
    public final Object target;

    /**
     * Argument order is target first, kind second, the same as the other kind-dispatching
     * listeners in this package.
     */
    public DispatchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0 to 15 have their own cases; kind 16 and every unlisted value fall to the
        // SearchFragment branch.
        switch (kind) {
            case 0:
                int accountDefault = AccountDetailsActivity.DEFAULT_VALUE;
                ((AccountDetailsActivity) target).onBackPressed();
                return;
            case 1:
                ((BrandingResetPasswordActivityNew) target).onCancelReset();
                return;
            case 2:
                CompanyDetailsActivity.startEditActivity((CompanyDetailsActivity) target);
                return;
            case 3:
                ContactsActivity.clearSearchText((ContactsActivity) target);
                return;
            case 4:
                EditCollabActivity.updateCollab((EditCollabActivity) target);
                return;
            case 5:
                EditCompanyDetailsActivity.onSaveClick((EditCompanyDetailsActivity) target);
                return;
            case 6:
                EditProfileActivity.onSaveClick((EditProfileActivity) target);
                return;
            // Changes the window's soft-input mode first, then hands the click on as a back press.
            case 7:
                int forwardFlags = ForwardViaEmailActivity.NO_FLAGS;
                ((ForwardViaEmailActivity) target).getWindow().setSoftInputMode(3);
                ((ForwardViaEmailActivity) target).onBackPressed();
                return;
            case 8:
                InboundSearchActivity.selectRecentSearchFromList((InboundSearchActivity) target);
                return;
            case 9:
                MessageDetailActivityNew.moveToTrash((MessageDetailActivityNew) target);
                return;
            case 10:
                ((NoteToReceptionistActivity) target).fetchExistingNote();
                return;
            case 11:
                PostFeedActivity.insertMentionTrigger((PostFeedActivity) target);
                return;
            // ShareOptionSheet is also reached from the other dispatchers in this package; this
            // kind goes through onUserThreeClick, ActionClickListener kind 8 through
            // onUserTwoClick.
            case 12:
                ((ShareOptionSheet) target).onUserThreeClick();
                return;
            case 13:
                ((AllContactFragment) target).syncContacts();
                return;
            case 14:
                ContactsFragment.startFetch((ContactsFragment) target);
                return;
            case 15:
                ((PhoneNumberFragment) target).onNextClicked();
                return;
            // Catch-all for kind 16 and anything else; an unmatched kind with a target that is not
            // a SearchFragment throws here.
            default:
                SearchFragment.resetSearchActivity((SearchFragment) target);
                return;
        }
    }
}
