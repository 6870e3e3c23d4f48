/*
 * Wraps each backend voice endpoint in a method that fills a fresh HttpHelper with URL, HTTP
 * method, optional body and headers, then passes it to HttpConnection.httpRequest and returns that
 * result. Nothing is shared between calls: each method builds its own helper and header map, so
 * the methods can be called in any order. The POST methods take the body as a ready-made string
 * and forward it unchanged. Most of them attach a bearer Authorization header through HeaderUtils,
 * and only the token and outbound-call requests also declare a JSON Content-Type.
 */
package com.dalsanix.voiceclientsdk.api;

import app.util.HeaderUtils;

import com.dalsanix.voiceclientsdk.http.HttpConnection;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.http.HttpMethod;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;

import java.io.IOException;
import java.util.HashMap;

public class SynclioAPI {
    private static final String TAG = "SynclioAPI";

    /**
     * Query values are appended exactly as given, with no encoding step here. For example, pin
     * "42" and number "5551234" give SYNCLIO_GET_NAME_URL +
     * "?unique_pin=42&incoming_number=5551234". The GET carries no body.
     */
    public HttpHelper getContactByNumber(String pin, String number, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder getNamesUrl = new StringBuilder();
        getNamesUrl.append(ConstantsVoiceClient.SYNCLIO_GET_NAME_URL)
                .append("?unique_pin=")
                .append(pin)
                .append("&incoming_number=")
                .append(number);
        httpHelper.setURL(getNamesUrl.toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.addAuthorizationHeader("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        return HttpConnection.httpRequest(httpHelper);
    }

    /**
     * Posts the caller-built payload to the v2 access-token endpoint with both the JSON
     * Content-Type and the bearer header.
     */
    public HttpHelper getTwilioAccessToken(String accessToken, String payload)
            throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ConstantsVoiceClient.SYNCLIO_GET_ACCESS_TOKEN_API_v2);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HeaderUtils.addAuthorizationHeader("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        return HttpConnection.httpRequest(httpHelper);
    }

    /**
     * Has the same request shape as the token call, sent to the outbound-call endpoint.
     */
    public HttpHelper makeOutboundCall(String accessToken, String payload)
            throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ConstantsVoiceClient.SYNCLIO_OUTBOUND_CALL_API);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HeaderUtils.addAuthorizationHeader("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        return HttpConnection.httpRequest(httpHelper);
    }

    /**
     * Posts the payload to the kill-call endpoint with the Authorization header as the only header
     * set here.
     */
    public HttpHelper killCallApi(String accessToken, String payload)
            throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ConstantsVoiceClient.SYNCLIO_KILL_CALL);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.addAuthorizationHeader("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        return HttpConnection.httpRequest(httpHelper);
    }

    /**
     * A bodiless GET to the caller-ID endpoint. Reading and judging the response is left to
     * whoever inspects the returned HttpHelper.
     */
    public HttpHelper validateSynclioNumbers(String accessToken)
            throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ConstantsVoiceClient.SYNCLIO_GET_CALLER_IDS);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.addAuthorizationHeader("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        return HttpConnection.httpRequest(httpHelper);
    }

    /**
     * The parameter order is payload first, then token, which is the reverse of the other POST
     * methods. This method sets no headers of its own.
     */
    public HttpHelper forwardCallToReception(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ConstantsVoiceClient.SYNCLIO_FORWARD_TO_RECEPTIONIST_API);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        return HttpConnection.httpRequest(httpHelper);
    }

}
