/*
 * Positive-button listener for the rationale dialog; it opens the system details screen of this
 * app, where the user can change its permissions.
 */
package app.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class OpenSettingsClick implements DialogInterface.OnClickListener {
    final PermissionHelper permissionHelper;

    OpenSettingsClick(PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionHelper permissionHelper = this.permissionHelper;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package:<package name> URI selects which app's details screen opens; the activity is
        // read from the helper at click time.
        intent.setData(Uri.fromParts("package", permissionHelper.activity.getPackageName(), null));
        permissionHelper.activity.startActivity(intent);
    }
}
