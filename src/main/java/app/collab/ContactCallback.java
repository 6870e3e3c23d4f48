/*
 * Serves two listener interfaces with one untyped target: item clicks go to
 * CollabSelectionFragment.toggleSelection, and DAO batches go to
 * ContactsLoadTask.onProgressUpdate, so the target must match whichever interface is used or the
 * cast throws ClassCastException.
 */
package app.collab;

import android.view.View;

import java.util.ArrayList;

import com.dalsanix.anywhereworks.database.ContactDao.ContactBatchListener;
import app.callbacks.ContactSelectionListener;

public final class ContactCallback implements ContactBatchListener, ContactSelectionListener {
    public final Object target;

    public ContactCallback(Object obj) {
        this.target = obj;
    }

    @Override
    public void onItemClick(View v, int position) {
        CollabSelectionFragment.toggleSelection((CollabSelectionFragment) this.target, position);
    }

    @Override
    public void onBatch(ArrayList list) {
        ((ContactsFragment.ContactsLoadTask) this.target).onProgressUpdate(list);
    }
}
