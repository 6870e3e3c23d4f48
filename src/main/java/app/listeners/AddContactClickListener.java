/*
 * Ignores the clicked view and only reads AddNewContactActivity.DEFAULT_INDEX into a local; no
 * further action follows.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;

public final class AddContactClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int defaultIndex = AddNewContactActivity.DEFAULT_INDEX;
    }
}
