/*
 * Carries out the action picked from a chat message's menu, switching on the ordinal of the
 * MessageAction. Ordinal 0 puts one of the user's own recent chat or link messages into edit mode,
 * 1 deletes after a confirmation dialog, 3 fills the bottom bar with the sender's name and a
 * preview of the message, 4 starts an update task and 5 opens or schedules a reminder. Ordinal 2
 * and any other value reach the default case and do nothing. Actions that need the server check
 * connectivity and show a toast when offline, and they run ChatActivity's inner task classes on
 * AsyncTask's thread pool.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import app.chat.share.MessageActions;
import app.collab.ReminderDialog;
import app.chat.CallDialogs;
import app.chat.MediaUrlResolver;
import app.chat.MessageFormatter;
import app.chat.MobileHelper2;
import app.chat.SentryReporter;
import text.HtmlDecoder;

import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageActionListener implements MessageActions.MessageActionCallback {
    final ChatActivity chatActivity;

    MessageActionListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public final void onMessageAction(MessageActions.MessageAction action, ChatMessageJDO chatMessageJDO) {
        // Each case is tied to the constant's position in the enum, so reordering the enum changes
        // which branch runs.
        switch (action.ordinal()) {
            case 0: {
                int messageIndex = this.chatActivity.messages.indexOf(chatMessageJDO);
                ChatActivity activity = this.chatActivity;
                // Editing is refused silently if an edit is in progress, if the sender differs
                // from the stored "id" preference (ignoring case), if the trimmed type is neither
                // "chat" nor "link", or if the message is older than 900000 ms, which is 15
                // minutes. For example, a message sent 16 minutes ago gives 960000 > 900000 and
                // returns.
                if (activity.isEditing || !chatMessageJDO.getSenderId().equalsIgnoreCase(activity.prefs.getString("id", "")) || !"chat".equals(chatMessageJDO.getType().trim()) && !"link".equals(chatMessageJDO.getType().trim()) || activity.clock.now() - chatMessageJDO.getDateAdded() > 900000L) {
                    return;
                }

                // The membership check comes after the silent guards, so only an editable message
                // produces this toast.
                if (!this.chatActivity.isTeamMember) {
                    CallDialogs.showToast(ChatActivity.getActivityContext(this.chatActivity), "You are not part of this team");
                    return;
                }

                // The flag is set first, so the first guard blocks a second edit until it is
                // cleared.
                this.chatActivity.isEditing = true;
                String message = chatMessageJDO.getMessage();
                // The entry under mentionKey holds the raw text and the other entries are
                // mentions; removing it leaves only mentions for mentionMap.
                HashMap mentions = MessageFormatter.parseMentions(message);
                String rawMessage = (String) mentions.get(this.chatActivity.mentionKey);
                mentions.remove(this.chatActivity.mentionKey);
                this.chatActivity.mentionMap.clear();
                this.chatActivity.mentionMap.putAll(mentions);
                // HTML entities are decoded before the text goes into the input box, and the
                // cursor is placed at its end.
                String editTextMessage = HtmlDecoder.INSTANCE.decode(rawMessage);
                this.chatActivity.inputEditText.setText(editTextMessage);
                this.chatActivity.inputEditText.setSelection(editTextMessage.length());
                this.chatActivity.inputEditText.requestFocus();
                chatMessageJDO.setSelected(true);
                this.chatActivity.editingText = editTextMessage;
                this.chatActivity.editingMessage = chatMessageJDO;
                // The message is written back at its index and redrawn with a payload, so the row
                // shows it as selected.
                this.chatActivity.messages.set(messageIndex, chatMessageJDO);
                this.chatActivity.messageListAdapter.notifyItemChanged(messageIndex, chatMessageJDO);
                // This shows the edit bar with its tinted background.
                this.chatActivity.editBar.setVisibility(View.VISIBLE);
                this.chatActivity.editBarContainer.setBackgroundColor(ContextCompat.getColor(this.chatActivity, R.color.base_tint_L3));
                break;
            }
            case 1: {
                // The dialog cannot be cancelled by back or outside taps, so only its two buttons
                // close it.
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this.chatActivity);
                deleteDialogBuilder.setMessage("Delete this message?").setCancelable(false).setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog closes first; network and team membership are then checked at
                        // click time, not when the dialog opened.
                        dialogInterface.cancel();
                        ChatActivity activityRef = MessageActionListener.this.chatActivity;
                        Context activityContext = ChatActivity.getActivityContext(activityRef);
                        if (MobileHelper2.isNetworkAvailable(activityContext)) {
                            if (!activityRef.isTeamMember) {
                                CallDialogs.showToast(ChatActivity.getActivityContext(activityRef), "You are not part of this team");
                            } else {
                                ChatActivity.DeleteMessageTask deleteMessageTask = activityRef.new DeleteMessageTask(chatMessageJDO);
                                Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;
                                Void[] vs = new Void[0];
                                deleteMessageTask.executeOnExecutor(executorService, vs);
                            }
                        } else {
                            CallDialogs.showToast(ChatActivity.getActivityContext(activityRef), "There is no internet connection");
                        }
                    }
                }).setNegativeButton("CANCEL", new CancelClickListener());
                AlertDialog deleteAlert = deleteDialogBuilder.create();
                // The buttons are restyled in the show listener because the dialog's buttons are
                // available only once it is shown.
                deleteAlert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog alertDialog = (AlertDialog)dialog;
                        Button alertPositiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // This is the negative button, which gets a tinted background while the
                        // positive button turns red.
                        Button alertNeutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        alertPositiveButton.setTextColor(ContextCompat.getColor(MessageActionListener.this.chatActivity, R.color.negative_red));
                        alertNeutralButton.setBackgroundColor(ContextCompat.getColor(MessageActionListener.this.chatActivity, R.color.base_tint_L10));
                    }
                });
                deleteAlert.show();
                break;
            }
            case 3: {
                // 8 is View.GONE, so a hidden bottom bar is made visible again.
                if (this.chatActivity.bottomBarContainer.getVisibility() == 8) {
                    this.chatActivity.bottomBarContainer.setVisibility(View.VISIBLE);
                }

                EntityJDO contact;
                // The sender is read from entityCache when present, otherwise from the contact
                // database; a database result is not added to the cache here.
                if (!this.chatActivity.entityCache.containsKey(chatMessageJDO.getSenderId())) {
                    contact = new ContactDao(this.chatActivity).getEntityById(chatMessageJDO.getSenderId());
                } else {
                    contact = (EntityJDO) this.chatActivity.entityCache.get(chatMessageJDO.getSenderId());
                }

                this.chatActivity.contactNameText.setText(contact.getName());
                // An empty message skips the preview, but lastMessage is still recorded below.
                if (!chatMessageJDO.getMessage().equals("")) {
                    int messageType;
                    // A string switch uses equals, so types are matched by exact case; any other
                    // type maps to -1 and leaves the preview views unchanged.
                    switch (chatMessageJDO.getType()) {
                        case "file-transfer":
                            messageType = 0;
                            break;
                        case "chat":
                            messageType = 1;
                            break;
                        case "link":
                            messageType = 2;
                            break;
                        default:
                            messageType = -1;
                            break;
                    }

                    switch (messageType) {
                        case 0:
                            try {
                                // A file-transfer message keeps its file JSON in the message body
                                // and needs "contentType" and "fileLink"; any exception is
                                // reported to Sentry, possibly after some views have already
                                // changed.
                                JSONObject fileJson = new JSONObject(chatMessageJDO.getMessage());
                                this.chatActivity.fileLabel.setVisibility(View.VISIBLE);
                                // An image is detected by substring against the activity's
                                // imageContentType; the label then shows that string and a
                                // thumbnail is loaded through MediaUrlResolver.
                                if (fileJson.getString("contentType").contains(this.chatActivity.imageContentType)) {
                                    this.chatActivity.fileLabel.setText(this.chatActivity.imageContentType);
                                    this.chatActivity.fileLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_grey, 0, 0, 0);
                                    this.chatActivity.fileContainer.setVisibility(View.VISIBLE);
                                    this.chatActivity.fileImageView.setVisibility(View.VISIBLE);
                                    Glide.with(ChatActivity.getActivityContext(this.chatActivity))
                                            .load(MediaUrlResolver.resolve(this.chatActivity, fileJson.getString("fileLink"), MediaUrlResolver.AttachmentSource.AW))
                                            .into(this.chatActivity.fileImageView);
                                } else {
                                    this.chatActivity.fileContainer.setVisibility(View.GONE);
                                    this.chatActivity.fileImageView.setVisibility(View.GONE);
                                    this.chatActivity.fileLabel.setText("File");
                                    FileTransferMessageJDO files = ChatActivity.parseFileMessage(chatMessageJDO);
                                    // Icons are chosen by substring tests in order: audio, then
                                    // video, then pdf, a .sketch file name, word-like, archive and
                                    // spreadsheet types, falling back to a generic file icon. For
                                    // example, "application/pdf" gets the pdf icon.
                                    if (!files.getFileContentType().contains("audio") && !files.getFileContentType().contains("mp3") && !files.getFileContentType().contains("wav") && !files.getFileContentType().contains("aac") && !files.getFileContentType().contains("mpeg")) {
                                        if (!files.getFileContentType().contains(this.chatActivity.videoContentType) && !files.getFileContentType().contains("mp4") && !files.getFileContentType().contains("mov") && !files.getFileContentType().contains("avi") && !files.getFileContentType().contains("quicktime")) {
                                            int iconResId = R.drawable.ic_file_grey;
                                            if (files.getFileContentType().contains("pdf")) {
                                                iconResId = R.drawable.ic_pdf_grey;
                                            } else if (files.getFileName().contains(".sketch")) {
                                                iconResId = R.drawable.ic_sketch_grey;
                                            } else if (!files.getFileContentType().contains("doc") && !files.getFileContentType().contains("text") && !files.getFileContentType().contains("msword")) {
                                                if (!files.getFileContentType().contains("zip") && !files.getFileContentType().contains("rar")) {
                                                    if (files.getFileContentType().contains("xls") || files.getFileContentType().contains("xlsx") || files.getFileContentType().contains("xlsm")) {
                                                        iconResId = R.drawable.ic_excel_grey;
                                                    }
                                                } else {
                                                    iconResId = R.drawable.ic_zip_grey;
                                                }
                                            } else {
                                                iconResId = R.drawable.ic_word_grey;
                                            }

                                            this.chatActivity.fileLabel.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
                                        } else {
                                            this.chatActivity.fileLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vedio_grey, 0, 0, 0);
                                        }
                                    } else {
                                        this.chatActivity.fileLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_music_grey, 0, 0, 0);
                                    }
                                }
                            } catch (Exception ex) {
                                SentryReporter.SentryEvents.captureException(ex);
                                ex.printStackTrace();
                            }
                            break;
                        // Chat and link messages hide the file views and show the text. Text
                        // containing "<" is treated as marked up, and the "copied_string" value of
                        // the extracted JSON is shown. A null result leaves the previous text in
                        // place.
                        case 1:
                        case 2:
                            this.chatActivity.fileLabel.setVisibility(View.GONE);
                            this.chatActivity.fileContainer.setVisibility(View.GONE);
                            this.chatActivity.messageText.setVisibility(View.VISIBLE);
                            if (chatMessageJDO.getMessage().contains("<")) {
                                JSONObject json = MessageFormatter.extractMentionsJson(chatMessageJDO.getMessage());
                                if (json != null) {
                                    try {
                                        String copiedString = json.getString("copied_string");
                                        this.chatActivity.messageText.setText(copiedString);
                                    } catch (JSONException e) {
                                        SentryReporter.SentryEvents.captureException(e);
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                this.chatActivity.messageText.setText(chatMessageJDO.getMessage());
                            }
                            break;
                        default:
                            break;
                    }
                }

                // lastMessage is set whatever the preview outcome.
                this.chatActivity.lastMessage = chatMessageJDO;
                break;
            }
            case 4: {
                // pendingMessage is stored before the network check, so it is kept even when
                // offline.
                this.chatActivity.pendingMessage = chatMessageJDO;
                Context activityContext = ChatActivity.getActivityContext(this.chatActivity);
                if (MobileHelper2.isNetworkAvailable(activityContext)) {
                    ChatMessageJDO pendingMessage = this.chatActivity.pendingMessage;
                    ChatActivity.UpdateMessageTask updateMessageTask = this.chatActivity.new UpdateMessageTask(pendingMessage);
                    Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;
                    Void[] vs = new Void[0];
                    updateMessageTask.executeOnExecutor(executorService, vs);
                } else {
                    CallDialogs.showToast(ChatActivity.getActivityContext(this.chatActivity), "There is no internet connection");
                }
                break;
            }
            case 5: {
                Context activityContext = ChatActivity.getActivityContext(this.chatActivity);
                if (MobileHelper2.isNetworkAvailable(activityContext)) {
                    chatMessageJDO.getMessageMeta();
                    // A reminder message with non-blank metadata uses the text at its index as an
                    // id. A non-blank id starts ReminderTask, and a blank one opens the dialog.
                    // Any other message clears the reminder and opens the dialog with none.
                    if (chatMessageJDO.isReminderMessage() && chatMessageJDO.getMessageMeta() != null && !chatMessageJDO.getMessageMeta().trim().equalsIgnoreCase("")) {
                        int messageIndex = this.chatActivity.messages.indexOf(chatMessageJDO);
                        String messageId = this.chatActivity.getReminderText(messageIndex);
                        if (messageId != null && !messageId.trim().equalsIgnoreCase("")) {
                            ChatActivity.ReminderTask reminderTask = this.chatActivity.new ReminderTask(messageId, true);
                            Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;
                            Void[] vs = new Void[0];
                            reminderTask.executeOnExecutor(executorService, vs);
                        } else {
                            // The context from getActivityContext must implement
                            // ReminderDialogListener, or this cast throws ClassCastException.
                            new ReminderDialog(ChatActivity.getActivityContext(this.chatActivity), chatMessageJDO, this.chatActivity.reminder, this.chatActivity.isPreviewMode, this.chatActivity.currentEntity, false, (ReminderDialog.ReminderDialogListener) ChatActivity.getActivityContext(this.chatActivity), true).show(this.chatActivity.getSupportFragmentManager(), "");
                        }
                    } else {
                        // The reminder is set to null before the dialog is built, so the dialog
                        // receives no existing reminder.
                        this.chatActivity.reminder = null;
                        ChatActivity.clearReminder(this.chatActivity);
                        new ReminderDialog(ChatActivity.getActivityContext(this.chatActivity), chatMessageJDO, this.chatActivity.reminder, this.chatActivity.isPreviewMode, this.chatActivity.currentEntity, false, (ReminderDialog.ReminderDialogListener) ChatActivity.getActivityContext(this.chatActivity), true).show(this.chatActivity.getSupportFragmentManager(), "");
                    }
                } else {
                    CallDialogs.showToast(ChatActivity.getActivityContext(this.chatActivity), "There is no internet connection");
                }
                break;
            }
            default:
                break;
        }
    }
}
