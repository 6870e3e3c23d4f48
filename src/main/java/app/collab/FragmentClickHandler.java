/*
 * Routes a click by kind: 0 runs createCollab for a CollabSelectionFragment, as its create button
 * uses, and any other value runs onHeaderClicked for a UserActivityFragment. A target of the wrong
 * type fails its cast when clicked.
 */
package app.collab;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

public final class FragmentClickHandler implements View.OnClickListener {
    public final int kind;
    public final Fragment target;

    public FragmentClickHandler(Fragment fragment, int id) {
        this.kind = id;
        this.target = fragment;
    }

    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                CollabSelectionFragment.createCollab((CollabSelectionFragment)this.target);
                return;
            default:
                UserActivityFragment.onHeaderClicked((UserActivityFragment)this.target);
                return;
        }
    }
}
