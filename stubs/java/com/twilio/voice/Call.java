/*
 * Stand-in for Twilio Voice's call (see Voice.java): no media flows, but the call keeps its
 * state (connected, muted, on hold, the digits sent) and tells its listener, on the main thread,
 * when it connects and when it ends, and the voice server too (Voice.report).
 */
package com.twilio.voice;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Call {

    /** The sids of the invites this device turned down. */
    static final Set<String> REJECTED = ConcurrentHashMap.newKeySet();

    public enum State {
        CONNECTING, CONNECTED, DISCONNECTED
    }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onRinging(Call call);

        void onConnected(Call call);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }

    private final String sid;
    private final String from;
    private final String to;
    private final Listener listener;
    private volatile State state = State.CONNECTING;
    private volatile boolean muted;
    private volatile boolean onHold;
    private final StringBuilder digits = new StringBuilder();

    Call(String sid, String from, String to, Listener listener) {
        this.sid = sid;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    void connect() {
        Voice.post(() -> {
            if (state == State.CONNECTING) {
                state = State.CONNECTED;
                Voice.report(sid, "in-progress");
                listener.onConnected(this);
            }
        });
    }

    public String getSid() {
        return sid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void mute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public void hold(boolean hold) {
        onHold = hold;
    }

    public boolean isOnHold() {
        return onHold;
    }

    /** DTMF tones sent on the call, kept in order. */
    public void sendDigits(String digits) {
        if (state == State.CONNECTED) {
            this.digits.append(digits);
        }
    }

    /** Ends the call; the listener hears onDisconnected once. */
    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        Voice.report(sid, "completed");
        Voice.post(() -> listener.onDisconnected(this, null));
    }
}
