/*
 * Plain holder for one contact method: a typed value with a title, tied to its contact through
 * ContactId. Each field has a getter and a setter, and nothing is validated.
 */
package com.dalsanix.voiceclientsdk.jdos;

public class ContactMethod {

    public static final String TAG = "ContactMethod";

    String Id;

    String Title;

    /**
     * ContactId is the only link back to the owning contact, and nothing here checks that it
     * matches one.
     */
    String ContactId;

    String Type;

    String Value;

    /**
     * Deleted is a primitive, so it reads false until it is set.
     */
    boolean Deleted;

    String TypeId;

    public ContactMethod() {
    }

    public String getContactId() {
        return ContactId;
    }

    public String getId() {
        return Id;
    }


    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public String getValue() {
        return Value;
    }

    public boolean isDeleted() {
        return Deleted;
    }

    public String getTypeId() {
        return TypeId;
    }

    public void setContactId(String contactId) {
        ContactId = contactId;
    }


    public void setDeleted(boolean deleted) {
        Deleted = deleted;
    }

    public void setId(String id) {
        Id = id;
    }


    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setTypeId(String typeId) {
        TypeId = typeId;
    }

    public void setValue(String value) {
        Value = value;
    }
}
