package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.ApiRequests;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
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

    /** Same as updateFileAccess: shares the files with the entities. */
    public boolean shareFiles(List<String> fileIds, List<EntityJDO> entities) {
        return updateFileAccess(fileIds, entities);
    }
}
