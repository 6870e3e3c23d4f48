/*
 * Represents a contact read from JSON by Jackson, passed between components as a Parcelable and
 * also marked Serializable. Identity is the Id compared without regard to case, and hashCode folds
 * case the same way so hashed collections agree with equals. The Parcel constructor reads nine
 * strings in writeToParcel's order. UserType starts as "user", but a parcel read or the setter
 * overwrites it.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Parcelable, Serializable {

    public static final String TAG = "Contact";

    @JsonProperty("id")
    String Id;

    @JsonProperty("firstName")
    String FirstName;

    @JsonProperty("lastName")
    String LastName;

    @JsonProperty("title")
    String Title;

    /**
     * The JSON key "deleted" fills Status.
     */
    @JsonProperty("deleted")
    String Status;

    @JsonProperty("login")
    String Login;

    @JsonProperty("photoID")
    String PhotoID;

    @JsonProperty("accountID")
    String AccountId;

    @JsonProperty("login")
    String UserType = "user";

    public Contact() {
    }

    public Contact(Parcel in) {
        Id = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Title = in.readString();
        Status = in.readString();
        Login = in.readString();
        PhotoID = in.readString();
        AccountId = in.readString();
        UserType = in.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public String getAccountId() {
        return AccountId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getId() {
        return Id;
    }

    public String getLastName() {
        return LastName;
    }

    public String getLogin() {
        return Login;
    }

    public String getPhotoID() {
        return PhotoID;
    }

    public String getStatus() {
        return Status;
    }

    public String getTitle() {
        return Title;
    }

    public String getUserType() {
        return UserType;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setLogin(String login) {
        Login = login;
    }

    public void setPhotoID(String photoID) {
        PhotoID = photoID;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(Title);
        dest.writeString(Status);
        dest.writeString(Login);
        dest.writeString(PhotoID);
        dest.writeString(AccountId);
        dest.writeString(UserType);
    }

    /**
     * The same reference is always equal. Otherwise both Ids must be non-null and match ignoring
     * case, so two contacts with null Ids differ unless they are the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Contact)) {
            return false;
        }
        String otherId = ((Contact) obj).Id;
        return Id != null && otherId != null && otherId.equalsIgnoreCase(Id);
    }

    @Override
    public int hashCode() {
        // A null Id hashes to 0; such a contact equals only itself, so the shared value breaks no
        // rule.
        if (Id == null) {
            return 0;
        }
        // Mirrors String.hashCode but over case-folded characters, so ids that equalsIgnoreCase
        // accepts hash alike. For "Ab" and "aB", each gives 31*97+98 = 3105.
        int h = 0;
        for (int i = 0; i < Id.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(Id.charAt(i)));
        }
        return h;
    }
}
