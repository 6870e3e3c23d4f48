/*
 * Forwards each checked-state change to EditCompanyDetailsActivity.onSwitchChanged with the held
 * activity and the new state; the button that changed is not passed, so the handler gets only the
 * boolean.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class CompanyCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditCompanyDetailsActivity activity;

    public CompanyCheckedListener(EditCompanyDetailsActivity editCompanyDetailsActivity) {
        this.activity = editCompanyDetailsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        EditCompanyDetailsActivity.onSwitchChanged(this.activity, checked);
    }
}
