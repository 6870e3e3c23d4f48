/*
 * Builds device descriptions and sends them to the backend for push-token registration, sync of
 * the device record, device removal and reporting of a SHA key. Each request reads its bearer
 * token from the app-named SharedPreferences key fullAuth_accessToken, with an empty string when
 * that key is absent. syncWithServer uses buildDeviceInfo for its request body and stores the key
 * the server returns under sync_key. Caught failures are reported to SentryReporter and then
 * turned into a false result or ignored, rather than rethrown.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.api.InteractionApi;
import config.ApiEndpoints;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceApi {

    /**
     * Returns a JSON string describing this device, and includeUserId decides which token and user
     * keys it holds. With true the object gets isFcm, userId and fcmDeviceToken; with false it
     * gets fcmToken and userID instead. Preference values that are absent come out as empty
     * strings.
     */
    public static String buildDeviceInfo(Context context, String token, boolean includeUserId) {
        JSONObject info = new JSONObject();
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("deviceType", "Android");
            info.put("appModel", Build.MODEL);
            info.put("deviceToken", "");
            info.put("deviceId", ChatHelper.getDeviceId(context));
            info.put("appVersion", "1.0.0.20260114");
            info.put("uniquePin", prefs.getString("asset_account_id", ""));
            info.put("brandId", prefs.getString("brand_id", ""));
            info.put("appCollabReleaseKey", "App-V2.0");
            if (includeUserId) {
                info.put("isFcm", "true");
                info.put("userId", prefs.getString("id", ""));
                info.put("fcmDeviceToken", token);
            } else {
                info.put("fcmToken", token);
                info.put("userID", prefs.getString("id", ""));
            }
        } catch (JSONException e) {
            // The partly filled object is still returned after a JSONException, so a caller can
            // receive a body that lacks the later keys.
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Builds the registration body, sends it, and returns true only when the response status is
     * HTTP 200.
     */
    public static boolean registerPushToken(Context context, String registrationId, String mode) {
        String payload = null;
        try {
            JSONObject body = new JSONObject();
            JSONObject device = new JSONObject();
            device.put("type", "ANDROID");
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            device.put("appVersion", pInfo.versionName);
            device.put("osVersion", Build.VERSION.SDK_INT);
            body.put("deviceInfo", device);
            body.put("deviceType", "ANDROID");
            body.put("id", ChatHelper.getDeviceId(context));
            body.put("pushToken", registrationId);
            payload = body.toString();
        } catch (JSONException e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        }

        // The payload stays null only when building it failed, and in that case no request is
        // sent.
        if (payload == null) {
            return false;
        }

        HttpHelper http = new HttpHelper();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // The mode check ignores case, so "NEW" POSTs to DEVICES_URL. Any other mode, including
        // null, PUTs to DEVICES_URL/<deviceId>.
        if ("new".equalsIgnoreCase(mode)) {
            http.setRequestMethod(HttpMethod.POST);
            http.setURL(ApiEndpoints.DEVICES_URL);
        } else {
            http.setRequestMethod(HttpMethod.PUT);
            http.setURL(ApiEndpoints.DEVICES_URL + "/" + ChatHelper.getDeviceId(context));
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + prefs.getString("fullAuth_accessToken", ""));
        headers.put("Content-Type", "application/json");
        http.setHeaders(headers);
        http.setPayload(payload);

        try {
            http = HttpRequestHelper.sendRequest(http);
        } catch (IOException e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        }

        int statusCode = http.getResponseStatusCode();
        http.getResponseData();

        return statusCode == 200;
    }

    /**
     * Sends the device record through InteractionApi.saveRecord and returns true when the server
     * confirms it. A null syncKey picks the body built with includeUserId=true, and any other
     * value picks the other key set.
     */
    public static boolean syncWithServer(Context context, String token, String syncKey) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            HttpHelper response;
            if (syncKey == null) {
                new InteractionApi();
                response = InteractionApi.saveRecord(buildDeviceInfo(context, token, true), syncKey, prefs.getString("fullAuth_accessToken", ""));
            } else {
                new InteractionApi();
                response = InteractionApi.saveRecord(buildDeviceInfo(context, token, false), syncKey, prefs.getString("fullAuth_accessToken", ""));
            }

            int statusCode = response.getResponseStatusCode();

            // On HTTP 200 two response shapes count as success. {"status":"success","key":...}
            // stores the key under sync_key. A body with no status field and success "true"
            // returns true without storing anything. For example, {"status":"failed"} or
            // {"success":"false"} returns false.
            if (statusCode == 200) {
                JSONObject jObj = new JSONObject(response.getResponseData());
                if (!jObj.has("status") || !"success".equalsIgnoreCase(jObj.getString("status"))) {
                    if (jObj.has("status") || !jObj.has("success")
                            || !"true".equalsIgnoreCase(jObj.getString("success"))) {
                        return false;
                    }
                } else {
                    SharedPreferences prefs2 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs2.edit();
                    // commit writes synchronously, so the key is saved before true is returned. A
                    // missing key field throws here and is caught below, which gives false.
                    edit.putString("sync_key", jObj.getString("key"));
                    edit.commit();
                }
                return true;
            }
            return false;
        } catch (Exception e1) {
            SentryReporter.ErrorReporter.report(e1);
            e1.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the server record for syncKey. Nothing is returned, so a caller cannot tell whether
     * the removal succeeded.
     */
    public static void removeDevice(Context context, String syncKey) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            new InteractionApi();
            HttpHelper response = InteractionApi.deleteById(syncKey, prefs.getString("fullAuth_accessToken", ""));

            int statusCode = response.getResponseStatusCode();

            if (statusCode == 200) {
                JSONObject jObj = new JSONObject(response.getResponseData());
                // The result is not used; a malformed response is still reported below.
                "true".equalsIgnoreCase(jObj.getString("success"));
            }
        } catch (Exception e1) {
            SentryReporter.ErrorReporter.report(e1);
            e1.printStackTrace();
        }
    }

    /**
     * Posts {"shaKey": shaKey} as a record using the stored access token. Like removeDevice, it
     * only reports failures.
     */
    public static void reportShaKey(Context context, String shaKey) {
        try {
            JSONObject jObj = new JSONObject();
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            jObj.put("shaKey", shaKey);

            new InteractionApi();
            HttpHelper response = InteractionApi.postRecord(jObj.toString(), prefs.getString("fullAuth_accessToken", ""));

            int statusCode = response.getResponseStatusCode();

            if (statusCode == 200) {
                jObj = new JSONObject(response.getResponseData());
                // The result is not used; a malformed response is still reported below.
                "success".equalsIgnoreCase(jObj.getString("status"));
            }
        } catch (Exception e1) {
            SentryReporter.ErrorReporter.report(e1);
            e1.printStackTrace();
        }
    }
}
