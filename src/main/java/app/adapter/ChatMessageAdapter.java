/*
 * Turns a list of ChatMessageJDO records into RecyclerView rows for a chat screen. getItemViewType
 * reads each message's type and meta JSON to pick one of nine view-type codes, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder hands the message and its position to that
 * holder's bind. Every holder extends BaseMessageHolder, whose bind runs first and compares the
 * message with the one just before it in the list to set the date header and the isNewDay flag
 * that subclasses use for grouping and spacing. Sender details come from a shared id-to-EntityJDO
 * map that binds fill on demand from local stores, and updateEntities merges new entries and
 * redraws every row. Taps go back to the ChatActivity instances and upload callback given to the
 * constructor, and myID, read when holders are created, marks which rows are outgoing.
 */
package app.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import app.chat.ChatHelper;
import app.chat.MessageFormatter;
import app.chat.TimeUtils;
import app.chat.PreferenceStore;
import app.chat.MobileHelper2;
import app.chat.MediaUrlResolver;
import app.chat.SentryReporter;
import app.chat.CallDialogs;
import app.chat.sync.SyncDataParser;
import app.preview.db.PreviewDao;
import app.settings.SocketManager;
import html.HtmlTextHelper;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import app.image.GlideOptions;
import callbacks.FileUploadCallback;
import listeners.MentionListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import text.UnicodeTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view-type codes 1 to 9 are declared as local constants in both getItemViewType and
 * onCreateViewHolder. The two sets must stay equal, or a message is handed to a holder that
 * expects a different layout and body format.
 */
