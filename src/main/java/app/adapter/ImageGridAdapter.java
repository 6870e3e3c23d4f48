/*
 * Displays a grid of image paths or URLs, each loaded through Glide, with a delete button on every
 * row. A tap on the delete button goes through HolderClickListener2 with action 0. That listener
 * calls this adapter's listener with the delete button and the row's current adapter position, and
 * the listener decides what removal means.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;

import java.util.ArrayList;

public final class ImageGridAdapter extends RecyclerView.Adapter {
    /**
     * Package-private so HolderClickListener2 can reach it through the holder's getAdapter; it is
     * set once in the constructor.
     */
    ImageItemClickListener listener;
    private Context context;
    private ArrayList<String> images;

    public interface ImageItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImageGridAdapter(AppCompatActivity context, ArrayList<String> images, ImageItemClickListener imageItemClickListener) {
        this.context = context;
        this.images = images;
        listener = imageItemClickListener;
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        String msgMeta = images.get(listPosition);
        if (msgMeta == null) {
            msgMeta = images.get(listPosition);
        }
        for (int i = 1; i < images.size(); i++) {
        }
        // Glide loads the string at this position into the row's image view; because holders are
        // recycled, each bind replaces the earlier request for that view.
        Glide.with(context).load(msgMeta).into(viewHolder.image);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_grid_row, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        return viewHolder;
    }

    final class ImageViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        AppCompatImageView deleteButton;
        ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            deleteButton = view.findViewById(R.id.delete);
            // The listener is attached once per holder and reads the position at click time, so it
            // stays correct after rows are recycled or shifted.
            deleteButton.setOnClickListener(new HolderClickListener2(this, 0));
        }

        /**
         * Gives listener classes access to the outer adapter instance that created this holder.
         */
        final ImageGridAdapter getAdapter() {
            return ImageGridAdapter.this;
        }
    }

}
