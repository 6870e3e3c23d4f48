/*
 * Stand-in for Twilio Programmable Voice's entry point (com.twilio:voice-android), which needs
 * Twilio's servers and its native media engine and cannot run here. It keeps the push
 * registrations it is given in memory and reads Twilio's call pushes (twi_message_type
 * twilio.voice.call / twilio.voice.cancel) into call invites, and tells the voice server of each
 * call's answer and end (report). Only the members the app calls.
 */
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Voice {

    /** Push registrations this device holds: FCM token by access token. */
    static final Map<String, String> REGISTRATIONS = new ConcurrentHashMap<>();
    /** Sends the status reports one at a time, in the order of the calls' progress. */
    private static final java.util.concurrent.ExecutorService REPORTS = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "voice-status");
        t.setDaemon(true);
        return t;
    });

    private Voice() {
    }

    public enum RegistrationChannel {
        FCM
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Tells the voice server (the app's server setting, voice/call/status) of a call's progress,
     * as Twilio's status callback does: "in-progress" when answered, "completed" when it ends,
     * "busy" when it is turned down. Sent in order on a thread of its own; a server that is not there is
     * ignored.
     */
    static void report(String callSid, String status) {
        REPORTS.execute(() -> {
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(config.ApiEndpoints.BASE_URL + "voice/call/status").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(("{\"call_sid\":\"" + callSid + "\",\"status\":\"" + status + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                c.getResponseCode();
                c.disconnect();
            } catch (java.io.IOException e) {
                // no voice server to tell
            }
        });
    }

    /** Registers the push token for incoming calls; an empty access or push token is refused. */
    public static void register(String accessToken, RegistrationChannel channel, String registrationToken, RegistrationListener listener) {
        post(() -> {
            if (accessToken == null || accessToken.isEmpty() || registrationToken == null || registrationToken.isEmpty()) {
                listener.onError(new RegistrationException(20101, "Invalid access token or registration token"), accessToken, registrationToken);
                return;
            }
            REGISTRATIONS.put(accessToken, registrationToken);
            listener.onRegistered(accessToken, registrationToken);
        });
    }

    /** Drops the registration of the push token; one not registered is reported as an error. */
    public static void unregister(String accessToken, RegistrationChannel channel, String registrationToken, UnregistrationListener listener) {
        post(() -> {
            if (registrationToken == null || !REGISTRATIONS.values().remove(registrationToken)) {
                listener.onError(new RegistrationException(31301, "Registration not found"), accessToken, registrationToken);
                return;
            }
            listener.onUnregistered(accessToken, registrationToken);
        });
    }

    /**
     * Reads a Twilio call push: a call message becomes a CallInvite, a cancel message a
     * CancelledCallInvite, each handed to the listener at once. Returns false for any other push.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        if (data == null) {
            return false;
        }
        String type = data.get("twi_message_type");
        String sid = data.get("twi_call_sid");
        if (sid == null) {
            return false;
        }
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(sid, data.get("twi_from"), data.get("twi_to")));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(sid, data.get("twi_from"), data.get("twi_to")), null);
            return true;
        }
        return false;
    }
}
