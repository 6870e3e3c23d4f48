/*
 * Models one feed item that Jackson decodes from the JSON keys named in @JsonProperty, skipping
 * unknown keys: content, type, timestamps, the posting user, comments, cheers and attachment
 * links, plus phone numbers, a sender ID and a duration. A caller can attach the sender stored on
 * this device with setContactEntity; getUserColor and getUserInitials then build avatar data from
 * that entity in preference to the JSON user. The item is also Parcelable, and writeToParcel and
 * the Parcel constructor must list fields in the same order.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalsanix.anywhereworks.database.CommentJDO;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedJDO implements Parcelable {


    @JsonProperty("srcAppId")
    String SourceAppId;

    @JsonProperty("type")
    String Type;

    @JsonProperty("id")
    String ID;

    @JsonProperty("content")
    String Content;

    @JsonProperty("apiKey")
    String ApiKey;

    @JsonProperty("actionType")
    String ActionType;

    @JsonProperty("createdAt")
    long CreatedAt;

    @JsonProperty("modifiedAt")
    long ModifiedAt;


    @JsonProperty("user")
    Contact UserJdo;


    /**
     * The lists start empty, so a JSON item without "comments", "cheered" or "attachmentLinks"
     * yields empty lists rather than null.
     */
    @JsonProperty("comments")
    ArrayList<CommentJDO> CommentsList = new ArrayList<>();


    @JsonProperty("cheered")
    ArrayList<String> CheeredList = new ArrayList<>();


    @JsonProperty("attachmentLinks")
    ArrayList<FeedsAttachmentJDO> AttachmentLinksList = new ArrayList<>();

    /**
     * UrlPreview starts as "". None of the fields from here down has an explicit JSON key name.
     */
    String UrlPreview = "";
    String SenderID;
    String ToNumber;
    String FromNumber;
    /**
     * The boxed Boolean and Integer let an unset value stay null, separate from false or 0, and
     * writeValue and readValue carry that null across a parcel.
     */
    Boolean isUnknownContact;
    Integer Duration;
    /** Sender stored on this device; see getContactEntity. */
    EntityJDO contactEntity;


    public FeedJDO() {
    }

    /**
     * The sender as stored on this device, when known. Set by the screen that opens the feed; it is
     * not part of the feed's JSON and is not parcelled.
     */
    @JsonIgnore
    public EntityJDO getContactEntity() {
        return contactEntity;
    }

    public void setContactEntity(EntityJDO contactEntity) {
        this.contactEntity = contactEntity;
    }

    /**
     * Avatar colour of the sender: the stored contact's colour code, or "" when there is none.
     */
    @JsonIgnore
    public String getUserColor() {
        if (contactEntity != null && contactEntity.getColorCode() != null) {
            return contactEntity.getColorCode();
        }
        return "";
    }

    /**
     * Initials of the sender, e.g. "JD" for John Doe: from the stored contact when there is one,
     * otherwise from the feed's user. "" when neither has a name.
     */
    @JsonIgnore
    public String getUserInitials() {
        // When contactEntity is set, UserJdo is never consulted, even if the entity has no usable
        // name. For example, an entity with FirstName null, Name " ada " and LastName null falls
        // back to Name, trims it to "ada", and gives "A".
        String first = null;
        String last = null;
        if (contactEntity != null) {
            first = contactEntity.getFirstName() != null ? contactEntity.getFirstName() : contactEntity.getName();
            last = contactEntity.getLastName();
        } else if (UserJdo != null) {
            first = UserJdo.getFirstName();
            last = UserJdo.getLastName();
        }
        StringBuilder initials = new StringBuilder();
        // Blank names are skipped after trimming, so a first name of "  " adds nothing and the
        // result can be a single letter or "".
        if (first != null && !first.trim().isEmpty()) {
            initials.append(Character.toUpperCase(first.trim().charAt(0)));
        }
        if (last != null && !last.trim().isEmpty()) {
            initials.append(Character.toUpperCase(last.trim().charAt(0)));
        }
        return initials.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getActionType() {
        return ActionType;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public ArrayList<FeedsAttachmentJDO> getAttachmentLinksList() {
        return AttachmentLinksList;
    }

    public ArrayList<String> getCheeredList() {
        return CheeredList;
    }

    public ArrayList<CommentJDO> getCommentsList() {
        return CommentsList;
    }

    public String getContent() {
        return Content;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public Integer getDuration() {
        return Duration;
    }

    public String getFromNumber() {
        return FromNumber;
    }

    public String getID() {
        return ID;
    }

    public long getModifiedAt() {
        return ModifiedAt;
    }

    public String getSenderID() {
        return SenderID;
    }

    public String getSourceAppId() {
        return SourceAppId;
    }

    public String getToNumber() {
        return ToNumber;
    }

    public String getType() {
        return Type;
    }

    public Boolean getUnknownContact() {
        return isUnknownContact;
    }

    public String getUrlPreview() {
        return UrlPreview;
    }

    public Contact getUserJdo() {
        return UserJdo;
    }

    public void setActionType(String actionType) {
        ActionType = actionType;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

    public void setAttachmentLinksList(ArrayList<FeedsAttachmentJDO> attachmentLinksList) {
        AttachmentLinksList = attachmentLinksList;
    }

    public void setCheeredList(ArrayList<String> cheeredList) {
        CheeredList = cheeredList;
    }

    public void setCommentsList(ArrayList<CommentJDO> commentsList) {
        CommentsList = commentsList;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setCreatedAt(long createdAt) {
        CreatedAt = createdAt;
    }

    public void setDuration(Integer duration) {
        Duration = duration;
    }

    public void setFromNumber(String fromNumber) {
        FromNumber = fromNumber;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setModifiedAt(long modifiedAt) {
        ModifiedAt = modifiedAt;
    }

    public void setSenderID(String senderId) {
        SenderID = senderId;
    }

    public void setSourceAppId(String sourceAppId) {
        SourceAppId = sourceAppId;
    }

    public void setToNumber(String toNumber) {
        ToNumber = toNumber;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUnknownContact(Boolean unknownContact) {
        isUnknownContact = unknownContact;
    }

    public void setUrlPreview(String urlPreview) {
        UrlPreview = urlPreview;
    }

    public void setUserJdo(Contact userJdo) {
        UserJdo = userJdo;
    }



    /**
     * The write order (CheeredList, then UrlPreview, then the comment and attachment lists)
     * differs from the declaration order, and the Parcel constructor reads it in this same order.
     * contactEntity is not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(SourceAppId);
        parcel.writeString(Type);
        parcel.writeString(ID);
        parcel.writeString(Content);
        parcel.writeString(ApiKey);
        parcel.writeString(ActionType);
        parcel.writeLong(CreatedAt);
        parcel.writeLong(ModifiedAt);
        parcel.writeStringList(CheeredList);
        parcel.writeString(UrlPreview);
        // The lists go through Java serialization, so every comment and attachment element must be
        // Serializable at write time.
        parcel.writeSerializable(CommentsList);
        parcel.writeSerializable(AttachmentLinksList);
        // writeSerializable accepts only Serializable values, so Contact has to be a Serializable
        // type for this call to compile.
        parcel.writeSerializable(UserJdo);
        parcel.writeString(SenderID);
        parcel.writeString(ToNumber);
        parcel.writeString(FromNumber);
        // writeValue records a type tag before the value, which lets a null Boolean or Integer be
        // restored as null.
        parcel.writeValue(isUnknownContact);
        parcel.writeValue(Duration);


    }

    public static final Creator<FeedJDO> CREATOR = new Creator<FeedJDO>() {
        @Override
        public FeedJDO createFromParcel(final Parcel in) {
            return new FeedJDO(in);
        }

        @Override
        public FeedJDO[] newArray(final int size) {
            return new FeedJDO[size];
        }
    };


    /**
     * Reads fields in writeToParcel's order. After rebuilding, contactEntity is null until a
     * caller sets it again, so getUserColor and getUserInitials fall back to their defaults and to
     * UserJdo.
     */
    protected FeedJDO(Parcel in) {

        SourceAppId = in.readString();
        Type = in.readString();
        ID = in.readString();
        Content = in.readString();
        ApiKey = in.readString();
        ActionType = in.readString();
        CreatedAt = in.readLong();
        ModifiedAt = in.readLong();
        CheeredList = in.createStringArrayList();
        UrlPreview = in.readString();
        CommentsList = (ArrayList<CommentJDO>) in.readSerializable();
        AttachmentLinksList = (ArrayList<FeedsAttachmentJDO>) in.readSerializable();
        UserJdo = (Contact) in.readSerializable();
        SenderID = in.readString();
        ToNumber = in.readString();
        FromNumber = in.readString();
        isUnknownContact = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Duration = (Integer) in.readValue(Integer.class.getClassLoader());
    }

}
