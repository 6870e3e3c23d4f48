/*
 * Opens the country picker for one row. The activity and the row view are captured when the
 * listener is built and handed to openCountryPickerForRow on each click, with the activity passed
 * as both receiver and argument.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;

public final class AddContactViewClickListener implements View.OnClickListener {
    public final AddNewContactActivity activity;
    public final View view;

    public AddContactViewClickListener(AddNewContactActivity addNewContactActivity, View rowView) {
        this.activity = addNewContactActivity;
        this.view = rowView;
    }

    @Override
    public final void onClick(View clickedView) {
        this.activity.openCountryPickerForRow(this.activity, this.view);
    }
}
