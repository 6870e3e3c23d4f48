/*
 * Runs file uploads as a foreground Android service. onStartCommand builds upload batches from
 * intent extras or from a Jackson retry list, then either starts an UploadTask or, while a task is
 * running, queues them in pendingUploads. UploadTask uploads each batch in the background through
 * FileShareService or AttachmentUploader and sends progress and completion broadcasts through
 * LocalBroadcastManager. When it finishes, it hands any queued batches to a new task or posts a
 * success, failure or Retry notice. A timer redraws the progress notification once a second from
 * shared fields, and a cancel receiver, also run by onDestroy, tears down the timer and the task.
 */
package com.dalsanix.anywhereworks.service;

import app.chat.AttachmentUploader;
import app.chat.FileShareService;
import app.chat.SentryReporter;
import profile.ProfileType;
import app.settings.SocketManager;

import com.google.gson.Gson;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.FileTransferStore;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.UploadJDO;
import com.dalsanix.anywhereworks.receiver.FileUploadNotificationReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class FileUploaderService extends Service {

    /**
     * Set to this in onCreate; used as the Context for FileDeleteTask and the cancel
     * PendingIntent, and passed to the cancel receiver in onDestroy.
     */
    private FileUploaderService serviceContext;
    /**
     * Running total of file URIs from every batch this instance has received; it only grows. It
     * picks singular or plural wording and feeds the "(n/total)" progress text.
     */
    private int totalFileCount = 0;
    /**
     * Shown as the current position in the progress text; 0 is displayed as 1, so 0 of 3 files
     * reads "(1/3)".
     */
    int currentFileIndex = 0;
    /**
     * Adds each finished task's newlyCompletedCount in onPostExecute.
     */
    int completedFileCount = 0;
    /**
     * Set in onDestroy to the opposite of canceledUploadNotification and sent as
     * "isStoppedService" in the cancelled broadcast.
     */
    private boolean isStopped = false;
    private Interaction interaction;
    private EntityJDO entity;
    /**
     * Progress bar mode. It starts true; the timer task switches it to false while progress is
     * between 1 and 99 and back to true at 100.
     */
    private boolean indeterminate;
    int progressMax;
    int progress;
    private BroadcastReceiver uploadCancelReceiver;
    private String customerId;
    private ProfileType profileType;
    /**
     * Batches that arrive while a task is running. onPostExecute either passes them to a new task
     * after a full success or folds them into the retry list after a failure.
     */
    private ArrayList<UploadJDO> pendingUploads;
    String phoneNumber, mmsContent;

    /**
     * True from the UploadTask constructor until onPostExecute ends the run; onStartCommand uses
     * it to choose between queueing and starting a task.
     */
    private boolean uploadInProgress;
    /**
     * Makes sure startForeground is called only once per run, and updateProgressNotification posts
     * only while it is true.
     */
    private boolean foregroundStarted;
    /**
     * Static, so every instance shares it. onDestroy reads it to set isStopped, it goes into the
     * cancelled broadcast, and onPostExecute resets it on cancel.
     */
    public static boolean canceledUploadNotification;
    UploadTask uploadTask;
    /**
     * Set by the cancel receiver and cleared at the start of every onStartCommand, so a new
     * request after a cancel can run.
     */
    boolean isCancelled;
    /**
     * Error text of the last failed batch in doInBackground, sent as "reason" in the cancelled
     * broadcast.
     */
    String errorReason;
    /**
     * Chooses FileShareService or AttachmentUploader and the broadcast action names. It defaults
     * to true and changes only when an "is_aw_file" extra arrives, so the value carries over
     * between commands.
     */
    boolean isAwUpload;
    Boolean isCustomer;
    FileShareService.UploadType uploadType;
    /**
     * Chat id entries merged from the "TempMessageJDOMapGson" extra; AW uploads send them back as
     * "failed_chat_id_map" when a run is cancelled or fails.
     */
    LinkedHashMap<Integer, Map<String, Long>> failedChatIdMap;
    private Boolean isFromProfilePage;

    public FileUploaderService() {
        new LinkedHashMap<>();
        failedChatIdMap = new LinkedHashMap<>();
        indeterminate = true;
        progressMax = 0;
        progress = 0;
        pendingUploads = new ArrayList<>();
        new PendingUploadList();
        uploadInProgress = false;
        foregroundStarted = false;
        isCancelled = false;
        errorReason = "";
        isAwUpload = true;
        isCustomer = isFromProfilePage = false;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Only started with startService; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * One timer per instance. Cancel and completion set it to null, and the timer task checks for
     * that.
     */
    Timer timer = new Timer();
    /**
     * Fires 500 ms after scheduling and then every 1000 ms. Progress 0 posts nothing, progress
     * 1–99 draws a determinate bar, and 100 switches back to indeterminate only once, because the
     * indeterminate guard stops repeated redraws.
     */
    TimerTask progressTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (isCancelled) {
                cancel();
            } else if (progress > 0 && progress < 100) {
                indeterminate = false;
                updateProgressNotification(progressMax, progress);
            } else if (progress == 100) {
                if (!indeterminate) {
                    indeterminate = true;
                    updateProgressNotification(progressMax, progress);
                }
            }
            // Stops this task after the service has released the timer on completion or cancel.
            if (timer == null) {
                cancel();
            }
        }
    };

    @Override
    public final void onCreate() {
        super.onCreate();
        serviceContext = this;
        //Register canceled upload broadcast receiver
        uploadCancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is set first so the timer task and doInBackground see the cancel. The
                // intent is never read, which lets onDestroy pass null.
                isCancelled = true;
                // The timer may already be null after a finished run or an earlier cancel, so
                // teardown runs only once.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    progressTimerTask.cancel();
                    progressTimerTask = null;
                    timer = null;
                }
                stopForeground(true);
                if (uploadTask != null) {
                    uploadTask.cancel(true);
                }
                stopSelf();
            }
        };
        // From API 33, RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from inside the
        // app. Broadcasts sent through LocalBroadcastManager reach only receivers registered with
        // that manager, not this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadCancelReceiver, new IntentFilter("action_upload_cancelled"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadCancelReceiver, new IntentFilter("action_upload_cancelled"));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Records whether this stop came from the upload notification being cancelled;
        // doInBackground reports this as "isStoppedService".
        if (canceledUploadNotification) {
            isStopped = false;
        } else {
            isStopped = true;
        }
        // Reuses the cancel receiver's teardown (flag, timer, foreground, task) before
        // unregistering it.
        uploadCancelReceiver.onReceive(serviceContext, null);
        unregisterReceiver(uploadCancelReceiver);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final ArrayList<UploadJDO> uploadListItems = pendingUploads;
        // Asks SocketManager to refresh when its connected flag is false, before any upload
        // starts.
        if (!SocketManager.connected) {
            SocketManager.getInstance(this).refresh(false);
        }
        isCancelled = false;
        String uploadListJson = "";
        // "retry_list" holds the JSON that showResultNotification puts on its Retry action; a
        // non-empty value takes the retry path below.
        if (intent.hasExtra("retry_list")) {
            uploadListJson = intent.getStringExtra("retry_list");
        }
        // Both extras must be present. The chat id map is merged into failedChatIdMap, and putAll
        // replaces entries whose Integer keys already exist with the newer values.
        if (intent.hasExtra("TempMessageJDOMapGson")
                && intent.hasExtra("fileUploadData")) {
            String ChatIdMapJson = intent.getStringExtra("TempMessageJDOMapGson");
            ArrayList<?> fileUploadData = (ArrayList<?>) intent.getSerializableExtra("fileUploadData");
            if (ChatIdMapJson != null && !ChatIdMapJson.isEmpty()) {
                // The token subclass keeps the generic map type so that Gson builds Integer keys
                // and Map<String, Long> values.
                Type listType = new ChatIdMapTypeToken().getType();
                if (failedChatIdMap == null)
                    failedChatIdMap = (LinkedHashMap<Integer, Map<String, Long>>) new Gson().fromJson(ChatIdMapJson, listType);
                else {
                    LinkedHashMap<Integer, Map<String, Long>> receivedChatIdMap = new Gson().fromJson(ChatIdMapJson, listType);
                    failedChatIdMap.putAll(receivedChatIdMap);
                }
            }
        }
        // isAwUpload becomes true only for the exact value "uploading_aw_file"; any other value
        // switches to the non-AW uploader.
        if (intent.hasExtra("is_aw_file")) {
            String isAwFile = intent.getStringExtra("is_aw_file");
            isAwUpload = isAwFile.equals("uploading_aw_file");
        }
        if (intent.hasExtra("is_from_profile_page")) {
            isFromProfilePage = intent.getBooleanExtra("is_from_profile_page", false);
        }
        ArrayList<String> fileUris;
        FileShareService.UploadType uploadType;
        ArrayList<String> tags;
        ArrayList<EntityJDO> entities = null;
        String senderName;
        // Non-AW uploads need only the interaction. The AW path reads the customer flag and the
        // upload type, and for PRIVATE uploads it keeps a single recipient entity so the
        // notification can open it.
        if (!isAwUpload) {
            interaction = intent.getParcelableExtra("interaction");
            String notes = intent.getStringExtra("interaction_notes");
        } else {
            isCustomer = false;
            if (intent.hasExtra("is_customer"))
                isCustomer = intent.getBooleanExtra("is_customer", false);
            uploadType = (FileShareService.UploadType) intent.getSerializableExtra("file_upload_type");
            this.uploadType = uploadType;
            if (uploadType == FileShareService.UploadType.PRIVATE) {
                if (intent.hasExtra("user_entities")) {
                    entities = intent.getParcelableArrayListExtra("user_entities");
                }
                // Exactly one entity makes the notification tap open that entity; zero or several
                // leave it null, so the tap opens NavigationActivity without one.
                if (entities != null && entities.size() == 1) {
                    entity = entities.get(0);
                } else {
                    entity = null;
                }
            }
        }
        if (!TextUtils.isEmpty(uploadListJson)) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // The TypeReference subclass keeps List<UploadJDO> so Jackson builds UploadJDO
                // items and not maps.
                final List<UploadJDO> uploadList = mapper.readValue(uploadListJson, new UploadListTypeRef());
                if (uploadList != null && uploadList.size() > 0) {
                    // A retry of one batch with one recipient points the notification at that
                    // recipient.
                    if (uploadList.size() == 1) {
                        if (uploadList.get(0).getUserEntities().size() == 1) {
                            entity = uploadList.get(0).getUserEntities().get(0);
                        }
                    }

                    // Sums the URIs of all batches; batches of 2 and 3 files add 5 to
                    // totalFileCount.
                    int count = 0;
                    for (int index = 0; index < uploadList.size(); index++) {
                        count = count + uploadList.get(index).getFileUris().size();
                    }
                    totalFileCount = totalFileCount + count;

                    // A task is already running, so the batches are queued. The notification stops
                    // pointing at a single entity and is redrawn with the larger total.
                    if (uploadInProgress) {
                        entity = null;
                        updateProgressNotification(progressMax, progress);
                        pendingUploads.addAll(uploadList);
                    } else {
                        // The first start schedules the progress timer and then runs the task with
                        // these batches.
                        timer.scheduleAtFixedRate(progressTimerTask, 500, 1000);
                        uploadTask = new UploadTask(this, uploadList);
                        uploadTask.execute();
                    }

                    return START_STICKY;
                } else {
                    stopSelf();
                    return START_STICKY;
                }
            } catch (Exception exception) {
                SentryReporter.captureException(exception);
                stopSelf();
                return START_STICKY;
            }
        } else {
            // A fresh request: every batch field comes from individual extras.
            fileUris = intent.getStringArrayListExtra("file_uris");
            uploadType = (FileShareService.UploadType) intent.getSerializableExtra("file_upload_type");
            tags = intent.getStringArrayListExtra("file_tags");
            senderName = intent.getStringExtra("sender_name");
            if (intent.hasExtra("profile_type")) {
                // Matches the trimmed value against the enum names, ignoring case. An unmatched
                // value leaves profileType as it was, and customer_id defaults to "" when absent.
                String profileType_str = intent.getStringExtra("profile_type");
                if (profileType_str.trim().equalsIgnoreCase(String.valueOf(ProfileType.CUSTOMER)))
                    profileType = ProfileType.CUSTOMER;
                else if (profileType_str.trim().equalsIgnoreCase(String.valueOf(ProfileType.STAFF)))
                    profileType = ProfileType.STAFF;
                else if (profileType_str.trim().equalsIgnoreCase(String.valueOf(ProfileType.ACCOUNT)))
                    profileType = ProfileType.ACCOUNT;
                else if (profileType_str.trim().equalsIgnoreCase(String.valueOf(ProfileType.GUEST)))
                    profileType = ProfileType.GUEST;
                customerId = intent.hasExtra("customer_id") ? intent.getStringExtra("customer_id") : "";
            }
            if (intent.hasExtra("phone_number")) {
                phoneNumber = intent.getStringExtra("phone_number");
            }
            // Same single-entity rule as the AW path; when no "user_entities" extra is present,
            // entity keeps its earlier value.
            if (intent.hasExtra("user_entities")) {
                if (intent.hasExtra("user_entities")) {
                    entities = intent.getParcelableArrayListExtra("user_entities");
                }
                if (entities != null && entities.size() == 1) {
                    entity = entities.get(0);
                } else {
                    entity = null;
                }
            }
            if (intent.hasExtra("mms_content")) {
                mmsContent = intent.getStringExtra("mms_content");
            }
            totalFileCount = totalFileCount + fileUris.size();

            // Wraps the request as one UploadJDO batch, then queues it or starts it exactly as the
            // retry path does.
            final UploadJDO uploadItem = new UploadJDO(fileUris, entities, tags, uploadType, senderName);
            if (uploadInProgress) {
                entity = null;
                updateProgressNotification(progressMax, progress);
                pendingUploads.add(uploadItem);
            } else {
                timer.scheduleAtFixedRate(progressTimerTask, 500, 1000);
                // singletonList is immutable, but the UploadTask constructor copies it into its
                // own list.
                uploadTask = new UploadTask(this, Collections.singletonList(uploadItem));
                uploadTask.execute();
            }

            return START_STICKY;
        }
    }

    /**
     * Uploads a list of batches in doInBackground, one result map per batch in order, so result
     * index i matches uploads index i in onPostExecute.
     */
    final class UploadTask extends AsyncTask<Void, Integer, List<Map<String, Object>>> {
        final FileUploaderService service = FileUploaderService.this;

        /** Posts the current uploading and completed counts to onProgressUpdate. */
        void publishCounts() {
            // The array is empty; onProgressUpdate reads uploadingFileCount and
            // completedUploadCount from the task's fields instead.
            publishProgress(new Integer[0]);
        }
        final ArrayList<UploadJDO> uploads;
        Context context;
        FileShareService awUploader;
        AttachmentUploader cwaUploader;
        /**
         * One map per batch, holding "success", "data" and "error"; cleared at the end of
         * onPostExecute.
         */
        ArrayList<Map<String, Object>> uploadResults = new ArrayList<>();
        int completedUploadCount;
        /**
         * Added to the service's completedFileCount when the task finishes.
         */
        int newlyCompletedCount = 0;
        int uploadingFileCount;

        UploadTask(Context context, List<UploadJDO> uploadList) {
            // Runs on the thread that builds the task, before execute. It marks the run active and
            // removes any earlier result notice (id 10102) so a stale success, failure or Retry
            // notice disappears.
            uploadInProgress = true;
            uploads = new ArrayList<>();
            // The copy matters because onPostExecute passes pendingUploads to a new task and then
            // clears it; without the copy the new task would see an empty list.
            uploads.addAll(uploadList);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(10102);
            this.context = context;
            awUploader = new FileShareService(context);
            cwaUploader = new AttachmentUploader(context);
            // A follow-up task built from queued batches finds foregroundStarted already true, so
            // it keeps the existing foreground notification.
            if (!foregroundStarted) {
                foregroundStarted = true;
                startForegroundNotification(FileUploaderService.this);
            }
        }

        @Override
        protected final List<Map<String, Object>> doInBackground(Void... voids) {
            Context context = this.context;
            final ArrayList<Map<String, Object>> uploadResults = this.uploadResults;
            final JSONArray successfullyUploadedAwFiles = new JSONArray();
            boolean batchFailed = false;
            for (int index = 0; index < uploads.size(); index++) {
                ArrayList<String> shareWithUserIdsList = new ArrayList<>();
                ArrayList<String> shareWithGroupIdsList = new ArrayList<>();
                // For private AW uploads the recipients are split by type: CONTACT entities become
                // user ids and every other type becomes a group id, so [contact a, group g] gives
                // users [a] and groups [g].
                if (isAwUpload && uploads.get(index).getAwFileUploadType() == FileShareService.UploadType.PRIVATE) {
                    for (EntityJDO shareWithEntity : uploads.get(index).getUserEntities()) {
                        if (shareWithEntity.getType() == EntityJDO.EntityType.CONTACT) {
                            shareWithUserIdsList.add(shareWithEntity.getID());
                        } else {
                            shareWithGroupIdsList.add(shareWithEntity.getID());
                        }
                    }
                }
                final int uploadBatchFileCount = uploads.get(index).getFileUris().size();
                // Fresh callbacks for each batch; the completion callback gets the batch index and
                // the shared JSONArray that collects successfully uploaded AW files.
                UploadIndexSetter uploadListener = new UploadIndexSetter(this);
                FileUploadCallback completedInterface = new FileUploadCallback(this, index, successfullyUploadedAwFiles);
                Map<String, Object> res;
                if (isAwUpload) {
                    // The uploaders get a copy of the URI list, so they never change the batch
                    // itself.
                    res = awUploader.uploadAwFiles(new ArrayList<>(uploads.get(index).getFileUris()),
                            uploads.get(index).getAwFileUploadType(), shareWithUserIdsList, shareWithGroupIdsList,uploads.get(index).getListTags(),
                            uploadListener, completedInterface, profileType, customerId, isFromProfilePage);
                } else
                    res = cwaUploader.uploadFiles(interaction,
                            new ArrayList<>(uploads.get(index).getFileUris()),
                            uploadListener, completedInterface);
                uploadResults.add(res);
                final ArrayList<?> uploadedFiles = (ArrayList<?>) res.get("data");
                // A failed or data-less batch marks the whole run failed and keeps its error.
                // Later batches in the loop still run.
                if (res.get("success").equals(false) || uploadedFiles == null) {
                    batchFailed = true;
                    errorReason = (String) res.get("error");
                }
            }
            // AW uploads other than ACCOUNT_ACCESS or PUBLIC send no completion broadcast.
            // Otherwise the action follows this run's upload type, carrying the files collected by
            // OnCompletedInterface.
            FileShareService.UploadType runType = uploads.get(0).getAwFileUploadType();
            if (isAwUpload && runType != FileShareService.UploadType.ACCOUNT_ACCESS && runType != FileShareService.UploadType.PUBLIC)
                ;
            else if (!isCancelled && !batchFailed) {
                Intent awFileUploadCompletedIntent = new Intent();
                // With the upload type PRIVATE on a non-AW run, the action is
                // "action_cwa_file_upload_completed"; ACCOUNT_ACCESS or PUBLIC picks the AW
                // action.
                awFileUploadCompletedIntent.setAction(runType == FileShareService.UploadType.ACCOUNT_ACCESS || runType == FileShareService.UploadType.PUBLIC ? "action_aw_file_upload_completed" : "action_cwa_file_upload_completed");
                awFileUploadCompletedIntent.putExtra("cwa_uploaded_file_list", successfullyUploadedAwFiles.toString());
                LocalBroadcastManager.getInstance(context).sendBroadcast(awFileUploadCompletedIntent);
            }
            // A cancel or any failed batch drops the foreground notification and sends
            // "action_upload_cancelled" locally. AW runs add the chat id map, the stop flags and
            // the error.
            if (isCancelled || batchFailed) {
                stopForeground(true);
                final Intent cancelledIntent = new Intent("action_upload_cancelled");
                if (isAwUpload) {
                    cancelledIntent.putExtra("failed_chat_id_map", failedChatIdMap);
                    cancelledIntent.putExtra("isStoppedService", isStopped);
                    cancelledIntent.putExtra("canceledUploadNotification", canceledUploadNotification);
                    cancelledIntent.putExtra("reason", errorReason);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(cancelledIntent);
                // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute. A
                // failed run goes on to onPostExecute, which shows its failure or Retry notice.
                if (isCancelled) {
                    cancel(true);
                    stopSelf();
                }
            }
            // Returns every batch result, including failed ones, so onPostExecute can inspect
            // each.
            return uploadResults;
        }

        @Override
        protected final void onProgressUpdate(Integer... values) {
            Context context = this.context;
            super.onProgressUpdate(values);
            if (isAwUpload) {
                Intent updateIntent = new Intent("action_aw_file_upload_progress_update");
                updateIntent.putExtra("uploading_file_count", uploadingFileCount);
                updateIntent.putExtra("uploading_completed_count", completedUploadCount);
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                broadcastManager.sendBroadcast(updateIntent);
            } else {
                Intent updateIntent = new Intent("action_cwa_file_upload_progress_update");
                updateIntent.putExtra("uploading_file_count", uploadingFileCount);
                updateIntent.putExtra("uploading_completed_count", completedUploadCount);
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                broadcastManager.sendBroadcast(updateIntent);
            }
        }

        @Override
        protected final void onPostExecute(List<Map<String, Object>> resp) {
            super.onPostExecute(resp);
            // When the service's cancel flag is set, the shared flags are reset and the service
            // stops without posting any result notice.
            if (isCancelled) {
                isStopped = false;
                canceledUploadNotification = false;
                cancel(true);
                stopForeground(true);
                stopSelf();
            } else {
                completedFileCount = completedFileCount + newlyCompletedCount;
                boolean allUploadsCompleted = true;
                String failReason = "";
                for (int index = 0; index < resp.size(); index++) {
                    final int uploadFileCount = uploads.get(index).getFileUris().size();
                    // A missing or false "success" counts as a failure. The generic "Uploading
                    // file failed" error keeps the run retryable, while any other error becomes
                    // failReason, and the last such batch wins. For example, errors ["Uploading
                    // file failed", "quota exceeded"] give a non-retry notice reading "quota
                    // exceeded".
                    if (!resp.get(index).containsKey("success") || !(boolean) resp.get(index).get("success")) {
                        allUploadsCompleted = false;
                        if (!((String) resp.get(index).get("error")).equals("Uploading file failed"))
                            failReason = (String) resp.get(index).get("error");
                    }
                }
                if (allUploadsCompleted) {
                    // Queued batches go to a follow-up task before pendingUploads is cleared,
                    // which is safe because the constructor copied them. The foreground
                    // notification and the timer keep running for it.
                    if (pendingUploads.size() > 0) {
                        uploadTask = (UploadTask) new UploadTask(FileUploaderService.this, pendingUploads).execute();
                        pendingUploads.clear();
                    } else {
                        // Nothing is left queued, so the success notice is posted and the
                        // foreground state, the progress flags and the timer are all released.
                        showResultNotification(FileUploaderService.this, true, null, false, null);
                        stopForeground(true);
                        foregroundStarted = false;
                        uploadInProgress = false;
                        stopSelf();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                } else {
                    // If failReason is not empty
                    if (!TextUtils.isEmpty(failReason)) {
                        showResultNotification(FileUploaderService.this, false, null, false, failReason);
                        stopSelf();
                        return;
                    }
                    // The Retry payload holds this run's batches plus any queued ones, so tapping
                    // Retry resubmits everything through the retry_list path of onStartCommand.
                    final ArrayList<UploadJDO> tempUploads = new ArrayList<>(uploads);
                    if (pendingUploads.size() > 0) {
                        entity = null;
                        tempUploads.addAll(pendingUploads);
                    }
                    try {
                        final String uploadsJson = new ObjectMapper().writeValueAsString(tempUploads);
                        showResultNotification(FileUploaderService.this, false, uploadsJson, true, null);
                    } catch (JsonProcessingException exception) {
                        SentryReporter.captureException(exception);
                        exception.printStackTrace();
                    }
                    stopForeground(true);
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    uploadInProgress = false;
                    foregroundStarted = false;
                    stopSelf();
                }
                uploadResults.clear();
                // new Handler() binds to the current thread's looper (onPostExecute runs on the
                // main thread) and runs NetworkCheckTask 10 seconds later.
                new Handler().postDelayed(new NetworkCheckTask(this), 10000);
            }
        }
    }

    /**
     * In the background, deletes a chat message by id and, when the message has a file id, its
     * file-transfer record first. The message delete is called even when the lookup returns null.
     */
    final class FileDeleteTask extends AsyncTask<Void, Void, Void> {

        String messageId;

        public FileDeleteTask(String messageId) {
            this.messageId = messageId;
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            FileTransferStore fileTransferStore = new FileTransferStore(serviceContext);
            ChatMessageDao chatMessageDao = new ChatMessageDao(serviceContext);
            final ChatMessageJDO sentMessage = chatMessageDao.findMessageById(messageId);
            if (sentMessage != null) {
                if (sentMessage.getFileId() != null)
                    fileTransferStore.deleteFileTransfer(sentMessage.getFileId());
            }
            chatMessageDao.deleteMessage(messageId);
            return null;
        }
    }

    private Notification buildProgressNotification(int max, int progress) {
        // Above API 22 the PendingIntents are immutable; older versions use FLAG_UPDATE_CURRENT
        // instead.
        final int pendingIntentFlag = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // On API 26 and later the channel must exist before posting. Creating it again on each
        // call is allowed, and the null sound keeps the frequent progress redraws silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("Uploading Files", "Uploading Files", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        // The CANCEL action and swiping the notification away both send this broadcast to
        // FileUploadNotificationReceiver, tagged with the progress notification id 10101.
        final Intent cancelUploadIntent = new Intent(serviceContext, FileUploadNotificationReceiver.class);
        cancelUploadIntent.putExtra("cancelNotificationId", 10101);
        final PendingIntent cancelIntent = PendingIntent.getBroadcast(this, 1010, cancelUploadIntent, pendingIntentFlag);
        // With totalFileCount 3 and currentFileIndex 0, the title reads "Uploading files" and the
        // text "(1/3)".
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Uploading Files")
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setOnlyAlertOnce(true)
                .setContentTitle("Uploading file" + (totalFileCount > 1 ? "s" : ""))
                .setContentText("(" + (currentFileIndex != 0 ? currentFileIndex : 1) + "/" + totalFileCount + ")")
                .setProgress(max, progress, this.indeterminate)
                .setDefaults(Notification.DEFAULT_ALL);
        builder.addAction(R.drawable.icon_cancel, "CANCEL", cancelIntent)
                .setDeleteIntent(cancelIntent);
        final Intent mainIntent = new Intent(FileUploaderService.this, NavigationActivity.class);
        if (this.entity != null)
            mainIntent.putExtra("entity", this.entity);
        // The success notice uses the same request code 1010 and the same NavigationActivity
        // target, so with FLAG_UPDATE_CURRENT the latest entity extra replaces the earlier one.
        final PendingIntent pendingMainIntent = PendingIntent.getActivity(
                FileUploaderService.this,
                1010,
                mainIntent,
                pendingIntentFlag | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingMainIntent);
        return builder.build();
    }

    /** The progress value before an upload position is stored (UploadIndexSetter). */
    static int onPositionUpdate(FileUploaderService service) {
        return service.progress;
    }

    final void updateProgressNotification(int max, int progress) {
        // Posting is skipped after stopForeground or a cancel, so a late timer tick cannot bring
        // the notification back. The id 10101 matches the foreground notification, so each update
        // replaces it in place.
        if (foregroundStarted && !isCancelled) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification progressNotification = buildProgressNotification(max, progress);
            notificationManager.notify(10101, progressNotification);
        }
    }

    /**
     * Posts one of three notices under id 10102: success, retryable failure with a Retry action,
     * or a plain notice titled with failReason. The next UploadTask constructor removes it.
     */
    static void showResultNotification(FileUploaderService context, boolean success, String uploadsJson, boolean canRetry, String failReason) {
        // Above API 22 the PendingIntents are immutable; older versions use one-shot intents.
        final int pendingIntentFlag = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("Uploading Files", "Uploading Files", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification;
        if (success) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Uploading Files")
                    .setContentTitle("File" + (context.totalFileCount > 1 ? "s" : "") + " uploaded successfully")
                    .setSmallIcon(R.drawable.ic_notification_file_upload_success)
                    .setAutoCancel(true);
            // Tapping the success notice opens NavigationActivity in a new, cleared task, carrying
            // the single recipient entity when one was kept.
            Intent intent = new Intent(context, NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            EntityJDO entity = context.entity;
            if (entity != null)
                intent.putExtra("entity", entity);

            builder.setContentIntent(PendingIntent.getActivity(context, 1010, intent, pendingIntentFlag | PendingIntent.FLAG_UPDATE_CURRENT));
            notification = builder.build();
        } else if (canRetry) {
            // Retry restarts this service with "retry_list" set to the Jackson JSON of the failed
            // batches; onStartCommand parses it back through UploadListTypeRef.
            final Intent retryUploadIntent = new Intent(context, FileUploaderService.class);
            retryUploadIntent.putExtra("retry_list", uploadsJson);
            final PendingIntent pendingRetryIntent = PendingIntent.getService(context, 1001,
                    retryUploadIntent, pendingIntentFlag | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action retryAction = (new NotificationCompat.Action.Builder(R.drawable.ic_notification_retry_upload,
                    "Retry", pendingRetryIntent)).build();
            notification = new NotificationCompat.Builder(context, "Uploading Files")
                    .setAutoCancel(true)
                    .setContentTitle("Uploading file" + (context.totalFileCount > 1 ? "s" : "") + " failed")
                    .setSmallIcon(R.drawable.ic_notification_file_upload_success)
                    .addAction(retryAction)
                    .build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Uploading Files")
                    .setContentTitle(failReason)
                    .setSmallIcon(R.drawable.ic_notification_file_upload_success)
                    .setAutoCancel(true);
            // A non-retryable failure opens SplashActivity when tapped.
            Intent intent = new Intent(context, SplashActivity.class);
            builder.setContentIntent(PendingIntent.getActivity(context, 1010, intent,
                    pendingIntentFlag));
            notification = builder.build();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(10102, notification);
    }

    static void startForegroundNotification(FileUploaderService context) {
        // API 29 and later take the foreground service type, declared here as data sync. The first
        // notification uses max 100 and progress 0, drawn indeterminate while the indeterminate
        // field is still true.
        if (Build.VERSION.SDK_INT >= 29)
            context.startForeground(10101, context.buildProgressNotification(100, 0), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        else
            context.startForeground(10101, context.buildProgressNotification(100, 0));
    }
}
