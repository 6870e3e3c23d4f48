/*
 * Shows a list of image paths or URLs as attachment rows, one row per string in the list given at
 * construction. Each bind loads the string at that position into the row's image view through
 * Glide. The adapter holds the caller's list itself, so changes made there appear once the caller
 * notifies the adapter.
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

public final class AttachmentAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> images;

    public AttachmentAdapter(AppCompatActivity chatActivity, ArrayList<String> tempImagePath) {
        this.context = chatActivity;
        this.images = tempImagePath;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
        AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;
        String msgMeta = images.get(listPosition);
        if (msgMeta == null) {
            msgMeta = images.get(listPosition);
        }
        Glide.with(context).load(msgMeta).into(viewHolder.image);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_attachment_row, parent, false);
        AttachmentViewHolder viewHolder = new AttachmentViewHolder(view);
        // The image view is looked up here rather than in the holder's constructor;
        // onBindViewHolder relies on it being set before the first bind.
        viewHolder.image = view.findViewById(R.id.image);
        return viewHolder;
    }

    final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;

        public AttachmentViewHolder(View view) {
            super(view);
        }
    }
}
