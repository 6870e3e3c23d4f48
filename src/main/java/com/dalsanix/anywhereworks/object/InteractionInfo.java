/*
 * Carries one titled value linked to an interaction by InteractionId, along with its own Id and a
 * Number string, and makes it Parcelable. All five fields are strings. writeToParcel writes them
 * and the Parcel constructor reads them back in the same order.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

public class InteractionInfo implements Parcelable {
    public static final String TAG = "InteractionInfo";

    String Id;
    String InteractionId;
    String Title;
    String Value;
    String Number;

    /**
     * Reads Id, InteractionId, Title, Value and Number in the order writeToParcel writes them.
     * Changing the order on only one side silently swaps values between fields.
     */
    protected InteractionInfo(Parcel in) {
        Id = in.readString();
        InteractionId = in.readString();
        Title = in.readString();
        Value = in.readString();
        Number = in.readString();
    }

    public InteractionInfo() {
    }

    /**
     * Android finds this field by name when rebuilding an InteractionInfo from a Parcel; it
     * delegates to the protected constructor.
     */
    public static final Creator<InteractionInfo> CREATOR = new Creator<InteractionInfo>() {
        @Override
        public InteractionInfo createFromParcel(Parcel in) {
            return new InteractionInfo(in);
        }

        @Override
        public InteractionInfo[] newArray(int size) {
            return new InteractionInfo[size];
        }
    };


    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getInteractionId() {
        return InteractionId;
    }

    public void setInteractionId(String interactionId) {
        InteractionId = interactionId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(InteractionId);
        dest.writeString(Title);
        dest.writeString(Value);
        dest.writeString(Number);
    }
}
