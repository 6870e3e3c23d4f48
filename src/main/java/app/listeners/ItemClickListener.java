/*
 * Turns an adapter-view row click into a call on one of two targets, chosen by kind. Kind 0
 * selects a mention in AddNotesActivity, and any other kind opens a message in
 * MessagesFragmentView.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the row position is forwarded; the row id and the clicked view are dropped.
        switch (this.kind) {
            case 0:
                ((AddNotesActivity) this.target).selectMention(position);
                return;
            default:
                MessagesFragmentView.onMessageClick((MessagesFragmentView) this.target, position);
                return;
        }
    }
}
