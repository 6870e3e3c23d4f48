package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the camera for a photo that is written to a new file of the app, shared with the camera
 * through the FileProvider of authority "<package>.provider".
 */
public final class FileProviderHelper {

    private final Activity activity;

    public FileProviderHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates an empty JPEG file, starts the camera writing to it with the given request code and
     * returns the file's absolute path, which onActivityResult reads. When the file cannot be
     * created or no camera app is there, nothing starts and "" is returned.
     */
    public String openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return "";
        }
        File photoFile;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return photoFile.getAbsolutePath();
    }

    /** Same as openCamera. */
    public String createCameraImagePath(int requestCode) {
        return openCamera(requestCode);
    }

    /** A new file such as "IMG_20260114_093000_123.jpg" in the app's pictures folder. */
    private File createImageFile() throws IOException {
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = activity.getFilesDir();
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(directory, "IMG_" + stamp + ".jpg");
        if (!file.createNewFile()) {
            throw new IOException("Cannot create " + file);
        }
        return file;
    }
}
