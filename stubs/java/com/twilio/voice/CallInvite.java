/*
 * Stand-in for Twilio Voice's call invite (see Voice.java): the ringing call a push announced.
 * accept connects it as a Call, reject turns it down; either can happen once.
 */
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class CallInvite implements Parcelable {
    private String callSid;
    private String from;
    private String to;

    private CallInvite() {
    }

    CallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
    }

    public String getCallSid() {
        return callSid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** Answers the invite: the call connects and the listener hears of it on the main thread. */
    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(callSid, from, to, listener);
        call.connect();
        return call;
    }

    /** Turns the invite down; the caller hears the call end. */
    public void reject(Context context) {
        Call.REJECTED.add(callSid);
        Voice.report(callSid, "busy");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
        dest.writeString(to);
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel in) {
            return new CallInvite(in.readString(), in.readString(), in.readString());
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}
