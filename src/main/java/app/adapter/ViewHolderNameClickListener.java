/*
 * Routes a click by type. A type of 0 reports a ContactListAdapter row to that adapter's listener,
 * exactly as ViewHolderClickListener does, and 1 toggles Friday in a WorkingHourAdapter. Any other
 * value calls TimeZoneAdapter.onTimeZoneClicked with the clicked view. For 0 first is the holder
 * and second the row view, for 1 first is the adapter, otherwise first is the holder and second
 * the adapter.
 */
package app.adapter;

import android.view.View;

public final class ViewHolderNameClickListener implements View.OnClickListener {

    public final int type;

    public final Object first;

    public final Object second;

    public ViewHolderNameClickListener(int type, Object first, Object second) {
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
                WorkingHourAdapter.toggleFriday((WorkingHourAdapter) this.first, (WorkingHourAdapter.WorkingHourViewHolder) this.second);
                return;
            default:
                TimeZoneAdapter.onTimeZoneClicked((TimeZoneAdapter.TimeZoneViewHolder) this.first, (TimeZoneAdapter) this.second, view);
                return;
        }
    }
}
