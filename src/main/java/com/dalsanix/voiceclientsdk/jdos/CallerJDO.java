/*
 * Describes a caller by external contact id, names, number and photo id, and moves it between
 * components as a Parcelable. Besides the full constructor it offers a copy constructor and a
 * no-argument one, and only Number can change afterwards. The parcel order is FirstName, LastName,
 * ExtContactId, Number, PhotoId, which differs from the full constructor's argument order.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// VoiceClientImpl hands the caller to AnswerCallWorker as JSON: its fields are the JSON's keys both
// ways, since only Number has a setter the JSON could be read back through.
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallerJDO implements Parcelable {

    String FirstName;
    String LastName;
    String ExtContactId;
    String Number;
    String PhotoId;

    /**
     * Takes extContactId before the names. All five parameters are strings, so a positional mix-up
     * compiles and mislabels fields.
     */
    public CallerJDO(String extContactId, String firstName, String lastName, String number, String photoId) {
        ExtContactId = extContactId;
        FirstName = firstName;
        LastName = lastName;
        Number = number;
        PhotoId = photoId;
    }

    /**
     * Copies the five values through the other caller's getters; a null argument throws
     * NullPointerException.
     */
    public CallerJDO(CallerJDO callerJDO) {
        ExtContactId = callerJDO.getExtContactId();
        FirstName = callerJDO.getFirstName();
        LastName = callerJDO.getLastName();
        Number = callerJDO.getNumber();
        PhotoId = callerJDO.getPhotoId();
    }

    /**
     * Leaves every field null; Jackson uses it before filling fields from JSON.
     */
    public CallerJDO() {
    }

    /**
     * Reads in writeToParcel's order, not the full constructor's argument order.
     */
    protected CallerJDO(Parcel in) {
        FirstName = in.readString();
        LastName = in.readString();
        ExtContactId = in.readString();
        Number = in.readString();
        PhotoId = in.readString();
    }


    public String getExtContactId() {
        return ExtContactId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getNumber() {
        return Number;
    }

    public String getPhotoId() {
        return PhotoId;
    }

    public void setNumber(String number) {
        Number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(ExtContactId);
        dest.writeString(Number);
        dest.writeString(PhotoId);
    }

    public static final Creator<CallerJDO> CREATOR = new Creator<CallerJDO>() {
        @Override
        public CallerJDO createFromParcel(Parcel in) {
            return new CallerJDO(in);
        }

        @Override
        public CallerJDO[] newArray(int size) {
            return new CallerJDO[size];
        }
    };
}
