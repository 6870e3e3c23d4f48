/*
 * Binds a list of comments to message-preview cards, showing each author's full name, a
 * circle-cropped photo loaded with Glide, a creation time and the formatted comment text. The
 * constructor builds the text formatter, the Glide options and a server-time clock once, and every
 * bind reuses them. onCreateViewHolder looks up the child views once per card, so binding only
 * fills them in. The list is kept by reference, and the adapter reads it afresh on each count and
 * bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.MessageFormatter;
import app.chat.TimeUtils;
import app.image.GlideOptions;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.database.CommentJDO;
import com.dalsanix.anywhereworks.object.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.bumptech.glide.Glide;

public final class CommentAdapter extends RecyclerView.Adapter {
    CommentsActivity activity;
    ArrayList<CommentJDO> comments;
    GlideOptions imageOptions;

    MessageFormatter textFormatter;
    long lastUpdate = 0;

    private TimeUtils clock;

    public CommentAdapter(CommentsActivity commentsActivity, ArrayList<CommentJDO> comments){
        this.activity = commentsActivity;
        this.comments = comments;
        textFormatter = new MessageFormatter();
        // The same resource serves as placeholder and as error image, so a photo that is still
        // loading or fails to load shows one fallback.
        imageOptions = GlideOptions
                .newOptions().circleCrop().placeholder(2131231731).error(2131231731);
        this.clock = new TimeUtils(this.activity);
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        var viewHolder = (CommentViewHolder) holder;
        CommentJDO comment = comments.get(position);
        Contact contact = comment.getUserJdo();
        viewHolder.nameView.setText(contact.getFirstName() + " " + contact.getLastName());
        Glide.with(activity).load(contact.getPhotoID()).apply(imageOptions).into(viewHolder.photoView);
        // Midnight of the current day, taken from the server clock rather than the device clock,
        // is the lower bound for the short time format.
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(clock.currentServerTime()));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Holds the device's current time and serves as the upper bound of the same-day check
        // below.
        Calendar month = Calendar.getInstance();

        Date date = null;
        String dateString;
        // A comment created after that midnight and before the device's current time shows only
        // the time, such as 2:05 PM; anything else, including a creation time later than the
        // device clock, shows month, day and time.
        if (comment.getCreatedAt() > today.getTimeInMillis() && comment.getCreatedAt() < month.getTimeInMillis()) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat customer = new SimpleDateFormat("h:mm a");
            date = new Date(comment.getCreatedAt());
            dateString = customer.format(date);
            // The marker is rewritten in upper case so both branches show AM or PM whatever case
            // the formatter produced.
            dateString = dateString.replace("am", "AM");
            dateString = dateString.replace("pm","PM");
        } else {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat customer = new SimpleDateFormat("MMM d 'at' h:mm a");
            date = new Date(comment.getCreatedAt());
            dateString = customer.format(date);
            dateString = dateString.replace("am", "AM");
            dateString = dateString.replace("pm","PM");
        }

        viewHolder.timeView.setText(dateString);
        viewHolder.contentView.setText(textFormatter.formatMessage(activity, comment.getContent(), new ThrottledCommentListener(this)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The views are found here once per card and stored on the holder, so onBindViewHolder
        // only sets their contents.
        View view = LayoutInflater.from(activity).inflate(R.layout.cardview_message_preview, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        holder.nameView = view.findViewById(2131363690);
        holder.timeView = view.findViewById(R.id.time);
        holder.contentView = view.findViewById(R.id.lastMessage);
        TextView headerView = view.findViewById(R.id.header);
        holder.photoView = view.findViewById(2131363680);
        return holder;
    }

    final class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView contentView;
        AppCompatImageView photoView;


        public CommentViewHolder(View view) {
            super(view);
        }
    }
}
