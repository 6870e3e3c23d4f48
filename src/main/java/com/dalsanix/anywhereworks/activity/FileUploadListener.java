/*
 * Handles retry, cancel and resend taps on a file-upload message in the chat activity. It keeps
 * three pieces of activity state in step: the messages list, the failedUploads map (message index
 * to a one-entry map of message id to date added) and the pendingFileLinks list of download links.
 * Cancel stops the uploader service, marks the message failed, syncs and broadcasts it, and
 * resubmits the links of any other tracked failures. Resend marks the message pending, recovers
 * its file info from the metadata if needed, adds it to the tracked failures and passes every
 * failure and link to sendFailedUploads. Retry only checks connectivity before it starts a retry
 * task.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import callbacks.FileUploadCallback;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MobileHelper2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileUploadListener implements FileUploadCallback {
    final ChatActivity chatActivity;

    FileUploadListener(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public final void onUploadRetry(int index) {
        // With no network the retry is refused with a toast and no task starts; the index argument
        // plays no part in this method.
        Context activityContext = ChatActivity.getActivityContext(this.chatActivity);
        if (!MobileHelper2.isNetworkAvailable(activityContext)) {
            CallDialogs.showToast(ChatActivity.getActivityContext(this.chatActivity), "There is no internet connection");
            return;
        }

        // RetryUploadTask is an inner class of ChatActivity, so it is created through the activity
        // instance; execute() runs it on AsyncTask's default serial executor.
        this.chatActivity.new RetryUploadTask().execute(new Void[0]);
    }

    @Override
    public final void onUploadCancel(int index){
        ChatActivity activity = this.chatActivity;
        // The uploader service is stopped before the message state changes.
        activity.stopService(new Intent(activity, FileUploaderService.class));
        Intent intent = new Intent();
        intent.setAction("action_upload_cancelled");
        // The broadcast payload has the same shape as failedUploads, for example index 4 mapped to
        // a one-entry map of that message's id to its date added.
        Map<Integer, Map<String, Long>> failedChatIdMap = new LinkedHashMap<>();
        Map<String, Long> failedMessage = new LinkedHashMap<>();
        // messages.get throws IndexOutOfBoundsException if the index is outside the list.
        ChatMessageJDO chatMessage = activity.messages.get(index);
        chatMessage.setDeliveryStatus("failed");
        ArrayList<ChatMessageJDO> prevFailedMessages = new ArrayList<>();
        prevFailedMessages.add(chatMessage);
        // The failed status is synced on the thread pool, so it can run alongside other
        // AsyncTasks.
        activity.new SyncMessagesTask(prevFailedMessages, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        failedMessage.put(chatMessage.getMessageID(), chatMessage.getDateAdded());
        failedChatIdMap.put(index, failedMessage);
        // LinkedHashMap is Serializable, so the cast satisfies putExtra; receivers of
        // "action_upload_cancelled" read the map under "failed_chat_id_map".
        intent.putExtra("failed_chat_id_map", (Serializable) failedChatIdMap);
        LocalBroadcastManager.getInstance(ChatActivity.getActivityContext(activity)).sendBroadcast(intent);
        // Only an index already tracked as failed triggers cleanup; for any other index the method
        // ends after the broadcast.
        if (activity.failedUploads.containsKey(index)) {
            activity.uploadFailures.remove(Integer.valueOf(index));
            activity.failedUploads.remove(Integer.valueOf(index));
            // pendingFileLinks is emptied and then rebuilt from the failures that remain after
            // this one is removed.
            activity.pendingFileLinks.clear();
            ArrayList<String> linkUrls = new ArrayList<>();

            // Positions outside the messages list are skipped, and only messages with a file id
            // add a link. Duplicate links are dropped, so two remaining failures that share one
            // link yield a single entry.
            for (Map.Entry<Integer, Map<String, Long>> entry : activity.failedUploads.entrySet()) {
                int position = entry.getKey();
                if (position >= 0 && position < activity.messages.size()) {
                    ChatMessageJDO failedChat = activity.messages.get(position);
                    if (failedChat.getFileId() != null) {
                        String downloadLink = failedChat.getFileJDO().getDownloadLink();
                        if(!linkUrls.contains(downloadLink)){
                            linkUrls.add(downloadLink);
                        }
                    }
                }
            }
            // If no remaining failure has a link, nothing is resent and pendingFileLinks stays
            // empty.
            if(linkUrls.size() > 0){
                activity.pendingFileLinks.addAll(linkUrls);
                activity.sendFailedUploads(activity.failedUploads, linkUrls, "");
            }
        }
    }


    @Override
    public final void onUploadResend(int index) {
        Context activityContext = ChatActivity.getActivityContext(this.chatActivity);
        // When offline, the message is only marked failed, its row is redrawn and a toast is
        // shown; nothing is tracked or resent.
        if (!MobileHelper2.isNetworkAvailable(activityContext)) {
            ChatMessageJDO chatMessage = this.chatActivity.messages.get(index);
            chatMessage.setDeliveryStatus("failed");
            this.chatActivity.messages.set(index, chatMessage);
            ChatActivity.notifyMessageChanged(this.chatActivity, index);
            CallDialogs.showToast(ChatActivity.getActivityContext(this.chatActivity), "There is no internet connection");
        } else {
            FileUploaderService.canceledUploadNotification = false;
            ChatActivity activity = this.chatActivity;
            activity.stopService(new Intent(activity, FileUploaderService.class));
            // Local copies of failedUploads and pendingFileLinks are extended first and written
            // back to the activity later in the method.
            LinkedHashMap<Integer, Map<String, Long>> uploadFailed = new LinkedHashMap<>();
            HashMap<String, Long> failed = new HashMap<>();
            ArrayList<String> fileUrls = new ArrayList<>();
            uploadFailed.putAll(this.chatActivity.failedUploads);
            fileUrls.addAll(this.chatActivity.pendingFileLinks);
            ChatMessageJDO chatMessage = this.chatActivity.messages.get(index);
            chatMessage.setDeliveryStatus("pending");
            // A message with no file object but with metadata gets one parsed from the first entry
            // of the metadata's "files" array. A missing or empty array leaves it unset, and
            // malformed JSON is only printed.
            if (chatMessage.getFileJDO() == null && chatMessage.getMessageMeta() != null) {
                try {
                    JSONObject metaObject = new JSONObject(chatMessage.getMessageMeta());
                    JSONArray fileArray;
                    JSONObject fileInfo;

                    if (metaObject.has("files")) {
                        fileArray = metaObject.getJSONArray("files");
                        if (fileArray != null && fileArray.length() > 0) {
                            fileInfo = fileArray.getJSONObject(0);
                        } else {
                            fileInfo = null;
                        }
                    } else {
                        fileInfo = null;
                    }

                    if (fileInfo != null) {
                        FileTransferMessageJDO fileJDO = ChatHelper.parseFileTransfer(chatMessage.getMessageID(), fileInfo);
                        chatMessage.setFileJDO(fileJDO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The updated message is written back at the same index and its row redrawn before the
            // sync starts.
            this.chatActivity.messages.set(index, chatMessage);
            ChatActivity.notifyMessageChanged(this.chatActivity, index);
            ArrayList<ChatMessageJDO> resentMessages = new ArrayList<>();
            resentMessages.add(chatMessage);
            this.chatActivity.new SyncMessagesTask(resentMessages, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            String chatId = chatMessage.getMessageID();
            Long dateAdded = chatMessage.getDateAdded();
            failed.put(chatId, dateAdded);
            // The tracked entry for this index becomes a map of message id to date added; putAll
            // then replaces any earlier entry for the same index in the activity's map.
            uploadFailed.put(index, failed);
            this.chatActivity.failedUploads.putAll(uploadFailed);
            // When links are already pending, this message's link is appended unless it is already
            // there, so pending [A] plus link B gives [A, B] and plus link A stays [A]. With none
            // pending, the file object's link is used, and failing that the first "files" entry of
            // the metadata.
            if (fileUrls.size() > 0) {
                if (chatMessage.getFileJDO() != null && !fileUrls.contains(chatMessage.getFileJDO().getDownloadLink())) {
                    fileUrls.add(chatMessage.getFileJDO().getDownloadLink());
                }
            } else if (chatMessage.getFileJDO() != null && chatMessage.getFileJDO().getDownloadLink() != null) {
                fileUrls.add(chatMessage.getFileJDO().getDownloadLink());
            } else {
                // Any failure here, such as absent metadata, no "files" key or an empty array, is
                // printed and no link is added.
                try {
                    JSONObject messageMeta = new JSONObject(chatMessage.getMessageMeta());
                    JSONArray fileEntries = messageMeta.getJSONArray("files");
                    JSONObject firstFile = fileEntries.getJSONObject(0);
                    FileTransferMessageJDO fileTransfer = ChatHelper.parseFileTransfer(chatId, firstFile);
                    if (fileTransfer != null) {
                        String fileUrl = fileTransfer.getDownloadLink();
                        fileUrls.add(fileUrl);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            }

            String message = "";
            // Every tracked failure, this one included, is copied into uploadFailures if absent,
            // marked pending and redrawn; negative indices are skipped.
            Iterator entryIterator = uploadFailed.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                int position = (Integer) entry.getKey();
                if (position >= 0) {
                    if (!this.chatActivity.uploadFailures.containsKey(entry.getKey())) {
                        this.chatActivity.uploadFailures.put((Integer) entry.getKey(), (Map) entry.getValue());
                    }

                    ChatMessageJDO pendingChat = this.chatActivity.messages.get(position);
                    // message ends up holding the text of the last entry visited, in the
                    // LinkedHashMap's insertion order.
                    message = pendingChat.getMessage();
                    pendingChat.setDeliveryStatus("pending");
                    this.chatActivity.messages.set(position, pendingChat);
                    ChatActivity.notifyMessageChanged(this.chatActivity, position);
                }
            }

            // The activity's link list is replaced by the computed one before the batch is handed
            // to sendFailedUploads.
            this.chatActivity.pendingFileLinks.clear();
            this.chatActivity.pendingFileLinks.addAll(fileUrls);
            this.chatActivity.sendFailedUploads(uploadFailed, fileUrls, message);
        }
    }
}
