/*
 * Routes a click by type. A type of 0 reports a ContactListAdapter row to that adapter's listener,
 * 1 toggles Thursday in a WorkingHourAdapter, and any other value forwards the clicked view to
 * PhoneNumberAdapter2.onItemLongClick. The argument order differs: for 0 first is the holder and
 * second the row view, for 1 first is the adapter and second its holder, otherwise first is the
 * holder and second the adapter.
 */
package app.adapter;

import android.view.View;

public final class ViewHolderClickListener implements View.OnClickListener {

    public final int type;

    public final Object first;

    public final Object second;

    public ViewHolderClickListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ContactListAdapter.ContactViewHolder contactViewHolder = (ContactListAdapter.ContactViewHolder) this.first;
                View rowView = (View) this.second;
                contactViewHolder.adapter.listener.onItemClick(rowView, contactViewHolder.getAdapterPosition());
                return;
            case 1:
                WorkingHourAdapter.toggleThursday((WorkingHourAdapter) this.first, (WorkingHourAdapter.WorkingHourViewHolder) this.second);
                return;
            default:
                ((PhoneNumberAdapter2) this.second).onItemLongClick((PhoneNumberAdapter2.PhoneNumberViewHolder) this.first, view);
                return;
        }
    }
}
