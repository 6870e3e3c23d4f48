/*
 * Mutable holder for one HTTP exchange: request URL, method, headers, text payload or form fields,
 * and then the response status, body and an IOException slot. HttpRequestHelper reads the request
 * fields and writes the response fields back into the same object. Equality and hash code depend
 * only on the UUID, so two helpers with identical requests are still unequal unless their UUIDs
 * match. Jackson skips unknown JSON properties when reading it.
 */
package com.dalsanix.anywhereworks.http;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.IOException;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpHelper {
    /**
     * Identity of the exchange; it is set randomly at construction and can be replaced through
     * setUUID.
     */
    String UUID;
    String URL;
    String RequestMethod;
    Map<String, String> Headers;
    /**
     * Values that are a List are sent as file paths, one binary part per path; any other value is
     * sent as text through toString.
     */
    Map<String, Object> FormData;
    String Payload;
    String ContentType;
    /**
     * Holds the response body lines joined without separators, or the marker "session_expired"
     * when the session could not be renewed.
     */
    String ResponseData;
    /**
     * Stays 0 until a response code is read, so a request that failed before any response reports
     * 0.
     */
    int ResponseStatusCode;
    /**
     * Set to true before the single resend after a 401, so a second 401 is not retried again.
     */
    boolean isRetry = false;
    IOException ExceptionMessage;

    public HttpHelper(){
        UUID = java.util.UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares trimmed UUIDs only. Null or another type is not equal.
        if (!(obj instanceof HttpHelper)) {
            return false;
        }
        return this.UUID.trim().equals(((HttpHelper)obj).getUUID().trim());
    }

    @Override
    public int hashCode() {
        // Hashes the trimmed UUID, matching equals.
        return UUID == null ? 0 : UUID.trim().hashCode();
    }

    /**
     * Treats only codes 200 to 299 as success: 204 passes, while 301, 401 and the unset 0 fail.
     */
    public boolean isSuccessful() {
        int code = this.getResponseStatusCode();
        return code >= 200 && code <=299;
    }

    public Map<String, String> getHeaders() {
        return Headers;
    }

    public void setHeaders(Map<String, String> headers) {
        Headers = headers;
    }

    public String getPayload() {
        return Payload;
    }

    public void setPayload(String payload) {
        Payload = payload;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getRequestMethod() {
        return RequestMethod;
    }

    /**
     * Stores the method's name() string, which sendRequest passes to HttpURLConnection and
     * compares case-insensitively.
     */
    public void setRequestMethod(HttpMethod requestMethod) {
        RequestMethod = requestMethod.name();
    }

    public String getResponseData() {
        return ResponseData;
    }

    public void setResponseData(String responseData) {
        ResponseData = responseData;
    }

    public int getResponseStatusCode() {
        return ResponseStatusCode;
    }

    public void setResponseStatusCode(int responseCode) {
        ResponseStatusCode = responseCode;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public boolean isRetry() {
        return this.isRetry;
    }

    public void setRetry(boolean retry) {
        this.isRetry = retry;
    }

    public IOException getExceptionMessage() {
        return ExceptionMessage;
    }

    public void setExceptionMessage(IOException exceptionMessage) {
        ExceptionMessage = exceptionMessage;
    }

    public Map<String, Object> getFormData() {
        return FormData;
    }

    public void setFormData(Map<String, Object> formData) {
        FormData = formData;
    }
}
