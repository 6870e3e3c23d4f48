/*
 * Builds the app's dialogs and routes an outgoing call either through the device dialer or through
 * a business line. placeCall is the entry point: it cleans both numbers, opens the dialer when
 * there is no business line, and otherwise validates the target, sends a dial message over the
 * socket and an HTTP request through CallRequestTask, then calls the business line, at once or
 * after a consent popup. The "agreed_for_business_call" flag in the package-named preferences is
 * shared state: confirmBusinessCall writes it and placeCall reads it to skip the popup.
 * incrementCallCount keeps a call counter only while in-app review is enabled.
 */
package app.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;
import com.dalsanix.voiceclientsdk.jdos.CallJDO;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.DialogClickListener2;
import app.listeners.ActionClickRouter;
import app.listeners.ActivityClickRouter;
import app.listeners.AuthClickRouter;
import app.settings.SocketManager;

public final class CallDialogs {

    // Stores the consent choice and places the business line call when the permission is granted.
    public static void confirmBusinessCall(
            final CallDialogs callDialogs,
            final SharedPreferences sharedPrefs,
            final CheckBox checkBox,
            final Context context,
            final int permissionRequestCode,
            final String oResponse,
            final Dialog popup) {

        // Save the checkbox state
        sharedPrefs.edit().putBoolean("agreed_for_business_call", checkBox.isChecked()).apply();

        // Check permission and make call
        PermissionHelper permissionChecker = new PermissionHelper((Activity) context);
        // The choice is saved before the permission check, so a denied permission still records
        // consent and later placeCall calls skip the popup. context must be an Activity for this
        // cast, only a true result dials, and the popup is dismissed in every case.
        if (permissionChecker.requestPermission(permissionRequestCode, "android.permission.CALL_PHONE")) {
            // Increment call count for in-app review
            incrementCallCount(sharedPrefs);

            // Start the call
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL places the call to oResponse directly without the dialer screen, which
            // is why CALL_PHONE must be granted first.
            callIntent.setData(Uri.parse("tel:".concat(oResponse)));
            context.startActivity(callIntent);

            // Send analytics event
            AnalyticsTracker analytics = AnalyticsTracker.getInstance(context);
            analytics.sendEvent("Call Via", "Business Line", "");
        }

        // Dismiss the popup
        popup.dismiss();
    }

    // Helper method to increment call count for in-app review
    private static void incrementCallCount(SharedPreferences sharedPrefs) {
        // Counts only while in-app review is enabled. Example: a stored count of 2 becomes 3, and
        // a missing count is read as 0 and becomes 1.
        if (sharedPrefs.getBoolean("is_in_app_review_enabled", false)) {
            int callCount = sharedPrefs.getInt("call_made_count", 0);
            // commit writes synchronously, so the new count is stored before the caller goes on to
            // start the call.
            sharedPrefs.edit().putInt("call_made_count", callCount + 1).commit();
        }
    }

    public static void showToast(Context context, String message) {
        // A null context or message makes this a silent no-op instead of a crash.
        if (context == null || message == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static AlertDialog.Builder buildDeleteReminderDialog(Context context) {
        // Fails fast on a null context. The builder is returned without buttons, so the caller
        // adds its actions and shows it; cancelling only closes it.
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }

        AlertDialog.Builder builderForDeleteAlert = new AlertDialog.Builder(context);
        builderForDeleteAlert.setMessage("Do you want to remove this \nreminder?").setTitle("Delete" + " " + "Reminder");
        builderForDeleteAlert.setOnCancelListener(new EmptyCancelListener());

        return builderForDeleteAlert;
    }

    /**
     * Full-screen, non-cancelable notice: back press and outside touches are ignored, so the
     * button is the only exit, and its listener gets action code 1, the activity and the popup.
     */
    public static void showTwoStepReauthDialog(Activity act){
        final Dialog popup = new Dialog(act, R.style.DialogSlideAnim);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.reauthentication_dialog);
        Window window = popup.getWindow();
        window.setGravity(Gravity.CENTER);
        popup.setCanceledOnTouchOutside(false);
        popup.setCancelable(false);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LatoTextView text = popup.findViewById(R.id.rd_description);
        LatoTextView closeButton = popup.findViewById(R.id.pcv_button);
        text.setText("An extra layer of security to the Brightdesk App with two-step authentication has been added. Please logout & re-login");
        closeButton.setText("Logout");
        closeButton.setOnClickListener(new DialogClickListener2(1,act, popup));
        popup.show();
    }

    /**
     * Same non-cancelable full-screen setup with the otp_dialog layout; the title is fixed,
     * dynamic becomes the description, and Okay is the only exit.
     */
    public static void showOtpDialog(Activity act, String dynamic) {
        final Dialog popup = new Dialog(act, R.style.DialogSlideAnim);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.otp_dialog);
        popup.setCanceledOnTouchOutside(false);
        popup.setCancelable(false);
        Window window = popup.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LatoTextView title = popup.findViewById(R.id.otp_title);
        LatoTextView text = popup.findViewById(R.id.otp_description);
        LatoTextView closeButton = popup.findViewById(R.id.pcv_button);