public final class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * Timestamp in milliseconds compared for exact equality with each message's getDateAdded in
     * BaseMessageHolder.bind. Only a message carrying that exact value shows the divider view, so
     * a value that no message carries shows no divider at all.
     */
    private long dividerDate;
    ReminderJDO currentAdded;
    /**
     * The same list object the constructor received, kept by reference. getItemCount and every
     * bind read it directly, and binds also read index position - 1 to compare a message with the
     * one before it, so the caller must notify the adapter after changing the list.
     */
    List<ChatMessageJDO> mMessages;
    /**
     * Set from the hostFragment argument. CallMessageHolder uses it to show the participant list
     * of a call and to join a call by conversation id.
     */
    ChatActivity chatController;
    /**
     * Filled from the "photo_id" and "first_name" preferences each time a FeedCommentHolder is
     * created, and read only by that holder's bind to draw the current user's avatar. Both stay
     * null until the first such holder has been inflated.
     */
    private String currentUserPhotoId;
    private String currentUserName;
    /**
     * Map from sender id to EntityJDO, the same LinkedHashMap the constructor received. Binds add
     * a looked-up or placeholder entity whenever a sender is missing, so the caller's map grows as
     * rows are drawn, and CallMessageHolder relies on its insertion order when it takes the first
     * entry.
     */
    Map<String, EntityJDO> identityDirectory;
    /**
     * The current user's id from the "id" preference, or an empty string when unset. It is set in
     * onCreateViewHolder and compared with sender ids to tell outgoing messages from incoming
     * ones.
     */
    String myID;
    /**
     * Adapter-wide slot written by TextMessageHolder.bindReplyPreview with the sender of a quoted
     * message. Every holder shares this one field, so its value is whatever the most recent reply
     * preview looked up.
     */
    EntityJDO entity = null;
    private MentionListener mentionListener;
    ChatActivity context;
    /**
     * Formats message text into a SpannableStringBuilder; its third argument is the mention
     * callback, which every holder passes as mentionListener except FeedCommentHolder, which
     * passes null.
     */
    MessageFormatter textFormatter = new MessageFormatter();
    ChatActivity callbackHost;
    private ChatHelper messageHelper;
    private MessageFormatter linkHelper;
    /**
     * Built with the activity; it supplies the current server time used for the Today and
     * Yesterday headers and the relative day-and-time label on quoted replies.
     */
    private TimeUtils dateHelper;
    /**
     * Pattern of hour, minutes and am/pm marker. Every use upper-cases "am" and "pm" afterwards,
     * so the marker reads in capitals whatever case the locale produces.
     */
    private SimpleDateFormat timeFormatter;
    /**
     * Day, short month name and year in the default locale and time zone. Comparing two of its
     * strings is how binds decide whether two messages fall on the same local calendar day, and it
     * also gives the header text for days before yesterday.
     */
    private SimpleDateFormat dayFormatter;
    /**
     * Local store of link previews keyed by URL. TextMessageHolder only reads from it, drawing a
     * preview card when an entry exists for the first link of a message.
     */
    private PreviewDao previewRepository;
    /**
     * Local contact store consulted when a sender id is missing from identityDirectory; results
     * are cached back into the map.
     */
    private ContactDao entityRepository;
    /**
     * Contact type of the conversation. When it is CUSTOMER, TextMessageHolder shows a per-status
     * icon on outgoing messages and keeps the delivery tick only for pending messages.
     */
    private EntityJDO.ContactType entityType;
    /**
     * Name of the screen the chat was opened from. When it equals "ViewProfileActivity", tapping
     * another person's avatar or name closes the chat instead of opening another profile screen.
     */
    String TAG_LOCATION;
    /**
     * Typed as the empty ChatActionListener interface, so click handlers cast it back to
     * ChatActivity to call closeChat; the constructor fills it from a ChatActivity argument, so
     * the cast holds.
     */
    ChatActionListener chatActionListener;
    /**
     * Receives retry and cancel requests, by adapter position, from the upload controls of
     * single-file and multi-file rows.
     */
    FileUploadCallback fileUploadCallback;
    /**
     * Used by holders to open an attachment and to show the delivery status view for an adapter
     * position.
     */
    private ChatActivity menuActionsListener;
    /**
     * Preferences read during binds: "is_reminder_enabled" and "is_fhir" gate the reminder icon,
     * while "id", "first_name" and "photo_id" describe the current user.
     */
    SharedPreferences prefs;
    /**
     * Asked whether the device is online before the join button of a call row tries to join the
     * call.
     */
    private MobileHelper2 connectivityHelper;

    /**
     * Five ChatActivity arguments land in different fields: context for views and intents,
     * listener as chatActionListener, hostFragment as chatController, menuActionsListener under
     * its own name and chatActivityBase as callbackHost. The entity map and message list are kept
     * by reference, and myID is not set here but in onCreateViewHolder.
     */
    public ChatMessageAdapter(ChatActivity context, ReminderJDO currentAdded,
                                 LinkedHashMap<String, EntityJDO> enityList,
                                 ArrayList<ChatMessageJDO> chatMessage_list,
                                 MentionListener mentionListener, long dividerDate,
                                 EntityJDO.ContactType entityType, String TAG_LOCATION,
                                 ChatActivity listener, FileUploadCallback iFileUpload,
                                 ChatActivity hostFragment,
                                 ChatActivity menuActionsListener,
                                 ChatActivity chatActivityBase) {
        this.context = context;
        this.identityDirectory = enityList;
        this.mMessages = chatMessage_list;
        this.currentAdded = currentAdded;
        this.messageHelper = new ChatHelper();
        this.linkHelper = new MessageFormatter();
        this.dateHelper = new TimeUtils(context);
        this.mentionListener = mentionListener;
        this.callbackHost = chatActivityBase;
        this.dividerDate = dividerDate;
        this.timeFormatter = new SimpleDateFormat("h:mm a");
        this.dayFormatter = new SimpleDateFormat("d MMM yyyy");
        this.previewRepository = new PreviewDao(context);
        this.entityRepository = new ContactDao(context);
        this.entityType = entityType;
        this.TAG_LOCATION = TAG_LOCATION;
        this.chatActionListener = listener;
        this.fileUploadCallback = iFileUpload;
        this.chatController = hostFragment;
        this.menuActionsListener = menuActionsListener;
        prefs = new PreferenceStore(context).getPreferences();
        this.connectivityHelper = new MobileHelper2();
    }

    /**
     * Returns true for thirteen event types compared without case: the two call events plus eleven
     * group, invite and stream events. Holders call it on the preceding message, so a row that
     * follows a system event always starts a new group with its own name and avatar. The type must
     * be non-null, since equalsIgnoreCase is called on it.
     */
    static boolean isSystemMessageType(ChatMessageAdapter adp, String type) {
        return type.equalsIgnoreCase("video_disconnected") ||
                type.equalsIgnoreCase("video_busy") ||
                type.equalsIgnoreCase("invite-accept") ||
                type.equalsIgnoreCase("guest-invite") ||
                type.equalsIgnoreCase("group-change") ||
                type.equalsIgnoreCase("add-group") ||
                type.equalsIgnoreCase("add-group-member") ||
                type.equalsIgnoreCase("remove-group-member") ||
                type.equalsIgnoreCase("group-name-change") ||
                type.equalsIgnoreCase("group-desc-change") ||
                type.equalsIgnoreCase("leave-group") ||
                type.equalsIgnoreCase("join_group") ||
                type.equalsIgnoreCase("delete_stream");
    }

    /**
     * Builds the label shown above a sender's group of rows from the first name only. A usable
     * first name comes back with one trailing space, so "abc" gives "abc ". With no usable first
     * name, the formatted primary phone from the contact methods is returned, or "unKnown" when
     * there are none or the lookup throws, which includes a null contact-method list.
     */
    static String getDisplayName(ChatMessageAdapter adp, EntityJDO entityJDO) {
        String fullName = "unKnown";
        ChatActivity c = adp.context;
        ChatHelper h = adp.messageHelper;

        // A first name counts as missing when it is null, blank after trimming, or "Unknown" in
        // any letter case; the trailing space is only appended to a present name.
        String firstName = entityJDO.getFirstName() != null
                && !entityJDO.getFirstName().trim().equalsIgnoreCase("")
                && !entityJDO.getFirstName().trim().equalsIgnoreCase("Unknown") ?
                entityJDO.getFirstName() + " " : "";

        if (firstName.equals("")) {
            try {
                if (entityJDO.getContactMethods().size() != 0) {
                    List<ContactMethod> contactMethods = entityJDO.getContactMethods();
                    return h.getFormattedPrimaryPhone(c, contactMethods);
                }
                return "unKnown";
            } catch (Exception e) {
                e.printStackTrace();
                return fullName;
            }
        }
        // Both the phone test and the formatting use the trimmed name. A phone-like name that
        // formatPhoneNumber cannot handle falls through and is returned untrimmed with its
        // trailing space.
        String capitalize = firstName.trim();
        if (h.isPhoneNumber(capitalize)) {
            try {
                return ChatHelper.formatPhoneNumber(c, firstName.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fullName = firstName;
        return fullName;
    }

    @Override
    public final int getItemCount() {
        return this.mMessages.size();
    }

    /**
     * The first matching rule wins: file-transfer gives 2, multi-file-transfer 9, aw_link 3,
     * quote-feed 6, either video event 4, feed_comment 7, reminder 8, then 5 for a mention or
     * inbound meta, else 1. The first six comparisons ignore case, while feed_comment and reminder
     * need exact case.
     */
    @Override
    public final int getItemViewType(int i) {
        final int TYPE_CHAT_BUBBLE = 1;
        final int TYPE_IMAGE = 2;
        final int TYPE_LINK = 3;
        final int TYPE_VIDEO_CONFERENCE = 4;
        final int TYPE_MENTION = 5;
        final int TYPE_ATTACHMENT = 6;
        final int TYPE_FEEDS = 7;
        final int TYPE_REMINDER = 8;
        final int TYPE_MULTI_FILE = 9;
        ChatMessageJDO message = mMessages.get(i);
        boolean inbound = false;
        // Inbound is set when the meta JSON holds a "meta" object with an "inbound" key, whatever
        // that key's value, so an inbound value of false still counts. Meta that is not valid JSON
        // is caught, leaves inbound false, and the message falls through to the remaining rules.
        try {
            if (message != null) {
                if (message.getMessageMeta() != null) {
                    JSONObject jsonObject = new JSONObject(message.getMessageMeta());
                    if (jsonObject.has("meta")) {
                        JSONObject metaObject = jsonObject.getJSONObject("meta");
                        if (metaObject.has("inbound")) {
                            inbound = true;
                        }
                    }
                }

            }
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
        // The mention type 5 needs non-empty meta plus a meta type of "cwa_note_mention", or any
        // non-null meta with the inbound key found above. Codes 5 and 7 share FeedCommentHolder,
        // and codes 3 and 4 share CallMessageHolder, so those holders must handle every type that
        // maps to them.
        return message.getType().equalsIgnoreCase("file-transfer") ? TYPE_IMAGE :
                message.getType().equalsIgnoreCase("multi-file-transfer") ? TYPE_MULTI_FILE :
                        message.getType().equalsIgnoreCase("aw_link") ? TYPE_LINK :
                                message.getType().equalsIgnoreCase("quote-feed") ? TYPE_ATTACHMENT :
                                        message.getType().equalsIgnoreCase("video_disconnected") ?
                                                TYPE_VIDEO_CONFERENCE :
                                                message.getType().equalsIgnoreCase("video_busy") ?
                                                        TYPE_VIDEO_CONFERENCE :
                                                        message.getType().equals("feed_comment")
                                                                ? TYPE_FEEDS :
                                                                message.getType().equals("reminder") ? TYPE_REMINDER :
                                                                        message.getMessageMeta() != null && !("")
                                                                                .equals(message.getMessageMeta()) &&
                                                                                message.getMessageMetaType() != null &&
                                                                                message.getMessageMetaType().equals
                                                                                        ("cwa_note_mention") ?
                                                                                TYPE_MENTION :
                                                                                (message.getMessageMeta()
                                                                                        != null && inbound) ?
                                                                                        TYPE_MENTION : TYPE_CHAT_BUBBLE;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder that onCreateViewHolder returns extends BaseMessageHolder, so the cast
        // holds. Only the message and its position are passed, because each holder reads
        // neighbouring messages from mMessages itself.
        BaseMessageHolder messageHolder = (BaseMessageHolder) holder;
        long time1 = System.currentTimeMillis();
        messageHolder.bind(mMessages.get(position), position);
        long time2 = System.currentTimeMillis();
        int viewType = messageHolder.getItemViewType();
    }

    /**
     * myID is refreshed from preferences each time a holder is inflated. A holder must exist
     * before its first bind, so myID is always set before any row is drawn; while rows are only
     * recycled, it keeps the value read at the last inflation.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final int TYPE_ATTACHMENT = 6;
        final int TYPE_MULTI_FILE = 9;
        final int TYPE_VIDEO_CONFERENCE = 4;
        final int TYPE_FEEDS = 7;
        final int TYPE_REMINDER = 8,
        TYPE_CHAT_BUBBLE = 1,
        TYPE_IMAGE = 2,
        TYPE_LINK = 3;
        myID = new PreferenceStore(this.context).getPreferences().getString("id", "");
        // The case values match the codes from getItemViewType; a code outside them returns null.
        switch (i) {
            case TYPE_CHAT_BUBBLE:
                return new TextMessageHolder(LayoutInflater.from(context).inflate(2131558534, viewGroup, false));
            case TYPE_IMAGE:
                return new FileMessageHolder(LayoutInflater.from(context).inflate(2131558530, viewGroup, false));
            case TYPE_LINK:
            case TYPE_VIDEO_CONFERENCE:
                return new CallMessageHolder(LayoutInflater.from(context).inflate(2131558528, viewGroup, false));
            case 5:
            case TYPE_FEEDS:
                return new FeedCommentHolder(LayoutInflater.from(context).inflate(2131558529, viewGroup, false));
            case TYPE_ATTACHMENT:
                return new AttachmentHolder(LayoutInflater.from(context).inflate(2131558535, viewGroup, false));
            case TYPE_REMINDER:
                return new ReminderHolder(LayoutInflater.from(context).inflate(2131558742, viewGroup, false));
            case TYPE_MULTI_FILE:
                return new MultiFileHolder(LayoutInflater.from(context).inflate(2131558698, viewGroup, false));
            default:
                return null;
        }
    }

    /**
     * Entries replace any with the same id, including "Anonymous" placeholders that binds cached
     * for unknown senders. notifyDataSetChanged then rebinds every row so new names and photos
     * appear; the list argument must be non-null.
     */
    public final void updateEntities(ArrayList<EntityJDO> identityList) {
        for (EntityJDO j : identityList) {
            identityDirectory.put(j.getID(), j);
        }
        notifyDataSetChanged();
    }

    /**
     * Declares no methods; wherever the adapter needs to act on the object stored under this type,
     * it casts it to ChatActivity.
     */
    public interface ChatActionListener {
    }

    //region TextMessageHolder

    final class TextMessageHolder extends BaseMessageHolder {
        private LatoTextView senderName;
        private LatoTextView messageText;
        private LatoTextView replyIndicator;
        private LatoTextView deliveryLabel;
        private AppCompatImageView statusIcon;
        private LatoTextView deletedLabel;
        private LatoTextView timeLabel;
        private TextView cardName;
        private TextView cardTime;
        private TextView cardContent;
        private LatoTextView previewTitle;
        private LatoTextView previewSource;
        private LatoTextView previewDescription;
        private ImageView deliveryIcon;
        private ImageView editedIcon;
        private AvatarView avatarView;
        private AppCompatImageView cardAvatar;
        private ImageView faviconView;
        private RelativeLayout previewLayout;
        private ImageView previewImage;
        private ImageView previewImageWide;
        private LinearLayout pinnedIndicator;
        private RelativeLayout previewCard;
        private AppCompatImageView previewClipOutline;
        private RelativeLayout metaRow;
        /**
         * Bar beside the message text whose background marks the default, failed-delivery and
         * pinned states; the failed and pinned branches also give it 3dp top and bottom margins.
         */
        private RelativeLayout statusIconBar;
        private RelativeLayout quoteRow;
        private RelativeLayout contentRow;
        CardView cardView;
        private RelativeLayout replyBlock;
        private LatoTextView systemText;
        private LatoTextView systemTimeText;
        private RelativeLayout rowActions;
        private RelativeLayout pinnedBarEnd;
        /**
         * Shown by setPinnedBarVisible only when the message quotes another message; the pin state
         * only picks its color.
         */
        private LinearLayout pinnedBar;
        private LatoTextView replySenderName;
        private LatoTextView replyTime;
        private LatoTextView replyText;
        private RelativeLayout fileRow;
        private AppCompatImageView fileIcon;
        private LatoTextView fileNameText;
        private LatoTextView fileSizeText;
        ImageView reminderIcon;
        private FrameLayout attachmentFrame;
        private AppCompatImageView imageAttachment;
        private AppCompatImageView replyImage;
        private LatoTextView showMoreText;

        /**
         * Looks up every view once per holder. rowActions is looked up with the same id as
         * contentRow, so both fields point to one view and hiding rowActions for a system event
         * hides the content row as well.
         */
        public TextMessageHolder(View root) {
            super(root);
            senderName = root.findViewById(2131363690);
            messageText = root.findViewById(2131362285);
            replyIndicator = root.findViewById(2131362792);
            deliveryLabel = root.findViewById(2131363407);
            statusIcon = root.findViewById(2131362902);
            deletedLabel = root.findViewById(2131362280);
            timeLabel = root.findViewById(2131362292);
            cardName = root.findViewById(2131363179);
            cardTime = root.findViewById(2131363178);
            cardContent = root.findViewById(2131363174);
            previewTitle = root.findViewById(2131363664);
            previewSource = root.findViewById(2131363661);
            previewDescription = root.findViewById(2131363668);
            deliveryIcon = root.findViewById(2131363185);
            editedIcon = root.findViewById(2131362515);
            avatarView = root.findViewById(2131363698);
            cardAvatar = root.findViewById(2131363180);
            faviconView = root.findViewById(2131362480);
            previewLayout = root.findViewById(2131363663);
            previewImage = root.findViewById(2131363665);
            previewImageWide = root.findViewById(2131363666);
            root.findViewById(2131362284);
            pinnedIndicator = root.findViewById(2131363126);
            previewCard = root.findViewById(2131363667);
            previewClipOutline = root.findViewById(2131363662);
            // Clipping to the outline lets the view's background shape crop the link image loaded
            // into it.
            previewClipOutline.setClipToOutline(true);
            metaRow = root.findViewById(2131363015);
            statusIconBar = root.findViewById(2131362278);
            quoteRow = root.findViewById(2131362286);
            contentRow = root.findViewById(2131362369);
            cardView = root.findViewById(2131363175);
            replyBlock = root.findViewById(2131363495);
            systemText = root.findViewById(2131363497);
            systemTimeText = root.findViewById(2131363496);
            rowActions = root.findViewById(2131362369);
            pinnedBarEnd = root.findViewById(2131363229);
            pinnedBar = root.findViewById(2131363228);
            replySenderName = root.findViewById(2131363235);
            replyTime = root.findViewById(2131363236);
            replyText = root.findViewById(2131363225);
            fileRow = root.findViewById(2131362678);
            fileIcon = root.findViewById(2131362630);
            fileNameText = root.findViewById(2131362626);
            fileSizeText = root.findViewById(2131362629);
            root.findViewById(2131363017);
            root.findViewById(2131362242);
            reminderIcon = root.findViewById(2131363205);
            root.findViewById(2131363683);
            root.findViewById(2131363021);
            root.findViewById(2131363024);
            root.findViewById(2131363742);
            attachmentFrame = root.findViewById(2131363226);
            imageAttachment = root.findViewById(2131363227);
            replyImage = root.findViewById(2131363239);
            showMoreText = root.findViewById(2131363325);

            messageText.setOnLongClickListener(new TapConsumingListener());
            // Expands a collapsed quoted reply to all its lines and hides the link;
            // bindReplyPreview only shows this link after cutting quoted text longer than 60
            // characters to two lines.
            showMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    replyText.setMaxLines(Integer.MAX_VALUE);
                    showMoreText.setVisibility(View.GONE);
                }
            });
            reminderIcon.setOnClickListener(new ChatItemClickListener(TextMessageHolder.this, 0));
        }

        /**
         * Runs BaseMessageHolder.bind first, which sets isNewDay. It then resets every optional
         * section because holders are recycled, resolves the sender, decides grouping with the
         * preceding message, draws delivery state for outgoing rows, and finally fills the body by
         * message type, pin state and quoted reply. A deleted message skips the type body and the
         * reply parsing.
         */
        @Override
        public void bind(ChatMessageJDO message, int position) {
            super.bind(message, position);

            Log.i("ChatMessageAdapter", "size: " + mMessages.size());
            // LinkMovementMethod makes clickable spans in the formatted text react to taps;
            // without it such spans render but ignore touches.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            String msggg = message.getMessage();
            // nextPos is the index of the message just before this one, and currentMessage holds
            // that earlier message, or stays null for the first row.
            int nextPos = position - 1;
            ChatMessageJDO currentMessage = null;

            if (nextPos >= 0)
                currentMessage = mMessages.get(nextPos);

            // A recycled row may still show a preview, system block, quote card or deleted label
            // from the message it showed before, so each one is hidden and the base rows are shown
            // again before this message decides what it needs.
            previewCard.setVisibility(View.GONE);
            previewClipOutline.setVisibility(View.GONE);
            replyBlock.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            deletedLabel.setVisibility(View.GONE);

            // The default bar color is restored on every bind; the failed-delivery, pinned and
            // deleted branches below override or repeat it.
            int chatBubble = ContextCompat.getColor(context, 2131100530);
            statusIconBar.setBackgroundColor(chatBubble);
            messageText.setVisibility(View.VISIBLE);
            rowActions.setVisibility(View.VISIBLE);
            quoteRow.setVisibility(View.VISIBLE);
            metaRow.setVisibility(View.VISIBLE);
            // The reply marker appears whenever the message carries a non-empty inbound message
            // id, while its click listener is attached in either case.
            if (message.getInboundMessageID() != null && !message.getInboundMessageID().isEmpty()) {
                replyIndicator.setVisibility(View.VISIBLE);

            } else replyIndicator.setVisibility(View.GONE);
            replyIndicator.setOnClickListener(new MessageClickListener(TextMessageHolder.this, false, message));
            reminderIcon.setVisibility(View.GONE);
            boolean isReminderMessage = message.isReminderMessage();
            // Both preferences default to false when absent, so the reminder icon appears only
            // after reminders are turned on with is_fhir off or unset, and then only for messages
            // flagged as reminders.
            boolean is_reminder_enabled = prefs.getBoolean("is_reminder_enabled", false);
            boolean is_fhir = prefs.getBoolean("is_fhir", false);
            if (is_reminder_enabled && !is_fhir && message.isReminderMessage()) {
                reminderIcon.setVisibility(View.VISIBLE);
            } else
                reminderIcon.setVisibility(View.GONE);
            if (message.isEdited())
                editedIcon.setVisibility(View.VISIBLE);
            else
                editedIcon.setVisibility(View.GONE);
            // Selected and unselected rows color the same container, so deselecting a recycled row
            // restores the default color.
            if (message.isSelected()) {
                itemView.findViewById(2131362362).setBackgroundColor(ContextCompat.getColor(context, 2131100467));
            } else {
                itemView.findViewById(2131362362).setBackgroundColor(ContextCompat.getColor(context, 2131100530));
            }
            msggg = message.getMessage();
            // ext-app-chat bodies are JSON with the visible text under "msg"; when parsing fails
            // the raw body is used instead.
            if (message.getType().equalsIgnoreCase("ext-app-chat")) {
                try {
                    msggg = new JSONObject(message.getMessage()).getString("msg");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sender lookup falls from the shared map to the local contact store and finally to a
            // placeholder named "Anonymous" with the sender's id. The result is cached in the map,
            // so later rows from the same sender skip the store, and a placeholder stays until
            // updateEntities replaces it.
            EntityJDO entity = identityDirectory.get(message.getSenderId());
            if (entity == null) {
                entity = entityRepository.getEntityById(message.getSenderId());
                if (entity == null) {
                    entity = new EntityJDO();
                    entity.setFirstName("Anonymous");
                    entity.setID(message.getSenderId());
                }
                identityDirectory.put(entity.getID(), entity);
            }
            // Screen readers announce the avatar as the entity's name followed by "Profile Image".
            String accessibleText = entity.getName() + " Profile Image";
            avatarView.setContentDescription(accessibleText);
            avatarView.setOnClickListener(new InteractionClickListener(0, this, entity));
            // getAdapterPosition returns -1 while the row is being removed or its position is
            // pending, so taps in that state are ignored.
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() >= 0)
                        menuActionsListener.showMessageStatus(getAdapterPosition());
                }
            });
            senderName.setOnClickListener(new ContactClickListener(0, this, entity));
            // Only reached when position > 0, so currentMessage is set. When the formatted day
            // differs from the preceding message's, six message types, compared without case, show
            // avatar and name and all others hide them.
            if (position > 0 && !dayFormatter.format(message.getDateAdded()).
                    equalsIgnoreCase(dayFormatter.format(currentMessage.getDateAdded()))) {
                if (message.getType().equalsIgnoreCase("chat") ||
                        message.getType().equalsIgnoreCase("sms") ||
                        message.getType().equalsIgnoreCase("unknown") ||
                        message.getType().equalsIgnoreCase("ext-app-chat") ||
                        message.getType().equalsIgnoreCase("file-transfer") ||
                        message.getType().equalsIgnoreCase("location")
                ) {
                    avatarView.setVisibility(View.VISIBLE);
                    senderName.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.GONE);
                    senderName.setVisibility(View.GONE);
                }
            }
            // The cast requires contentRow to stay a direct child of a RelativeLayout; the margins
            // below are written into the params object it already holds.
            ViewGroup.MarginLayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) contentRow.getLayoutParams();
            Calendar currentCalendar = null;
            Calendar prevCalendar = null;
            // currentCalendar receives the preceding message's time and prevCalendar this
            // message's time. Both stay null for the first row, whose grouping check stops at its
            // nextPos test.
            if (currentMessage != null) {
                currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(new Date(currentMessage.getDateAdded()));
                prevCalendar = Calendar.getInstance();
                prevCalendar.setTime(new Date(message.getDateAdded()));
            }
            // Consecutive messages of the same sender within the same minute are merged
            if (nextPos >= 0 && currentMessage.getSenderId().equalsIgnoreCase(message.getSenderId())
                    && !isNewDay && (nextPos < 0 || !isSystemMessageType(ChatMessageAdapter.this, currentMessage.getType())) &&
                    message.getDateAdded() - currentMessage.getDateAdded() < 60000L &&
                    currentCalendar.get(Calendar.MINUTE) == prevCalendar.get(Calendar.MINUTE)
            ) {
                // Merged rows drop name, avatar and time and sit flush under the row above with
                // zero margins.
                senderName.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);
                chatLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                // A day change gets a 10dp top gap because the date header above already separates
                // the rows; any other group start gets 27dp.
                if (isNewDay) {
                    chatLayoutParams.setMargins(0, ChatHelper.dpToPx(10), 0, 0);
                } else
                    chatLayoutParams.setMargins(0, ChatHelper.dpToPx(27), 0, 0);
                senderName.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                timeLabel.setVisibility(View.VISIBLE);
                senderName.setText(getDisplayName(ChatMessageAdapter.this, entity));
                // A photo id that is null or the literal text "null" falls back to the default
                // avatar drawable.
                if (entity.getPhotoID() != null && !"null".equals(entity.getPhotoID())) {
                    Glide.with(context).load(entity.getPhotoID()).apply(GlideOptions.avatarOptions()).into
                            (avatarView);
                } else {
                    Glide.with(context).load(context.getDrawable(2131231731)).apply(GlideOptions.avatarOptions()).into
                            (avatarView);
                }
            }
            // Set even while the label is hidden, so it is current whenever a later bind shows it;
            // the replace calls turn a lowercase "am" or "pm" marker into capitals.
            timeLabel.setText(timeFormatter.format(new Date(message.getDateAdded())).replace("am", "AM").replace("pm", "PM"));

            // Delivery marks appear only when the trimmed sender id equals myID, ignoring case,
            // and the type is one of eight listed types; every other row hides the status icon,
            // delivery label and ticks.
            if (message.getSenderId().trim().equalsIgnoreCase
                    (myID)) {
                if (message.getType().equalsIgnoreCase("chat") ||
                        message.getType().equalsIgnoreCase("sms") ||
                        message.getType().equalsIgnoreCase("link") ||
                        message.getType().equalsIgnoreCase("ext-app-chat") ||
                        message.getType().equalsIgnoreCase("file-transfer") ||
                        message.getType().equalsIgnoreCase("location") ||
                        message.getType().equalsIgnoreCase("unknown") ||
                        message.getType().equalsIgnoreCase("quote-feed")
                ) {
                    // A null delivery status shows no marks at all. The delivery label ends hidden
                    // on every path through this block.
                    if (message.getDeliveryStatus() != null) {
                        deliveryIcon.setVisibility(View.VISIBLE);
                        deliveryLabel.setVisibility(View.GONE);
                        statusIconBar.setBackgroundColor(context.getResources().getColor(2131100530));
                        boolean showDeliveryTicks = true;
                        // For customer conversations the status icon carries the state and the
                        // tick stays only for "pending"; every other status, including "failed",
                        // hides it. A failed message also recolors its bar and gives it 3dp top
                        // and bottom margins.
                        if (entityType == EntityJDO.ContactType.CUSTOMER) {
                            statusIcon.setVisibility(View.VISIBLE);
                            statusIcon.setImageResource(2131231813);
                            switch (message.getDeliveryStatus()) {
                                case "failed":
                                    statusIconBar.setVisibility(View.VISIBLE);
                                    statusIconBar.setBackgroundColor(context.getResources()
                                            .getColor(2131100475));
                                    RelativeLayout.LayoutParams statusBarLayoutParams = (RelativeLayout.LayoutParams) statusIconBar.getLayoutParams();
                                    statusBarLayoutParams.topMargin = ChatHelper.dpToPx(3);
                                    statusBarLayoutParams.bottomMargin = ChatHelper.dpToPx(3);
                                    statusIconBar.setLayoutParams(statusBarLayoutParams);
                                    statusIcon.setImageResource(2131231812);
                                    deliveryIcon.setVisibility(View.GONE);
                                    showDeliveryTicks = false;
                                    break;
                                case "pending":
                                    statusIcon.setImageResource(2131231813);
                                    break;
                                case "delivered":
                                    statusIcon.setImageResource(2131231809);
                                    deliveryIcon.setVisibility(View.GONE);
                                    showDeliveryTicks = false;
                                    break;
                                case "sent":
                                    statusIcon.setImageResource(2131231813);
                                    deliveryIcon.setVisibility(View.GONE);
                                    showDeliveryTicks = false;
                                    break;
                                default:
                                    statusIcon.setImageResource(2131231813);
                                    deliveryIcon.setVisibility(View.GONE);
                                    showDeliveryTicks = false;
                                    break;
                            }

                        } else {
                            statusIcon.setVisibility(View.GONE);
                        }
                        // Reached with ticks still on for non-customer conversations, or for a
                        // customer "pending" message, which lands in the default tick image.
                        // "delivered" and "delivery" share one image, and unknown values also use
                        // the default.
                        if (showDeliveryTicks) {
                            switch (message.getDeliveryStatus()) {
                                case "delivered":
                                case "delivery":
                                    deliveryIcon.setImageResource(2131231549);
                                    break;
                                case "read":
                                    deliveryIcon.setImageResource(2131231750);
                                    break;
                                case "sent":
                                    deliveryIcon.setImageResource(2131231795);
                                    break;
                                default:
                                    deliveryIcon.setImageResource(2131231724);
                                    break;
                            }
                        }
                    } else {
                        statusIcon.setVisibility(View.GONE);
                        deliveryLabel.setVisibility(View.GONE);
                        deliveryIcon.setVisibility(View.GONE);
                    }
                } else {
                    statusIcon.setVisibility(View.GONE);
                    deliveryLabel.setVisibility(View.GONE);
                    deliveryIcon.setVisibility(View.GONE);
                }

            } else {
                statusIcon.setVisibility(View.GONE);
                deliveryLabel.setVisibility(View.GONE);
                deliveryIcon.setVisibility(View.GONE);
            }

            // A deleted message hides its text, pin marker, reminder icon and quote bar and shows
            // the deleted label, skipping the type switch, pin styling and reply parsing below.
            if (message.getStatus() != null && message.getStatus().equalsIgnoreCase
                    ("deleted")) {
                Log.i("ChatMessageAdapter", "this is deleted message: ");
                deliveryIcon.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                statusIconBar.setBackgroundColor(ContextCompat.getColor(context, 2131100530));
                deletedLabel.setVisibility(View.VISIBLE);
                pinnedIndicator.setVisibility(View.GONE);
                reminderIcon.setVisibility(View.GONE);
                setPinnedBarVisible(false, false);
                reminderIcon.setVisibility(View.GONE);
            } else {
                statusIconBar.setVisibility(View.VISIBLE);
                // Matching here is exact after trimming, unlike the case-insensitive type checks
                // above.
                String type = message.getType();
                type = type.trim();

                switch (type) {
                    case "group-change":
                    case "add-group":
                    case "delete_stream":
                    case "group-desc-change":
                    case "invite-accept":
                    case "guest-invite":
                    case "add-group-member":
                    case "remove-group-member":
                    case "group-name-change":
                    case "join_group":
                    // These eleven events, every system type except the two call events, replace
                    // the bubble with a separate notice block holding the text and time, and hide
                    // the bubble rows and avatar.
                    case "leave-group": {
                        replyBlock.setVisibility(View.VISIBLE);

                        systemText.setText(msggg);

                        String metaTime;

                        metaTime = timeFormatter.format(new Date(message.getDateAdded())).replace("am", "AM").replace("pm", "PM");

                        systemTimeText.setText(metaTime);

                        rowActions.setVisibility(View.GONE);
                        quoteRow.setVisibility(View.GONE);
                        metaRow.setVisibility(View.GONE);
                        avatarView.setVisibility(View.GONE);

                        break;
                    }
                    case "sms":
                    case "chat":
                        messageText.setHighlightColor(Color.TRANSPARENT);
                        // The U+2028 line separator is removed before formatting, and a null body
                        // becomes an empty string.
                        messageText.setText(textFormatter.formatMessage(context, msggg == null ? "" : msggg.contains("\u2028") ? msggg.replace("\u2028", "") : msggg, mentionListener));
                        // chat and sms messages continue into the link handling below
                    case "link": {
                        messageText.setHighlightColor(Color.TRANSPARENT);
                        // Repeated so that "link" messages, which enter this case directly, get
                        // the same cleanup; chat and sms messages are formatted a second time
                        // here.
                        msggg = msggg == null ? "" : msggg.contains("\u2028") ? msggg.replace("\u2028", "") : msggg;
                        // If formatting throws, the plain body is shown instead.
                        try {
                            messageText.setText
                                    (textFormatter.formatMessage(context, msggg, mentionListener));
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageText.setText(msggg);
                        }
                        List<String> list = new ArrayList<>();
                        if (msggg != null) {
                            new SyncDataParser();
                            new ArrayList<>();
                            ChatHelper h = new ChatHelper();
                            try {
                                final String[] arrStr = Html.fromHtml(msggg).toString().replaceAll("(\r\n|\n)", "<br> ").split(" ");
                                if (arrStr.length >= 1 && !arrStr[0].equalsIgnoreCase("")) {
                                    for (String str : arrStr) {
                                        if (!h.isValidEmail(str) && !URLUtil.isValidUrl(str)) {
                                            String m = "https://" + str;
                                            Matcher matcher = Patterns.WEB_URL.matcher(m);
                                            if (matcher.find() && URLUtil.isValidUrl(matcher.group())) {
                                                msggg = msggg.replace(str, m);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Collects every WEB_URL match that URLUtil also accepts, in order of
                            // appearance; a bare domain rewritten above is now found with its
                            // scheme.
                            String trimmed = msggg.trim();
                            Matcher matcher = Patterns.WEB_URL.matcher(trimmed);
                            while (matcher.find()) {
                                if (URLUtil.isValidUrl(matcher.group())) {
                                    list.add(matcher.group());
                                }
                            }
                            String[] links = list.toArray(new String[list.size()]);
                            // Only the first link of the message gets a preview
                            for (int index = 0; index < links.length; index++) {
                                // Links that match WEB_URL only in part are skipped. For the first
                                // full match, HTML entities are decoded and a stored preview is
                                // looked up, and the loop stops whether or not one exists; if the
                                // decoded text is no valid URL, the card is hidden and the loop
                                // stops too. No preview is fetched here, so a link without a
                                // stored entry shows no card.
                                if (Patterns.WEB_URL.matcher(links[index]).matches()) {
                                    String m = Html.fromHtml(links[index]).toString();
                                    if (m != null && URLUtil.isValidUrl(m)) {
                                        final PreviewJDO preview = previewRepository.getPreview(m);

                                        if (preview != null) {
                                            // The source label gets an 8dp left margin for the
                                            // favicon beside it; bindLinkPreview sets it back to 0
                                            // when there is no favicon.
                                            previewCard.setVisibility(View.VISIBLE);
                                            ((RelativeLayout.LayoutParams) previewSource.getLayoutParams()).leftMargin =
                                                    ChatHelper.dpToPx(8);

                                            try {
                                                // Title and description are normalized with
                                                // UnicodeTools and then parsed as HTML before
                                                // display.
                                                previewTitle.setText(Html.fromHtml(UnicodeTools.normalizer.normalize(preview.getTitle())));
                                                previewDescription.setVisibility(View.VISIBLE);
                                                previewDescription.setText(Html.fromHtml(UnicodeTools.normalizer.normalize(preview.getDescription())));
                                                // Because && binds tighter than ||, the test of an
                                                // "image" preview type with empty description and
                                                // title forms one alternative, while any single URL
                                                // substring match is enough on its own. Previews
                                                // passing this test show only the image, without the
                                                // text card.
                                                if (preview.getUrl().contains("image") ||
                                                        preview.getUrl().contains(".photos") ||
                                                        preview.getUrl().contains(".image") ||
                                                        preview.getUrl().contains(".gallery") ||
                                                        preview.getUrl().contains("..jpeg") ||
                                                        preview.getUrl().contains(".jpg") ||
                                                        preview.getUrl().contains(".gif") ||
                                                        preview.getUrl().contains(".png") ||
                                                        preview.getUrl().contains("staging-client.example") ||
                                                        preview.getUrl().contains("googleusercontent") ||
                                                        preview.getUrl().contains("snapshots.example") ||
                                                        "image".equalsIgnoreCase(preview.getType()) &&
                                                                "".equals(preview.getDescription()) &&
                                                                "".equals(preview.getTitle())
                                                ) {

                                                    previewCard.setVisibility(View.GONE);
                                                    previewClipOutline.setVisibility(View.VISIBLE);
                                                    // Loads the preview's image, or the page URL itself
                                                    // when the image field is empty, resolved through
                                                    // MediaUrlResolver with 20px rounded corners and a
                                                    // placeholder.
                                                    Glide.with(context).load(MediaUrlResolver.resolve(context, preview.getImage()
                                                                    .equalsIgnoreCase("") ? preview.getUrl() :
                                                                    preview.getImage(), MediaUrlResolver.AttachmentSource.AW))
                                                            .apply(GlideOptions.withTransformation(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20))
                                                                    .placeholderImage(2131231615))
                                                            .listener
                                                                    (new RequestListener<Drawable>() {
                                                                        // Returning false from both callbacks leaves Glide's
                                                                        // normal handling of the target in place.
                                                                        @Override
                                                                        public final boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                                                            Drawable drawable = (Drawable) resource;
                                                                            return false;
                                                                        }

                                                                        // When the image cannot load, its view is hidden and
                                                                        // the text card is drawn instead, so an image-like
                                                                        // link still shows a preview.
                                                                        @Override
                                                                        public final boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                                                            previewClipOutline.setVisibility(View.GONE);
                                                                            bindLinkPreview(preview);

                                                                            return false;
                                                                        }
                                                                    }).into(previewClipOutline);
                                                } else {
                                                    bindLinkPreview(preview);
                                                }
                                            } catch (Exception ee) {
                                                ee.getMessage();
                                                ee.printStackTrace();

                                            }
                                        }
                                        break;
                                    }
                                    previewCard.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // quote-feed bodies are JSON with "cont", "name", "time" and "imgSrc". The
                    // card is shown before parsing, so a missing key leaves it visible with only
                    // the fields set before the failure. An imgSrc without an "http" prefix gets
                    // "https:" in front, turning a scheme-relative value that starts with // into
                    // an https URL.
                    case "quote-feed":
                        try {
                            JSONObject metaObject = new JSONObject(message.getMessage());
                            cardView.setVisibility(View.VISIBLE);
                            statusIconBar.setVisibility(View.GONE);
                            metaRow.setVisibility(View.GONE);
                            cardContent.setMovementMethod(LinkMovementMethod.getInstance());
                            cardContent.setText(textFormatter.formatMessage(context, metaObject.getString("cont"), mentionListener));
                            cardName.setText(UnicodeTools.normalizer.normalize(metaObject.getString("name")));
                            cardTime.setText(metaObject.getString("time"));
                            String imgSrc = metaObject.getString("imgSrc");
                            if (!imgSrc.startsWith("http")) imgSrc = "https:".concat(imgSrc);
                            Glide.with(context).load(imgSrc).apply(GlideOptions.avatarOptions()).into(cardAvatar);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Pinned rows show the pin marker and recolor the text bar with 3dp top and bottom
                // margins; unpinned rows only hide the marker.
                if (message.isPinnedMessage()) {
                    pinnedIndicator.setVisibility(View.VISIBLE);
                    statusIconBar.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                    RelativeLayout.LayoutParams statusBarLay = (RelativeLayout.LayoutParams) statusIconBar.getLayoutParams();
                    statusBarLay.topMargin = ChatHelper.dpToPx(3);
                    statusBarLay.bottomMargin = ChatHelper.dpToPx(3);
                    statusIconBar.setLayoutParams(statusBarLay);
                } else
                    pinnedIndicator.setVisibility(View.GONE);

                // A quoted reply is read from "repliedFor" in the meta or, when absent, from
                // reminder.meta.data.msgMeta.repliedFor. On the way, a reminder status of "SENT"
                // hides the reminder icon. Meta that is not valid JSON leaves quoteObject null.
                JSONObject metaObject = null;
                JSONObject quoteObject = null;
                String messageMeta = message.getMessageMeta();
                if (message.getMessageMeta() != null && !message.getMessageMeta().equals("")) {
                    try {
                        metaObject = new JSONObject(message.getMessageMeta());
                        if (metaObject.has("repliedFor")) {
                            quoteObject = metaObject.getJSONObject("repliedFor");
                        }
                        if (quoteObject == null) {
                            if (metaObject.has("reminder")) {
                                JSONObject reminder = metaObject.getJSONObject("reminder");
                                if (reminder != null) {
                                    if (reminder.has("status")) {
                                        String status = reminder.getString("status");
                                        if (status.equalsIgnoreCase("SENT"))
                                            reminderIcon.setVisibility(View.GONE);
                                    }
                                    if (reminder.has("meta")) {
                                        JSONObject jsonObject = reminder.getJSONObject("meta");
                                        if (jsonObject != null) {
                                            if (jsonObject.has("data")) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                if (data != null) {
                                                    if (data.has("msgMeta")) {
                                                        jsonObject = data.getJSONObject("msgMeta");
                                                        if (jsonObject != null) {
                                                            if (jsonObject.has("repliedFor")) {
                                                                quoteObject = jsonObject.getJSONObject("repliedFor");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The quote bar is shown, colored by pin state, only when the meta parsed and a
                // quoted reply was found; otherwise it is hidden so a recycled row drops an old
                // quote.
                if (metaObject != null && quoteObject != null) {
                    setPinnedBarVisible(true, message.isPinnedMessage());
                    bindReplyPreview(quoteObject);

                } else {
                    setPinnedBarVisible(false, false);
                }
            }
        }

        /**
         * Fills in the preview of the message this one replies to.
         *
         * @param quoteObject reply object
         */
        private void bindReplyPreview(JSONObject quoteObject) {
            // Every optional part of the quote is hidden first, and only the one matching the
            // quoted message type is shown again below.
            attachmentFrame.setVisibility(View.GONE);
            replyText.setVisibility(View.GONE);
            replyImage.setVisibility(View.GONE);
            fileRow.setVisibility(View.GONE);
            showMoreText.setVisibility(View.GONE);

            try {
                // The quoted sender is looked up in the shared map, then in SocketManager's cache,
                // then in the contact store, and stored in the adapter-wide entity field. An
                // unknown sender hides the quote bar and stops; a missing senderId key also stops,
                // leaving the bar as the caller set it.
                entity = identityDirectory.get(quoteObject.getString("senderId"));
                if (entity == null) {
                    entity = SocketManager.cachedEntities.get(quoteObject.getString("senderId"));
                    if (entity == null)
                        entity = entityRepository.findEntityById(quoteObject.getString("senderId"));
                }
                if (entity == null) {
                    setPinnedBarVisible(false, false);
                    return;
                }

                replySenderName.setText(entity.getFirstName());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            try {
                // The quote's "time" is formatted by dateHelper relative to the current day; a
                // missing or bad value is logged and the label keeps its previous text.
                replyTime.setText(dateHelper.formatRelativeDayTime(quoteObject.getLong("time")));

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String msgType = quoteObject.getString("msgType");
                // chat and link quotes show formatted text, and text longer than 60 characters is
                // cut to two lines with the show-more link offered. Quotes of any other type show
                // only sender and time.
                switch (msgType) {
                    case "chat":
                    case "link":
                        replyText.setVisibility(View.VISIBLE);
                        replyText.setMovementMethod(LinkMovementMethod.getInstance());
                        replyText.setHighlightColor(Color.TRANSPARENT);
                        replyText.setText(textFormatter.formatMessage(context, quoteObject.getJSONObject("msg").getString
                                ("content"), mentionListener));

                        if (replyText.getText().length() > 60) {
                            replyText.setMaxLines(2);
                            showMoreText.setVisibility(View.VISIBLE);

                        }

                        break;

                    // A content type containing "image" shows the resolved thumbnail; any other
                    // file shows its name, formatted size and an icon from setFileIcon. An empty
                    // "size" string counts as 0 bytes.
                    case "file-transfer":
                        String fileType = quoteObject.getJSONObject("msg").getString("contentType");
                        if (fileType.contains("image")) {
                            attachmentFrame.setVisibility(View.VISIBLE);
                            Glide.with(context).load(MediaUrlResolver.resolve(context, quoteObject.getJSONObject("msg").getString("fileLink"), MediaUrlResolver.AttachmentSource.AW)).into(imageAttachment);
                        } else {
                            fileRow.setVisibility(View.VISIBLE);
                            String name = quoteObject.getJSONObject("msg").getString("fileName");
                            long fileSize = quoteObject.getJSONObject("msg").getString("size").equals("") ? 0L
                                    : quoteObject.getJSONObject("msg").getLong("size");
                            fileSizeText.setText(ChatHelper.formatFileSize(fileSize));
                            fileNameText.setText(name);
                            setFileIcon(fileType, fileIcon, name);

                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills the text card for a stored preview. Description visibility is only ever hidden
         * here because the caller makes it visible first. A description that is blank once HTML
         * and "&nbsp" are stripped stays hidden.
         */
        private void bindLinkPreview(final PreviewJDO preview1) {
            previewCard.setVisibility(View.VISIBLE);

            if (preview1.getDescription() != null) {
                String plain = Html.fromHtml(preview1.getDescription().replace("&nbsp", " ")).toString().trim();
                if (plain.equalsIgnoreCase("")) {
                    previewDescription.setVisibility(View.GONE);
                }
            } else previewDescription.setVisibility(View.GONE);

            // A blank source hides both the label and the favicon. A non-empty source shows the
            // favicon only when the preview has one, and a failed favicon load hides it again.
            if ("".equals(preview1.getSource().trim())) {
                previewSource.setVisibility(View.GONE);
                faviconView.setVisibility(View.GONE);
            } else {
                previewSource.setVisibility(View.VISIBLE);
                previewSource.setText(preview1.getSource());
                if (preview1.getFaviconImage() != null && !preview1.getFaviconImage().trim().equalsIgnoreCase("")) {
                    faviconView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(MediaUrlResolver.resolve(context, preview1.getFaviconImage(), MediaUrlResolver.AttachmentSource.AW))
                            .apply(GlideOptions.withTransformation(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)).placeholderImage(2131231615))
                            .listener
                                    (new RequestListener<Drawable>() {

                                        @Override
                                        public final boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                            Drawable drawable = (Drawable) resource;
                                            return false;
                                        }

                                        @Override
                                        public final boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                            faviconView.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(faviconView);
                } else {
                    // Without a favicon the source label moves back to the left edge, undoing the
                    // 8dp margin set before this call.
                    RelativeLayout.LayoutParams faviconLp = (RelativeLayout.LayoutParams) previewSource.getLayoutParams();
                    faviconLp.leftMargin = 0;
                    faviconView.setVisibility(View.GONE);
                }
            }

            // Tapping the card sends an ACTION_VIEW intent for the preview's URL to whichever app
            // handles it.
            previewCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(preview1.getUrl()));
                    context.startActivity(browserIntent);
                }
            });
            ((RelativeLayout.LayoutParams) previewLayout.getLayoutParams()).rightMargin = ChatHelper.dpToPx(20);
            ((RelativeLayout.LayoutParams) previewCard.getLayoutParams()).bottomMargin = ChatHelper.dpToPx(20);
            // A preview image goes into one of two image views: the wide one when the source
            // equals one particular host, the regular one otherwise. A preview without an image
            // hides both.
            if (preview1.getImage() != null && !"".equals(preview1.getImage())) {
                int previewImageWidth = preview1.getImageWidth();
                int previewImageHeight = preview1.getImageHeight();
                previewImage.setVisibility(View.VISIBLE);
                if (preview1.getSource().equalsIgnoreCase("meet.google.com")) {
                    previewImageWide.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.GONE);
                    loadPreviewImage(previewImageWide, preview1.getImage());
                } else {
                    previewImageWide.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    loadPreviewImage(previewImage, preview1.getImage());

                }
            } else {
                previewImageWide.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
            }
        }


        /**
         * Loads a preview image through MediaUrlResolver with rounded corners. A failed load hides
         * the text card along with both image views, so a broken preview image removes the whole
         * preview.
         */
        private void loadPreviewImage(final ImageView view, String url) {
            Glide.with(context).load(MediaUrlResolver.resolve(context, url, MediaUrlResolver.AttachmentSource.AW))
                    .apply(GlideOptions.withTransformation(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)).placeholderImage(2131231615))
                    .listener
                            (new RequestListener<Drawable>() {
                                @Override
                                public final boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                    Drawable drawable = (Drawable) resource;
                                    return false;
                                }

                                @Override
                                public final boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                    previewCard.setVisibility(View.GONE);
                                    previewImageWide.setVisibility(View.GONE);
                                    previewImage.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(view);
        }


        /**
         * Shows or hides the quote bar; when shown, the bar and its end piece both take the pinned
         * color or the default one, so a recycled row never keeps the other state's color.
         */
        private void setPinnedBarVisible(boolean isVisible, boolean isPinned) {
            if (isVisible) {
                pinnedBar.setVisibility(View.VISIBLE);
                if (isPinned) {
                    pinnedBar.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                    pinnedBarEnd.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                } else {
                    pinnedBar.setBackgroundColor(ContextCompat.getColor(context, 2131100530));
                    pinnedBarEnd.setBackgroundColor(ContextCompat.getColor(context, 2131100530));

                }
            } else
                pinnedBar.setVisibility(View.GONE);
        }

        /**
         * Checks content-type substrings in a fixed order, and the first match wins: "video/mpeg"
         * hits "mpeg" before the video checks and gets the audio icon, and "text/csv" hits "text"
         * and gets the document icon. The file name is only consulted for ".sketch", after every
         * content-type test has failed.
         */
        private static void setFileIcon(String fileType, AppCompatImageView fileIcon, String fileName) {
            if (fileType.contains("zip") || fileType.contains("rar"))
                fileIcon.setImageResource(2131231575);
            else if (fileType.contains("mp3") || fileType.contains("wav") || fileType.contains("aac") || fileType.contains("mpeg"))
                fileIcon.setImageResource(2131231576);
            else if (fileType.contains("mp4") || fileType.contains("mov") || fileType.contains("avi") || fileType.contains("quicktime"))
                fileIcon.setImageResource(2131231588);
            else if (fileType.contains("doc") || fileType.contains("text") || fileType.contains("msword"))
                fileIcon.setImageResource(2131231584);
            else if (fileType.contains("xls") || fileType.contains("xlsx") || fileType.contains("xlsm") || fileType.contains("vnd.ms-excel"))
                fileIcon.setImageResource(2131231582);
            else if (fileType.contains("pdf"))
                fileIcon.setImageResource(2131231580);
            else if (fileName.contains(".sketch"))
                fileIcon.setImageResource(2131231583);
            else
                fileIcon.setImageResource(2131231585);
        }


    }

    //endregion

    //region FileMessageHolder

    public final class FileMessageHolder extends BaseMessageHolder {
        private LatoTextView fileTitle;
        private LatoTextView timeText;
        private LatoTextView fileNameText;
        private LatoTextView fileSizeText;
        private ImageView deliveryIcon;
        private LatoTextView deletedLabel;
        private LinearLayout pinnedIndicator;
        private AvatarView avatarView;
        private ImageView fileIcon;
        private AppCompatImageView fileThumb;
        private RelativeLayout fileCard;
        private RelativeLayout fileRow;
        private LinearLayout bubble;
        private RelativeLayout fileWrap;
        private AppCompatImageView reminderIcon;
        private RelativeLayout fileRowHolder;
        private AppCompatImageView fileDownload;
        private ProgressBar fileProgress;
        private AppCompatImageView fileRetry;
        /**
         * Bottom margin from the layout, captured once so an unpinned image can restore it after a
         * pinned binding of this holder set it to 20dp.
         */
        private int fileThumbBottomMargin;
        /**
         * Glide target of this holder's last thumbnail request; it is cleared before a new request
         * so a slow load started for a previous message cannot land on the recycled row.
         */
        private CustomTarget<Drawable> thumbTarget;

        public FileMessageHolder(View root) {
            super(root);
            fileTitle = root.findViewById(2131363690);
            timeText = root.findViewById(2131362292);
            fileNameText = root.findViewById(2131362626);
            fileSizeText = root.findViewById(2131362629);
            deliveryIcon = root.findViewById(2131363185);
            deletedLabel = root.findViewById(2131362280);
            RelativeLayout fileWrapperLayout = root.findViewById(2131362627);
            pinnedIndicator = fileWrapperLayout.findViewById(2131363126);
            fileWrapperLayout.findViewById(2131362751);
            avatarView = root.findViewById(2131363698);
            fileIcon = root.findViewById(2131362630);
            fileThumb = root.findViewById(2131362282);
            fileThumb.setClipToOutline(true);
            // Read before any bind changes the margin, so it holds the layout's own value.
            fileThumbBottomMargin = ((RelativeLayout.LayoutParams) fileThumb.getLayoutParams()).bottomMargin;
            fileCard = root.findViewById(2131362369);
            fileRow = root.findViewById(2131362678);
            bubble = root.findViewById(2131362628);
            fileWrap = root.findViewById(2131362620);
            reminderIcon = root.findViewById(2131363205);
            // The id searched for is fileWrap's own, and findViewById matches the view it is
            // called on first, so fileRowHolder is fileWrap itself.
            fileRowHolder = fileWrap.findViewById(2131362620);
            fileDownload = fileWrap.findViewById(2131362621);
            fileProgress = fileWrap.findViewById(2131362622);
            fileRetry = fileWrap.findViewById(2131362623);
            reminderIcon.setOnClickListener(new ActionClickListener3(this, 0));
        }

        /**
         * After BaseMessageHolder.bind sets isNewDay, binds one file or image: sender lookup and
         * profile taps, upload controls, grouping with the preceding message, delivery ticks for
         * outgoing rows, then the file details from the attached FileTransferMessageJDO or the
         * JSON body. Deleted messages stop once the deleted label is shown.
         */
        @Override
        public void bind(final ChatMessageJDO message, int position) {
            super.bind(message, position);


            int nextPos = position - 1;

            // nextMessage is the message one position earlier, or null for the first row.
            ChatMessageJDO nextMessage = null;
            if (nextPos >= 0)
                nextMessage = mMessages.get(nextPos);

            fileCard.setVisibility(View.VISIBLE);
            deletedLabel.setVisibility(View.GONE);
            // Same lookup as in TextMessageHolder: the shared map, then the contact store, then an
            // "Anonymous" placeholder cached in the map.
            EntityJDO entity = identityDirectory.get(message.getSenderId());
            if (entity == null) {
                entity = entityRepository.getEntityById(message.getSenderId());
                if (entity == null) {
                    entity = new EntityJDO();
                    entity.setFirstName("Anonymous");
                    entity.setID(message.getSenderId());
                }
                identityDirectory.put(entity.getID(), entity);
            }
            String accessibleText = entity.getName() + " Profile Image";
            avatarView.setContentDescription(accessibleText);
            reminderIcon.setVisibility(View.GONE);
            boolean is_reminder_enabled = prefs.getBoolean("is_reminder_enabled", false);
            boolean is_fhir = prefs.getBoolean("is_fhir", false);
            if (is_reminder_enabled && !is_fhir && message.isReminderMessage()) {
                reminderIcon.setVisibility(View.VISIBLE);
            }
            final EntityJDO sender = entity;
            avatarView.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the chat was opened from a profile screen, tapping anyone other
                            // than the current user closes the chat. Otherwise a non-Anonymous
                            // sender opens ViewProfileActivity with the entity in a
                            // "bundle_detail" bundle; customers also get "contact_id_intent" and
                            // "is_entity_type" and another source_activity value.
                            if (!sender.getID().equals(myID) && TAG_LOCATION.equals("ViewProfileActivity")) {
                                ((ChatActivity) chatActionListener).closeChat();
                                return;
                            }
                            if (!sender.getFirstName().equalsIgnoreCase("Anonymous")) {
                                Intent vpIntent = new Intent(context, ViewProfileActivity.class);
                                Bundle args = new Bundle();
                                vpIntent.putExtra("bundle_detail", args);
                                if (sender.getUserType() != null && sender.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                                    args.putParcelable("contact_id_intent", sender);
                                    args.putBoolean("is_entity_type", true);
                                    args.putParcelable("entity_jdo", sender);
                                    args.putString("source_activity", "CustomersContactsFragment");
                                } else {
                                    args.putParcelable("entity_jdo", sender);
                                    args.putString("source_activity", "ChatActivity");
                                }
                                context.startActivity(vpIntent);
                                context.overridePendingTransition(2130772021,
                                        2130772026);

                            }
                        }
                    });

            fileThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the adapter position at tap time, so the attachment opened follows any
                    // list change since the bind.
                    menuActionsListener.openAttachment(getAdapterPosition());
                }
            });

            fileRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position check ignores taps on a row being removed. Retry swaps itself
                    // for the progress and cancel controls before asking fileUploadCallback to
                    // retry that position.
                    if (getAdapterPosition() >= 0 &&
                            getAdapterPosition() < mMessages.size()) {
                        fileRetry.setVisibility(View.GONE);
                        fileProgress.setVisibility(View.VISIBLE);
                        fileDownload.setVisibility(View.VISIBLE);
                        fileUploadCallback.onUploadRetry(getAdapterPosition());
                    }
                }
            });

            fileDownload.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cancel control does the reverse: it shows retry, hides progress
                            // and itself, and reports the cancel for that position.
                            if (getAdapterPosition() >= 0) {
                                fileRetry.setVisibility(View.VISIBLE);
                                fileProgress.setVisibility(View.GONE);
                                fileDownload.setVisibility(View.GONE);
                                fileUploadCallback.onUploadCancel(getAdapterPosition());
                            }
                        }
                    });

            fileTitle.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same profile behaviour as the avatar tap above, with the bundle
                            // attached to the intent after it has been filled.
                            if (!sender.getID().equals(myID) && TAG_LOCATION.equals("ViewProfileActivity")) {
                                ((ChatActivity) chatActionListener).closeChat();
                                return;
                            }
                            if (!sender.getFirstName().equalsIgnoreCase("Anonymous")) {
                                Intent vpIntent = new Intent(context, ViewProfileActivity.class);
                                Bundle args = new Bundle();
                                if (sender.getUserType() != null && sender.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                                    args.putParcelable("contact_id_intent", sender);
                                    args.putBoolean("is_entity_type", true);
                                    args.putParcelable("entity_jdo", sender);
                                    args.putString("source_activity", "CustomersContactsFragment");
                                } else {
                                    args.putParcelable("entity_jdo", sender);
                                    args.putString("source_activity", "ChatActivity");
                                }
                                vpIntent.putExtra("bundle_detail", args);
                                context.startActivity(vpIntent);
                                context.overridePendingTransition(2130772021,
                                        2130772026);

                            }
                        }
                    });

            // Only reached when position > 0, so nextMessage is set; six types, compared without
            // case, show avatar and title on a day change.
            if (position > 0 && !dayFormatter.format(message.getDateAdded()).
                    equalsIgnoreCase(dayFormatter.format(nextMessage.getDateAdded()))) {
                if (message.getType().equalsIgnoreCase("chat") ||
                        message.getType().equalsIgnoreCase("sms") ||
                        message.getType().equalsIgnoreCase("unknown") ||
                        message.getType().equalsIgnoreCase("ext-app-chat") ||
                        message.getType().equalsIgnoreCase("file-transfer") ||
                        message.getType().equalsIgnoreCase("location")
                ) {
                    avatarView.setVisibility(View.VISIBLE);
                    fileTitle.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.GONE);
                    fileTitle.setVisibility(View.GONE);
                }
            }

            // Grouping here has no time window, unlike text rows: same sender, no day change, this
            // message not "add-group-member", and the preceding message not a system event are
            // enough. Fresh layout params are built on each bind, keeping the card below the same
            // view in both branches.
            if (nextPos >= 0 && nextMessage.getSenderId().equalsIgnoreCase(message.getSenderId()) &&
                    !isNewDay && !message.getType().equalsIgnoreCase("add-group-member") && (nextPos < 0 || !isSystemMessageType(ChatMessageAdapter.this, nextMessage.getType()))
            ) {
                fileTitle.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams inCall = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                inCall.setMargins(0, 0, 0, 0);
                inCall.addRule(RelativeLayout.BELOW, 2131362703);
                fileCard.setLayoutParams(inCall);
            } else {
                RelativeLayout.LayoutParams fileInCall = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // A day change gets a 10dp top gap under the date header; any other group start
                // gets 27dp.
                if (isNewDay) {
                    fileInCall.setMargins(0, ChatHelper.dpToPx(10), 0, 0);
                } else
                    fileInCall.setMargins(0, ChatHelper.dpToPx(27), 0, 0);
                fileInCall.addRule(RelativeLayout.BELOW, 2131362703);
                fileCard.setLayoutParams(fileInCall);
                fileTitle.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                fileTitle.setText(getDisplayName(ChatMessageAdapter.this, entity));
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(timeFormatter.format(new Date(message.getDateAdded())).replace("am", "AM").replace("pm", "PM"));
                if (entity.getPhotoID() != null && !"null".equals(entity.getPhotoID())) {
                    Glide.with(context).load(entity.getPhotoID()).apply(GlideOptions.avatarOptions()).into(avatarView);
                } else {
                    Glide.with(context).load(context.getDrawable(2131231731)).apply(GlideOptions.avatarOptions()).into(avatarView);
                }
            }

            // Outgoing file rows with a delivery status show one of four tick images; other rows
            // use INVISIBLE, which keeps the icon's space in the layout.
            if (message.getSenderId().trim().equalsIgnoreCase
                    (myID) && message.getDeliveryStatus() != null) {
                deliveryIcon.setVisibility(View.VISIBLE);
                switch (message.getDeliveryStatus()) {
                    case "delivered":
                    case "delivery":
                        deliveryIcon.setImageResource(2131231549);
                        break;
                    case "read":
                        deliveryIcon.setImageResource(2131231750);
                        break;
                    case "sent":
                        deliveryIcon.setImageResource(2131231795);
                        break;
                    default:
                        deliveryIcon.setImageResource(2131231724);
                        break;
                }
            } else
                deliveryIcon.setVisibility(View.INVISIBLE);

            // A deleted file hides thumbnail and file row and returns before the body is parsed.
            if (message.getStatus() != null && message.getStatus().equalsIgnoreCase
                    ("deleted")) {
                deliveryIcon.setVisibility(View.INVISIBLE);
                fileThumb.setVisibility(View.GONE);
                fileRow.setVisibility(View.GONE);
                deletedLabel.setVisibility(View.VISIBLE);
                reminderIcon.setVisibility(View.GONE);
                return;
            }
            String msggg = message.getMessage();
            if (message.getType().equalsIgnoreCase("ext-app-chat")) {
                try {
                    msggg = new JSONObject(message.getMessage()).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msggg = UnicodeTools.normalizer.normalize(msggg);
            try {
                long fileSize = 0;
                String fileName = "";
                String fileLink = "";
                String fileType = "";
                // A locally attached FileTransferMessageJDO wins over the JSON body; it supplies
                // the thumbnail link and, when fileInfo is present, the height and width. The JSON
                // path leaves both dimensions at 0, so no explicit size is requested.
                FileTransferMessageJDO filemessage = message.getFileJDO();

                int height = 0;
                int width = 0;
                if (filemessage == null) {
                    JSONObject fileObject = new JSONObject(msggg);
                    fileName = fileObject.getString("fileName");
                    // Size comes from "size", where an empty string means 0, or else from a
                    // non-empty "fileSize"; with neither key it stays 0.
                    if (fileObject.has("size")) {
                        fileSize = fileObject.getString("size").equals("") ? 0 : fileObject.getLong("size");
                    } else if (fileObject.has("fileSize") && !fileObject.getString("fileSize").equals("")) {
                        fileSize = fileObject.getLong("fileSize");
                    }
                    fileLink = fileObject.getString("fileLink");
                    fileType = fileObject.getString("contentType").toLowerCase();

                } else {
                    fileName = filemessage.getFileName();
                    fileSize = filemessage.getFileSize();
                    fileLink = filemessage.getThumbnail();
                    fileType = filemessage.getFileContentType();
                    if (filemessage.getFileInfo() != null) {
                        JSONObject imageInfo = new JSONObject(filemessage.getFileInfo());
                        height = imageInfo.getInt("height");
                        width = imageInfo.getInt("width");
                    }
                }

                // Content types containing "image" or "jpg" are drawn as thumbnails, except those
                // containing "svg", which use the file row.
                if ((fileType.contains("image") || fileType.contains("jpg")) && !(fileType.contains("svg"))) {

                    fileRow.setVisibility(View.GONE);
                    fileThumb.setVisibility(View.VISIBLE);
                    // Pinned images get a 20dp bottom margin and the pinned background; unpinned
                    // ones restore the margin captured in the constructor and the default
                    // background.
                    if (message.isPinnedMessage()) {
                        pinnedIndicator.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams imageBottomLayoutParams = (RelativeLayout.LayoutParams) fileThumb.getLayoutParams();
                        imageBottomLayoutParams.bottomMargin = ChatHelper.dpToPx(20);
                        fileThumb.setLayoutParams(imageBottomLayoutParams);
                        bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                    } else {
                        pinnedIndicator.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams imageBottomLayoutParams = (RelativeLayout.LayoutParams) fileThumb.getLayoutParams();
                        imageBottomLayoutParams.bottomMargin = fileThumbBottomMargin;
                        fileThumb.setLayoutParams(imageBottomLayoutParams);
                        bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100530));
                    }
                    // Links from the media documents content provider are loaded as they are; any
                    // other link goes through MediaUrlResolver first.
                    boolean isVirtualFile = fileLink != null &&
                            fileLink.contains("content://com.android.providers.media.documents/document");
                    RequestBuilder<Drawable> thumb = Glide.
                            with(context)
                            .load(isVirtualFile ? fileLink : MediaUrlResolver.resolve(context, fileLink, MediaUrlResolver.AttachmentSource.AW));

                    int w = width;
                    int h = height;

                    // Scale the thumbnail into the allowed bounds
                    if (h != 0 && w != 0) {
                        // Bounds are pixels from dpToPx compared with the raw width and height,
                        // and only the first failing rule applies: too wide, too tall, too narrow,
                        // too short. If dpToPx(300) were 900, an 1800 by 1200 image gets h =
                        // 1200*900/1800 = 600 and w = 900. A size inside all bounds is treated as
                        // dp and converted. Integer division truncates, and the scaled side is not
                        // checked again.
                        final int MAX_W = ChatHelper.dpToPx(300);
                        final int MAX_H = ChatHelper.dpToPx(400);
                        final int MIN_W = ChatHelper.dpToPx(150);
                        final int MIN_H = ChatHelper.dpToPx(150);
                        int osw = ChatHelper.dpToPx(w);
                        int osh = ChatHelper.dpToPx(h);
                        if (w > MAX_W) {
                            h = h * MAX_W / w;
                            w = MAX_W;
                        } else if (h > MAX_H) {
                            w = w * MAX_H / h;
                            h = MAX_H;
                        } else if (w < MIN_W) {
                            h = h * MIN_W / w;
                            w = MIN_W;
                        } else if (h < MIN_H) {
                            w = w * MIN_H / h;
                            h = MIN_H;
                        } else {
                            w = osw;
                            h = osh;
                        }
                        thumb = thumb.
                                apply(new GlideOptions().size(w, h)
                                        .placeholderImage(2131231615));
                    }
                    if (thumbTarget != null)
                        Glide.with(context).clear(thumbTarget);
                    // This request only fetches the drawable at the size chosen above;
                    // onResourceReady then loads that drawable into fileThumb as a second request
                    // sized 500 by 500 with a placeholder.
                    thumbTarget = thumb.into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public final void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            Drawable drawable = (Drawable) resource;
                            Glide.with(context).load(drawable).apply(new GlideOptions().size(500, 500).placeholderImage(2131231615)).into(fileThumb);
                        }
                    });
                    // Upload state: "pending" shows the spinner and the cancel control, "failed"
                    // shows only retry, and any other status hides the whole upload wrapper.
                    String messageStatus = message.getDeliveryStatus();
                    if (messageStatus != null && message.getDeliveryStatus().equalsIgnoreCase
                            ("pending")) {
                        fileRowHolder.setVisibility(View.VISIBLE);
                        fileDownload.setVisibility(View.VISIBLE);
                        fileProgress.setVisibility(View.VISIBLE);
                        fileRetry.setVisibility(View.GONE);
                    } else if (message.getDeliveryStatus() != null && message.getDeliveryStatus() != ""
                            && message.getDeliveryStatus().equalsIgnoreCase("failed")) {
                        fileRowHolder.setVisibility(View.VISIBLE);
                        fileDownload.setVisibility(View.GONE);
                        fileProgress.setVisibility(View.GONE);
                        fileRetry.setVisibility(View.VISIBLE);
                    } else fileWrap.setVisibility(View.GONE);
                } else {
                    // Non-image files show name, formatted size and a type icon instead of a
                    // thumbnail.
                    fileRow.setVisibility(View.VISIBLE);
                    fileNameText.setVisibility(View.VISIBLE);
                    fileThumb.setVisibility(View.GONE);
                    fileNameText.setText(UnicodeTools.normalizer.normalize(fileName));
                    fileSizeText.setText(ChatHelper.formatFileSize(fileSize));


                    // This ladder looks for ".doc" rather than "doc" and also treats "sheet" as a
                    // spreadsheet. An xlsx content type, which contains "officedocument" and
                    // "sheet", therefore gets the spreadsheet icon here but the document icon from
                    // setFileIcon.
                    if (fileType.contains("zip") || fileType.contains("rar"))
                        fileIcon.setImageResource(2131231575);
                    else if (fileType.contains("mp3") || fileType.contains("wav") || fileType.contains("aac") || fileType.contains("mpeg"))
                        fileIcon.setImageResource(2131231576);
                    else if (fileType.contains("mp4") || fileType.contains("mov") || fileType.contains("avi") || fileType.contains("quicktime"))
                        fileIcon.setImageResource(2131231588);
                    else if (fileType.contains(".doc") || fileType.contains("text") || fileType.contains("msword"))
                        fileIcon.setImageResource(2131231584);
                    else if (fileType.contains("xls") || fileType.contains("xlsx") || fileType.contains("xlsm") || fileType.contains("vnd.ms-excel") || fileType.contains("sheet"))
                        fileIcon.setImageResource(2131231582);
                    else if (fileType.contains("pdf"))
                        fileIcon.setImageResource(2131231580);
                    else if (fileName.contains(".sketch"))
                        fileIcon.setImageResource(2131231583);
                    else
                        fileIcon.setImageResource(2131231585);


                    // Pinned files tighten the bubble to 3dp margins unless a date header starts
                    // the day, and set a 20dp bottom margin on the file row's existing params.
                    if (message.isPinnedMessage()) {
                        if (!isNewDay) {
                            RelativeLayout.LayoutParams mergeLayoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
                            mergeLayoutParams.topMargin = ChatHelper.dpToPx(3);
                            mergeLayoutParams.bottomMargin = ChatHelper.dpToPx(3);
                            bubble.setLayoutParams(mergeLayoutParams);
                        }
                        pinnedIndicator.setVisibility(View.VISIBLE);
                        bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                        RelativeLayout.LayoutParams mrl = (RelativeLayout.LayoutParams) fileRow.
                                getLayoutParams();
                        mrl.bottomMargin = ChatHelper.dpToPx(20);
                    } else {
                        pinnedIndicator.setVisibility(View.GONE);
                        bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100530));

                    }
                }
            } catch (JSONException e) {
                // A body that is not the expected JSON leaves the row as drawn so far.
                e.printStackTrace();
            }
        }

    }

    //endregion

    //region CallMessageHolder

    final class CallMessageHolder extends BaseMessageHolder {
        private AvatarView avatarView;
        private AppCompatImageView statusIcon;
        private AppCompatImageView callIcon;
        private LatoTextView callStatusText;
        private LatoTextView callTitle;
        private LatoTextView callTimeText;
        private RelativeLayout callRow;
        private AppCompatImageView slot1;
        private AppCompatImageView slot2;
        AppCompatImageView slot3;
        AppCompatImageView slot4;
        private LatoTextView joinButton;
        private LatoTextView participantCountText;


        CallMessageHolder(View root) {
            super(root);
            avatarView = root.findViewById(2131362253);
            statusIcon = root.findViewById(2131362242);
            callIcon = root.findViewById(2131362251);
            callStatusText = root.findViewById(2131362252);
            callTitle = root.findViewById(2131362247);
            callTimeText = root.findViewById(2131363565);
            callRow = root.findViewById(2131362001);
            slot1 = root.findViewById(2131361826);
            slot2 = root.findViewById(2131361827);
            slot3 = root.findViewById(2131361828);
            slot4 = root.findViewById(2131361829);
            root.findViewById(2131362003);
            joinButton = root.findViewById(2131362000);
            participantCountText = root.findViewById(2131361825);
        }

        /**
         * Maps 1 to 4 onto the four participant image views and makes the chosen one visible; any
         * other index returns null, which callers check.
         */
        private AppCompatImageView getAvatarSlot(int index) {
            switch (index) {
                case 1:
                    slot1.setVisibility(View.VISIBLE);
                    return slot1;
                case 2:
                    slot2.setVisibility(View.VISIBLE);
                    return slot2;
                case 3:
                    slot3.setVisibility(View.VISIBLE);
                    return slot3;
                case 4:
                    slot4.setVisibility(View.VISIBLE);
                    return slot4;
            }
            return null;
        }

        /**
         * Loads only a real photo id; a null id or the text "null" loads nothing, and callers test
         * the same condition before asking for a slot.
         */
        private void loadAvatar(EntityJDO a, AppCompatImageView view) {
            if (a.getPhotoID() != null && !(a.getPhotoID().trim())
                    .equalsIgnoreCase("null"))
                Glide.with(context).load(a.getPhotoID()).apply(GlideOptions.avatarOptions().placeholderImage(2131231731)).into(view);
        }


        /**
         * Draws one of three call rows: a finished call, a shared call link with participant
         * avatars and a join button, or a busy or missed call. Each bind resets the participant
         * slots and call row, fills the branch for the type, then sets the time and the handlers
         * that read the message meta again at tap time.
         */
        @Override
        void bind(final ChatMessageJDO message, final int position) {
            super.bind(message, position);

            String msggg = message.getMessage();
            EntityJDO entity = identityDirectory.get(message.getSenderId());
            // For the current user's own call messages the avatar shows the first entry of the
            // shared map, which, as a LinkedHashMap, is the earliest inserted contact, instead of
            // the sender.
            if (message.getSenderId().trim().equalsIgnoreCase(myID)) {
                String id = identityDirectory.keySet().iterator().next();
                entity = identityDirectory.get(id);
            }

            // All four slots and the call row start hidden on every bind, and only the aw_link
            // branch shows them again.
            slot1.setVisibility(View.GONE);
            slot2.setVisibility(View.GONE);
            slot3.setVisibility(View.GONE);
            slot4.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            callRow.setVisibility(View.GONE);
            if (message.getType().equalsIgnoreCase("video_disconnected")) {
                callTitle.setTextColor(ContextCompat.getColor(context, 2131100509));
                statusIcon.setImageResource(2131231496);
                callRow.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
                callStatusText.setText("Call ended");
                // The call icon depends only on whether the current user sent the event.
                if (message.getSenderId().trim().equalsIgnoreCase
                        (myID))
                    callIcon.setImageResource(2131231493);
                else
                    callIcon.setImageResource(2131231487);
                callTitle.setText(msggg);
                if (entity != null) {
                    if (entity.getPhotoID() != null && !"null".equals(entity.getPhotoID())) {
                        Glide.with(context).load(entity.getPhotoID()).apply(GlideOptions.avatarOptions().placeholderImage(2131231731)).into(avatarView);
                    } else {
                        Glide.with(context).load(context.getDrawable(2131231731)).apply(GlideOptions.avatarOptions().placeholderImage(2131231731)).into(avatarView);
                    }
                }
            } else if (message.getType().equalsIgnoreCase("aw_link")) {
                // Link rows hide the avatar, show the call row and join button, and use a 14sp
                // title.
                callRow.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(2131231841);
                callTitle.setTextColor(ContextCompat.getColor(context, 2131100509));
                avatarView.setVisibility(View.GONE);
                callTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                callIcon.setImageResource(2131231487);
                joinButton.setVisibility(View.VISIBLE);
                try {
                    JSONObject videoLinkMeta = new JSONObject(message.getMessageMeta());
                    callTitle.setText(message.getMessage().toLowerCase().replace("https://", ""));
                    if (videoLinkMeta.has("attended_participants")) {
                        JSONArray jsonArray = videoLinkMeta.getJSONArray
                                ("attended_participants");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int count = jsonArray.length();
                            // slotCount starts at the participant count capped at 4, and slots
                            // fill from that number down. Participants without a usable photo, or
                            // unknown others, use no slot. Six participants with photos fill slots
                            // 4, 3, 2 and 1, the loop stops, and the count reads "+2"; two fill
                            // slots 2 and 1, and it reads "+".
                            int slotCount = count >= 4 ? 4 : count;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object != null && object.has("id")) {
                                    EntityJDO e = identityDirectory.get(object.getString("id"));
                                    if (e == null)
                                        e = SocketManager.cachedEntities.get(object.getString("id"));
                                    // The current user may be absent from both the map and the
                                    // cache, so their entity is then rebuilt from preferences by
                                    // loadCurrentUser.
                                    if (object.getString("id").trim().equalsIgnoreCase(myID.trim())) {
                                        if (e == null)
                                            e = messageHelper.loadCurrentUser(prefs);
                                        if (e.getPhotoID() != null && !(e.getPhotoID().trim())
                                                .equalsIgnoreCase("null")) {
                                            AppCompatImageView slot = getAvatarSlot(slotCount--);
                                            if (slot != null)
                                                loadAvatar(e, slot);
                                        }
                                    } else {
                                        if (e != null && e.getPhotoID() != null && !(e.getPhotoID().trim())
                                                .equalsIgnoreCase("null")) {
                                            AppCompatImageView slot = getAvatarSlot(slotCount--);
                                            if (slot != null)
                                                loadAvatar(e, slot);
                                        }
                                    }

                                }
                                if (slotCount <= 0)
                                    break;


                            }
                            if (count > 4)
                                participantCountText.setText("+" + (count - 4));
                            else
                                participantCountText.setText("+");
                        }
                    }
                } catch
                        (JSONException
                                e) {
                    // Meta that is not valid JSON is reported and logged; the title and any slots
                    // filled before the failure stay.
                    SentryReporter.SentryEvents.captureException
                            (e);
                    e.printStackTrace();
                }
                callStatusText.setText("Call ended");

            } else if (message.getType().equalsIgnoreCase("video_busy")) {

                // The second setText wins, so a busy event reads "Call back" instead of the
                // message text.
                callTitle.setText(msggg);
                callTitle.setText("Call back");
                callTitle.setTextColor(ContextCompat.getColor(context, 2131099742));
                callIcon.setImageResource(2131231476);
                // The sender of a busy event sees "Call busy"; the other side sees "Missed call"
                // with its own status image.
                if (message.getSenderId().trim().equalsIgnoreCase
                        (myID)) {
                    statusIcon.setImageResource(2131231496);

                    callStatusText.setText("Call busy");
                } else {
                    statusIcon.setImageResource(2131231497);
                    callStatusText.setText("Missed call");
                }

            }

            String strDate = timeFormatter.format(new Date(message.getDateAdded())).replace("am", "AM").replace("pm", "PM");
            callTimeText.setText(strDate);

            // Rebuilds the participant list from the same meta at tap time. Unlike the avatar
            // strip it keeps participants without photos, has no limit of four, and drops unknown
            // ids other than the current user's.
            callRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        ArrayList<EntityJDO> participants = new ArrayList<>();
                        JSONObject videoLinkMeta = new JSONObject(message.getMessageMeta());

                        if (videoLinkMeta.has("attended_participants")) {
                            videoLinkMeta.toString();
                            JSONArray jsonArray = videoLinkMeta.getJSONArray
                                    ("attended_participants");


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object != null && object.has("id")) {
                                    EntityJDO e = identityDirectory.get(object.getString("id"));
                                    if (e != null)
                                        participants.add(e);
                                    else {
                                        e = SocketManager.cachedEntities.get(object.getString("id"));
                                        if (e != null)
                                            participants.add(e);
                                        else {
                                            if (object.getString("id").equalsIgnoreCase(myID)) {
                                                participants.add(messageHelper.loadCurrentUser(prefs));
                                            }
                                        }
                                    }
                                }
                            }
                            chatController.showCallParticipants
                                    (participants);

                        }
                    } catch (JSONException e) {
                        SentryReporter.SentryEvents.captureException
                                (e);
                        e.printStackTrace();
                    }


                }
            });
            // Reads conversationId from the message now at this row's adapter position, not from
            // the bound message. An offline device gets a toast; an empty or missing id does
            // nothing.
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String conversationId = "";
                    if (connectivityHelper.isOnline
                            (context)) {
                        if (getAdapterPosition() >= 0) {
                            ChatMessageJDO ml = mMessages.get
                                    (getAdapterPosition());
                            if (ml != null && ml.getMessageMeta() != null && !ml.getMessageMeta().trim().equalsIgnoreCase("")) {
                                String messageMeta = ml.getMessageMeta();
                                try {
                                    JSONObject object = new JSONObject(messageMeta);
                                    if (object.has("conversationId")) {
                                        conversationId = object.getString("conversationId");
                                    }
                                } catch (JSONException e) {
                                    SentryReporter.SentryEvents.captureException
                                            (e);
                                    e.printStackTrace();
                                }
                            }

                        }
                        if (!conversationId.trim().equalsIgnoreCase("")) {
                            chatController.joinCall
                                    (conversationId);
                        }
                    } else
                        CallDialogs.showToast(context, "There is no internet connection");
                }
            });


        }

    }

    //endregion

    //region FeedCommentHolder

    final class FeedCommentHolder extends BaseMessageHolder {
        private AvatarView avatarView;
        private LatoTextView timeText;
        private LatoTextView senderText;
        private LatoTextView contentText;
        private LatoTextView linkText;
        private RelativeLayout pinnedBar;
        private LinearLayout bubble;
        private RelativeLayout bubbleContent;

        /**
         * Each new holder refreshes the adapter's current-user photo and name from preferences, so
         * both hold the values read at the last inflation.
         */
        FeedCommentHolder(View root) {
            super(root);
            currentUserPhotoId = prefs.getString("photo_id", "");
            currentUserName = prefs.getString("first_name", "");
            avatarView = root.findViewById(2131363683);
            timeText = root.findViewById(2131363565);
            senderText = root.findViewById(2131363021);
            contentText = root.findViewById(2131363024);
            linkText = root.findViewById(2131363742);
            pinnedBar = root.findViewById(2131363126);
            bubble = root.findViewById(2131362427);
            bubbleContent = root.findViewById(2131362426);

        }

        /**
         * Binds feed comments and shared-message rows: picks the content, the avatar of the sender
         * or current user, a sentence naming who commented or shared, pin styling, and a link to
         * the feed or message.
         */
        @Override
        void bind(final ChatMessageJDO message, int position) {
            super.bind(message, position);
            String msggg = message.getMessage();

            // feed_comment is compared with exact case; mention rows of type 5 also reach this
            // holder and read "View Message".
            boolean isFeedComment = message.getType().equals("feed_comment");
            String linkAction = isFeedComment ? "View in Feeds" : "View Message";

            linkText.setText(linkAction);

            try {
                // A feed comment's text is the first comment's "content" inside
                // meta.feed.comments; other rows use the body, or its "msg" for ext-app-chat. A
                // parse failure keeps the value read so far.
                if (isFeedComment && message.getMessageMeta() != null) {
                    JSONObject jsonObject = new JSONObject(message.getMessageMeta
                            ());

                    msggg = jsonObject.getJSONObject("feed").getJSONArray
                            ("comments").getJSONObject(0).getString("content");
                } else {
                    msggg = message.getMessage();
                    if (message.getType().equalsIgnoreCase("ext-app-chat")) {
                        JSONObject jsonObject = new JSONObject(message.getMessage());
                        msggg = jsonObject.getString("msg");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String strDate = timeFormatter.format(new Date(message.getDateAdded())).replace("am", "AM").replace("pm", "PM");
            timeText.setText(strDate);
            // null is passed as the listener, so mentions in these rows get no callback.
            SpannableStringBuilder formatted = textFormatter.formatMessage(context, msggg, null);
            contentText.setText(formatted);

            // The current user's avatar uses the stored photo id unless it is null or "null";
            // otherwise it shows the first letter of the stored first name, or '#' for a numeric
            // name, on a random color.
            if (message.getSenderId().equalsIgnoreCase(myID)) {
                if (currentUserPhotoId != null && !"null".equals(currentUserPhotoId)) {
                    Glide.with(context).load(currentUserPhotoId).apply(GlideOptions.avatarOptions().placeholderImage(2131231731)).into(avatarView);
                } else {
                    if (messageHelper.isNumeric(currentUserName)) {
                        avatarView.setInitialAndColor('#', messageHelper.randomColor(context));
                    } else
                        avatarView.setInitialAndColor(currentUserName.charAt(0), messageHelper.randomColor(context));
                }
            } else {
                // Other senders are looked up in the map, then SocketManager's cache, then the
                // contact store. The photo test here rejects a blank id rather than the text
                // "null", and an unknown sender gets '#' on a random color.
                EntityJDO entity = identityDirectory.get(message.getSenderId());
                if (entity == null) {
                    entity = SocketManager.cachedEntities.get(message.getSenderId());
                    if (entity == null)
                        entity = entityRepository.findEntityById(message.getSenderId());
                }
                if (entity != null) {
                    if (entity.getPhotoID() != null && !(entity.getPhotoID().trim())
                            .equalsIgnoreCase("")) {
                        Glide.with(context).load(entity.getPhotoID()).apply(GlideOptions.avatarOptions().placeholderImage(2131231731)).into(avatarView);
                    } else
                        Glide.with(context).load(context.getDrawable(2131231731)).apply(GlideOptions.avatarOptions()).into(avatarView);

                } else {
                    final int entityColor = messageHelper.randomColor(context);
                    avatarView.setInitialAndColor('#', entityColor);
                }
            }
            // The sentence names the feed owner, the receiver for the current user's comments and
            // the sender for others, by first name from the map, or "Anonymous" when missing.
            if (message.getSenderId().equals(myID)) {
                if (isFeedComment) {
                    EntityJDO jdo = identityDirectory.get(message.getReceiverID());
                    senderText.setText("You commented on " + (jdo != null ? jdo.getFirstName() : "Anonymous") + "'s Feed");
                } else
                    senderText.setText("Shared a message with you");
            } else {
                if (isFeedComment) {
                    EntityJDO jdo = identityDirectory.get(message.getSenderId());
                    senderText.setText((jdo != null ? jdo.getFirstName() : "Anonymous") + " commented on your feed");
                } else
                    senderText.setText("Shared a message with you");
            }


            // Pinned rows tighten the content margins to 3dp unless a date header starts the day,
            // then show the pin bar, the pinned background and a 20dp bottom margin.
            if (message.isPinnedMessage()) {
                if (!isNewDay) {
                    LinearLayout.LayoutParams mergeLayoutParams = (LinearLayout.LayoutParams) bubbleContent.getLayoutParams();
                    mergeLayoutParams.topMargin = ChatHelper.dpToPx(3);
                    mergeLayoutParams.bottomMargin = ChatHelper.dpToPx(3);
                    bubbleContent.setLayoutParams(mergeLayoutParams);
                }
                pinnedBar.setVisibility(View.VISIBLE);
                bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                LinearLayout.LayoutParams mrl = (LinearLayout.LayoutParams) bubbleContent.
                        getLayoutParams();
                mrl.bottomMargin = ChatHelper.dpToPx(20);
                bubbleContent.setLayoutParams(mrl);
            } else {
                pinnedBar.setVisibility(View.GONE);
                bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100530));
            }


            // The listener receives isFeedComment, which decides whether the tap goes to the feed
            // or to the original message.
            linkText.setOnClickListener
                    (new MessageClickListener(FeedCommentHolder.this, isFeedComment, message));
        }
    }

    //endregion

    //region AttachmentHolder

    final class AttachmentHolder extends BaseMessageHolder {


        private AppCompatImageView avatarImage;
        private LatoTextView senderName;
        private LatoTextView timeText;
        private LatoTextView contentText;
        private RelativeLayout attachmentsRow;
        private AppCompatImageView attachment1;
        private AppCompatImageView attachment2;
        private AppCompatImageView attachment3;
        private LatoTextView moreCountText;

        AttachmentHolder(View root) {
            super(root);

            avatarImage = root.findViewById(2131363180);
            senderName = root.findViewById(2131363179);
            timeText = root.findViewById(2131363178);
            contentText = root.findViewById(2131363174);
            attachmentsRow = root.findViewById(2131362168);
            attachment1 = root.findViewById(2131362169);
            attachment2 = root.findViewById(2131362172);
            attachment3 = root.findViewById(2131362171);
            moreCountText = root.findViewById(2131362170);
        }

        /**
         * The body is JSON with "cont", "time", "name", "userId" and optional "attachments"; a
         * missing key ends the bind at the catch with whatever was set before it.
         */
        @Override
        void bind(final ChatMessageJDO message, int position) {
            AppCompatImageView attachment_image3 = attachment3;
            AppCompatImageView attachment_image2 = attachment2;
            AppCompatImageView attachment_image1 = attachment1;
            LatoTextView count_attachment_message = moreCountText;
            super.bind(message, position);
            String msggg = message.getMessage();


            try {
                JSONObject jObject = new JSONObject(msggg);
                String content = jObject.getString("cont");
                // The time comes as text from the JSON, with its am/pm marker upper-cased like the
                // other rows.
                String time = jObject.getString("time").replace("am", "AM").replace("pm", "PM");
                final String name = jObject.getString("name");
                // The avatar comes from the entity of "userId", looked up like message senders and
                // cached in the map, while the name shown is the JSON "name".
                EntityJDO entity = identityDirectory.get(jObject.getString("userId"));
                if (entity == null) {
                    entity = entityRepository.getEntityById(jObject.getString("userId"));
                    if (entity == null) {
                        entity = new EntityJDO();
                        entity.setFirstName("Anonymous");
                        entity.setID(jObject.getString("userId"));
                    }
                    identityDirectory.put(entity.getID(), entity);
                }
                if (entity.getPhotoID() != null && !"null".equals(entity.getPhotoID())) {
                    Glide.with(context).load(entity.getPhotoID()).apply(GlideOptions.avatarOptions()).into(avatarImage);
                } else {
                    Glide.with(context).
                            load(context.getDrawable(2131231731)).
                            apply(GlideOptions.avatarOptions()).into(avatarImage);
                }
                senderName.setText(name);
                timeText.setText(time);
                // Content containing '<' goes through extractMentionsJson and its "copied_string"
                // is rendered; when the helper returns null, the content text is not set.
                // HtmlTextHelper renders on API 24 and above, Html.fromHtml on older versions.
                if (content.contains("<")) {
                    JSONObject mentions = MessageFormatter.extractMentionsJson(content);

                    if (mentions != null) {
                        try {
                            String toSpanned = mentions.getString("copied_string");
                            contentText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                    HtmlTextHelper.toSpanned(toSpanned) : Html.fromHtml(toSpanned));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    contentText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            HtmlTextHelper.toSpanned(content) : Html.fromHtml(content));
                }

                // All three thumbnails start INVISIBLE so they keep their space, and up to three
                // are then shown in order. Five links show the first three and "+2 more"; three or
                // fewer hide the count.
                if (jObject.has("attachments")) {
                    ArrayList<String> attachArray = new ArrayList<String>();
                    attachmentsRow.setVisibility(View.VISIBLE);
                    attachment_image1.setVisibility(View.INVISIBLE);
                    attachment_image2.setVisibility(View.INVISIBLE);
                    attachment_image3.setVisibility(View.INVISIBLE);
                    count_attachment_message.setVisibility(View.INVISIBLE);
                    JSONArray array = jObject.getJSONArray("attachments");
                    for (int i = 0; i < array.length(); i++) {
                        attachArray.add(array.getJSONObject(i).getString("link"));
                    }
                    attachArray.size();
                    int count = attachArray.size();
                    if (attachArray.size() > 3) {
                        count_attachment_message.setVisibility(View.VISIBLE);
                        count_attachment_message.setText("+" + (count - 3) + " more");
                    } else count_attachment_message.setVisibility(View.GONE);

                    for (int i = 0; i < 3; i++) {
                        if (i < count) {
                            AppCompatImageView iv = null;

                            switch (i) {
                                case 0:
                                    attachment_image1.setVisibility(View.VISIBLE);
                                    iv = attachment_image1;
                                    break;
                                case 1:
                                    attachment_image2.setVisibility(View.VISIBLE);
                                    iv = attachment_image2;
                                    break;
                                case 2:
                                    attachment_image3.setVisibility(View.VISIBLE);
                                    iv = attachment_image3;
                                    break;
                            }
                            // Each link is resolved through MediaUrlResolver before loading into
                            // its thumbnail.
                            if (attachArray.get(i) != null) {
                                final String _attachment = attachArray.get(i);
                                Glide.with(context).load(MediaUrlResolver.resolve(context, attachArray.get(i), MediaUrlResolver.AttachmentSource.AW)).into(iv);
                            }


                        }

                    }
                } else
                    attachmentsRow.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    //endregion

    //region ReminderHolder

    final class ReminderHolder extends BaseMessageHolder {
        private LatoTextView titleText;
        private LatoTextView dueText;
        private LatoTextView noteText;
        private LatoTextView messageText;
        private AppCompatImageView iconImage;
        private RelativeLayout fileRow;
        private AppCompatImageView fileIcon;
        private AppCompatImageView attachmentImage;
        private LatoTextView fileNameText;
        private LatoTextView fileSizeText;
        private LatoTextView completeBadge;
        private LinearLayout statusPanel;
        private View reminderBackground;


        ReminderHolder(View root) {
            super(root);

            titleText = root.findViewById(2131363221);
            dueText = root.findViewById(2131363413);
            LatoTextView snoozeButton = root.findViewById(2131363412);
            noteText = root.findViewById(2131363019);
            messageText = root.findViewById(2131362372);
            root.findViewById(2131363741);
            iconImage = root.findViewById(2131362282);
            fileRow = root.findViewById(2131362678);
            fileIcon = root.findViewById(2131362630);
            attachmentImage = root.findViewById(2131362745);
            fileNameText = root.findViewById(2131362626);
            fileSizeText = root.findViewById(2131362629);
            LatoTextView markCompleteButton = root.findViewById(2131362822);
            completeBadge = root.findViewById(2131362482);
            root.findViewById(2131363207);
            statusPanel = root.findViewById(2131363212);
            root.findViewById(2131362369);
            reminderBackground = root.findViewById(2131363205);
            markCompleteButton.setOnClickListener(new MarkCompleteClickListener(ReminderHolder.this));
            snoozeButton.setOnClickListener(new SnoozeClickListener(ReminderHolder.this));
            titleText.setOnClickListener(new ReminderClickListener(ReminderHolder.this));

        }

        /**
         * Reads everything from the meta's "reminder" object. After hiding optional parts and
         * restoring the default background and title icon, srcType "CONNECT" decides whether the
         * content is rebuilt from an embedded chat message or read directly, and then the reminder
         * status sets the final styling.
         */
        @Override
        void bind(final ChatMessageJDO message, int position) {
            AppCompatTextView title_message = titleText;
            View backgroundContainer = reminderBackground;
            View snooze = dueText;
            View status = statusPanel;
            View complete = completeBadge;
            View fileFullRow = fileRow;
            LatoTextView note_message = noteText;
            LatoTextView content_message = messageText;
            super.bind(message, position);
            JSONObject jObject;
            boolean isFromConnect;
            try {
                // When the meta is not JSON or lacks reminder.srcType, the bind stops at the
                // catch.
                jObject = new JSONObject(message.getMessageMeta());

                jObject.toString();
                content_message.setVisibility(View.GONE);
                iconImage.setVisibility(View.GONE);
                fileFullRow.setVisibility(View.GONE);
                note_message.setVisibility(View.GONE);
                complete.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                snooze.setVisibility(View.GONE);
                backgroundContainer.setBackgroundColor(ContextCompat.getColor(context,
                        2131100443));
                title_message.setCompoundDrawablesWithIntrinsicBounds
                        (2131231472, 0, 0, 0);

                isFromConnect = jObject.getJSONObject("reminder").getString("srcType").equalsIgnoreCase("CONNECT");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            AppCompatImageView attachment = attachmentImage;
            try {
                // Non-CONNECT reminders show the top-level "note" and the text under
                // reminder.meta.data "message", falling back to "msg".
                if (!isFromConnect) {
                    attachment.setVisibility(View.VISIBLE);
                    if (jObject.has("note")) {
                        note_message.setVisibility(View.VISIBLE);
                        note_message.setText(jObject.getString("note"));
                    }
                    content_message.setVisibility(View.VISIBLE);
                    if (jObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").has("message"))
                        content_message.setText(jObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").getString("message"));
                    else if (jObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").has("msg"))
                        content_message.setText(jObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").getString("msg"));
                } else {
                    attachment.setVisibility(View.GONE);
                    // CONNECT reminders embed the original chat message at reminder.meta.data;
                    // SyncDataParser rebuilds it as a ChatMessageJDO, given the current user's id.
                    SyncDataParser parser = new SyncDataParser();
                    JSONObject msgMeta = jObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data");
                    ChatMessageJDO sourceMessage = parser.parseChatMessage
                            (prefs.getString("id", ""), msgMeta);
                    // A non-empty note is prefixed in bold with the source sender's first name and
                    // ": ": the stored first name when the current user sent it, the cached
                    // entity's name otherwise, or no prefix when the sender is unknown.
                    if (jObject.getJSONObject("reminder").has("note") && !jObject.getJSONObject("reminder").getString("note").isEmpty()) {
                        String entityName = "";
                        if (sourceMessage != null && sourceMessage.getSenderId().equalsIgnoreCase(prefs.getString("id", "")))
                            entityName = prefs.getString("first_name", "")
                                    + ": ";
                        else if (sourceMessage != null) {
                            EntityJDO sourceEntity = SocketManager.cachedEntities.get(sourceMessage.getSenderId());
                            if (sourceEntity != null)
                                entityName = sourceEntity.getFirstName()
                                        + ": ";
                        }
                        SpannableStringBuilder name = new SpannableStringBuilder();
                        name.append(entityName);
                        name.append(jObject.getJSONObject("reminder").getString("note"));
                        if (!entityName.isEmpty())
                            name.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, entityName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        note_message.setVisibility(View.VISIBLE);
                        note_message.setText(name);
                    }
                    // Sources that are not file transfers, or that could not be parsed, show the
                    // content view; only a parsed source gets its formatted text set.
                    if (sourceMessage == null || !sourceMessage.getType().equalsIgnoreCase
                            ("file-transfer")) {
                        content_message.setVisibility(View.VISIBLE);
                        if (sourceMessage != null) {
                            content_message.setHighlightColor(Color.TRANSPARENT);
                            content_message.setText(textFormatter.formatMessage(context, sourceMessage.getMessage(), mentionListener));
                        }
                    } else {
                        // A file source reads name, size (empty means 0), link and lowercased
                        // content type from its JSON body, and height and width from "imageInfo"
                        // when present.
                        JSONObject fileMessage = new JSONObject(sourceMessage.getMessage());
                        String name = fileMessage.getString("fileName");
                        long fileSize = fileMessage.getString("size").equals("") ? 0L : fileMessage.getLong("size");
                        String fileThumb = fileMessage.getString("fileLink");

                        String fileType = fileMessage.getString("contentType").toLowerCase();
                        int height = 0, width = 0;
                        if (fileMessage.has("imageInfo")) {
                            height = fileMessage.getJSONObject("imageInfo").getInt("height");
                            width = fileMessage.getJSONObject("imageInfo").getInt("width");
                        }
                        if (fileType.contains("image") && !(fileType.contains("svg"))) {
                            RequestBuilder<Drawable> thumb = Glide.
                                    with(context)
                                    .load(MediaUrlResolver.resolve(context, fileThumb, MediaUrlResolver.AttachmentSource.AW));
                            int w = width;
                            int h = height;

                            // Scale the thumbnail into the allowed bounds
                            if (h != 0 && w != 0) {
                                // Same bounds and single-rule scaling as FileMessageHolder;
                                // without "imageInfo" both dimensions stay 0 and no size is
                                // applied.
                                final int MAX_W = ChatHelper.dpToPx(300);
                                final int MAX_H = ChatHelper.dpToPx(400);
                                final int MIN_W = ChatHelper.dpToPx(150);
                                final int MIN_H = ChatHelper.dpToPx(150);
                                int osw = ChatHelper.dpToPx(w);
                                int osh = ChatHelper.dpToPx(h);
                                if (w > MAX_W) {
                                    h = h * MAX_W / w;
                                    w = MAX_W;
                                } else if (h > MAX_H) {
                                    w = w * MAX_H / h;
                                    h = MAX_H;
                                } else if (w < MIN_W) {
                                    h = h * MIN_W / w;
                                    w = MIN_W;
                                } else if (h < MIN_H) {
                                    w = w * MIN_H / h;
                                    h = MIN_H;
                                } else {
                                    w = osw;
                                    h = osh;
                                }
                                thumb = thumb.
                                        apply(new GlideOptions().size(w, h)
                                                .placeholderImage(2131231615));
                            }
                            // The drawable is put into iconImage, which is only made visible once
                            // the image is ready.
                            thumb.into(new CustomTarget<Drawable>() {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public final void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    Drawable drawable = (Drawable) resource;
                                    iconImage.setImageDrawable(drawable);
                                    iconImage.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            fileRow.setVisibility(View.VISIBLE);
                            fileNameText.setText(UnicodeTools.normalizer.normalize(name));

                            fileSizeText.setText(ChatHelper.formatFileSize(fileSize));
                            AppCompatImageView fileIcon = this.fileIcon;
                            // Same icon order as setFileIcon, with the file name consulted only
                            // for ".sketch".
                            if (fileType.contains("zip") || fileType.contains("rar"))
                                fileIcon.setImageResource(2131231575);
                            else if (fileType.contains("mp3") || fileType.contains("wav") || fileType.contains("aac") || fileType.contains("mpeg"))
                                fileIcon.setImageResource(2131231576);
                            else if (fileType.contains("mp4") || fileType.contains("mov") || fileType.contains("avi") || fileType.contains("quicktime"))
                                fileIcon.setImageResource(2131231588);
                            else if (fileType.contains("doc") || fileType.contains("text") || fileType.contains("msword"))
                                fileIcon.setImageResource(2131231584);
                            else if (fileType.contains("xls") || fileType.contains("xlsx") || fileType.contains("xlsm") || fileType.contains("vnd.ms-excel"))
                                fileIcon.setImageResource(2131231582);
                            else if (fileType.contains("pdf"))
                                fileIcon.setImageResource(2131231580);
                            else if (name.contains(".sketch"))
                                fileIcon.setImageResource(2131231583);
                            else
                                fileIcon.setImageResource(2131231585);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            try {
                // Status is upper-cased before matching. PENDING shows the status panel and SNOOZE
                // the due line, and both return; SENT changes background and title icon and goes
                // on to the completed check; any other value returns with the defaults.
                String remStatus = jObject.getJSONObject("reminder").getString("status").toUpperCase();

                switch (remStatus) {
                    case "PENDING":
                        status.setVisibility(View.VISIBLE);
                        return;
                    case "SENT":
                        backgroundContainer.setBackgroundColor(ContextCompat.getColor(context,
                                2131100415));
                        title_message.setCompoundDrawablesWithIntrinsicBounds
                                (2131231473, 0, 0, 0);
                        break;
                    case "SNOOZE":
                        snooze.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Only sent reminders show the completed badge
            try {
                // The "marked" JSON needs a "COMPLETE" key for the badge; data that cannot be
                // parsed leaves it hidden.
                JSONObject markedObj = new JSONObject(message.getMarked());
                if (markedObj.has("COMPLETE"))
                    complete.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //endregion

    //region MultiFileHolder

    final class MultiFileHolder extends BaseMessageHolder {
        private LatoTextView senderName;
        private AvatarView avatarView;
        private LatoTextView timeText;
        private LatoTextView fileNameText;
        private LatoTextView fileSizeText;
        private LatoTextView deletedLabel;
        private LinearLayout bubble;
        private ImageView fileIcon;
        private ImageView deliveryIcon;
        private LinearLayout pinnedIndicator;
        private LatoTextView messageText;
        private LinearLayout imageRow;
        private AppCompatImageView reminderIcon;
        private AppCompatImageView imageView;
        private RelativeLayout contentRow;
        private RelativeLayout fileRow;
        private RelativeLayout progressRow;
        private AppCompatImageView failedIcon;
        private ProgressBar progressBar;
        private AppCompatImageView retryIcon;
        private AppCompatImageView statusIcon;

        public MultiFileHolder(View root) {
            super(root);
            senderName = root.findViewById(2131363159);
            avatarView = root.findViewById(2131363156);
            timeText = root.findViewById(2131362884);
            fileNameText = root.findViewById(2131362626);
            fileSizeText = root.findViewById(2131362629);
            deletedLabel = root.findViewById(2131362280);
            bubble = root.findViewById(2131362963);
            fileIcon = root.findViewById(2131362630);
            deliveryIcon = root.findViewById(2131363185);
            pinnedIndicator = root.findViewById(2131363126);
            root.findViewById(2131362962);
            messageText = root.findViewById(2131362960);
            imageRow = root.findViewById(2131362961);
            reminderIcon = root.findViewById(2131363205);
            root.findViewById(2131362751);
            imageView = imageRow.findViewById(2131362282);
            imageView.setClipToOutline(true);
            contentRow = root.findViewById(2131362369);
            fileRow = root.findViewById(2131362678);
            progressRow = root.findViewById(2131362620);
            progressRow.findViewById(2131362620);
            failedIcon = progressRow.findViewById(2131362621);
            progressBar = progressRow.findViewById(2131362622);
            retryIcon = progressRow.findViewById(2131362623);
            statusIcon = root.findViewById(2131362902);
            reminderIcon.setOnClickListener(new ChatRowClickListener(this));
        }

        /**
         * Draws one file into the holder's views: images get the scaled image view and upload
         * controls, other files the name, size and icon row. The delivery icon's top margin comes
         * from one of two dimension resources, depending on which kind was drawn.
         */
        private void bindFile(final ChatMessageJDO message, String filename, Long fileSize, String fileLink, String fileType, int height, int width) {
            if (fileType.contains("image") && !(fileType.contains("svg"))) {

                fileRow.setVisibility(View.GONE);
                imageRow.setVisibility(View.VISIBLE);
                // Pinned images get a 20dp bottom margin and the pinned background; unpinned
                // failed uploads get 3dp bubble margins and another color; the rest get the
                // default.
                if (message.isPinnedMessage()) {
                    pinnedIndicator.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams alignBottomLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    alignBottomLayoutParams.bottomMargin = ChatHelper.dpToPx(20);
                    imageView.setLayoutParams(alignBottomLayoutParams);
                    bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                } else {
                    if (message.getDeliveryStatus() != null &&
                            message.getDeliveryStatus().equalsIgnoreCase("failed")) {
                        LinearLayout.LayoutParams bubbleLayoutParams = (LinearLayout.LayoutParams) bubble.getLayoutParams();
                        bubbleLayoutParams.topMargin = ChatHelper.dpToPx(3);
                        bubbleLayoutParams.bottomMargin = ChatHelper.dpToPx(3);
                        bubble.setLayoutParams(bubbleLayoutParams);
                        bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100475));
                    } else
                        bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100530));
                }
                imageView.setVisibility(View.VISIBLE);
                // Scale the image into the allowed bounds
                if (height != 0 && width != 0) {
                    final int MAX_W = ChatHelper.dpToPx(300);
                    final int MAX_H = ChatHelper.dpToPx(400);
                    final int MIN_W = ChatHelper.dpToPx(150);
                    final int MIN_H = ChatHelper.dpToPx(150);
                    int osw = ChatHelper.dpToPx(width);
                    int osh = ChatHelper.dpToPx(height);
                    if (width > MAX_W) {
                        height = MAX_W * height / width;
                        width = MAX_W;
                    } else if (height > MAX_H) {
                        width = MAX_H * width / height;
                        height = MAX_H;
                    } else if (width < MIN_W) {
                        height = MIN_W * height / width;
                        width = MIN_W;
                    } else if (height < MIN_H) {
                        width = MIN_H * width / height;
                        height = MIN_H;
                    } else {
                        width = osw;
                        height = osh;
                    }
                }

                // Media documents provider links load as they are; other links go through
                // MediaUrlResolver. The size is requested even when no dimensions were known.
                Glide.with(context).load(!(fileLink.
                        contains("content://com.android.providers.media.documents/document")) ?
                        MediaUrlResolver.resolve(context, fileLink, MediaUrlResolver.AttachmentSource.AW) : fileLink)
                        .apply(new GlideOptions().size(width, height)
                                .placeholderImage(2131231615)).into(imageView);

                // "pending" shows the spinner and the cancel control, "failed" shows only retry,
                // and any other status hides the upload row.
                String messageStatus = message.getDeliveryStatus();
                if (messageStatus != null && message.getDeliveryStatus().equalsIgnoreCase
                        ("pending")) {
                    progressRow.setVisibility(View.VISIBLE);
                    failedIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    retryIcon.setVisibility(View.GONE);
                } else if (message.getDeliveryStatus() != null && message.getDeliveryStatus() != ""
                        && message.getDeliveryStatus().equalsIgnoreCase("failed")) {
                    progressRow.setVisibility(View.VISIBLE);
                    failedIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.VISIBLE);
                } else progressRow.setVisibility(View.GONE);


                ((LinearLayout.LayoutParams) deliveryIcon.getLayoutParams()).topMargin = (int) context.getResources().getDimension
                        (2131165966);
                return;
            }
            // Non-image files show name, formatted size and an icon chosen in the same order as
            // setFileIcon.
            fileRow.setVisibility(View.VISIBLE);
            fileNameText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            fileNameText.setText(UnicodeTools.normalizer.normalize(filename));

            long longValue = fileSize;
            fileSizeText.setText(ChatHelper.formatFileSize(longValue));
            ((LinearLayout.LayoutParams) deliveryIcon.getLayoutParams()).topMargin = (int) context.getResources().getDimension
                    (2131165967);

            if (fileType.contains("zip") || fileType.contains("rar"))
                fileIcon.setImageResource(2131231575);
            else if (fileType.contains("mp3") || fileType.contains("wav") || fileType.contains("aac") || fileType.contains("mpeg"))
                fileIcon.setImageResource(2131231576);
            else if (fileType.contains("mp4") || fileType.contains("mov") || fileType.contains("avi") || fileType.contains("quicktime"))
                fileIcon.setImageResource(2131231588);
            else if (fileType.contains("doc") || fileType.contains("text") || fileType.contains("msword"))
                fileIcon.setImageResource(2131231584);
            else if (fileType.contains("xls") || fileType.contains("xlsx") || fileType.contains("xlsm") || fileType.contains("vnd.ms-excel"))
                fileIcon.setImageResource(2131231582);
            else if (fileType.contains("pdf"))
                fileIcon.setImageResource(2131231580);
            else if (filename.contains(".sketch"))
                fileIcon.setImageResource(2131231583);
            else
                fileIcon.setImageResource(2131231585);

            // Pinned files tighten the bubble unless a date header starts the day, then use the
            // pinned background and a 20dp bottom margin on the file row and return.
            if (message.isPinnedMessage()) {
                if (!isNewDay) {
                    LinearLayout.LayoutParams mergeLayoutParams = (LinearLayout.LayoutParams) bubble.getLayoutParams();
                    mergeLayoutParams.topMargin = ChatHelper.dpToPx(3);
                    mergeLayoutParams.bottomMargin = ChatHelper.dpToPx(3);
                    bubble.setLayoutParams(mergeLayoutParams);
                }
                pinnedIndicator.setVisibility(View.VISIBLE);
                bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100429));
                RelativeLayout.LayoutParams mrl = (RelativeLayout.LayoutParams) fileRow.
                        getLayoutParams();
                mrl.bottomMargin = ChatHelper.dpToPx(20);
                return;
            }
            // Unpinned failed files get 3dp bubble margins and the failed color; other files get
            // the default background.
            if (message.getDeliveryStatus() != null && message.getDeliveryStatus().equalsIgnoreCase("failed")) {
                LinearLayout.LayoutParams mergeLayoutParams = (LinearLayout.LayoutParams) bubble.getLayoutParams();
                mergeLayoutParams.topMargin = ChatHelper.dpToPx(3);
                mergeLayoutParams.bottomMargin = ChatHelper.dpToPx(3);
                bubble.setLayoutParams(mergeLayoutParams);
                bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100475));
                return;
            }
            bubble.setBackgroundColor(ContextCompat.getColor(context, 2131100530));
        }

        /**
         * After resets, sender lookup and tap handlers, decides grouping and delivery icons, then
         * finds the files: from getFileJDO when set, else from a "files" array. Any text content
         * from the body is shown as a caption.
         */
        @Override
        public void bind(final ChatMessageJDO message, int position) {
            super.bind(message, position);
            int nextPos = position - 1;

            ChatMessageJDO nextMessage = null;
            if (nextPos >= 0)
                nextMessage = mMessages.get(nextPos);

            contentRow.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            imageRow.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            deletedLabel.setVisibility(View.GONE);
            progressRow.setVisibility(View.GONE);
            reminderIcon.setVisibility(View.GONE);
            boolean is_reminder_enabled = prefs.getBoolean("is_reminder_enabled", false);
            boolean is_fhir = prefs.getBoolean("is_fhir", false);
            if (is_reminder_enabled && !is_fhir && message.isReminderMessage()) {
                reminderIcon.setVisibility(View.VISIBLE);
            }
            EntityJDO entity = identityDirectory.get(message.getSenderId());
            if (entity == null) {
                entity = entityRepository.getEntityById(message.getSenderId());
                if (entity == null) {
                    entity = new EntityJDO();
                    entity.setFirstName("Anonymous");
                    entity.setID(message.getSenderId());
                }
                identityDirectory.put(entity.getID(), entity);
            }
            message.getType();
            String accessibleText = entity.getName() + " Profile Image";
            avatarView.setContentDescription(accessibleText);
            final EntityJDO sender = entity;
            avatarView.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!sender.getFirstName().equalsIgnoreCase("Anonymous")) {
                                Intent vpIntent = new Intent(context, ViewProfileActivity.class);
                                Bundle args = new Bundle();
                                if (sender.getUserType() != null && sender.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                                    args.putParcelable("contact_id_intent", sender);
                                    args.putParcelable("entity_jdo", sender);
                                    args.putBoolean("is_entity_type", true);
                                    args.putString("source_activity", "CustomersContactsFragment");
                                } else {
                                    args.putParcelable("entity_jdo", sender);
                                    args.putString("source_activity", "ChatActivity");
                                }
                                vpIntent.putExtra("bundle_detail", args);
                                context.startActivity(vpIntent);
                                context.overridePendingTransition(2130772021,
                                        2130772026);

                            }
                        }
                    });

            // Retry is ignored for a row being removed; it shows the spinner and cancel control
            // before asking fileUploadCallback to retry the position.
            retryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() >= 0 &&
                            getAdapterPosition() < mMessages.size()) {
                        retryIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        failedIcon.setVisibility(View.VISIBLE);
                        fileUploadCallback.onUploadRetry(getAdapterPosition());
                    }
                }
            });

            failedIcon.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cancel control shows retry, hides the spinner and itself, and
                            // reports the cancel for the position.
                            if (getAdapterPosition() >= 0) {
                                retryIcon.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                failedIcon.setVisibility(View.GONE);
                                fileUploadCallback.onUploadCancel(getAdapterPosition());
                            }
                        }
                    });

            statusIcon.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A failed message is retried straight from the status icon; any other
                            // status opens the message-status view.
                            if (getAdapterPosition() >= 0) {
                                ChatMessageJDO mj = mMessages.get(getAdapterPosition());
                                if (mj != null && mj.getDeliveryStatus().equalsIgnoreCase("failed")) {
                                    fileUploadCallback.onUploadRetry(getAdapterPosition());
                                    return;
                                }
                                menuActionsListener.showMessageStatus(getAdapterPosition());

                            }
                        }
                    });

            senderName.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same profile behaviour as the other holders' name taps, including
                            // closing the chat when opened from a profile screen.
                            if (!sender.getID().equals(myID) && TAG_LOCATION.equals("ViewProfileActivity")) {
                                ((ChatActivity) chatActionListener).closeChat();
                                return;
                            }
                            if (!sender.getFirstName().equalsIgnoreCase("Anonymous")) {
                                Intent vpIntent = new Intent(context, ViewProfileActivity.class);
                                Bundle args = new Bundle();
                                if (sender.getUserType() != null && sender.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                                    args.putParcelable("contact_id_intent", sender);
                                    args.putBoolean("is_entity_type", true);
                                    args.putParcelable("entity_jdo", sender);
                                    args.putString("source_activity", "CustomersContactsFragment");
                                } else {
                                    args.putParcelable("entity_jdo", sender);
                                    args.putString("source_activity", "ChatActivity");
                                }
                                vpIntent.putExtra("bundle_detail", args);
                                context.startActivity(vpIntent);
                                context.overridePendingTransition(2130772021,
                                        2130772026);
                            }
                        }
                    });


            // A day change shows avatar and name for six types compared without case, here
            // including multi-file-transfer.
            if (position > 0 && nextMessage != null && !dayFormatter.format(message.getDateAdded())
                    .equalsIgnoreCase(dayFormatter.format(nextMessage.getDateAdded()))) {
                if (message.getType().equalsIgnoreCase("chat") ||
                        message.getType().equalsIgnoreCase("sms") ||
                        message.getType().equalsIgnoreCase("unknown") ||
                        message.getType().equalsIgnoreCase("ext-app-chat") ||
                        message.getType().equalsIgnoreCase("multi-file-transfer") ||
                        message.getType().equalsIgnoreCase("location")
                ) {
                    avatarView.setVisibility(View.VISIBLE);
                    senderName.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.GONE);
                    senderName.setVisibility(View.GONE);
                }
            }

            // Same grouping rule as FileMessageHolder, with an added null check on nextMessage:
            // same sender, no day change, this type not "add-group-member", and a preceding
            // message that is not a system event.
            if (nextPos >= 0 && nextMessage != null && nextMessage.getSenderId().equalsIgnoreCase(message.getSenderId()) &&
                    !isNewDay && !message.getType().equalsIgnoreCase("add-group-member") && (nextPos < 0 || !isSystemMessageType(ChatMessageAdapter.this, nextMessage.getType()))
            ) {
                senderName.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 2131362703);
                contentRow.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (isNewDay) {
                    layoutParams.setMargins(0, ChatHelper.dpToPx(10), 0, 0);
                } else
                    layoutParams.setMargins(0, ChatHelper.dpToPx(27), 0, 0);
                layoutParams.addRule(RelativeLayout.BELOW, 2131362703);
                contentRow.setLayoutParams(layoutParams);
                senderName.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                senderName.setText(getDisplayName(ChatMessageAdapter.this, entity));
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(timeFormatter.format(new Date(message.getDateAdded())).
                        replace("am", "AM").replace("pm", "PM"));
                if (entity.getPhotoID() != null && !"null".equals(entity.getPhotoID())) {
                    Glide.with(context).load(entity.getPhotoID()).apply(GlideOptions.avatarOptions()).into(avatarView);
                } else {
                    Glide.with(context).
                            load(context.getDrawable(2131231731)).
                            apply(GlideOptions.avatarOptions()).into(avatarView);
                }
            }


            // failed, delivered and sent each show one status image; any other status, such as
            // "pending" or "read", shows the default status image plus the default tick.
            if (message.getSenderId().trim().equalsIgnoreCase
                    (myID) && message.getDeliveryStatus() != null) {
                deliveryIcon.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                switch (message.getDeliveryStatus()) {
                    case "failed":
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(2131231812);
                        break;
                    case "delivered":
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(2131231809);
                        break;
                    case "sent":
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(2131231813);
                        break;
                    default:
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(2131231813);
                        deliveryIcon.setVisibility(View.VISIBLE);
                        deliveryIcon.setImageResource(2131231724);
                        break;

                }

            } else {
                statusIcon.setVisibility(View.GONE);
                deliveryIcon.setVisibility(View.INVISIBLE);
            }

            // A deleted message hides images and file row, shows the deleted label and stops.
            if (message.getStatus() != null && message.getStatus().equalsIgnoreCase
                    ("deleted")) {
                deliveryIcon.setVisibility(View.INVISIBLE);
                imageRow.setVisibility(View.GONE);
                fileRow.setVisibility(View.GONE);
                deletedLabel.setVisibility(View.VISIBLE);
                reminderIcon.setVisibility(View.GONE);
                return;
            }
            String msggg = message.getMessage();
            if (message.getType().equalsIgnoreCase("ext-app-chat")) {
                try {
                    msggg = new JSONObject(message.getMessage()).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String txt = UnicodeTools.normalizer.normalize(msggg);
            FileTransferMessageJDO mj;
            try {
                // Reading the file record is guarded, and any exception ends the bind.
                mj = message.getFileJDO();
                Objects.toString(mj);
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                return;
            }
            JSONObject metaObject = null;
            try {
                // A non-empty body is parsed as JSON: its "content" becomes the caption and the
                // first entry of "files" becomes metaObject. A body that is not JSON keeps its
                // text as the caption, and an empty one gives an empty caption.
                if (txt != null && !txt.trim().equalsIgnoreCase("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(txt);
                        String textCont = "";

                        if (jsonObject.has("content"))
                            textCont = jsonObject.getString("content");
                        if (jsonObject.has("files")) {
                            metaObject = jsonObject.getJSONArray("files").getJSONObject(0);
                        }
                        txt = textCont;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    txt = "";
                }
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                return;
            }
            try {
                // Non-empty message meta replaces metaObject, so the "files" array is read from
                // the meta when present, and otherwise from the body's first file object.
                String messageMeta = message.getMessageMeta();
                if (messageMeta != null && !messageMeta.isEmpty()) {
                    metaObject = new JSONObject(message.getMessageMeta());
                }

                if (mj == null) {
                    if (metaObject != null && metaObject.has("files")) {
                        JSONArray files = metaObject.getJSONArray("files");
                        Objects.toString(files);
                        if (files != null && files.length() > 0) {
                            int height = 0, width = 0;
                            // Each file is passed to bindFile, which writes into the same views,
                            // so what stays drawn comes from the last file. height and width live
                            // outside the loop and carry over to a later file without imageInfo.
                            for (int i = 0; i < files.length(); i++) {
                                String fileTxt = files.getJSONObject(i).toString();
                                fileTxt = UnicodeTools.normalizer.normalize
                                        (fileTxt);
                                JSONObject file_data = new JSONObject
                                        (fileTxt);
                                file_data.toString();
                                String filename = (file_data.has("fileName")) ? file_data.getString("fileName") : "";
                                long fileSize = 0;
                                // An absent or empty "size" counts as 0 bytes.
                                if (file_data.has("size") && !file_data.getString("size").equals("")) {
                                    fileSize = file_data.getLong("size");
                                }
                                String fileLink = (file_data.has("fileLink")) ? file_data.getString("fileLink") : "";
                                String fileType = (file_data.has("contentType")) ? file_data.getString("contentType").toLowerCase() : "";
                                JSONObject imageInfo = file_data.has("imageInfo") ? file_data.getJSONObject("imageInfo") : null;
                                if (imageInfo != null) {
                                    height = imageInfo.has("height") ? imageInfo.getInt("height") : 0;
                                    width = imageInfo.has("width") ? imageInfo.getInt("width") : 0;

                                }
                                bindFile(message, filename, fileSize, fileLink, fileType, height, width);
                            }
                        }
                    }
                } else {
                    String filename = mj.getFileName();
                    long fileSize = mj.getFileSize();
                    String fileLink = mj.getThumbnail();
                    String fileType = mj.getFileContentType();
                    int height = 0, width = 0;
                    if (mj.getFileInfo() != null) {
                        JSONObject imageInfo = new JSONObject(mj.getFileInfo());
                        height = imageInfo.getInt("height");
                        width = imageInfo.getInt("width");
                    }
                    bindFile(message, filename, fileSize, fileLink, fileType, height, width);
                }
                // The caption is shown only when non-blank; the reset at the top of bind keeps it
                // hidden otherwise.
                if (txt != null && !txt.trim().isEmpty()) {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(textFormatter.formatMessage(context, txt, mentionListener));
                }

            } catch (Exception e) {
                e.toString();
                e.printStackTrace();

            }
        }
    }

    //endregion

    abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
        /**
         * True when this message's day string differs from the preceding message's. bind sets it,
         * so subclasses must call super.bind before reading it, and it stays false for the first
         * row.
         */
        boolean isNewDay = false;
        /** The adapter that made this holder, for the row listeners outside the adapter. */
        final ChatMessageAdapter adapter = ChatMessageAdapter.this;
        private LatoTextView dateHeader;
        private final View dividerView;

        BaseMessageHolder(View root) {
            super(root);
            // The date header and divider are looked up by the same ids in every layout these
            // holders inflate.
            dateHeader = root.findViewById(2131362435);
            dividerView = root.findViewById(2131362993);
        }

        /**
         * Resets the header and flag, then shows the divider only for the message whose time
         * equals dividerDate exactly.
         */
        void bind(ChatMessageJDO message, int position) {
            int prevPos = position - 1;
            ChatMessageJDO previousMessage;
            if (prevPos >= 0) {
                previousMessage = mMessages.get(prevPos);
            } else {
                previousMessage = null;
            }
            dateHeader.setVisibility(View.GONE);
            isNewDay = false;
            if (message.getDateAdded() == dividerDate) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            // The first row never gets a date header or isNewDay, because it has no preceding
            // message to compare with.
            if (position > 0 && previousMessage != null) {
                if (!dayFormatter.format(message.getDateAdded())
                        .equalsIgnoreCase(dayFormatter.format(previousMessage.getDateAdded()))) {
                    dateHeader.setVisibility(View.VISIBLE);
                    isNewDay = true;
                    // todayStart is local midnight of dateHelper's current time; its milliseconds
                    // are not zeroed. "Today" covers todayStart up to now, and "Yesterday" covers
                    // the calendar day before todayStart. A message at todayStart - 3600000 shows
                    // "Yesterday". Anything earlier, or later than now, shows the dayFormatter
                    // string.
                    Calendar todayStart = Calendar.getInstance();
                    todayStart.setTime(new Date(dateHelper.currentServerTime().longValue()));
                    todayStart.set(Calendar.HOUR_OF_DAY, 0);
                    todayStart.set(Calendar.MINUTE, 0);
                    todayStart.set(Calendar.SECOND, 0);
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date(dateHelper.currentServerTime().longValue()));
                    long yesterdayStart = TimeUtils.startOfDayBefore(todayStart);
                    if (message.getDateAdded() >= todayStart.getTimeInMillis()
                            && message.getDateAdded() <= now.getTimeInMillis()) {
                        dateHeader.setText("Today");
                        return;
                    }
                    if (message.getDateAdded() >= yesterdayStart && message.getDateAdded() < todayStart.getTimeInMillis()) {
                        dateHeader.setText("Yesterday");
                        return;
                    }
                    // Days before yesterday, and messages stamped after the current server time,
                    // show the dayFormatter string.
                    dateHeader.setText(dayFormatter.format(message.getDateAdded()));
                    return;
                }
                dateHeader.setVisibility(View.GONE);
            }
        }
    }


}
