/*
 * Performs one blocking HTTP request described by an HttpHelper and writes the outcome back into
 * that same object. httpRequest opens a Firebase-instrumented connection, applies headers, content
 * type and method, writes the trimmed payload for form-encoded requests or for POST and PUT with a
 * payload, then records the status code and, for 200 or 201, the body. IOExceptions are logged and
 * sent to Sentry rather than thrown, so callers check the returned helper's status and data.
 * Because it blocks on network I/O, it must run off the Android main thread.
 */
package com.dalsanix.voiceclientsdk.http;

import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpConnection {
    public static final String CONTENT_TYPE_URL_ENCODER = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_JSON = "application/json";
    private static final String TAG = "HttpConnection";

    public HttpConnection() {
    }

    public static HttpHelper httpRequest(HttpHelper pHttpHelper) throws IOException {
        URL url;
        HttpURLConnection conn;
        InputStream is;
        StringBuilder result = new StringBuilder();
        Logger.info(TAG, "REQUEST URL: " + pHttpHelper
                .getURL());
        // Only whether a payload is present is written to the log, and only header names.
        Logger.info(TAG, "Payload present " + (pHttpHelper
                .getPayload() != null));
        Logger.info(TAG, "Method " + pHttpHelper
                .getRequestMethod());

        try {
            url = new URL(pHttpHelper.getURL());
            // An invalid URL or a failure to open the connection lands in the outer catch;
            // failures after this point land in the inner catch, which still disconnects.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            try {
                if (pHttpHelper.getHeaders() != null) {
                    for (String key : pHttpHelper.getHeaders().keySet()) {
                        ((HttpURLConnection) conn).setRequestProperty(key, pHttpHelper.getHeaders().
                                get(key));
                        Logger.info(TAG, "Headers :: " + key);
                    }
                }
                // Applied after the caller's headers, so the helper's content type replaces any
                // Content-Type entry given in the header map.
                if (pHttpHelper.getContentType() != null) {
                    ((HttpURLConnection) conn).setRequestProperty("Content-Type", pHttpHelper.getContentType());
                }
                ((HttpURLConnection) conn).setRequestMethod(pHttpHelper.getRequestMethod());
                // Form-encoded bodies are sent for any method and need a non-null payload; a null
                // payload throws NullPointerException, which neither catch handles. Content-Length
                // counts the trimmed UTF-8 bytes, so the payload a=1&b=2 with a trailing space
                // gives 7.
                if (pHttpHelper.getContentType() != null && CONTENT_TYPE_URL_ENCODER.equals(pHttpHelper
                        .getContentType())) {
                    ((HttpURLConnection) conn).setRequestProperty("Content-Length", Integer.toString(pHttpHelper
                            .getPayload().trim().getBytes(StandardCharsets.UTF_8).length));
                    ((HttpURLConnection) conn).setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(pHttpHelper.getPayload().toString().trim()
                            .getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                } else if ((pHttpHelper.getRequestMethod().equalsIgnoreCase("POST") || pHttpHelper.
                        getRequestMethod().equalsIgnoreCase("PUT"))
                        && pHttpHelper.getPayload() != null) {
                    ((HttpURLConnection) conn).setRequestProperty("Content-Length", Integer.toString(pHttpHelper
                            .getPayload().trim().getBytes().length));
                    ((HttpURLConnection) conn).setDoOutput(true);
                    // POST or PUT with a payload and any other content type lands here, with the
                    // length counted in the platform default charset; a GET or DELETE payload is
                    // never written.
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(pHttpHelper.getPayload().toString().trim());
                    wr.flush();
                }
                // getResponseCode sends the request if nothing has been written yet and blocks
                // until the status line arrives, so every request property must be set before this
                // point.
                pHttpHelper.setResponseStatusCode(((HttpURLConnection) conn).getResponseCode());
                Logger.info(TAG, "RETURN CODE: " + pHttpHelper.getResponseStatusCode() + " Url -" + pHttpHelper.getURL());
                // Only 200 and 201 read the body; any other code leaves ResponseData as it was,
                // which is null for a fresh helper.
                if (pHttpHelper.getResponseStatusCode() == 200 || pHttpHelper.getResponseStatusCode() == 201) {
                    is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    Logger.info(TAG, "Input stream reader");
                    // readLine drops line breaks, so a body made of the lines a and b is stored as
                    // ab.
                    while ((line = br.readLine())
                            != null) {
                        result.append(line);
                    }
                    pHttpHelper.setResponseData(result.toString());
                    is.close();
                    Logger.info(TAG, "Return Data");
                } else {
                    Logger.info(TAG, "INCORRECT RETURN CODE: " + pHttpHelper.getResponseStatusCode());
                }
            } catch (IOException e) {
                Sentry.captureException(e);
                e.printStackTrace();
                Logger.error(TAG, "Error : " + e.getMessage(), e);
            } finally {
                // Runs whether the block above finished or threw, releasing the connection.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Opening the connection failed
            Sentry.captureException(e);
            e.printStackTrace();
            Logger.error(TAG, "Error Last : " + e.getMessage(), e);
        }
        Logger.info(TAG, pHttpHelper.getURL() + " :Response: " + pHttpHelper.getResponseData());
        return pHttpHelper;
    }
}
