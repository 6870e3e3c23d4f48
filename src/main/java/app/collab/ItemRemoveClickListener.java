/*
 * Passes the tapped row's position at click time to the owning fragment's selectCall. That value
 * can be -1, RecyclerView's NO_POSITION, while the row has no current adapter position, and it is
 * passed on unchanged.
 */
package app.collab;

import android.view.View;

final class ItemRemoveClickListener implements View.OnClickListener {
    final RecentCallsFragment.CallLogAdapter parent;
    final RecentCallsFragment.CallLogAdapter.CallLogViewHolder holder;

    ItemRemoveClickListener(RecentCallsFragment.CallLogAdapter adapter, RecentCallsFragment.CallLogAdapter.CallLogViewHolder holder) {
        this.parent = adapter;
        this.holder = holder;
    }

    public void onClick(View view) {
        this.parent.fragment.selectCall(this.holder.getAdapterPosition());
    }
}
