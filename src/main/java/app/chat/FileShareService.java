package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import android.net.Uri;
import android.text.TextUtils;

import app.api.ApiRequests;
import config.ApiEndpoints;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.service.UploadIndexSetter;

import profile.ProfileType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's own file store: who may open an uploaded file. Sharing a file with people and collabs
 * gives them PRIVATE access to it (people as users, collabs as streams).
 */
public final class FileShareService {

    /** Who can open an uploaded file: the chosen recipients, the whole account, or anyone. */
    public enum UploadType {
        PRIVATE,
        ACCOUNT_ACCESS,
        PUBLIC
    }

    /** Told about an upload batch: each finished file, and how many are uploading and done. */
    public interface UploadListener {
        void onUploadSuccess(String blobId, String fileTransferId);

        void onUploadProgress(int uploadingCount, int completedCount);
    }

    private final Context context;
    private final SharedPreferences preferences;

    public FileShareService(Context context) {
        this.context = context;
        this.preferences = new PreferenceStore(context).getPreferences();
    }

    /**
     * Gives the entities PRIVATE access to the files: CONTACT entities as users, all others as
     * streams. True when the server answered 200; false on any other answer or error.
     */
    public boolean updateFileAccess(List<String> fileIds, List<EntityJDO> entities) {
        ArrayList<String> users = new ArrayList<>();
        ArrayList<String> streams = new ArrayList<>();
        for (EntityJDO entity : entities) {
            if (entity.getType() == EntityJDO.EntityType.CONTACT) {
                users.add(entity.getID());
            } else {
                streams.add(entity.getID());
            }
        }
        try {
            HttpHelper response = ApiRequests.updateFileAccess(preferences.getString("fullAuth_accessToken", ""),
                    fileIds, UploadType.PRIVATE.name(), users, streams);
            return response.getResponseStatusCode() == 200;
        } catch (Exception e) {
            e.printStackTrace();
            SentryReporter.SentryEvents.captureException(e);
            return false;
        }
    }

    /**
     * Uploads the files one by one to the file store with the given access (PRIVATE files are
     * shared with the user and group ids), tags, and the profile they belong to. The listener
     * hears of each file stored (its uri and the server's answer) and of the count done. The
     * result holds "success", and "data" with the answers in order or "error".
     */
    public HashMap<String, Object> uploadAwFiles(ArrayList<String> fileUris, UploadType uploadType,
                                                 ArrayList<String> shareWithUserIds, ArrayList<String> shareWithGroupIds,
                                                 ArrayList<String> tags, UploadIndexSetter indexSetter, UploadListener listener,
                                                 ProfileType profileType, String customerId, Boolean isFromProfilePage) {
        HashMap<String, Object> response = new HashMap<>();
        ArrayList<String> uploaded = new ArrayList<>();
        for (int i = 0; i < fileUris.size(); i++) {
            try {
                Uri uri = Uri.parse(fileUris.get(i));
                FileMetaJDO meta = FileDownloader.getFileMeta(context, uri);
                if (meta.getFileName() == null || meta.getMIMEType() == null) {
                    response.put("success", false);
                    response.put("error", "Unsupported File");
                    return response;
                }
                if (meta.getFileSize() > 1E08F) {
                    response.put("success", false);
                    response.put("error", "File size exceeds 100MB. Reduce and try sending again.");
                    return response;
                }
                StringBuilder url = new StringBuilder(ApiEndpoints.FILES_URL)
                        .append("?access=").append(uploadType == null ? UploadType.PRIVATE.name() : uploadType.name());
                if (uploadType == UploadType.PRIVATE) {
                    appendList(url, "userIds", shareWithUserIds);
                    appendList(url, "groupIds", shareWithGroupIds);
                }
                appendList(url, "tags", tags);
                if (profileType != null) {
                    url.append("&profileType=").append(profileType.name());
                }
                if (!TextUtils.isEmpty(customerId)) {
                    url.append("&customerId=").append(URLEncoder.encode(customerId, "UTF-8"));
                }
                if (Boolean.TRUE.equals(isFromProfilePage)) {
                    url.append("&profilePhoto=true");
                }
                HttpHelper upload = ApiRequests.uploadFile(context, url.toString(), uri, meta, indexSetter);
                if (upload.getResponseStatusCode() == 200) {
                    uploaded.add(upload.getResponseData());
                    if (listener != null) {
                        listener.onUploadSuccess(fileUris.get(i), upload.getResponseData());
                    }
                }
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onUploadProgress(fileUris.size(), uploaded.size());
            }
        }
        if (uploaded.size() == fileUris.size()) {
            response.put("success", true);
            response.put("data", uploaded);
        } else {
            response.put("success", false);
            response.put("error", "Uploading file failed");
        }
        return response;
    }

    private static void appendList(StringBuilder url, String name, List<String> values) throws Exception {
        if (values == null) {
            return;
        }
        for (String value : values) {
            url.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }

    /** Same as updateFileAccess: shares the files with the entities. */
    public boolean shareFiles(List<String> fileIds, List<EntityJDO> entities) {
        return updateFileAccess(fileIds, entities);
    }
}
