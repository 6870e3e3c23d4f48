/*
 * Binds a list of interactions to swipeable rows, each showing a title, subtitle, relative time,
 * read state, label and one folder action revealed by swiping. A ViewBinderHelper keyed by
 * interaction id keeps each row's open or closed swipe state across recycling and lets only one
 * row be open at a time. The id of the open row is kept in selectedInteractionId through the swipe
 * callbacks. HolderActionListener reads that id to decide whether a row tap opens the item or
 * closes the open row. The folder given at construction decides which swipe action the rows show.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.Interaction;

import app.chat.ChatHelper;
import app.chat.TimeUtils;
import app.interaction.InteractionRepo;
import html.HtmlTextHelper;

import java.util.ArrayList;

public final class InteractionAdapter extends RecyclerView.Adapter {
    /**
     * Keyed by interaction id, so swipe state follows the item rather than the recycled view.
     */
    com.chauthai.swipereveallayout.ViewBinderHelper swipeHelper;
    InteractionRepo.RepoType folder;
    ArrayList<Interaction> interactions;
    InteractionListener listener;
    /**
     * An empty string means no row is open; onOpened sets it to that row's interaction id, and
     * onClosed resets it when the closing row is the tracked one.
     */
    String selectedInteractionId = "";
    private Context context;
    private ChatHelper chatHelper = new ChatHelper();
    TimeUtils timeFormatter = new TimeUtils();
    Typeface fontHeavy, fontBold, fontRegular, fontLight;
    /**
     * Applied at the end of every bind: true leaves rows swipeable with the lock off, and false
     * locks swiping.
     */
    private boolean dragLocked = true;
    public InteractionAdapter(Context context, ArrayList<Interaction> interactions, InteractionListener listener, boolean dragLocked, InteractionRepo.RepoType folderType) {
        this.context = context;
        this.interactions = interactions;
        this.swipeHelper = new com.chauthai.swipereveallayout.ViewBinderHelper();
        this.listener = listener;
        // With open-only-one set, opening one row's swipe layout closes any other open one.
        swipeHelper.setOpenOnlyOne(true);
        this.dragLocked = dragLocked;
        this.folder=folderType;
        // The four typefaces are created once per adapter from bundled font assets and shared by
        // every row, instead of being created on each bind.
        fontHeavy = Typeface.createFromAsset(context.getAssets(),"fonts/latoheavy.ttf");
        fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/latobold.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/latolight.ttf");
        fontRegular = Typeface.createFromAsset(context.getAssets(),"fonts/latoregular.ttf");
    }

    /**
     * Only asks the swipe helper to close the open row; selectedInteractionId is cleared
     * afterwards by the onClosed callback, not here.
     */
    public void clearSelection() {
        if (!selectedInteractionId.isEmpty()) {
            swipeHelper.closeLayout(selectedInteractionId);
        }
    }

    public void setDragLocked(boolean lockDrag) {
        dragLocked = lockDrag;
        // A full rebind is needed because the lock is applied in onBindViewHolder; rows already on
        // screen keep the old lock until they are rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return interactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InteractionViewHolder viewHolder = (InteractionViewHolder) holder;
        Interaction rowJDO = (Interaction) interactions.get(position);
        SwipeRevealLayout swipeLayout = viewHolder.swipeLayout;
        View row = viewHolder.row;
        ImageView labelImage = viewHolder.labelIcon;
        TextView label = viewHolder.label;
        final View trash = viewHolder.trashAction;
        final View archive = viewHolder.archiveAction;
        final View inbox = viewHolder.inboxAction;
        final AppCompatImageView flag = viewHolder.flagIcon;
        final ImageView icon = viewHolder.icon;
        final TextView name = viewHolder.subject;
        TextView timeText = viewHolder.date;
        final LatoTextView notes = viewHolder.subtitle;
        // Binding by interaction id restores this item's open or closed swipe position on the
        // recycled layout.
        swipeHelper.bind(swipeLayout, rowJDO.getInteractionId());
        String messageString = rowJDO.getTitle();
        String message = messageString.trim();
        // The trimmed title is tested, and if it looks like a phone number it is shown formatted;
        // a formatting failure is logged and the raw title is kept.
        if (chatHelper.isPhoneNumber(message)) {
            try {
                messageString = chatHelper.formatPhoneNumber(context, messageString.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A title that is empty once markup is stripped and whitespace trimmed shows "Your
        // Message" instead of a blank subject.
        if (HtmlTextHelper.toPlainText(messageString.toString().trim()).equals("")) {
            name.setText("Your Message");
        } else {
            name.setText(HtmlTextHelper.toPlainText(messageString));
        }
        // Unread rows get the unread icon and heavier font weights for subject, subtitle and time;
        // read rows get the avatar icon and lighter weights.
        if (!rowJDO.isRead()) {
            icon.setImageResource(R.drawable.ic_mark_unread);
            name.setTypeface(fontHeavy);
            notes.setTypeface(fontBold);
            timeText.setTypeface(fontHeavy);
            name.setTextColor(context.getResources().getColor(R.color.defaultTextColor));
            timeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            icon.setImageResource(R.drawable.messages_avatar_icn);
            name.setTypeface(fontRegular);
            notes.setTypeface(fontLight);
            timeText.setTypeface(fontRegular);
            name.setTextColor(context.getResources().getColor(R.color.defaultTextColor));
            timeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        // Rows whose label id differs from the first fixed id show the flag and the "Inbox" label;
        // rows matching it hide the flag and show "Archive".
        if (!rowJDO.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead")) {
            swipeLayout.setLockDrag(true);
            flag.setVisibility(View.VISIBLE);
            if (rowJDO.getLabelId().equals("dd32ec02-3383-4945-a1e8-b1238bdd80ab")) {
                flag.setImageResource(R.drawable.ic_flag);
            }
            label.setText("Inbox");
            labelImage.setImageResource(R.drawable.ic_flag);
        } else {
            flag.setVisibility(View.GONE);
            label.setText("Archive");
            labelImage.setImageResource(R.drawable.ic_flag);
        }
        // Each of the three folders shows exactly one swipe action: INBOX shows the inbox action,
        // ARCHIVE the archive action and TRASH the trash action.
        if (folder == InteractionRepo.RepoType.INBOX) {
            inbox.setVisibility(View.VISIBLE);
            archive.setVisibility(View.GONE);
            trash.setVisibility(View.GONE);
        } else if (folder == InteractionRepo.RepoType.ARCHIVE) {
            inbox.setVisibility(View.GONE);
            trash.setVisibility(View.GONE);
            archive.setVisibility(View.VISIBLE);
        } else if (folder == InteractionRepo.RepoType.TRASH) {
            inbox.setVisibility(View.GONE);
            archive.setVisibility(View.GONE);
            trash.setVisibility(View.VISIBLE);
        }
        timeText.setText(timeFormatter.formatRelativeDate(rowJDO.getAnsweredTime()));
        if (rowJDO.getSubTitle() != null && !rowJDO.getSubTitle().equalsIgnoreCase("")) {
            notes.setVisibility(View.VISIBLE);
            notes.setText(rowJDO.getSubTitle());
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space in the layout when there is no
            // subtitle text.
            notes.setVisibility(View.INVISIBLE);
        }
        // This runs after the read-state icon is set, so a selected row's check icon replaces the
        // unread or avatar icon.
        if (rowJDO.isSelected()) {
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
            icon.setImageResource(R.drawable.ic_checked);
        } else {
            row.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        // This last call decides the lock for the bind, overriding the setLockDrag(true) made
        // above for non-matching label ids and the value set when the holder was created.
        if (dragLocked) {
            swipeLayout.setLockDrag(false);
        } else {
            swipeLayout.setLockDrag(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_thread_row, parent, false);
        InteractionViewHolder viewHolder = new InteractionViewHolder(view);
        return viewHolder;
    }

    /**
     * onItemClick is called by HolderActionListener when a row tap is not on the row whose swipe
     * layout is open.
     */
    public interface InteractionListener {
        void onItemClick(int position);

        void onFolderChanged(InteractionRepo.RepoType folder, int position);

        void onItemMark(int position);

        void onItemDelete(int position);
    }

    final class InteractionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        LatoTextView date;
        LatoTextView subject;
        LatoTextView subtitle;
        RelativeLayout row;
        LatoTextView label;
        ImageView labelIcon;
        AppCompatImageView flagIcon;
        LinearLayout trashAction;
        LinearLayout inboxAction;
        LinearLayout archiveAction;
        SwipeRevealLayout swipeLayout;
        InteractionViewHolder(View view) {
            super(view);
            subject = view.findViewById(R.id.subject);
            subtitle = view.findViewById(R.id.subtitle);
            icon = view.findViewById(R.id.avatar);
            label = view.findViewById(R.id.label);
            date = view.findViewById(R.id.date);
            row = view.findViewById(R.id.row);
            labelIcon = view.findViewById(R.id.label_icon);
            inboxAction = view.findViewById(R.id.action_inbox);
            archiveAction = view.findViewById(R.id.action_archive);
            trashAction = view.findViewById(R.id.action_trash);
            swipeLayout = view.findViewById(R.id.swipe);
            // The initial lock uses the adapter's current flag, but every bind sets it again at
            // the end of onBindViewHolder.
            swipeLayout.setLockDrag(dragLocked);
            flagIcon = view.findViewById(R.id.flag_icon);
            // Action 1 sends row taps down HolderActionListener's interaction branch, which either
            // reports the item click or closes the open swipe row.
            row.setOnClickListener(new HolderActionListener(this, 1));
            row.setOnLongClickListener(new HolderLongClickListener(this));

            icon.setOnClickListener(new PositionClickListener(this, 1));
            inboxAction.setOnClickListener(new HolderClickListener(this, 0));
            trashAction.setOnClickListener(new InboxClickListener(this));
            archiveAction.setOnClickListener(new ChatItemClickListener(this,1));
            // These callbacks keep selectedInteractionId in step with which row is open; both skip
            // the update when the list is empty or the holder has no position.
            swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    InteractionAdapter adapter = getAdapter();
                    if (adapter.interactions.size() > 0) {
                        if (getAdapterPosition() >= 0) {
                            // The id is reset only when the closing row is the tracked one, so a
                            // row that closes does not clear the id of a different row that has
                            // just opened.
                            if (adapter.selectedInteractionId.equals(adapter.interactions.get(getAdapterPosition()).getInteractionId())) {
                                adapter.selectedInteractionId = "";
                            }
                        }
                    }
                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    InteractionAdapter adapter = getAdapter();
                    if (adapter.interactions.size() > 0) {
                        if (getAdapterPosition() >= 0) {
                            adapter.selectedInteractionId = adapter.interactions.get(getAdapterPosition()).getInteractionId();
                        }
                    }
                }
            });

        }

        /**
         * Lets listener classes reach the outer adapter's fields, such as listener, interactions
         * and selectedInteractionId.
         */
        final InteractionAdapter getAdapter() {
            return InteractionAdapter.this;
        }
    }

}
