/*
 * Builds one authenticated POST to the call-history endpoint and returns what
 * HttpConnection.httpRequest gives back for it. The JSON body is serialized from a
 * string-to-string map, so every value, the page size of 20 included, is sent as a JSON string
 * rather than a number.
 */
package com.dalsanix.voiceclientsdk.api;

import app.util.HeaderUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.voiceclientsdk.http.HttpConnection;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.http.HttpMethod;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FullHistoryAPI {

    /*
         Method to fetch the call logs from Full history service
     */
    public HttpHelper getCallLogs(String accessToken, String userName, String cursor, String accountId)
            throws IOException {
        HttpHelper httpHelper = new HttpHelper();

        Map<String, String> hm = new HashMap<>();
        hm.put("current_user_id", userName);
        hm.put("limit", "20");
        hm.put("account_id", accountId);
        // A null or empty cursor leaves the key out, so the body then holds only current_user_id,
        // limit and account_id.
        if (cursor != null && !cursor.isEmpty())
            hm.put("cursor", cursor);
        httpHelper.setURL(ConstantsVoiceClient.GET_CALL_LOGS_API);
        // A new ObjectMapper is created per call, and HashMap iteration order is not fixed, so the
        // key order inside the JSON text may vary.
        httpHelper.setPayload(new ObjectMapper().writeValueAsString(hm));
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.addAuthorizationHeader("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpConnection.httpRequest(httpHelper);
    }
}
