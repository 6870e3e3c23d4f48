/*
 * Holds one presence snapshot as a mutable bean: status text, message, device, source, connection
 * state, room, two flags, status timing, peer ids and an event time. Jackson can fill it from
 * JSON, Java serialization can write it, and Android can pass it between components as a Parcel.
 * writeToParcel and the Parcel constructor form a matched pair, because CREATOR rebuilds each
 * instance by reading fields back in exactly the order they were written.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * ignoreUnknown makes Jackson skip JSON keys that match no property instead of throwing, so extra
 * fields in the payload do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

public class PresenceJDO implements Parcelable, Serializable {

    /**
     * The strings start as empty strings, so a new object, or one whose JSON lacked these keys,
     * returns "" rather than null; a null string that was written to a parcel comes back as null.
     */
    String UserStatus   = "";
    String Message      = "";
    String Device       = "";
    String Source       = "";
    String ConnectionStatus     = "";
    String RoomID       = "";

    boolean V2Enabled, TakingCall;

    /**
     * These longs and the two booleans above default to 0 and false when never set.
     */
    long StatusStartsAt, StatusEndsAt, StatusDuration, UpdatedTime;

    /**
     * PeersList has no default and stays null until set; writeStringList and createStringArrayList
     * carry a null list through a parcel as null.
     */
    List<String> PeersList;
    long mEventTime;

    public PresenceJDO() {

    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparcelling; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<PresenceJDO> CREATOR = new Creator<PresenceJDO>() {
        @Override
        public PresenceJDO createFromParcel(Parcel in) {
            return new PresenceJDO(in);
        }

        @Override
        public PresenceJDO[] newArray(int size) {
            return new PresenceJDO[size];
        }
    };

    public static Creator<PresenceJDO> getCREATOR() {
        return CREATOR;
    }

    public String getUserStatus() {
        return UserStatus;
    }

    public void setUserStatus(String userStatus) {
        UserStatus = userStatus;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public long getStatusStartsAt() {
        return StatusStartsAt;
    }

    public void setStatusStartsAt(long statusStartsAt) {
        StatusStartsAt = statusStartsAt;
    }

    public long getStatusEndsAt() {
        return StatusEndsAt;
    }

    public void setStatusEndsAt(long statusEndsAt) {
        StatusEndsAt = statusEndsAt;
    }

    public long getStatusDuration() {
        return StatusDuration;
    }

    public void setStatusDuration(long statusDuration) {
        StatusDuration = statusDuration;
    }

    public long getUpdatedTime() {
        return UpdatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        UpdatedTime = updatedTime;
    }

    public boolean isTakingCall() {
        return TakingCall;
    }

    public void setTakingCall(boolean takingCall) {
        TakingCall = takingCall;
    }

    public List<String> getPeersList() {
        return PeersList;
    }

    public void setPeersList(List<String> peersList) {
        PeersList = peersList;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public boolean isV2Enabled() {
        return V2Enabled;
    }

    public void setV2Enabled(boolean v2Enabled) {
        V2Enabled = v2Enabled;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public String getConnectionStatus() {
        return ConnectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        ConnectionStatus = connectionStatus;
    }

    /**
     * Reads must mirror writeToParcel field for field and type for type; adding or reordering a
     * field on only one side makes every later value come from the wrong bytes.
     */
    protected PresenceJDO(Parcel in) {
        UserStatus = in.readString();
        Message = in.readString();
        Device = in.readString();
        Source = in.readString();
        ConnectionStatus = in.readString();
        RoomID = in.readString();
        // Booleans travel as a byte, and any nonzero byte reads back as true, matching the 1 or 0
        // written in writeToParcel.
        V2Enabled = in.readByte() != 0;
        TakingCall = in.readByte() != 0;
        StatusStartsAt = in.readLong();
        StatusEndsAt = in.readLong();
        StatusDuration = in.readLong();
        UpdatedTime = in.readLong();
        PeersList = in.createStringArrayList();
        mEventTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserStatus);
        dest.writeString(Message);
        dest.writeString(Device);
        dest.writeString(Source);
        dest.writeString(ConnectionStatus);
        dest.writeString(RoomID);
        dest.writeByte((byte) (V2Enabled ? 1 : 0));
        dest.writeByte((byte) (TakingCall ? 1 : 0));
        dest.writeLong(StatusStartsAt);
        dest.writeLong(StatusEndsAt);
        dest.writeLong(StatusDuration);
        dest.writeLong(UpdatedTime);
        dest.writeStringList(PeersList);
        dest.writeLong(mEventTime);
    }

    public String getRoomID() {
        return RoomID;
    }

    public void setRoomID(String roomID) {
        RoomID = roomID;
    }

    public long getEventTime() {
        return mEventTime;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setEventTime(Long eventTime) {
        mEventTime = eventTime;
    }
}
