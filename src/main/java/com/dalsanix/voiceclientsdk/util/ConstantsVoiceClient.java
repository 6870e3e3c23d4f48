package com.dalsanix.voiceclientsdk.util;

import config.ApiEndpoints;

/**
 * The voice SDK's server addresses and analytics ids. Every address is built on the app's one
 * server base (ApiEndpoints.BASE_URL).
 */
public final class ConstantsVoiceClient {
    private ConstantsVoiceClient() {
    }

    /** Base of the voice (business line) API. */
    public static final String VOICE_BASE_URL = ApiEndpoints.BASE_URL + "voice/";

    /** GET ?unique_pin=&incoming_number= : the contact behind an incoming number. */
    public static final String SYNCLIO_GET_NAME_URL = VOICE_BASE_URL + "contact/byNumber";
    /** POST {device, brand_id}: a Twilio access token for this device. */
    public static final String SYNCLIO_GET_ACCESS_TOKEN_API_v2 = VOICE_BASE_URL + "v2/accessToken";
    /** POST {device, to_contact_id | to_number, fcm_token, interactionId}: starts an outbound call. */
    public static final String SYNCLIO_OUTBOUND_CALL_API = VOICE_BASE_URL + "call/outbound";
    /** POST {call_sid}: ends a call on the server side. */
    public static final String SYNCLIO_KILL_CALL = VOICE_BASE_URL + "call/kill";
    /** GET: the user's business numbers (caller_ids). */
    public static final String SYNCLIO_GET_CALLER_IDS = VOICE_BASE_URL + "callerIds";
    /** POST: forwards a ringing call to the receptionist. */
    public static final String SYNCLIO_FORWARD_TO_RECEPTIONIST_API = VOICE_BASE_URL + "call/forwardToReceptionist";
    /** POST {current_user_id, limit, account_id, cursor}: a page of the call history. */
    public static final String GET_CALL_LOGS_API = VOICE_BASE_URL + "callLogs";

    /** Google Analytics trackers; the same properties the app reports to. */
    public static final String ACCOUNT_TRACKER = ApiEndpoints.ACCOUNT_TRACKING_ID;
    public static final String USER_TRACKER = ApiEndpoints.USER_TRACKING_ID;

    /** "Live" or "!Live", set through VoiceClient.setMode. */
    public static String MODE = "Live";

    /** Broadcast with ACTION_CALL_STATE_CHANGED (extra call_state) when a call starts or ends. */
    public enum CallState {
        STARTED, ENDED
    }
}
