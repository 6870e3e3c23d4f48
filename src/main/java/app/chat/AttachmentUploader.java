/*
 * Uploads a list of attachment URIs one at a time for an interaction and reports the outcome as a
 * map. For each item it reads file metadata through FileDownloader.getFileMeta and rejects files
 * with no name or MIME type, or that are too large. It then asks InteractionApi.postUniquePin for
 * an upload URL, using the stored access token and brand id, and sends the file to that URL
 * through InteractionApi.uploadFile. Progress and per-file success go to the UploadListener. The
 * returned map holds "success" plus either "data" or "error".
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.api.InteractionApi;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.service.UploadIndexSetter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class AttachmentUploader {
    private Context context;
    private SharedPreferences preferences;


    public AttachmentUploader(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The first unsupported or oversized file ends the whole call with an error, and the results
     * of files already sent are not returned. An exception for one file is printed and the loop
     * moves on, so that file only shows up as missing in the final count.
     */
    public HashMap uploadFiles(@NonNull Interaction interaction, @NonNull ArrayList<String> attachments,
                               UploadIndexSetter indexSetter, FileShareService.UploadListener progressCallback) {
        HashMap<String, Object> response = new HashMap<>();

        InteractionApi interactionAPi = new InteractionApi();
        ArrayList<String> uploadedAttachments = new ArrayList<>();
        for (int i = 0; i < attachments.size(); ++i) {
            // Called before each file with the total and a 1-based position, so 3 files report 1,
            // 2 and 3. It is called outside the try with no null check, so a null listener throws
            // for any non-empty list.
            progressCallback.onUploadProgress(attachments.size(), i + 1);
            try {
                Uri uri = Uri.parse(attachments.get(i));
                FileMetaJDO metaJDO = FileDownloader.getFileMeta(context, uri);
                if (metaJDO.getFileName() == null || metaJDO.getMIMEType() == null) {
                    response.put("success", false);
                    response.put("error", "Unsupported File");
                    return response;
                }

                // 1E08F is 100,000,000 bytes, so a file of exactly that size still passes.
                if (metaJDO.getFileSize() > 1E08F) {
                    response.put("success", false);
                    response.put("error", "File size exceeds 100MB. Reduce and try sending again.");
                    return response;
                }
                String uniquePin = null;
                HttpHelper pinResponse = InteractionApi.postUniquePin(preferences.getString("fullAuth_accessToken", ""), interaction.getAccountId(),
                        new JSONObject().put("interactionId", interaction.getInteractionId()).put("brandId", preferences.getString("brand_id", "")).toString());
                if (pinResponse.getResponseStatusCode() == 200) {
                    JSONObject responseObject = new JSONObject(pinResponse.getResponseData());
                    if (responseObject.has("uploadUrl"))
                        uniquePin = responseObject.getString("uploadUrl");
                }
                // Without an upload URL (a non-200 reply or no "uploadUrl" field) the file is
                // skipped silently and counted as missing only at the end.
                if (uniquePin != null) {
                    HttpHelper uploadResponse = interactionAPi.uploadFile(context, uniquePin, Uri.parse(attachments.get(i)),
                            metaJDO, indexSetter, preferences.getString("fullAuth_accessToken", ""));
                    if (uploadResponse.getResponseStatusCode() == 200) {
                        uploadedAttachments.add(uploadResponse.getResponseData());
                        progressCallback.onUploadSuccess(attachments.get(i), uploadResponse.getResponseData());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Success needs every file to have uploaded. An empty attachment list gives 0 == 0, and so
        // success with an empty data list.
        if (uploadedAttachments.size() == attachments.size()) {
            response.put("success", true);
            response.put("data", uploadedAttachments);
        } else {
            response.put("success", false);
            response.put("error", "Uploading file failed");
        }
        return response;
    }
}
