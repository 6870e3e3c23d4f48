/*
 * Adapter row-tap callback that passes the tapped position to CollabFragment.removePerson for the
 * fragment it was built with.
 */
package app.collab;

import android.view.View;

import app.callbacks.ContactSelectionListener;

public final class RecentItemClickListener implements ContactSelectionListener {
    public final CollabFragment clazzObj;

    public RecentItemClickListener(CollabFragment clazzObj) {
        this.clazzObj = clazzObj;
    }

    @Override
    public void onItemClick(View v, int position) {
        CollabFragment.removePerson(clazzObj,position);
    }
}
