/*
 * Turns JSON response strings into CallHistoryJDO objects and reads a paging cursor. parseCallLogs
 * walks the "call_history" array and hands each element to parseSingleCallHistory, which maps one
 * object's fields onto a new CallHistoryJDO. parseCursorLinks reads the top-level "cursor" string.
 * A missing key or a wrong value type ends parsing with a JSONException rather than skipping that
 * record.
 */
package com.dalsanix.voiceclientsdk.parser;

import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiParser {

    public List<CallHistoryJDO> parseCallLogs(String request, String response)
            throws JSONException {
        List<CallHistoryJDO> callHistoryJDOS = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = jsonObject.getJSONArray("call_history");

        // Each element is turned back into a string and parsed again by parseSingleCallHistory.
        // Results keep array order, and an empty array gives an empty list.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject commDetails = jsonArray.getJSONObject(i);
            callHistoryJDOS.addAll(parseSingleCallHistory(commDetails.toString()));
        }
        return callHistoryJDOS;
    }

    public String parseCursorLinks(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        return jsonObject.getString("cursor");
    }

    /**
     * Returns a list of exactly one record, so parseCallLogs can addAll it.
     */
    public List<CallHistoryJDO> parseSingleCallHistory(String response)
            throws JSONException {
        List<CallHistoryJDO> callHistoryJDOS = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        CallHistoryJDO callHistoryJDO = new CallHistoryJDO();
        callHistoryJDO.setCallerContactId(jsonObject.getString("caller_contact_id"));
        callHistoryJDO.setCallerName(jsonObject.getString("caller_name"));
        callHistoryJDO.setCallFrom(jsonObject.getString("from_number"));
        callHistoryJDO.setUserId(jsonObject.getString("id"));
        callHistoryJDO.setAcceptedUserId(jsonObject.getString("accepted_user_id"));
        // Duration and created date are read as longs. CallLogConverter later passes the created
        // date to Calendar.setTimeInMillis, so it is used as epoch milliseconds.
        callHistoryJDO.setCallDuration(jsonObject.getLong("call_duration"));
        callHistoryJDO.setCallTo(jsonObject.getString("to_number"));
        callHistoryJDO.setCallTypeId(jsonObject.getString("call_type_id"));
        callHistoryJDO.setCallSId(jsonObject.getString("call_sid"));
        callHistoryJDO.setCreatedDate(jsonObject.getLong("created_date"));
        callHistoryJDO.setType(jsonObject.getString("type"));
        callHistoryJDOS.add(callHistoryJDO);
        return callHistoryJDOS;
    }

}
