/*
 * Sends the requests described by HttpHelper objects through Firebase-instrumented
 * HttpURLConnections and writes the status and body back into the same helper. sendRequest picks
 * how to write the body from the content type and method. On a first 401 it fetches a fresh access
 * token and resends once, unless the shared retry counter has reached 3, in which case it
 * broadcasts "session_expired". uploadFile builds a single-part multipart body by hand and streams
 * a file from a content URI or path, reporting percent progress. The static retryCount is raised
 * only through incrementRetryCount and is read and reset only under the class lock.
 */
package com.dalsanix.anywhereworks.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.AuthSession;
import app.chat.ChatHelper;
import app.chat.SentryReporter;
import app.chat.SentryReporter.SentryEvents;
import app.chat.UserAnalytics;

import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.service.UploadIndexSetter;
import com.synorix.api.exception.TokenResponseException;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class HttpRequestHelper {
    /**
     * Shared token source, used only when a response comes back 401.
     */
    private static AuthSession authTokenHelper = new AuthSession();
    /**
     * Counter of failed sessions; it reaches 3 through incrementRetryCount and is set back to 0 by
     * resetRetryCountIfExhausted.
     */
    private static int retryCount = 0;

    /**
     * Returns the helper with its status and response data filled in; IOExceptions are reported to
     * Sentry and swallowed, so callers check the status code rather than catching.
     */
    public static HttpHelper sendRequest(HttpHelper helper) throws IOException {
        StringBuilder response = new StringBuilder();
        String responseLineCurr;
        URLConnection mConnection = null;
        InputStream responseStream;
        OutputStream stream = null;

        try {

            // A malformed URL throws MalformedURLException, an IOException, so control goes to the
            // outer catch with the status left at 0.
            mConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(helper.getURL()).openConnection());
            // Set before the custom headers, so a "User-Agent" entry in the helper's headers
            // replaces this value.
            mConnection.setRequestProperty("User-Agent", ChatHelper.getUserAgent());

            if (helper.getHeaders() != null) {
                for (String headerName : helper.getHeaders().keySet()) {
                    mConnection.setRequestProperty(headerName, helper.getHeaders().get(headerName));
                    String headerValue = helper.getHeaders().get(headerName);
                }
            }

            if (helper.getContentType() != null) {
                mConnection.setRequestProperty("Content-Type", helper.getContentType());
            }

            ((HttpURLConnection)mConnection).setRequestMethod(helper.getRequestMethod());

            // The Content-Length is the UTF-8 byte count of the trimmed payload, which matches the
            // bytes written; "a=1 " gives a length of 3.
            if (helper.getContentType() != null && "application/x-www-form-urlencoded".equals(helper.getContentType())) {

                mConnection.setRequestProperty("Content-Length", Integer.toString(helper.getPayload().trim().getBytes(StandardCharsets.UTF_8).length));

                mConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream( mConnection.getOutputStream());
                wr.write(helper.getPayload().trim().getBytes(StandardCharsets.UTF_8));
                wr.flush();

            } else if (helper.getContentType() != null && "multipart/form-data".equals(helper.getContentType())) {

                // For the multipart case, a key mapped to ["x.jpg","y.jpg"] adds two file parts
                // under the same name.
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                for (String key: helper.getFormData().keySet()) {
                    if(helper.getFormData().get(key) instanceof List){
                        for(String filePath : (List<String>)helper.getFormData().get(key)){
                            entityBuilder.addBinaryBody(key, new File(filePath));
                        }
                    } else {
                        entityBuilder.addPart(key, new StringBody(helper.getFormData().get(key).toString(), ContentType.TEXT_PLAIN));
                    }
                }
                HttpEntity entity = entityBuilder.build();

                // Replaces the plain "multipart/form-data" set above with the builder's value,
                // which carries the boundary the body uses; this must happen before
                // getOutputStream, because headers cannot change once the connection is open.
                mConnection.setRequestProperty("Content-Type", entity.getContentType().getValue());

                stream = mConnection.getOutputStream();

                try {
                    entity.writeTo(stream);
                } finally {
                    stream.close();
                }

            }
            else if(
                    (helper.getRequestMethod().equalsIgnoreCase("PATCH") ||
                            helper.getRequestMethod().equalsIgnoreCase("POST") ||
                            helper.getRequestMethod().equalsIgnoreCase("PUT") ||
                            helper.getRequestMethod().equalsIgnoreCase("DELETE")) &&
                            helper.getPayload() != null
            ){

                // Only PATCH, POST, PUT and DELETE with a non-null payload send a body. The length
                // and the writer both use the platform default charset on the trimmed text, so
                // they agree.
                mConnection.setRequestProperty("Content-Length", Integer.toString(helper.getPayload().trim().getBytes().length));
                mConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(mConnection.getOutputStream());
                wr.write(helper.getPayload().trim());
                wr.flush();

            }

            // Get response
            helper.setResponseStatusCode(((HttpURLConnection) mConnection).getResponseCode());

            // A 401 on the first attempt leads to token renewal. A 401 on the resend has isRetry
            // set, so it falls to the else branch and its body is read normally.
            if (helper.getResponseStatusCode() == 401 && !helper.isRetry()) {
            /* Auth token is not valid, retrieve one from authorizer and try again */
                try {
                    // With no token available, the helper returns holding the 401 status and no
                    // response data.
                    String validAccessToken = authTokenHelper.getValidAccessToken(AWApplication.appContext);
                    if (validAccessToken == null) {
                        return helper;
                    }

                    // When incrementRetryCount has been called 3 or more times, the counter goes
                    // back to 0. The request is then marked and broadcast as "session_expired"
                    // instead of being resent.
                    if (resetRetryCountIfExhausted()) {
                        helper.setResponseData("session_expired");

                        Intent intent = new Intent();
                        intent.setAction("session_expired");

                        LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                        return helper;
                    }
                    helper.getURL();

                    // The headers map is changed in place, so the caller's map now holds the new
                    // bearer token as well.
                    Map<String, String> headers = helper.getHeaders();
                    headers.remove("Authorization");
                    headers.put("Authorization", "Bearer " + validAccessToken);
                    helper.setHeaders(headers);
                    helper.setRetry(true);
                    // The resend opens its own connection and fills the same helper; this
                    // connection is still closed by the finally block below.
                    helper = sendRequest(helper);

                } catch (TokenResponseException tre) {
                    SentryEvents.captureException(tre);
                    tre.printStackTrace();

                    // This uses AuthSession's own counter, not retryCount. Token failures 1 and 2
                    // only report; the third resets it to 0 and broadcasts "session_expired".
                    // Otherwise the helper keeps its 401 status with no response data.
                    if (++AuthSession.retryCount >= 3) {
                        AuthSession.retryCount = 0;
                        helper.setResponseData("session_expired");

                        Intent intent = new Intent();
                        intent.setAction("session_expired");

                        LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    SentryEvents.captureException(e);
                    e.printStackTrace();
                }

            } else {
                // Reached with 401 only when the resend also got 401, which is logged to analytics
                // before the body is read.
                if(helper.getResponseStatusCode() == 401){
                    new UserAnalytics(AWApplication.appContext).logEvent("401 Retry failed", new UserAnalytics(AWApplication.appContext).getUserDetails());
                }
                try {
                    // HttpURLConnection throws here for error statuses such as 404, so the error
                    // stream is read instead. It can be null when the error has no body.
                    responseStream = ((HttpURLConnection) mConnection).getInputStream();

                } catch (Exception e){
                    SentryEvents.captureException(e);
                    responseStream = ((HttpURLConnection) mConnection).getErrorStream();
                }

                // Lines are joined without newlines, so a body "a\nb" is stored as "ab".
                if (responseStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                    while ((responseLineCurr = reader.readLine()) != null) {
                        response.append(responseLineCurr);
                    }
                    responseStream.close();
                    reader.close();
                }
                //data to be displayed
                helper.setResponseData(response.toString());

            }
        } catch (IOException e) {
            SentryEvents.captureException(e);
            e.printStackTrace();
            e.getMessage();

        } finally {
            // Runs on every path, including the early returns after a 401.
            if(mConnection != null) {
                // We should check mConnection for Null and only then disconnect. Else will cause NPE
                ((HttpURLConnection) mConnection).disconnect();
            }
        }

        return helper;
    }

    /**
     * The connection has setDoOutput(true) and no method is set, so HttpURLConnection sends it as
     * POST. Copy failures set status 414 and return; failures while opening the file return the
     * helper unchanged.
     */
    public static HttpHelper uploadFile(@NonNull Context context, @NonNull final Uri uri, @NonNull final HttpHelper helper, @NonNull final FileMetaJDO fileMetaJDO, final UploadIndexSetter progressIndexSetter) {
        // For example, 1700000000000 ms gives the boundary "18bcfe56800"; it must match the value
        // in the Content-Type header below.
        String boundary = Long.toHexString(System.currentTimeMillis()); // Just generate some unique random value.
        final String CRLF = "\r\n"; // Line separator required by multipart/form-data.
        InputStream bufferedInputStream = null;
        URLConnection connection;
        OutputStream output;
        PrintWriter writer;

        try {
            connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(helper.getURL()).openConnection());
        } catch (IOException e) {
            SentryEvents.captureException(e);
            e.printStackTrace();
            return helper;
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "Keep-Alive");
        // The custom headers are applied after this line, so a "Content-Type" entry in them would
        // replace this boundary-bearing value.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+ boundary);
        if (helper.getHeaders() != null) {
            for (String headerName : helper.getHeaders().keySet()) {
                connection.setRequestProperty(headerName, helper.getHeaders().get(headerName));
            }
        }

        try {
            output = connection.getOutputStream();
            // Auto-flush only fires on println-style calls, so the explicit flush calls push the
            // part header out before raw file bytes go straight to output.
            writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileMetaJDO.getFileName() + "\"").append(CRLF);
            writer.append("Content-Type: " + fileMetaJDO.getMIMEType()).append(CRLF);
            writer.append(CRLF).flush();

            try {

                // A URI with a scheme goes to the content resolver directly; one without a scheme
                // is treated as a plain file path.
                if(uri.getScheme() != null){
                    bufferedInputStream = context.getContentResolver().openInputStream(uri);
                } else {
                    bufferedInputStream = context.getContentResolver().openInputStream(Uri.fromFile(new File(uri.toString())));
                }

                // Progress is measured against available() at the start, so the percent depends on
                // the stream reporting its full remaining size.
                int fileSize = bufferedInputStream.available();

                // Copy the file in 1 KB chunks.
                int read = 0;
                byte[] b = new byte[1 << 10];
                int percent = 0;
                progressIndexSetter.setPosition(0);

                while((read = bufferedInputStream.read(b)) > 0) {
                    try {
                        output.write(b, 0, read);
                        // Update progress percent
                        int remaining = bufferedInputStream.available();
                        // For a 4096-byte file, after the first 1 KB chunk 3072 bytes remain,
                        // giving (4096 - 3072) / 4096 * 100 = 25.
                        percent = (int) (((float)(fileSize - remaining) / fileSize) * 100);
                        progressIndexSetter.setPosition(percent);
                    } catch (OutOfMemoryError oe){
                        SentryReporter.reportOutOfMemory(oe);
                        helper.setResponseStatusCode(414);
                        return helper;
                    } catch (Exception e) {
                        SentryEvents.captureException(e);
                        helper.setResponseStatusCode(414);
                        return helper;
                    }
                }

            } catch (OutOfMemoryError e){
                SentryReporter.reportOutOfMemory(e);
                e.printStackTrace();
                helper.setResponseStatusCode(414);
                return helper;

            } catch (Exception e) {
                SentryEvents.captureException(e);

                return helper;

            } finally {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }

            // The file bytes are flushed before the writer adds the CRLF and closing boundary, so
            // the two streams stay in order.
            output.flush();
            writer.append(CRLF).flush();

            // Important before continuing with writer!
            writer.append("--" + boundary + "--").append(CRLF).flush();

            // End of multipart/form-data.

            helper.setResponseStatusCode(((HttpURLConnection)connection).getResponseCode());

            // For error statuses, getInputStream throws; the outer catch then leaves the status
            // already set and the response data unchanged.
            StringBuffer response = new StringBuffer();
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }
            helper.setResponseData(response.toString());
            in.close();
        } catch (IOException ex) {
            SentryEvents.captureException(ex);
            ex.printStackTrace();
        } finally {
            ((HttpURLConnection) connection).disconnect();
        }

        return helper;
    }

    /**
     * Synchronized on the class, like the reset check, so increments are not lost while another
     * thread checks and clears the counter.
     */
    public static synchronized void incrementRetryCount() {
        retryCount ++ ;
    }

    /**
     * Checks and clears the counter in one locked step, so after three increments only one caller
     * sees true and the counter is back to 0.
     */
    private static synchronized boolean resetRetryCountIfExhausted() {
        if (retryCount >= 3) {
            retryCount = 0;
            return true;
        }
        return false;
    }

}
