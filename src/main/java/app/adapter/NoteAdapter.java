/*
 * Renders InteractionNote rows: the note text with clickable mentions, a colored tag naming the
 * note kind and its sender, a relative date, and up to three attachment thumbnails. The attachment
 * strip's ActionClickListener2 (type 0) and the MentionClickHandler both read this adapter's
 * activity field to start screens. getSenderName resolves a sender from the local contact store
 * or, failing that, from the note title.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.chat.MediaUrlResolver;
import app.chat.MessageFormatter;
import app.chat.PreferenceStore;
import app.chat.TimeUtils;
import app.image.GlideOptions;
import app.util.HeaderUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import java.util.ArrayList;
import java.util.List;

public final class NoteAdapter
extends ArrayAdapter {
    /**
     * Package-visible so that ActionClickListener2 and MentionClickHandler can launch activities
     * from it.
     */
    Activity activity;
    TimeUtils dateFormatter;
    GlideOptions imageOptions;
    LayoutInflater inflater;
    List<InteractionNote> notes;
    MessageFormatter highlighter;

    public NoteAdapter(@NonNull Activity activity, ArrayList<InteractionNote> notes) {
        super(activity, R.layout.contact_notes_list_row, notes);
        this.activity = activity;
        this.notes = notes;
        this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
        this.highlighter = new MessageFormatter();
        this.dateFormatter = new TimeUtils(activity);
        new PreferenceStore(activity).getPreferences().getString("branding_file_access_token", "");
        // The same document thumbnail is used as both placeholder and error image, and these
        // options are applied as defaults to every Glide request below.
        this.imageOptions = new GlideOptions();
        this.imageOptions.placeholder(R.drawable.aw_iv_thumbnail_app_doc_file);
        this.imageOptions.error(R.drawable.aw_iv_thumbnail_app_doc_file);
    }

    /**
     * A contact found by the note's user contact id wins, giving its first and last names joined
     * by a space. A new ContactDao lookup runs for each sender tag drawn.
     */
    private String getSenderName(InteractionNote note) {
        Contact contact = new ContactDao(this.activity).getContactById(note.getUserContactId());
        String name;
        if (contact != null) {
            name = contact.getFirstName() + " " + contact.getLastName();
        } else {
            // Without a contact, a null title becomes "". A title without "@" is used as it is,
            // while "a.b@x" is cut to "a.b" and split at the first dot only, so "a" and "b" are
            // passed to HeaderUtils.joinParts with a space; "a.b.c@x" gives "a" and "b.c".
            name = note.getTitle() != null ? note.getTitle() : "";
            // derive a readable name from an e-mail style title, e.g. "first.last@..."
            if (name.contains("@")) {
                name = name.substring(0, name.indexOf("@"));
                if (name.contains(".")) {
                    String firstPart = name.substring(0, name.indexOf("."));
                    name = name.substring(name.indexOf(".") + 1);
                    name = HeaderUtils.joinParts(firstPart, " ", name);
                }
            }
        }
        return name.trim();
    }

    @Override
    @NonNull
    public final View getView(int n, @Nullable View view, @NonNull ViewGroup viewGroup) {
        InteractionNote note = this.notes.get(n);
        if (view == null) {
            view = this.inflater.inflate(R.layout.contact_notes_list_row, null);
        }
        LatoTextView descriptionView = (LatoTextView)view.findViewById(R.id.description_tv);
        LatoTextView tagView = (LatoTextView)view.findViewById(R.id.tag_view);
        LatoTextView dateView = (LatoTextView)view.findViewById(R.id.dateandtime);
        View spaceView = view.findViewById(R.id.note_space_view);
        RelativeLayout attachmentView = (RelativeLayout)view.findViewById(R.id.attachment_view);
        AppCompatImageView firstImage = (AppCompatImageView)view.findViewById(R.id.imageview_1);
        AppCompatImageView secondImage = (AppCompatImageView)view.findViewById(R.id.imageview_2);
        AppCompatImageView thirdImage = (AppCompatImageView)view.findViewById(R.id.imageview_3);
        LatoTextView moreTagView = (LatoTextView)view.findViewById(R.id.more_tag_view);
        // A new listener is attached on each bind so that it captures this row's note and not one
        // from a recycled view.
        attachmentView.setOnClickListener(new ActionClickListener2(this, note, 0));
        // text holds the note text here and is reused for the formatted date below.
        String text = note.getText();
        MentionClickHandler mentionClickHandler = new MentionClickHandler(this);
        Activity activity = this.activity;
        // The handler is passed to formatMessage, so mentions in the text route taps back to this
        // adapter's activity.
        descriptionView.setText(MessageFormatter.formatMessage(activity, text, mentionClickHandler));
        // Any exception while reading or formatting the saved date leaves the date empty instead
        // of failing the row.
        try {
            Long savedDate = note.getSavedDate();
            text = TimeUtils.formatRelativeDayTime(savedDate);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            text = "";
        }
        note.getTitle();
        // Types are matched case-insensitively. Forward and client notes get their own bar color
        // and a sender name, while every other type, including null, is labelled "Message" without
        // a contact lookup.
        if (note.getType() != null && note.getType().equalsIgnoreCase("Forward Note")) {
            spaceView.setBackgroundColor(activity.getResources().getColor(R.color.color_ff9240));
            tagView.setText("Forwarded by " + this.getSenderName(note));
        } else if (note.getType() != null && note.getType().equalsIgnoreCase("Client Note")) {
            spaceView.setBackgroundColor(activity.getResources().getColor(R.color.color_4cbc94));
            tagView.setText("Note by " + this.getSenderName(note));
        } else {
            spaceView.setBackgroundColor(activity.getResources().getColor(R.color.newChatNameColorChart));
            tagView.setText("Message");
        }
        // The second and third thumbnails and the count are hidden first so that a recycled row
        // does not keep the previous note's images; the first shows the document icon until its
        // load completes.
        if (note.getNotesAttachmentJDO() != null && note.getNotesAttachmentJDO().size() > 0) {
            attachmentView.setVisibility(View.VISIBLE);
            secondImage.setVisibility(View.INVISIBLE);
            thirdImage.setVisibility(View.INVISIBLE);
            moreTagView.setVisibility(View.INVISIBLE);
            firstImage.setImageResource(R.drawable.aw_iv_thumbnail_app_doc_file);
            ArrayList attachments = note.getNotesAttachmentJDO();
            AppCompatImageView targetView = firstImage;
            // show at most three thumbnails, the rest is summarised as "+N more"
            for (int i = 0; i < attachments.size() && i < 3; ++i) {
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2) {
                            thirdImage.setVisibility(View.VISIBLE);
                            targetView = thirdImage;
                        }
                    } else {
                        secondImage.setVisibility(View.VISIBLE);
                        targetView = secondImage;
                    }
                } else {
                    targetView = firstImage;
                }
                RequestManager requestManager = Glide.with(activity);
                requestManager.applyDefaultRequestOptions(this.imageOptions);
                // Each file URL is resolved as an AW attachment before Glide loads it into the
                // chosen view.
                requestManager.load(MediaUrlResolver.resolveUrl(activity, ((NotesAttachmentJDO)attachments.get(i)).getFileUrl(), MediaUrlResolver.AttachmentSource.AW)).into(targetView);
            }
            // For example, five attachments show three thumbnails and "+2 more"; three or fewer
            // hide the count.
            if (attachments.size() > 3) {
                moreTagView.setVisibility(View.VISIBLE);
                moreTagView.setText("+" + (attachments.size() - 3) + " more");
            } else {
                moreTagView.setVisibility(View.GONE);
            }
        } else {
            // With no attachments the whole strip is hidden, which also stops its click listener
            // from being reachable.
            attachmentView.setVisibility(View.GONE);
        }
        // The date is set last, after text has been reassigned to the formatted date.
        dateView.setText(text);
        return view;
    }
}
