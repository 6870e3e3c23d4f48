/*
 * Dispatches a click to one of sixteen screen actions selected by an integer kind, most of them
 * navigation: going back, opening another screen, or showing pickers or sheets. The target is
 * stored as Object and cast in the branch for its kind. Kinds 4 and 7 build and start an Intent
 * here instead of delegating to a screen method.
 */
package app.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.chat.share.ShareChatMessageSheet;
import app.chat.share.ShareOptionSheet;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ContactInfoActivity;
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.InviteFlowResponseActivity;
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.activity.SettingsActivity;
import com.dalsanix.anywhereworks.activity.TourActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0 to 14 are listed, and 15 and every other value go to the ShareOptionSheet
        // branch. A target of the wrong class throws ClassCastException.
        switch (kind) {
            // The activity is both receiver and argument of validatePhoneField.
            case 0:
                ((AddNewContactActivity) target).validatePhoneField((AddNewContactActivity) target);
                return;
            case 1:
                ((AddNotesActivity) target).onAtMentionClick();
                return;
            case 2:
                ((ArchiveOrTrashActivityNew) target).confirmSelection();
                return;
            case 3:
                ChatActivity.onToolbarClick((ChatActivity) target);
                return;
            case 4:
                // Opens the profile screen. The entity from getEntity goes into a nested bundle
                // under entity_jdo, together with a fixed source_activity string, and that bundle
                // travels under bundle_detail, so the receiving screen finds both values only
                // inside it.
                Intent intent = new Intent((ContactInfoActivity) target, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", ((ContactInfoActivity) target).getEntity());
                bundle.putString("source_activity", "CollabInfoActivity");
                // The transition call follows startActivity so the two animation resources apply
                // to this launch.
                intent.putExtra("bundle_detail", bundle);
                ((ContactInfoActivity) target).startActivity(intent);
                ((ContactInfoActivity) target).overridePendingTransition(2130772021, 2130772026);
                return;
            case 5:
                ((HelpAndSupportActivity) target).onBackPressed();
                return;
            case 6:
                InboundSearchActivity.selectYesterday((InboundSearchActivity) target);
                return;
            case 7:
                int inviteFlowDefault = InviteFlowResponseActivity.NONE;
                // Order matters: the invite screen is started and its transition set, and only
                // then is this activity finished, so going back from the invite screen does not
                // return here.
                InviteFlowResponseActivity inviteFlowResponseActivity = (InviteFlowResponseActivity) target;
                inviteFlowResponseActivity.startActivity(new Intent(inviteFlowResponseActivity, InvitePeopleByEmailActivity.class));
                ((InviteFlowResponseActivity) target).overridePendingTransition(2130772021, 2130772026);
                ((InviteFlowResponseActivity) target).finish();
                return;
            case 8:
                ManageBusinessAccountActivity.openBilling((ManageBusinessAccountActivity) target);
                return;
            // Same call as ToolbarClickListener kind 11, so both listeners open the one date
            // picker.
            case 9:
                ((NoteToReceptionistActivity) target).showDatePicker();
                return;
            case 10:
                NotificationPreferenceActivity.selectAll((NotificationPreferenceActivity) target);
                return;
            case 11:
                PostFeedActivity.openGalleryPicker((PostFeedActivity) target);
                return;
            case 12:
                SettingsActivity.openTermsAndConditions((SettingsActivity) target);
                return;
            case 13:
                TourActivity.onSkipClick((TourActivity) target);
                return;
            case 14:
                ((ShareChatMessageSheet) target).hideKeyboard();
                return;
            // Catch-all for kind 15 and unknown values.
            default:
                ((ShareOptionSheet) target).openForwardEmail();
                return;
        }
    }
}
