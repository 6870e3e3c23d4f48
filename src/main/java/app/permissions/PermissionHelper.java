package app.permissions;

import android.Manifest;

import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.ImageDetailActivity;

/**
 * Storage-permission calls of the image screens (API 23+ only; callers check the SDK level).
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * The result comes back to DisplayImagesActivity's onRequestPermissionsResult with request
     * code 990.
     */
    public static void requestPermissions(DisplayImagesActivity a, String[] perms) {
        a.requestPermissions(perms, 990);
    }

    public static int checkWriteStoragePermission(ImageDetailActivity a) {
        return a.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
