/*
 * Holds one entity tagged by EntityType as a "user" or a "stream" entry, with names, contact
 * methods, presence, recent-chat state and UI flags; Jackson fills it through the setters and
 * skips unknown JSON keys. Identity for equals and hashCode is the ID alone, while compareTo
 * orders by name ignoring case, so ordering and equality rest on different fields. The object
 * crosses Android component boundaries as a Parcelable: writeToParcel and the Parcel constructor
 * must keep exactly the same field order, and CREATOR rebuilds instances through that constructor.
 * clone gives a shallow copy.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityJDO implements Parcelable, Comparable<EntityJDO>, Cloneable {

    /**
     * An initializer binds to a single declarator, so only LastReminderID starts as ""; ID, Name,
     * FirstName, LastName, EmailID, PhotoID and Scope start as null.
     */
    String ID, Name, FirstName, LastName, EmailID, PhotoID, LastReminderID = "", Scope;
    List<String> LinkedContacts;
    /**
     * PresencePriority starts at 999 and Count at 0 until a setter or the JSON supplies values.
     */
    int Count = 0, PresencePriority = 999;
    /**
     * Starts as an empty ArrayList, which is Serializable. writeToParcel casts this list to
     * Serializable, so a list passed to setContactMethods must be Serializable as well or
     * parcelling throws ClassCastException.
     */
    List<ContactMethod> ContactMethods = new ArrayList<>();
    EntityType Type;
    long LastSynTime = 0L;
    boolean Selected;
    /**
     * A new entity counts as STAFF until another type is set.
     */
    ContactType UserType = ContactType.STAFF;
    String ColorCode = "";
    String ContactActiveStatus;
    boolean GuestStream = false, IsCustomerVerified = false;
    String CustomerTitle, AccountID, GeoData;
    boolean isReminderUnRead = false;
    ChatMessageJDO LastConversation;
    PresenceJDO presenceJDO;
    /**
     * Starts as an empty RTMRecentJDO rather than null, so a freshly built entity always returns
     * an object here; setRtmRecentJDO can still store null.
     */
    RTMRecentJDO rtmRecentJDO = new RTMRecentJDO();

    /**
     * Object.clone copies each field value, so strings and primitives are independent afterwards,
     * but the lists, LastConversation, presenceJDO and rtmRecentJDO stay shared between copy and
     * source. The class implements Cloneable, so super.clone does not throw here.
     */
    @Override
    @NonNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Each constant carries a lower-case string returned by getValue; toString prints UserType
     * through it, for example "customer" for CUSTOMER.
     */
    public enum ContactType {
        CUSTOMER("customer"),
        STAFF("staff"),
        GUEST("guest"),
        BOT("bot"),
        SUPPORT("support");

        private final String value;

        ContactType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * CONTACT maps to "user" and COLLAB to "stream"; toString prints Type through getValue.
     */
    public enum EntityType {
        CONTACT("user"),
        COLLAB("stream");

        private final String value;

        EntityType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Jackson creates instances through this no-argument constructor and then applies the setters,
     * so field defaults come from the declarations above.
     */
    public EntityJDO() {

    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Two distinct instances are equal only when both IDs are non-null and equal; all other fields
     * are ignored. For example, two entities with ID "a" but different names are equal, while two
     * with null IDs are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityJDO)) return false;
        return ID != null && ID.equals(((EntityJDO) o).getID());
    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0, which keeps hashCode consistent with equals because equal objects
        // must have equal non-null IDs.
        return ID == null ? 0 : ID.hashCode();
    }

    public String getAccountID() {
        return AccountID;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public String getContactActiveStatus() {
        return ContactActiveStatus;
    }

    public List<ContactMethod> getContactMethods() {
        return ContactMethods;
    }

    /**
     * The value of the first "phone" contact method, or null when there is none.
     */
    @JsonIgnore
    public String getPhone() {
        // The type check ignores case and skips null entries. The first match wins even when its
        // value is null, and a null or empty list gives null.
        if (ContactMethods != null) {
            for (ContactMethod contactMethod : ContactMethods) {
                if (contactMethod != null && "phone".equalsIgnoreCase(contactMethod.getType())) {
                    return contactMethod.getValue();
                }
            }
        }
        return null;
    }

    public int getCount() {
        return Count;
    }

    public String getCustomerTitle() {
        return CustomerTitle;
    }

    public String getEmailID() {
        return EmailID;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getGeoData() {
        return GeoData;
    }

    public String getID() {
        return ID;
    }

    public ChatMessageJDO getLastConversation() {
        return LastConversation;
    }

    public String getLastName() {
        return LastName;
    }

    public String getLastReminderID() {
        return LastReminderID;
    }

    public long getLastSynTime() {
        return LastSynTime;
    }

    public List<String> getLinkedContacts() {
        return LinkedContacts;
    }

    public String getName() {
        return Name;
    }

    public String getPhotoID() {
        return PhotoID;
    }

    public PresenceJDO getPresenceJDO() {
        return presenceJDO;
    }

    public int getPresencePriority() {
        return PresencePriority;
    }

    public RTMRecentJDO getRtmRecentJDO() {
        return rtmRecentJDO;
    }

    public String getScope() {
        return Scope;
    }

    public EntityType getType() {
        return Type;
    }

    public ContactType getUserType() {
        return UserType;
    }

    public boolean isCustomerVerified() {
        return IsCustomerVerified;
    }

    public boolean isGuestStream() {
        return GuestStream;
    }

    public boolean isReminderUnRead() {
        return isReminderUnRead;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setAccountID(String accountID) {
        AccountID = accountID;
    }

    public void setColorCode(String colorCode) {
        ColorCode = colorCode;
    }

    public void setContactActiveStatus(String contactActiveStatus) {
        ContactActiveStatus = contactActiveStatus;
    }

    public void setContactMethods(List<ContactMethod> contactMethods) {
        ContactMethods = contactMethods;
    }

    public void setCount(int count) {
        Count = count;
    }

    public void setCustomerTitle(String customerTitle) {
        CustomerTitle = customerTitle;
    }

    public void setCustomerVerified(boolean customerVerified) {
        IsCustomerVerified = customerVerified;
    }

    public void setEmailID(String emailID) {
        EmailID = emailID;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setGeoData(String geoData) {
        GeoData = geoData;
    }

    public void setGuestStream(boolean guestStream) {
        GuestStream = guestStream;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLastConversation(ChatMessageJDO lastConversation) {
        LastConversation = lastConversation;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setLastReminderID(String lastReminderID) {
        LastReminderID = lastReminderID;
    }

    public void setLastSynTime(long lastSynTime) {
        LastSynTime = lastSynTime;
    }

    public void setLinkedContacts(List<String> linkedContacts) {
        LinkedContacts = linkedContacts;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPhotoID(String photoID) {
        PhotoID = photoID;
    }

    public void setPresenceJDO(PresenceJDO presenceJDO) {
        this.presenceJDO = presenceJDO;
    }

    public void setPresencePriority(int presencePriority) {
        PresencePriority = presencePriority;
    }

    /**
     * Unlike setRtmRecentJDO, this also copies the recent entry's last message into
     * LastConversation. The argument must be non-null, because getLastMessage is called before
     * anything is stored.
     */
    public void setRTMRecentInfo(RTMRecentJDO rtmRecentJDO) {
        LastConversation = rtmRecentJDO.getLastMessage();
        this.rtmRecentJDO = rtmRecentJDO;
    }

    public void setReminderUnRead(boolean reminderUnRead) {
        isReminderUnRead = reminderUnRead;
    }

    public void setRtmRecentJDO(RTMRecentJDO rtmRecentJDO) {
        this.rtmRecentJDO = rtmRecentJDO;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public void setType(EntityType type) {
        Type = type;
    }

    public void setUserType(ContactType userType) {
        UserType = userType;
    }

    @Override
    public String toString() {
        // Builds one long labelled line. Type and UserType must be non-null because getValue is
        // called on them. LastName, ContactMethods, ContactActiveStatus, AccountID and
        // isReminderUnRead are not printed.
        return "        ID                     :  " + this.getID() +
                "        Name                   :  " + this.getName() +
                "        FirstName              :  " + this.getFirstName() +
                "        Count                  :  " + this.getCount() +
                "        EmailID                :  " + this.getEmailID() +
                "        PhotoID                :  " + this.getPhotoID() +
                "        Type                   :  " + this.getType().getValue() +
                "        LinkedContacts         :  " + this.getLinkedContacts() +
                "        PresencePriority       :  " + this.getPresencePriority() +
                "        LastSynTime            :  " + this.getLastSynTime() +
                "        Selected               :  " + this.isSelected() +
                "        UserType               :  " + this.getUserType().getValue() +
                "        ColorCode              :  " + this.getColorCode() +
                "        CustomerTitle          :  " + this.getCustomerTitle() +
                "        LastReminderID         :  " + this.getLastReminderID() +
                "        isCustomerVerified     :  " + this.isCustomerVerified() +
                "        GuestStream            :  " + this.isGuestStream() +
                "        GeoData                :  " + this.getGeoData() +
                "        LastConversatoinObject :  " + this.getLastConversation() +
                "        PresenceJDO            :  " + this.getPresenceJDO() +
                "        RtmRecentJDO           :  " + this.getRtmRecentJDO() +
                "        Scope                  :  " + this.getScope();
    }

    /**
     * The sequence written here is read back field by field in the Parcel constructor. A field
     * added, removed or moved here must change there in the same position, or every later value is
     * read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ID);
        parcel.writeString(Name);
        parcel.writeString(FirstName);
        parcel.writeString(LastName);
        parcel.writeInt(Count);
        parcel.writeString(EmailID);
        parcel.writeString(PhotoID);
        // Enums go through writeSerializable, and a null Type or UserType comes back as null.
        parcel.writeSerializable(Type);
        parcel.writeStringList(LinkedContacts);
        parcel.writeSerializable((Serializable) ContactMethods);
        parcel.writeInt(PresencePriority);
        parcel.writeLong(LastSynTime);
        // Booleans travel as bytes 1 or 0, and the reader treats any non-zero byte as true.
        parcel.writeByte((byte) (Selected ? 1 : 0));
        parcel.writeSerializable(UserType);
        parcel.writeString(ColorCode);
        parcel.writeString(ContactActiveStatus);
        parcel.writeByte((byte) (GuestStream ? 1 : 0));
        parcel.writeByte((byte) (IsCustomerVerified ? 1 : 0));
        parcel.writeString(CustomerTitle);

        parcel.writeString(LastReminderID);
        parcel.writeString(AccountID);
        parcel.writeString(GeoData);
        // Nested objects are written with their own Parcelable code, each read back with its own
        // class's loader. A null reference writes a null marker and reads back as null.
        parcel.writeParcelable(LastConversation, i);
        parcel.writeParcelable(presenceJDO, i);
        parcel.writeParcelable(rtmRecentJDO, i);
        parcel.writeString(Scope);
        parcel.writeByte((byte) (isReminderUnRead ? 1 : 0));

    }

    /**
     * Android calls createFromParcel to rebuild an entity from a parcel, and newArray to size
     * typed arrays.
     */
    public static final Creator<EntityJDO> CREATOR = new Creator<EntityJDO>() {
        @Override
        public EntityJDO createFromParcel(final Parcel in) {
            return new EntityJDO(in);
        }

        @Override
        public EntityJDO[] newArray(final int size) {
            return new EntityJDO[size];
        }
    };

    /**
     * Compares names without regard to case, so "alice" sorts before "Bob", and "ALICE" against
     * "alice" gives 0 even when the IDs differ and equals is false. Both names must be non-null.
     */
    @Override
    public int compareTo(@NonNull EntityJDO entity) {
        return this.getName().compareToIgnoreCase(entity.getName());
    }

    /**
     * Reads in the exact order writeToParcel wrote. A field with no read here keeps its declared
     * default, for example ContactMethods as an empty list.
     */
    protected EntityJDO(Parcel in) {
        ID = in.readString();
        Name = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Count = in.readInt();
        EmailID = in.readString();
        PhotoID = in.readString();
        Type = (EntityType) in.readSerializable();
        LinkedContacts = in.createStringArrayList();
        // The cast is unchecked: the element type is not verified, so a wrong element type would
        // surface only when an element is used.
        ContactMethods = (List<ContactMethod>) in.readSerializable();
        PresencePriority = in.readInt();
        LastSynTime = in.readLong();
        Selected = in.readByte() != 0;
        UserType = (ContactType) in.readSerializable();
        ColorCode = in.readString();
        ContactActiveStatus = in.readString();
        GuestStream = in.readByte() != 0;
        IsCustomerVerified = in.readByte() != 0;
        CustomerTitle = in.readString();

        LastReminderID = in.readString();
        AccountID = in.readString();
        GeoData = in.readString();

        LastConversation = in.readParcelable(ChatMessageJDO.class.getClassLoader());
        presenceJDO = in.readParcelable(PresenceJDO.class.getClassLoader());
        rtmRecentJDO = in.readParcelable(RTMRecentJDO.class.getClassLoader());
        Scope = in.readString();
        isReminderUnRead = in.readByte() != 0;
    }


}
