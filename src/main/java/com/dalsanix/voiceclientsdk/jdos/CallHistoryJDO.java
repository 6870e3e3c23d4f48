/*
 * Holds one call-history record and moves it between Android components as a Parcelable, with
 * equality keyed on the caller's contact id. CREATOR calls the Parcel constructor, which reads the
 * fields back in exactly the order writeToParcel writes them, and that order differs from the
 * field declaration order. A field added later must be written and read at the same position in
 * both methods. The getters and setters are plain field access with no checks.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalsanix.voiceclientsdk.helpers.Logger;

public class CallHistoryJDO implements Parcelable {

    String CallerName;

    String CallerContactId;

    String CallTypeId;

    String Type;

    /**
     * CreatedDate and CallDuration are primitives, so they read 0 until set or parceled, and they
     * go through writeLong/readLong rather than the string calls.
     */
    long CreatedDate;

    long CallDuration;

    String CallTo;

    String CallFrom;

    String CallSId;

    String UserId;

    String AcceptedUserId;

    String AcceptedUserName;


    public CallHistoryJDO() {
    }

    /**
     * Reads twelve values in writeToParcel's order: ten strings, with longs in the fourth and
     * seventh places. Moving one read shifts every later value into the wrong field, or reads a
     * long where a string was written.
     */
    protected CallHistoryJDO(Parcel in) {
        Type = in.readString();
        CallTypeId = in.readString();
        CallerContactId = in.readString();
        CreatedDate = in.readLong();
        CallTo = in.readString();
        CallFrom = in.readString();
        CallDuration = in.readLong();
        CallerName = in.readString();
        UserId = in.readString();
        AcceptedUserId = in.readString();
        AcceptedUserName = in.readString();
        CallSId = in.readString();
    }

    /**
     * Android rebuilds parceled instances and arrays through this public static field, which must
     * be named CREATOR.
     */
    public static final Creator<CallHistoryJDO> CREATOR = new Creator<CallHistoryJDO>() {
        @Override
        public CallHistoryJDO createFromParcel(Parcel in) {
            return new CallHistoryJDO(in);
        }

        @Override
        public CallHistoryJDO[] newArray(int size) {
            return new CallHistoryJDO[size];
        }
    };

    public String getAcceptedUserId() {
        return AcceptedUserId;
    }

    public String getAcceptedUserName() {
        return AcceptedUserName;
    }

    public long getCallDuration() {
        return CallDuration;
    }

    public String getCallFrom() {
        return CallFrom;
    }

    public String getCallSId() {
        return CallSId;
    }

    public String getCallTo() {
        return CallTo;
    }

    public String getCallTypeId() {
        return CallTypeId;
    }

    public String getCallerContactId() {
        return CallerContactId;
    }

    public String getCallerName() {
        return CallerName;
    }

    public long getCreatedDate() {
        return CreatedDate;
    }

    public String getType() {
        return Type;
    }

    public String getUserId() {
        return UserId;
    }

    public void setAcceptedUserId(String acceptedUserId) {
        AcceptedUserId = acceptedUserId;
    }

    public void setAcceptedUserName(String acceptedUserName) {
        AcceptedUserName = acceptedUserName;
    }

    public void setCallDuration(long callDuration) {
        CallDuration = callDuration;
    }

    public void setCallFrom(String callFrom) {
        CallFrom = callFrom;
    }

    public void setCallSId(String callSId) {
        CallSId = callSId;
    }

    public void setCallTo(String callTo) {
        CallTo = callTo;
    }

    public void setCallTypeId(String callTypeId) {
        CallTypeId = callTypeId;
    }

    public void setCallerContactId(String callerContactId) {
        CallerContactId = callerContactId;
    }

    public void setCallerName(String callerName) {
        CallerName = callerName;
    }

    public void setCreatedDate(long createdDate) {
        CreatedDate = createdDate;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format the Parcel constructor expects, so it must change
        // in step with that constructor.
        dest.writeString(Type);
        dest.writeString(CallTypeId);
        dest.writeString(CallerContactId);
        dest.writeLong(CreatedDate);
        dest.writeString(CallTo);
        dest.writeString(CallFrom);
        dest.writeLong(CallDuration);
        dest.writeString(CallerName);
        dest.writeString(UserId);
        dest.writeString(AcceptedUserId);
        dest.writeString(AcceptedUserName);
        dest.writeString(CallSId);
    }

    @Override
    public boolean equals(Object obj) {
        // Two records are equal when their CallerContactId values match, with two null ids
        // counting as equal. Every other field is ignored, so a set keeps one entry per contact,
        // for example two calls with different durations but the same contact id. Both ids are
        // logged on each such comparison.
        if(obj instanceof CallHistoryJDO){
            Logger.info("Contact","Caller Id "+CallerContactId);
            Logger.info("Contact","Caller Id "+((CallHistoryJDO) obj).getCallerContactId());
            String otherId = ((CallHistoryJDO)obj).getCallerContactId();
            return CallerContactId == null ? otherId == null : CallerContactId.equals(otherId);
        }else{
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Hashes only CallerContactId, giving 0 for null, so records that equals accepts always
        // share a hash.
        return CallerContactId == null ? 0 : CallerContactId.hashCode();
    }
}
