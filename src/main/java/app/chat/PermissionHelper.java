/*
 * Asks the user for runtime permissions on behalf of one activity. requestPermission first shows a
 * custom full-screen explanation for a single permission. Only its Okay button, through
 * PermissionRequestClick, makes the system request, so the result reaches the activity later under
 * the caller's request code. showPermissionRationale handles the case where the system will not
 * explain a permission and sends the user to the app's settings through OpenSettingsClick. The
 * array helpers check, filter and request several permissions at once.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import java.util.ArrayList;

public final class PermissionHelper {
    /**
     * Package-private so that the click listeners can reach the activity, both for requests and
     * for starting the settings screen.
     */
    Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the Settings dialog only when shouldShowRequestPermissionRationale returns false,
     * which covers the user having chosen not to be asked again. When it returns true, nothing is
     * shown.
     */
    public final void showPermissionRationale(String permission) {
        Activity activity = this.activity;
        String message;
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Both phone permissions share one text, as do both storage and media permissions; any
            // other permission gets a generic message.
            switch (permission) {
                case Manifest.permission.POST_NOTIFICATIONS: {
                    message = "To send & receive notifications allow " + activity.getResources().getString(R.string.app_name) + " access to your phone. Tap Settings > Permission , and turn notification on";
                    break;
                }
                case Manifest.permission.READ_PHONE_STATE: {
                    message = "To make & receive calls allow " + activity.getResources().getString(R.string.app_name) + " access to your phone. Tap Settings > Permission , and turn phone on";
                    break;
                }
                case Manifest.permission.READ_MEDIA_IMAGES: {
                    message = "To read or write Data to your device , allow " + activity.getResources().getString(R.string.app_name)   + " access to your device external storage. Tap Settings > Permission , and turn Storage on";
                    break;
                }

                case Manifest.permission.CAMERA: {
                    message = "To capture photos and videos, allow " + activity.getResources().getString(R.string.app_name) + " access to your camera. Tap Settings > Permission , and turn camera on";
                    break;
                }
                case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                    message = "To read or write Data to your device , allow " + activity.getResources().getString(R.string.app_name) + " access to your device external storage. Tap Settings > Permission , and turn Storage on";
                    break;
                }
                case Manifest.permission.CALL_PHONE: {
                    message = "To make & receive calls allow " + activity.getResources().getString(R.string.app_name) + " access to your phone. Tap Settings > Permission , and turn phone on";
                    break;
                }
                default: {
                    message = "Allow " + activity.getResources().getString(R.string.app_name) + " access the permission . Tap Settings > Permission , and turn on";
                    break;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Permission needed")
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel_caps, new NoOpClick())
                    .setPositiveButton("SETTINGS", new OpenSettingsClick(this));
            builder.create().show();
        }
    }

    /**
     * Shows the app's own explanation before any system prompt; the system request and the
     * dismissal happen only when the done button is tapped.
     */
    public final void showPermissionDialog(final int requestCode, String message, String permission) {
        Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
        // 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.permission_dialog);
        // Neither back nor an outside tap closes the dialog, so the done button is the only way
        // out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // -1 is MATCH_PARENT for both sizes, so together with the transparent background the
        // layout fills the screen.
        window.setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtTitle = (LatoTextView) dialog.findViewById(R.id.permission_title);
        TextView txtMsg = (LatoTextView) dialog.findViewById(R.id.permission_msg);
        TextView txtDone = (LatoTextView) dialog.findViewById(R.id.done);
        // message holds "title|body"
        txtTitle.setText(message.substring(0, message.indexOf("|")));
        txtMsg.setText(message.substring(message.indexOf("|") + 1));
        txtDone.setText("Okay");
        dialog.findViewById(R.id.done).setOnClickListener(new PermissionRequestClick(this, permission, requestCode, dialog));
        dialog.show();
    }

    /**
     * Returns FALSE at the first permission that is not granted; an empty array gives TRUE.
     */
    public final Boolean hasPermissions(String[] permission) {
        for (String str : permission) {
            if (ContextCompat.checkSelfPermission(activity, str) != PackageManager.PERMISSION_GRANTED)
                return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Returns true at once when the permission is already granted. Otherwise it shows the
     * explanation dialog and returns false, and the outcome comes later through the activity's
     * permission-result callback with this requestCode.
     */
    public final boolean requestPermission(int requestCode, String permission) {
        Activity activity = this.activity;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            String message;
            int index;
            // Maps the permission to an index, then the index to a "title|body" text. Calls and
            // phone state share one text, and the photo library and storage share another.
            switch (permission) {
                case Manifest.permission.POST_NOTIFICATIONS:
                    index = 0;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    index = 1;
                    break;
                case Manifest.permission.CALL_PHONE:
                    index = 2;
                    break;
                case Manifest.permission.READ_MEDIA_IMAGES:
                    index = 3;
                    break;
                case Manifest.permission.CAMERA:
                    index = 4;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    index = 5;
                    break;
                default:
                    index = -1;
                    break;
            }

            switch (index) {
                case 0: {
                    message = "Please grant permission for " + activity.getResources().getString(R.string.app_name) + " to manage notifications.|This enables you to send and receive notifications.";
                    break;
                }
                case 1: {
                    message = "Please grant permission for " + activity.getResources().getString(R.string.app_name) + " to manage incoming and outgoing calls.|Your phone system’s status must be visible to dial, receive and route callers.";
                    break;
                }
                case 2: {
                    message = "Please grant permission for " + activity.getResources().getString(R.string.app_name) + " to manage incoming and outgoing calls.|Your phone system’s status must be visible to dial, receive and route callers.";
                    break;
                }
                case 3: {
                    message = "Allow " + activity.getResources().getString(R.string.app_name) + " to access the photo library?|This enables you to update your profile picture and share visual updates via the chats feature";
                    break;
                }
                case 4: {
                    message = "Allow " + activity.getResources().getString(R.string.app_name) + "  to access the camera?|This enables you to update your profile picture and share visual updates via the chats feature";
                    break;
                }
                case 5: {
                    message = "Allow " + activity.getResources().getString(R.string.app_name) + " to access the photo library?|This enables you to update your profile picture and share visual updates via the chats feature";
                    break;
                }
                default: {
                    message = "";
                    break;
                }
            }
            this.showPermissionDialog(requestCode, message, permission);
            return false;
        }
    }


    /**
     * Requests only the permissions not yet granted, all in one system prompt under request code
     * 10001, which is the code the activity's result callback receives.
     */
    public final void requestMissingPermissions(String[] permission) {
        ArrayList list = new ArrayList();

        for (String str : permission) {
            if (ContextCompat.checkSelfPermission(this.activity, str) != PackageManager.PERMISSION_GRANTED) {
                list.add(str);
            }
        }

        // The array is sized to the filtered count: asking for three with one already granted
        // gives two elements.
        permission = (String[]) list.toArray(new String[list.size()]);
        ActivityCompat.requestPermissions(this.activity, permission, 10001);
    }

    /**
     * Returns true as soon as any one permission should show a rationale; an empty array gives
     * false.
     */
    public final boolean shouldShowRationale(String[] permission) {
        for (String str : permission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, str)) {
                return true;
            }
        }

        return false;
    }
}
