/*
 * Models a contact with identity, name, title, status, photo and a list of ContactMethod entries.
 * Jackson reads it from JSON, and Android passes it between components as a Parcelable. The Parcel
 * constructor and writeToParcel share one fixed field order, and the method list rides inside the
 * parcel as a single serialized object. Equality and hashing use the Id ignoring case. compareTo
 * sorts by a lowercased full name instead, so two contacts with the same name compare as 0 even
 * when their Ids differ.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contact object with basic information about the contact
 * and its contact methods.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Parcelable, Serializable, Comparable {
    public static final String TAG = "Contact";

    @JsonProperty("id")
    String Id;

    @JsonProperty("accountId")
    String AccountId;

    @JsonProperty("firstName")
    String FirstName;

    @JsonProperty("lastName")
    String LastName;

    @JsonProperty("title")
    String Title;

    @JsonProperty("status")
    String Status;

    @JsonProperty("login")
    String Login;

    @JsonProperty("photoId")
    String PhotoID;

    /**
     * UserType starts as STAFF until set.
     */
    EntityJDO.ContactType UserType = EntityJDO.ContactType.STAFF;
    @JsonProperty("isVerified")
    boolean is_verified;

    /**
     * Starts as an empty ArrayList. writeToParcel casts this list to Serializable, so any
     * replacement must be a serializable list or null.
     */
    List<ContactMethod> ContactMethods = new ArrayList<>();

    @JsonProperty("scope")
    String Scope;

    public Contact() {
        // default constructor
    }

    /**
     * Reads fields in the order writeToParcel writes them. The method list comes back through Java
     * serialization rather than through ContactMethod's CREATOR.
     */
    public Contact(Parcel in) {
        Id = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Title = in.readString();
        Status = in.readString();
        Login = in.readString();
        PhotoID = in.readString();
        AccountId = in.readString();
        UserType = (EntityJDO.ContactType) in.readSerializable();
        is_verified = in.readByte() != 0;
        ContactMethods = (List<ContactMethod>) in.readSerializable();
        Scope = in.readString();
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

    /**
     * Builds "first last" for each side, then lowercases, trims and compares the two strings. A
     * null last name adds nothing, so "Ann" with no last name becomes "ann" and sorts before "bob
     * lee". String concatenation turns a null first name into the text null. The argument must be
     * a Contact, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {

        Contact contact = (Contact) o;

        String currentContactName = getFirstName() + " " + (getLastName() != null?getLastName():"");
        String newContactName = contact.getFirstName() + " " + (contact.getLastName() != null?contact.getLastName():"");

        return currentContactName.toLowerCase().trim().compareTo(newContactName.toLowerCase().trim());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {

        // Equality uses only Id, ignoring case. Null, another type or a missing Id is not equal.
        if (!(obj instanceof Contact)) {
            return false;
        }
        Contact contact = (Contact) obj;

        return contact.Id != null && contact.Id.equalsIgnoreCase(Id);
    }

    @Override
    public int hashCode() {
        // Matches equals: case-insensitive hash of Id.
        if (Id == null) {
            return 0;
        }
        // Each character is folded to upper and then lower case, the same folding equalsIgnoreCase
        // uses, so Ids that are equal ignoring case hash alike. For "Ab" the hash is 31*97+98 =
        // 3105.
        int hash = 0;
        for (int i = 0; i < Id.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(Id.charAt(i)));
        }
        return hash;
    }

    public String getAccountId() {
        return AccountId;
    }

    public boolean getContactIsVerifiedOrNot() {
        return is_verified;
    }

    public List<ContactMethod> getContactMethods() {
        return ContactMethods;
    }

    /**
     * The value of the first "phone" contact method, or null when there is none.
     */
    @JsonIgnore
    public String getPhone() {
        // The type is matched ignoring case, null entries are skipped, and a null list gives null.
        if (ContactMethods != null) {
            for (ContactMethod contactMethod : ContactMethods) {
                if (contactMethod != null && "phone".equalsIgnoreCase(contactMethod.getType())) {
                    return contactMethod.getValue();
                }
            }
        }
        return null;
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

    public String getScope() {
        return Scope;
    }

    public String getStatus() {
        return Status;
    }

    public String getTitle() {
        return Title;
    }

    public EntityJDO.ContactType getUserType() {
        return UserType;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public void setContactIsVerifiedOrNot(boolean contactIsVerifiedOrNot) {
        is_verified = contactIsVerifiedOrNot;
    }

    public void setContactMethods(List<ContactMethod> contactMethods) {
        ContactMethods = contactMethods;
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

    public void setScope(String scope) {
        Scope = scope;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUserType(EntityJDO.ContactType userType) {
        UserType = userType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must stay in the same order as the reads in the Parcel constructor.
        dest.writeString(Id);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(Title);
        dest.writeString(Status);
        dest.writeString(Login);
        dest.writeString(PhotoID);
        dest.writeString(AccountId);
        dest.writeSerializable(UserType);
        dest.writeByte((byte) (is_verified ? 1 : 0));
        // The cast requires the list to implement Serializable; the default ArrayList does.
        dest.writeSerializable((Serializable) ContactMethods);
        dest.writeString(Scope);
    }

}
