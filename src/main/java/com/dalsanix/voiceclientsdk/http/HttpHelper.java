/*
 * Mutable holder for one HTTP exchange: callers fill in the URL, method, content type, headers and
 * payload, and HttpConnection.httpRequest fills in the status code and response data on the same
 * instance. Identity is a random UUID assigned at construction, so two helpers with identical
 * requests are still unequal unless their UUIDs match.
 */
package com.dalsanix.voiceclientsdk.http;

import java.io.IOException;
import java.util.Map;

public class HttpHelper {
    String URL;
    String RequestMethod;
    String ContentType;
    String Payload;
    String ResponseData;
    Map<String, Object> FormData;
    Map<String, String> Headers;
    /**
     * Stays 0 until a response code has been read.
     */
    int ResponseStatusCode;
    String UUID;
    IOException ExceptionMessage;

    public HttpHelper() {
        UUID = java.util.UUID.randomUUID().toString();
    }

    public String getContentType() {
        return ContentType;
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

    public Map<String, String> getHeaders() {
        return Headers;
    }

    public String getPayload() {
        return Payload;
    }

    public String getRequestMethod() {
        return RequestMethod;
    }

    public String getResponseData() {
        return ResponseData;
    }

    public int getResponseStatusCode() {
        return ResponseStatusCode;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setContentType(String pContentType) {
        ContentType = pContentType;
    }

    public void setFormData(Map<String, Object> formData) {
        FormData = formData;
    }

    public void setHeaders(Map<String, String> headers) {
        Headers = headers;
    }

    public void setPayload(String payload) {
        Payload = payload;
    }

    /**
     * Stores the enum constant's name, so HttpConnection receives POST, PUT and the rest as plain
     * strings.
     */
    public void setRequestMethod(HttpMethod pRequestMethod) {
        RequestMethod = pRequestMethod.name();
    }

    public void setResponseData(String responseData) {
        ResponseData = responseData;
    }

    public void setResponseStatusCode(int responseStatusCode) {
        ResponseStatusCode = responseStatusCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares trimmed UUIDs, so ids that differ only by surrounding spaces count as equal;
        // this instance's UUID must be non-null or trim throws.
        if (!(obj instanceof HttpHelper)) {
            return false;
        }
        return this.UUID.trim().equals(((HttpHelper) obj).getUUID().trim());
    }

    @Override
    public int hashCode() {
        // Trims the same way as equals so that equal helpers share a hash; a null UUID hashes to
        // 0.
        return UUID == null ? 0 : UUID.trim().hashCode();
    }
}
