/*
 * Opens the screen behind a tapped chat message, chosen from the message's JSON metadata. A feed
 * comment message becomes a FeedJDO that is given the receiver's and sender's contacts and opened
 * in CommentsActivity. Any other message opens MessageDetailActivityNew when its metadata names an
 * interaction, either through a FETCH_HIPAA_MESSAGE callback action or through an inbound payload;
 * otherwise the tap does nothing. Parse and lookup failures are caught and logged, leaving the
 * screen unchanged.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.FeedJDO;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageClickListener implements View.OnClickListener {
    public final ChatMessageAdapter.BaseMessageHolder holder;
    public final boolean isFeedComment;
    public final ChatMessageJDO message;

    public MessageClickListener(ChatMessageAdapter.BaseMessageHolder feedCommentHolder, boolean isFeedComment, ChatMessageJDO chatMessageJDO) {
        this.holder = feedCommentHolder;
        this.isFeedComment = isFeedComment;
        this.message = chatMessageJDO;
    }

    @Override
    public final void onClick(View view) {
        String accountId;
        String interactionId;
        ChatMessageAdapter chatMessageAdapter = this.holder.adapter;
        boolean isFeedComment = this.isFeedComment;
        ChatMessageJDO chatMessageJDO = this.message;
        try {
            if (isFeedComment) {
                Activity activity = chatMessageAdapter.context;
                Contact contactById = new ContactDao(activity).getContactById(chatMessageJDO.getSenderId());
                // The "feed" value in messageMeta is itself a JSON string, which Jackson maps to
                // FeedJDO. The receiver's contact becomes the feed's user and the sender's contact
                // becomes the first comment's user. The comments list therefore needs at least one
                // entry, or the IndexOutOfBoundsException lands in the catch below.
                FeedJDO feedJDO = new ObjectMapper().readValue(new JSONObject(chatMessageJDO.getMessageMeta()).getString("feed"), FeedJDO.class);
                feedJDO.setUserJdo(new ContactDao(activity).getContactById(chatMessageJDO.getReceiverID()));
                feedJDO.getCommentsList().get(0).setUserJdo(contactById);
                Intent intent = new Intent(activity, CommentsActivity.class);
                intent.putExtra("feed_jdo", feedJDO);
                intent.putExtra("comment_feed", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_slide_in_up, R.anim.no_anim);
                return;
            }
            JSONObject meta = new JSONObject(chatMessageJDO.getMessageMeta()).getJSONObject("meta");
            // A FETCH_HIPAA_MESSAGE callback takes precedence over an inbound payload and carries
            // only the interaction id, so the account id stays empty. Example: meta
            // {"inbound":{"payload":{"interactionId":"i1","accountId":"a1"}}} opens interaction i1
            // under account a1.
            if (meta.has("callbackAction") && meta.getJSONObject("callbackAction").getString("type").equals("FETCH_HIPAA_MESSAGE")) {
                interactionId = meta.getJSONObject("callbackAction").getString("id");
                accountId = "";
            } else if (meta.has("inbound")) {
                interactionId = meta.getJSONObject("inbound").getJSONObject("payload").getString("interactionId");
                accountId = meta.getJSONObject("inbound").getJSONObject("payload").getString("accountId");
            } else {
                // With neither key present, both ids are empty and the check below skips
                // navigation.
                accountId = "";
                interactionId = accountId;
            }
            if (!interactionId.isEmpty()) {
                try {
                    // The keyboard is hidden before leaving the chat; a failure here is logged and
                    // does not stop navigation.
                    InputMethodManager inputMethodManager = (InputMethodManager) chatMessageAdapter.context.getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(chatMessageAdapter.context, MessageDetailActivityNew.class);
                intent.putExtra("interactionID", interactionId);
                intent.putExtra("asset_account", accountId);
                // Passes "ChatActivity" as the source_activity extra, so the detail screen
                // receives the name of the screen that opened it.
                intent.putExtra("source_activity", "ChatActivity");
                chatMessageAdapter.context.startActivity(intent);
                chatMessageAdapter.context.overridePendingTransition(R.anim.anim_slide_in_up, R.anim.no_anim);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