        title.setText("OTP Verification");
        text.setText(dynamic);
        closeButton.setText("Okay");
        closeButton.setOnClickListener(new ActivityCloseListener(act, popup));
        popup.show();

    }

    /**
     * Reuses the otp_dialog layout; when getShowDefaultContent is true the layout's own texts
     * stay, otherwise title, body and button come from content. The button handler is attached in
     * both cases.
     */
    public static void showAlertDialog(Activity act, AlertDialogContent content) {
        final Dialog popup = new Dialog(act, R.style.DialogSlideAnim);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.otp_dialog);
        popup.setCanceledOnTouchOutside(false);
        popup.setCancelable(false);
        Window window = popup.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (!content.getShowDefaultContent()) {
            LatoTextView title = popup.findViewById(R.id.otp_title);
            LatoTextView text = popup.findViewById(R.id.otp_description);
            LatoTextView button = popup.findViewById(R.id.pcv_button);

            title.setText(content.getPTitle());
            // The body is a format string given the app name; for example "Welcome to %s" gets
            // app_name in place of %s. A body without a specifier shows unchanged, as extra format
            // arguments are ignored.
            text.setText(String.format(content.getPContent(), act.getResources().getString(R.string.app_name)));
            button.setText(content.getPButtonText());
        }

        popup.findViewById(R.id.pcv_button).setOnClickListener(new AuthClickRouter(popup, 1 , act));
        popup.show();
    }

    /**
     * Like buildDeleteReminderDialog but on the framework android.app.AlertDialog; the caller adds
     * buttons and shows it, and cancel does nothing.
     */
    public static android.app.AlertDialog.Builder buildLogoutConfirmDialog(Context context) {

        android.app.AlertDialog.Builder builderForLogoutAlert = new android.app.AlertDialog.Builder(context);

        builderForLogoutAlert.setMessage("Do you want to logout?").setTitle("Logout");
        builderForLogoutAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        return builderForLogoutAlert;
    }

    /**
     * Non-cancelable and already shown, so the caller must keep the returned Dialog and dismiss it
     * when the work ends.
     */
    public static Dialog showProgressDialog(Context context, String message) {
        Dialog popup = new Dialog(context);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.progress_dialog);
        popup.setCancelable(false);
        popup.setCanceledOnTouchOutside(false);

        TextView messageToDisplay = popup.findViewById(R.id.syncProgressText);
        messageToDisplay.setText(message);
        popup.show();
        return popup;
    }

    /**
     * On the business-line path context must be an Activity, and new Handler() binds to the
     * calling thread's looper, so this runs on a looper thread such as the main one.
     */
    @SuppressLint("StaticFieldLeak")
    public final void placeCall(final Context context, final String oResponse, final String phNumber, final String source, final int PERMISSIONS_REQUEST_CALL_PHONE) {
        new ChatHelper();
        String toNumber = phNumber;
        if (!TextUtils.isEmpty(phNumber)) {
            // Drops every run of characters other than digits and '+': "+1 (555) 010-0199" becomes
            // "+15550100199". Null or empty input is kept.
            toNumber = phNumber.replaceAll("[^0-9+]+", "");
        }
        String businessLine = "";
        if (oResponse != null) {
            // null, "" and a value with no digits or '+' all leave businessLine empty, which
            // routes to the dialer branch below.
            businessLine = !TextUtils.isEmpty(oResponse) ? oResponse.replaceAll("[^0-9+]+", "") : oResponse;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (businessLine != null && !businessLine.isEmpty()) {
            // validateNumber returns its result as a Boolean in the Pair's first slot, hence the
            // cast; getInstance runs first because it sets the context validateNumber reads.
            boolean isValid = (Boolean) PhoneNumberHelper.getInstance(context).validateNumber(phNumber).first;
            if (isValid) {
                final String reqId = UUID.randomUUID().toString();
                CallJDO callJDO = new CallJDO();
                String fromNumber = sharedPreferences.getString("phone_number", "");
                // Without a stored caller number the user is sent to phone verification with the
                // business line, cleaned target and source, and nothing is sent or dialed.
                if (fromNumber.isEmpty()) {
                    Intent intent = new Intent(context, PhoneNumberVerificationActivity.class);
                    intent.putExtra("is_sync_need", false)
                            .putExtra("business_line_number", businessLine)
                            .putExtra("to_number", toNumber)
                            .putExtra("source_activity", source);
                    context.startActivity(intent);
                    return;
                }
                callJDO.setFrom_number(fromNumber);
                callJDO.setTo_number(toNumber);
                callJDO.setBusiness_number(businessLine);
                callJDO.setReq_id(reqId);
                callJDO.setBrand_id(sharedPreferences.getString("brand_id", ""));
                callJDO.setContact_id(sharedPreferences.getString("id", ""));

                ChatHelper companyDetailsPresenter = new ChatHelper();
                SharedPreferences sharedPreferences1 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                JSONObject callJObj = null;
                try {
                    // CallJDO is serialized with ChatHelper's mapper and reparsed so it can nest
                    // inside the envelope: type message, channel private/<account_id>/user/<id>,
                    // meta with a fresh id, no server ack and triggerWebHook true, and data
                    // wrapping the call under a dial type.
                    callJObj = new JSONObject(companyDetailsPresenter.mapper.writeValueAsString(callJDO));
                    JSONObject meta = new JSONObject();
                    meta.put("id", UUID.randomUUID().toString());
                    meta.put("needServerAck", false);
                    meta.put("triggerWebHook", true);
                    JSONObject data = new JSONObject();
                    data.put("type","synclio-dial");
                    data.put("data", callJObj);
                    JSONObject callMessage = new JSONObject();
                    callMessage.put("type","message");
                    callMessage.put("channel", "private/" + sharedPreferences1.getString("account_id", "") + "/user/" + sharedPreferences1.getString("id", ""));
                    callMessage.put("meta",meta);
                    callMessage.put("data", data);
                    ConnectivityManager connMgr = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    // Without a connected network the socket message is simply not sent.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        SocketManager.getInstance(context).send(callMessage.toString(), false);
                    }
                } catch (JSONException | JsonProcessingException e) {
                    // A serialization failure is reported and logged, and the method still goes on
                    // to the HTTP request.
                    SentryReporter.ErrorReporter.captureException(e);
                    e.printStackTrace();
                }

                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfoForHttp = connMgr.getActiveNetworkInfo();
                // Without a network the user gets a toast and no call starts.
                if (networkInfoForHttp != null && networkInfoForHttp.isConnected()) {
                    new CallRequestTask(sharedPreferences, callJDO, context)
                            .execute();
                    // Stored consent skips the popup and calls once CALL_PHONE is granted;
                    // otherwise the popup asks first.
                    boolean isChecked = sharedPreferences.getBoolean("agreed_for_business_call", false);
                    if (isChecked) {
                        PermissionHelper permissionChecker = new PermissionHelper((Activity) context);
                        if (permissionChecker.requestPermission(PERMISSIONS_REQUEST_CALL_PHONE, Manifest.permission.CALL_PHONE)) {
                            incrementCallCount(sharedPreferences);
                            // The call starts 300 ms later and goes to businessLine, while
                            // toNumber reaches the server only inside CallJDO.
                            new Handler().postDelayed(new DialCallRunnable(context, businessLine), 300);
                        } else {
                            showToast(context, "Permission is not given");
                        }
                    } else {
                        // Unlike the other popups this one closes on an outside touch. The
                        // checkbox row is routed with code 16, back with code 23, and the confirm
                        // button's listener gets the same seven arguments confirmBusinessCall
                        // takes.
                        final Dialog popup = new Dialog(context, R.style.DialogSlideAnim);
                        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        popup.setContentView(R.layout.call_dialog);
                        popup.setCanceledOnTouchOutside(true);
                        Window window = popup.getWindow();
                        window.setGravity(Gravity.CENTER);
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        popup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        LatoTextView callDialogName = popup.findViewById(R.id.call_business_name);
                        LatoTextView callDialogPhoneNumber = popup.findViewById(R.id.call_business_phone_number);
                        LinearLayout callCheckBoxLayout = popup.findViewById(R.id.call_checkbox_layout);
                        CheckBox checkBox = popup.findViewById(R.id.call_business_checkbox);
                        callDialogName.setText(businessLine);
                        callDialogPhoneNumber.setText(phNumber);
                        popup.findViewById(R.id.call_back).setOnClickListener(new ActivityClickRouter(popup, 23));
                        callCheckBoxLayout.setOnClickListener(new ActionClickRouter(checkBox, 16));
                        popup.findViewById(R.id.pcv_button).setOnClickListener(new PreferenceSaveListener(this, sharedPreferences, checkBox, context, PERMISSIONS_REQUEST_CALL_PHONE, businessLine, popup));
                        popup.show();
                    }
                } else {
                    showToast(context, "There is no internet connection");
                }
            } else {
                showToast(context, "Phone number is not valid");
            }
        } else {
            // ACTION_DIAL only opens the dialer with toNumber filled in, so no CALL_PHONE
            // permission is needed; the call is still counted and logged as a carrier call.
            incrementCallCount(sharedPreferences);
            AnalyticsTracker analytics = AnalyticsTracker.getInstance(context);
            analytics.sendEvent("Call Via", "Carrier", "");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + toNumber));
            context.startActivity(intent);
        }

    }

}
