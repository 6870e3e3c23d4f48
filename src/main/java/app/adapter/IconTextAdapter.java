/*
 * Lists countries, each row showing a flag icon, the country name as subtitle and the trimmed dial
 * code as title. A tap on a row passes that row's Country to the fragment's onCountrySelected.
 * Each holder finds its views and sets its click listener once, in its constructor, and the
 * listener looks up the row position only when the tap happens, so it follows rows that have moved
 * since binding.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.Country;
import app.collab.CountryCodeFragment;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import java.util.List;

public final class IconTextAdapter extends RecyclerView.Adapter {

    private Context context;
    public CountryCodeFragment listener;
    private List<Country> items;

    public IconTextAdapter(Context context, List<Country> items, CountryCodeFragment listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        var viewHolder = (IconTextAdapter.IconTextViewHolder) holder;
        Country item = this.items.get(position);
        viewHolder.iconView.setImageResource(item.getFlagResource());
        viewHolder.subtitleView.setText(item.getName());
        // Trimming drops leading and trailing whitespace from the dial code; getDialCode must not
        // return null, since trim would then throw.
        viewHolder.titleView.setText(item.getDialCode().trim());
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.cell_icontext, parent, false);
        return new IconTextViewHolder(view);
    }

    public final class IconTextViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView iconView;
        LatoTextView titleView;
        LatoTextView subtitleView;

        public IconTextViewHolder(@NonNull View view) {
            super(view);
            this.iconView = (AppCompatImageView) view.findViewById(R.id.icon);
            this.titleView = view.findViewById(R.id.title);
            this.subtitleView = view.findViewById(R.id.subtitle);
            RelativeLayout leftLayout = view.findViewById(R.id.leftLayout);
            RelativeLayout rightLayout = view.findViewById(R.id.rightLayout);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    IconTextViewHolder viewHolder = IconTextViewHolder.this;
                    IconTextAdapter adapter = viewHolder.getAdapter();
                    // The position is NO_POSITION when the holder is no longer tied to an item or
                    // the data changed and layout has not run yet; the tap is then ignored rather
                    // than indexing the list with -1.
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    adapter.listener.onCountrySelected(adapter.items.get(position));
                }
            });
        }

        /**
         * Gives the anonymous click listener a typed reference to the enclosing adapter, whose
         * listener and items fields it reads.
         */
        IconTextAdapter getAdapter() {
            return IconTextAdapter.this;
        }
    }
}
