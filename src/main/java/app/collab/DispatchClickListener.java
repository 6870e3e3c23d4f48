/*
 * One click listener class shared by several fragments, where kind picks the action. Kind 0 calls
 * CountryCodeFragment.handleBackPress, 1 calls PhoneNumberFragment.onBackClicked, 2 calls
 * OtpVerificationFragment.goBack, and any other value calls UserActivityFragment.onActionClicked.
 */
package app.collab;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment target;

    public DispatchClickListener(Fragment fragment, int id) {
        this.kind = id;
        this.target = fragment;
    }

    public final void onClick(View v) {
        Fragment fragment;
        // The target must be the fragment type its kind expects, or the cast throws
        // ClassCastException on click.
        switch (this.kind) {
            case 0:
                fragment = this.target;
                ((CountryCodeFragment)fragment).handleBackPress();
                return;
            case 1:
                fragment = this.target;
                ((PhoneNumberFragment)fragment).onBackClicked();
                return;
            case 2:
                fragment = this.target;
                ((OtpVerificationFragment)fragment).goBack();
                return;
            default:
                fragment = this.target;
                ((UserActivityFragment)fragment).onActionClicked();
        }
    }
}
