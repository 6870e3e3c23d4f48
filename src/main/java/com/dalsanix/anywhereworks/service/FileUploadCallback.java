/*
 * Handles the result of one file upload within an upload group, where position picks the entry in
 * the group's uploads list. On success it removes the uploaded blob from that entry's pending URIs
 * and counts it as completed. Without the AW flag, it then appends the first file object from the
 * JSON reply to fileObjects. With the AW flag, it parses and stores a file transfer and builds a
 * JSON entry, which either joins fileObjects or becomes a chat message that is broadcast locally.
 * Progress callbacks update the service's file index and notification, and push counts to the task
 * when the upload type allows it.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.database.FileTransferStore;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.UploadJDO;

import app.chat.sync.SyncDataParser;
import app.chat.ChatHelper;
import app.chat.FileShareService;
import app.chat.SentryReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileUploadCallback implements FileShareService.UploadListener {

    /**
     * The owning upload group; its service carries the shared flags, counters and failedChatIdMap
     * used below.
     */
    final FileUploaderService.UploadTask group;
    final int position;
    /**
     * Array shared with the creator; file objects are added to it in place rather than returned.
     */
    final JSONArray fileObjects;

    FileUploadCallback(FileUploaderService.UploadTask group, int position, JSONArray fileObjects) {
        this.group = group;
        this.position = position;
        this.fileObjects = fileObjects;
    }

    @Override
    public void onUploadSuccess(String blobId, String fileTransferId) {
        FileUploaderService.UploadTask task = this.group;
        FileUploaderService fileUploaderService = task.service;
        // Once the service is cancelled, a success is ignored entirely: the blob stays in the URI
        // list, the completed count is unchanged and nothing is added.
        if (!fileUploaderService.isCancelled) {
            Map<Integer, Map<String, Long>> failedChatIdMap;
            ArrayList<UploadJDO> uploads = task.uploads;
            int index = this.position;
            uploads.get(index).getFileUris().remove(blobId);
            // Counted before any parsing, so a file still counts as completed if building its
            // entry later throws.
            ++task.newlyCompletedCount;
            try {
                if (!fileUploaderService.isAwUpload) {
                    // On this path fileTransferId holds a JSON reply body; if ok is false or data
                    // has no files, nothing is appended and no chat message is created.
                    JSONObject response = new JSONObject(fileTransferId);
                    if (response.getBoolean("ok")) {
                        if (response.getJSONObject("data").has("files")) {
                            this.fileObjects.put(response.getJSONObject("data").getJSONArray("files").getJSONObject(0));
                        }
                    }
                    return;
                }
                SyncDataParser syncDataParser = new SyncDataParser();
                // The transfer is saved to the local store before the entry is built, so it stays
                // stored even if a later step throws.
                FileTransferMessageJDO fileTransferMessageJDO = syncDataParser.parseFileTransfer(fileTransferId);
                new FileTransferStore(fileUploaderService).insertFileTransfers(Collections.singletonList(fileTransferMessageJDO));
                JSONObject entry = new JSONObject();


                entry.put("fileLink", fileTransferMessageJDO.getFileLink());
                entry.put("fileName", fileTransferMessageJDO.getFileName());
                entry.put("contentType", fileTransferMessageJDO.getFileContentType());
                entry.put("size", fileTransferMessageJDO.getFileSize());
                entry.put("fileType", fileTransferMessageJDO.getFileType());

                // Float.MAX_VALUE marks an unknown aspect ratio
                double ratio = Float.MAX_VALUE;
                // Image info and thumbnail are only considered when both the thumbnail and the
                // file info are non-empty.
                if (!TextUtils.isEmpty(fileTransferMessageJDO.getThumbnail()) && !TextUtils.isEmpty(fileTransferMessageJDO.getFileInfo())) {
                    String fileInfo = fileTransferMessageJDO.getFileInfo();
                    if(!TextUtils.isEmpty(fileInfo)) {
                        try {
                            JSONObject object = new JSONObject(fileInfo);
                            if(object.has("ratio") && object.has("orientation")) {
                                int orientation = object.getInt("orientation");
                                double storedRatio = object.getDouble("ratio");
                                // Orientation values 5 through 8 invert the stored ratio: for
                                // example, ratio 1.5 with orientation 6 gives about 0.667, while
                                // orientation 1 keeps 1.5.
                                if(orientation >= 5 && orientation <= 8) {

                                    ratio = 1.0 / storedRatio;
                                } else {
                                    ratio = storedRatio;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // A malformed file info is skipped and the entry is kept without image info.
                    try {
                        // The file info is parsed again here, so imageInfo is added even when it
                        // lacks ratio or orientation.
                        entry.put("imageInfo", new JSONObject(fileTransferMessageJDO.getFileInfo()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A thumbnail is only added when a ratio was read, for example
                    // "<thumbnail>?aspectRatio=1.5"; otherwise the entry has no thumbnail key.
                    if(ratio != Float.MAX_VALUE) {
                        entry.put("thumbnail", fileTransferMessageJDO.getThumbnail() + "?aspectRatio=" + ratio);
                    }
                }
                entry.put("downloadLink", fileTransferMessageJDO.getDownloadLink());
                entry.put("fileId", fileTransferMessageJDO.getFileId());
                entry.put("from", uploads.get(index).getSenderName());
                entry.put("chatMessageObjStr", uploads.get(index).getSenderName() + " has sent a file : " + fileTransferMessageJDO.getFileName());
                // Only the first failed-chat entry is used. Within it, the last inner pair sets
                // the temp message id and dateAdded.
                Iterator<Map.Entry<Integer, Map<String, Long>>> iterator = fileUploaderService.failedChatIdMap.entrySet().iterator();
                // With an empty failedChatIdMap, key stays -1, tempMessageId stays empty and
                // dateAdded stays 0.
                long dateAdded = 0L;
                int key;
                String tempMessageId;
                if (iterator.hasNext()) {
                    Map.Entry<Integer, Map<String, Long>> failedChat = iterator.next();
                    key = failedChat.getKey().intValue();
                    tempMessageId = "";
                    Iterator<Map.Entry<String, Long>> messageIterator = failedChat.getValue().entrySet().iterator();
                    while (messageIterator.hasNext()) {
                        Map.Entry<String, Long> message = messageIterator.next();
                        tempMessageId = message.getKey();
                        dateAdded = message.getValue().longValue();
                    }
                } else {
                    key = -1;
                    tempMessageId = "";
                }

                failedChatIdMap = fileUploaderService.failedChatIdMap;
                // The consumed failed-chat entry is dropped; with key -1 no entry matches and the
                // map is unchanged.
                failedChatIdMap.remove(Integer.valueOf(key));
                // A non-PRIVATE upload is only added to fileObjects, unless the service is a
                // customer one and the upload has user entities. PRIVATE uploads and customer
                // uploads with entities go on to become chat messages.
                if (uploads.get(index).getAwFileUploadType() != FileShareService.UploadType.PRIVATE && (!fileUploaderService.isCustomer || uploads.get(index).getUserEntities() == null || uploads.get(index).getUserEntities().size() <= 0)) {
                    fileObjects.put(entry);
                    return;
                }
                if (tempMessageId != null && tempMessageId != "") {
                    // The temporary message is deleted on the shared thread pool, so this callback
                    // does not wait for it.
                    fileUploaderService.new FileDeleteTask(tempMessageId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                // dateAdded comes from the failed-chat entry, or is 0 when there was none.
                ChatMessageJDO chatMessageJDO = new ChatHelper(task.context).createMultiFileMessages(fileUploaderService, uploads.get(index).getUserEntities(), entry.toString(), dateAdded, fileUploaderService.phoneNumber, fileUploaderService.mmsContent, false);
                Intent intent = new Intent("action_aw_file_upload_progress");
                intent.putExtra("chat_message_jdo", chatMessageJDO);
                intent.putExtra("position", index);
                intent.putExtra("message_id", "");
                // The temporary message position and id are only attached when a failed-chat entry
                // was found and its id is not blank.
                if (tempMessageId != null && key >= 0 && !tempMessageId.trim().isEmpty()) {
                    intent.putExtra("lTempMessagePosition", key).putExtra("lTempMessageId", tempMessageId);
                }
                LocalBroadcastManager.getInstance(fileUploaderService).sendBroadcast(intent);
                return;
            }
            catch (Exception exception) {
                //Sentry Exception Implementation
                SentryReporter.SentryEvents.captureException(exception);
                // Any failure, including a malformed reply, is reported and swallowed; the blob
                // removal and completed count from above remain.
                exception.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void onUploadProgress(int uploadingCount, int completedCount) {
        FileUploaderService.UploadTask task = this.group;
        FileUploaderService fileUploaderService = task.service;
        // The index is the service's completedFileCount plus this group's completed count, for
        // example 4 + 2 = 6.
        fileUploaderService.currentFileIndex = fileUploaderService.completedFileCount + completedCount;
        // The notification is refreshed before the type check, so it updates for every upload
        // type.
        fileUploaderService.updateProgressNotification(fileUploaderService.progressMax, fileUploaderService.progress);
        // For AW uploads only ACCOUNT_ACCESS uploads publish counts to the task; non-AW uploads
        // always publish.
        if (fileUploaderService.isAwUpload && task.uploads.get(position).getAwFileUploadType() != FileShareService.UploadType.ACCOUNT_ACCESS) {
            return;
        }
        task.uploadingFileCount = uploadingCount;
        task.completedUploadCount = completedCount;
        task.publishCounts();
    }
}
