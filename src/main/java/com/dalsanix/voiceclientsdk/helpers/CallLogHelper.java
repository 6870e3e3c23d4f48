/*
 * Reports call events to fixed remote endpoints without blocking the caller. Each public method
 * hands the work to an AsyncTask whose background thread builds a JSON body, sends it as a POST
 * through HttpConnection.httpRequest and logs the returned status code. Nothing is returned to the
 * caller; JSON and I/O failures go to SentryHelper with the given Context and are printed.
 */
package com.dalsanix.voiceclientsdk.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.dalsanix.voiceclientsdk.http.HttpConnection;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.http.HttpMethod;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogHelper {
    private static final String URL_DIVERT = "https://calllog.example/saveoutgoing";
    private static final String URL_ERROR = "https://calllog.example/saveError";
    private static final String TAG = "CallLogHelper";

    /**
     * Queues a background POST to URL_ERROR carrying the call sid, the from and to numbers and the
     * supplied error code and message, and returns before the request is sent.
     */
    public static void logErrorCall(Context context,String sid, String from, String to, String pErrorCode, String pErrorMessage) {
        SimpleDateFormat sdf=null;
        Date date;
        sdf = new SimpleDateFormat("dd/MM/yy, hh:mm:ss:SSS a");
        date = new Date(System.currentTimeMillis());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.setRequestMethod(HttpMethod.POST);
                    httpHelper.setContentType(HttpConnection.CONTENT_TYPE_JSON);
                    JSONObject callerIdObject = new JSONObject();
                    callerIdObject.put("deviceId", pErrorCode);
                    callerIdObject.put("sid", sid);
                    callerIdObject.put("from", from);
                    callerIdObject.put("to", to);
                    callerIdObject.put("time", pErrorMessage);
                    httpHelper.setURL(CallLogHelper.URL_ERROR);
                    httpHelper.setPayload(callerIdObject.toString());
                    httpHelper = HttpConnection.httpRequest(httpHelper);
                    // The status reads 0 when httpRequest caught a failure before any response
                    // code was read, because HttpHelper's int field is never set in that case.
                    Logger.info(TAG, httpHelper.getURL() + ": " + httpHelper.getResponseStatusCode());
                } catch (JSONException e) {
                    SentryHelper.captureException(context,e);
                    e.printStackTrace();
                } catch (IOException e) {
                    SentryHelper.captureException(context,e);
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Queues a background POST to URL_DIVERT recording an outgoing call with this device's
     * ANDROID_ID, the sid, the from and to numbers and a timestamp, and returns at once.
     */
    public static void logOutgoingCall(Context context, final String sid, final String from, final String to) {
        // The time is taken on the calling thread, so it reflects when this method ran, not when
        // the request went out. The pattern gives a two-digit day, month and year, a 12-hour clock
        // down to milliseconds, and an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy, hh:mm:ss:SSS a");
        Date date = new Date(System.currentTimeMillis());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.setRequestMethod(HttpMethod.POST);
                    httpHelper.setContentType(HttpConnection.CONTENT_TYPE_JSON);
                    JSONObject callerIdObject = new JSONObject();
                    // Read inside the task, so the content resolver lookup runs on the background
                    // thread rather than the caller's.
                    String device= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    callerIdObject.put("deviceId", device);
                    callerIdObject.put("sid", sid);
                    callerIdObject.put("from", from);
                    callerIdObject.put("to", to);
                    callerIdObject.put("time", sdf.format(date));
                    // The payload is set before the URL here and after it in logErrorCall;
                    // httpRequest reads both only when sending, so the order makes no difference.
                    httpHelper.setPayload(callerIdObject.toString());
                    httpHelper.setURL(CallLogHelper.URL_DIVERT);
                    httpHelper = HttpConnection.httpRequest(httpHelper);
                    Logger.info(TAG, httpHelper.getURL() + ": " + httpHelper.getResponseStatusCode());
                } catch (JSONException e) {
                    SentryHelper.captureException(context,e);
                    e.printStackTrace();
                } catch (IOException e) {
                    SentryHelper.captureException(context,e);
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
