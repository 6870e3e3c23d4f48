package app.chat;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.download.CancellableDownloads;

/**
 * Saves files from the app's file stores to the public Downloads folder through the system
 * DownloadManager, and reads the name, type and size of a local file before an upload.
 * Each started download is remembered in the "CANCELLABLE_DOWNLOADS" list until
 * DownloadCompleteReceiver sees it succeed.
 */
public final class FileDownloader {

    /** What is being saved; it picks the notification title and the sub-folder name. */
    public enum DownloadType {
        IMAGE_TYPE,
        VIDEO_TYPE,
        FILE_TYPE
    }

    private FileDownloader() {
    }

    /**
     * Queues the download of url (resolved with the source's access token) as fileName and returns
     * the DownloadManager id, or -1 when there is nothing to download or no DownloadManager.
     */
    public static long download(Context context, String url, String fileName, DownloadType type, MediaUrlResolver.AttachmentSource source) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return -1;
        }
        String link = MediaUrlResolver.resolve(context, url, source);
        String name = fileName;
        if (name == null || name.trim().isEmpty()) {
            name = Uri.parse(link).getLastPathSegment();
            if (name == null || name.isEmpty()) {
                name = "file_" + System.currentTimeMillis();
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        request.setTitle(name);
        request.setDescription(type == DownloadType.IMAGE_TYPE ? "Downloading image"
                : type == DownloadType.VIDEO_TYPE ? "Downloading video" : "Downloading file");
        String mimeType = mimeTypeOf(name);
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        long downloadId = downloadManager.enqueue(request);
        rememberCancellable(context, downloadId);
        return downloadId;
    }

    /** Name, MIME type and size (bytes) of a content:// or file:// uri; unknown parts stay null / 0. */
    public static FileMetaJDO getFileMeta(Context context, Uri uri) {
        FileMetaJDO meta = new FileMetaJDO();
        if (uri == null) {
            return meta;
        }
        ContentResolver resolver = context.getContentResolver();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex >= 0) {
                        meta.setFileName(cursor.getString(nameIndex));
                    }
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                        meta.setFileSize(cursor.getLong(sizeIndex));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String type = resolver.getType(uri);
            meta.setMIMEType(type != null ? type : mimeTypeOf(meta.getFileName()));
        } else {
            String path = uri.getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    meta.setFileName(file.getName());
                    meta.setFileSize(file.length());
                    meta.setMIMEType(mimeTypeOf(file.getName()));
                }
            }
        }
        return meta;
    }

    private static String mimeTypeOf(String fileName) {
        if (fileName == null || !fileName.contains(".")) {
            return null;
        }
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private static void rememberCancellable(Context context, long downloadId) {
        ArrayList<Long> ids = CancellableDownloads.loadCancellableDownloads();
        ids.add(downloadId);
        new PreferenceStore(context).putValue(new Gson().toJson(ids), "CANCELLABLE_DOWNLOADS");
    }
}
