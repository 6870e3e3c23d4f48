/*
 * Describes one way to reach a contact: a type and value plus scope, status, subtype and a primary
 * flag. It can travel both as a Parcelable and through Java serialization, the form Contact uses
 * for its method list. Java serialization covers every field automatically. The Parcel constructor
 * and writeToParcel list fields by hand and must keep the same order, so a new field has to be
 * added to both of them.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactMethod implements Parcelable, Serializable {
    public static final String TAG = "ContactMethod";
    /**
     * Id starts as an empty string rather than null, though setId or a parcel read can still make
     * it null.
     */
    String Id = "";
    String ContactId;
    /**
     * Contact.getPhone compares this value with phone, ignoring case.
     */
    String Type;
    String Value;
    String Scope;
    String Status;
    String SubType;
    String SubTypeId;
    boolean IsPrimary;

    /**
     * Reads values in writeToParcel's order. IsPrimary is one byte, and any nonzero value means
     * true.
     */
    protected ContactMethod(Parcel in) {
        Id = in.readString();
        ContactId = in.readString();
        Type = in.readString();
        Value = in.readString();
        Scope = in.readString();
        Status = in.readString();
        SubType = in.readString();
        SubTypeId = in.readString();
        IsPrimary = in.readByte() != 0;
    }

    /**
     * Android's parcel hook for rebuilding single contact methods and arrays of them.
     */
    public static final Creator<ContactMethod> CREATOR = new Creator<ContactMethod>() {
        @Override
        public ContactMethod createFromParcel(Parcel in) {
            return new ContactMethod(in);
        }

        @Override
        public ContactMethod[] newArray(int size) {
            return new ContactMethod[size];
        }
    };

    public ContactMethod() {
        // Default constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContactId() {
        return ContactId;
    }

    public String getId() {
        return Id;
    }

    public String getScope() {
        return Scope;
    }

    public String getStatus() {
        return Status;
    }

    public String getSubType() {
        return SubType;
    }

    public String getSubTypeId() {
        return SubTypeId;
    }

    public String getType() {
        return Type;
    }

    public String getValue() {
        return Value;
    }

    public boolean isPrimary() {
        return IsPrimary;
    }

    public void setContactId(String contactId) {
        ContactId = contactId;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setIsPrimary(boolean isPrimary) {
        IsPrimary = isPrimary;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setSubType(String subType) {
        SubType = subType;
    }

    public void setSubTypeId(String subTypeId) {
        SubTypeId = subTypeId;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(ContactId);
        dest.writeString(Type);
        dest.writeString(Value);
        dest.writeString(Scope);
        dest.writeString(Status);
        dest.writeString(SubType);
        dest.writeString(SubTypeId);
        // IsPrimary is written last as a byte, 1 for true, matching the final read in the Parcel
        // constructor.
        dest.writeByte((byte) (IsPrimary ? 1 : 0));
    }
}
