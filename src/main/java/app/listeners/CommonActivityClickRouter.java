/*
 * Dispatches clicks by mode, in the same pattern as the other routers. The constructor stores a
 * target and a mode, and onClick casts the target to the type that mode expects and calls that
 * screen's handler. Targets include activities, fragments, a share sheet and a chat helper. The
 * clicked view is not used.
 */
package app.listeners;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;
import com.dalsanix.anywhereworks.activity.ManageContactActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;
import com.dalsanix.anywhereworks.activity.WebviewActivity;

import app.chat.ChatHelper;
import app.chat.share.ShareChatMessageSheet;
import app.collab.AllNotificationFragment;
import app.collab.CollabFragment;
import app.collab.DialPadFragment;
import app.collab.SearchFragment;
import app.chat.share.ChatActionHelper;

/**
 * Click listener that forwards the click to the handler selected by {@code mode}.
 */
public final class CommonActivityClickRouter implements View.OnClickListener {

    /**
     * Selects the handler. Values 0 to 13 have their own case; any other value does nothing (its
     * handler, a material SearchView internal no screen reaches, went).
     */
    public final int mode;
    /**
     * Must be an instance of the class that the mode's case casts to; a mismatch only shows up as
     * a ClassCastException when the view is clicked.
     */
    public final Object target;

    /**
     * Arguments come target first and mode second.
     */
    public CommonActivityClickRouter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                ((AddNotesActivity) target).openGallery();
                break;
            case 1:
                BrandingLoginActivity.onForgotPassword((BrandingLoginActivity) target);
                break;
            case 2:
                EditCompanyDetailsActivity.submitCompanyDetails((EditCompanyDetailsActivity) target);
                break;
            case 3:
                EditWorkingWorkActivity.addWorkingHour((EditWorkingWorkActivity) target);
                break;
            case 4:
                // Modes 4 and 5 leave through onBackPressed rather than finish, so any back
                // handling the activity defines still runs.
                InvitePeopleByEmailActivity activity = (InvitePeopleByEmailActivity) target;
                activity.onBackPressed();
                break;
            case 5:
                ComponentActivity manageContactActivity = (ManageContactActivity) target;
                // Hides the soft keyboard before going back, so it is closed before this screen
                // goes away.
                ChatHelper.hideKeyboard(manageContactActivity);
                manageContactActivity.onBackPressed();
                break;
            case 6:
                ((NoteToReceptionistActivity) target).refreshTimeDisplayAndDismiss();
                break;
            case 7:
                WebviewActivity.downloadImage((WebviewActivity) target);
                break;
            case 8:
                ChatActionHelper.handleChatAction((ChatActionHelper) target);
                break;
            case 9:
                ((ShareChatMessageSheet) target).openContactPicker();
                break;
            case 10:
                AllNotificationFragment.loadNotifications((AllNotificationFragment) target);
                break;
            case 11:
                CollabFragment.goBack((CollabFragment) target);
                break;
            case 12:
                DialPadFragment.backspace((DialPadFragment) target);
                break;
            case 13:
                SearchFragment.closeSearch((SearchFragment) target);
                break;
        }
    }
}
