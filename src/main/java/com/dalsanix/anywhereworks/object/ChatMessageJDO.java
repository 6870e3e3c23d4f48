/*
 * Holds one chat message as a mutable bean: Jackson fills it from JSON, Android passes it between
 * components as a Parcelable, and sorted collections order it by time. The Parcel constructor and
 * writeToParcel read and write one shared field sequence, so adding or moving a field means
 * editing both in step. Identity for equals and hashCode is the trimmed MessageID alone, while
 * compareTo orders only by DateAdded. Two messages with the same time therefore compare as 0 even
 * when their IDs differ. clone builds a separate copy field by field through the setters.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Keys in incoming JSON that match no property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessageJDO implements Parcelable, Comparable<ChatMessageJDO>  {

    /**
     * MessageID is the only field equals and hashCode look at. It starts null, which makes the
     * message unequal to every instance but itself.
     */
    String MessageID = null;
    String SenderId;
    String ReceiverID;
    String Message;
    /**
     * DateAdded is the sole sort key in compareTo, with larger values sorting first.
     */
    long DateAdded;
    String SenderName;
    String SenderPhotoId;
    String Type;
    String DeliveryStatus;
    String ConversationId;
    EntityJDO.EntityType UserOrStream;
    EntityJDO.ContactType ContactType;
    String MessageMeta;
    String MessageMetaType;
    String Marked;
    String Note;
    boolean IsEdited = false;
    boolean Selected = false;
    boolean IsPinnedMessage = false;
    boolean IsReminderMessage = false;
    String FileId;
    String Status;
    String ReplySource;
    FileTransferMessageJDO FileJDO;
    String AwLinkAttendedParticipants;
    /**
     * FileJdoList goes into the parcel through writeSerializable, so the list and its contents
     * must support Java serialization, or be null, for writeToParcel to succeed.
     */
    ArrayList<FileTransferMessageJDO> FileJdoList;
    String FromContactMethod;
    String ToContactMethod;
    String InboundMessageID;

    public ChatMessageJDO(){

    }

    /**
     * Rebuilds a message by reading values in exactly the order writeToParcel wrote them. A Parcel
     * carries no field names, so a reordered read would put values into the wrong fields.
     * SenderName, SenderPhotoId and Note are not in the parcel, so they are null on the rebuilt
     * object.
     */
    protected ChatMessageJDO(Parcel in) {
        MessageID = in.readString();
        SenderId = in.readString();
        ReceiverID = in.readString();
        Message = in.readString();
        DateAdded = in.readLong();
        Type = in.readString();
        DeliveryStatus = in.readString();
        ConversationId = in.readString();
        // Both enums travel as Serializable values, and a null written here reads back as null.
        UserOrStream = (EntityJDO.EntityType) in.readSerializable();
        ContactType = (EntityJDO.ContactType)in.readSerializable();
        MessageMeta = in.readString();
        MessageMetaType = in.readString();
        Marked = in.readString();
        // Each flag takes one byte, written as 1 for true; any nonzero byte reads back as true.
        IsEdited = in.readByte() != 0;
        Selected = in.readByte() != 0;
        IsPinnedMessage = in.readByte() != 0;
        IsReminderMessage = in.readByte() != 0;
        FileId = in.readString();
        Status = in.readString();
        ReplySource = in.readString();
        AwLinkAttendedParticipants = in.readString();
        FromContactMethod = in.readString();
        ToContactMethod = in.readString();
        InboundMessageID = in.readString();
        // FileJDO is read with its own class's loader so that the nested Parcelable's creator can
        // be found.
        FileJDO = in.readParcelable(FileTransferMessageJDO.class.getClassLoader());
        FileJdoList = (ArrayList<FileTransferMessageJDO>)in.readSerializable();
    }

    /**
     * Returns a new message built from the argument, not from this instance. Every field is copied
     * through its setter except FileJDO and FileJdoList, which stay null on the result. Strings
     * and enums are shared references. When the source has a MessageID, the copy is equal to it
     * and hashes alike.
     */
    public ChatMessageJDO clone (ChatMessageJDO chatLog){
        ChatMessageJDO object = new ChatMessageJDO();
        object.setMessageID(chatLog.getMessageID());
        object.setSenderId(chatLog.getSenderId());
        object.setReceiverID(chatLog.getReceiverID());
        object.setMessage(chatLog.getMessage());
        object.setDateAdded(chatLog.getDateAdded());
        object.setType(chatLog.getType());
        object.setDeliveryStatus(chatLog.getDeliveryStatus());
        object.setNote(chatLog.getNote());
        object.setConversationId(chatLog.getConversationId());
        object.setUserOrStream(chatLog.getUserOrStream());
        object.setContactType(chatLog.getContactType());
        object.setMessageMeta(chatLog.getMessageMeta());
        object.setMessageMetaType(chatLog.getMessageMetaType());
        object.setMarked(chatLog.getMarked());
        object.setEdited(chatLog.isEdited());
        object.setSelected(chatLog.isSelected());
        object.setPinnedMessage(chatLog.isPinnedMessage());
        object.setReminderMessage(chatLog.isReminderMessage());
        object.setFileId(chatLog.getFileId());
        object.setStatus(chatLog.getStatus());
        object.setReplySource(chatLog.getReplySource());
        object.setAwLinkAttendedParticipants(chatLog.getAwLinkAttendedParticipants());
        object.setFromContactMethod(chatLog.getFromContactMethod());
        object.setToContactMethod(chatLog.getToContactMethod());
        object.setInboundMessageID(chatLog.getInboundMessageID());
        object.setSenderName(chatLog.getSenderName());
        object.setSenderPhotoId(chatLog.getSenderPhotoId());

        return object;
    }

    /**
     * Android looks up this public static CREATOR to rebuild single messages and arrays of them
     * from a Parcel. It delegates to the Parcel constructor, so it inherits that constructor's
     * field order.
     */
    public static final Creator<ChatMessageJDO> CREATOR = new Creator<ChatMessageJDO>() {
        @Override
        public ChatMessageJDO createFromParcel(Parcel in) {
            return new ChatMessageJDO(in);
        }

        @Override
        public ChatMessageJDO[] newArray(int size) {
            return new ChatMessageJDO[size];
        }
    };

    public String getAwLinkAttendedParticipants() {
        return AwLinkAttendedParticipants;
    }

    public EntityJDO.ContactType getContactType() {
        return ContactType;
    }

    public String getConversationId() {
        return ConversationId;
    }

    public long getDateAdded() {
        return DateAdded;
    }

    public String getDeliveryStatus() {
        return DeliveryStatus;
    }

    public String getFileId() {
        return FileId;
    }

    public FileTransferMessageJDO getFileJDO() { return FileJDO; }

    public ArrayList<FileTransferMessageJDO> getFileJdoList() {
        return FileJdoList;
    }

    public String getFromContactMethod() {
        return FromContactMethod;
    }

    public String getInboundMessageID() {
        return InboundMessageID;
    }

    public String getMarked() {
        return Marked;
    }

    public String getMessage() {
        return Message;
    }

    public String getMessageID() {
        return MessageID;
    }

    public String getMessageMeta() {
        return MessageMeta;
    }

    public String getMessageMetaType() {
        return MessageMetaType;
    }

    public String getNote() {
        return Note;
    }

    public String getReceiverID() {
        return ReceiverID;
    }

    public String getReplySource() { return ReplySource; }

    public String getSenderId() {
        return SenderId;
    }

    public String getSenderName() {
        return SenderName;
    }

    public String getSenderPhotoId() {
        return SenderPhotoId;
    }

    public String getStatus() {
        return Status;
    }

    public String getToContactMethod() {
        return ToContactMethod;
    }

    public String getType() {
        return Type;
    }

    public EntityJDO.EntityType getUserOrStream() {
        return UserOrStream;
    }

    public boolean isEdited() {
        return IsEdited;
    }

    public boolean isPinnedMessage() {
        return IsPinnedMessage;
    }

    public boolean isReminderMessage() {
        return IsReminderMessage;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setAwLinkAttendedParticipants(String awLinkAttendedParticipants) {
        AwLinkAttendedParticipants = awLinkAttendedParticipants;
    }

    public void setContactType(EntityJDO.ContactType contactType) {
        ContactType = contactType;
    }

    public void setConversationId(String conversationId) {
        ConversationId = conversationId;
    }

    public void setDateAdded(long dateAdded) {
        DateAdded = dateAdded;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        DeliveryStatus = deliveryStatus;
    }

    public void setEdited(boolean edited) {
        IsEdited = edited;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public void setFileJDO(FileTransferMessageJDO fileTransferMessageJDO) {
        FileJDO = fileTransferMessageJDO;
    }

    public void setFileJdoList(ArrayList<FileTransferMessageJDO> fileJdoList) {
        FileJdoList = fileJdoList;
    }

    public void setFromContactMethod(String fromContactMethod) {
        FromContactMethod = fromContactMethod;
    }

    public void setInboundMessageID(String inboundMessageID) {
        InboundMessageID = inboundMessageID;
    }

    public void setMarked(String marked) {
        Marked = marked;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public void setMessageMeta(String messageMeta) {
        MessageMeta = messageMeta;
    }

    public void setMessageMetaType(String messageMetaType) {
        MessageMetaType = messageMetaType;
    }

    public void setNote(String note) {
        Note = note;
    }

    public void setPinnedMessage(boolean pinnedMessage) {
        IsPinnedMessage = pinnedMessage;
    }

    public void setReceiverID(String receiverID) {
        ReceiverID = receiverID;
    }

    public void setReminderMessage(boolean reminderMessage) {
        IsReminderMessage = reminderMessage;
    }

    public void setReplySource(String replySource) {
        ReplySource = replySource;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public void setSenderId(String senderId) {
        SenderId = senderId;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public void setSenderPhotoId(String senderPhotoId) {
        SenderPhotoId = senderPhotoId;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setToContactMethod(String toContactMethod) {
        ToContactMethod = toContactMethod;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUserOrStream(EntityJDO.EntityType chatType) {
        this.UserOrStream = chatType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals (Object obj) {
        // Equality uses only the trimmed MessageID, so " a1 " equals "a1". obj must be a
        // ChatMessageJDO; another type, null, or an unset ID on either side is unequal unless same object.
        if (this == obj) return true;
        if (!(obj instanceof ChatMessageJDO)) return false;
        ChatMessageJDO TempDo = (ChatMessageJDO) obj;
        if (MessageID == null || TempDo.getMessageID() == null) return false;
        return MessageID.trim().equals(TempDo.getMessageID().trim());
    }

    @Override
    public int hashCode () {
        // Hashes the trimmed ID so that " a1 " and "a1" hash alike, as equals requires. A null ID
        // hashes to 0, which is consistent because a null ID is never equal to another instance.
        return MessageID == null ? 0 : MessageID.trim().hashCode();
    }

    @NonNull
    @Override
    public String toString () {
        // Shows only the ID: a message with ID a1 prints as [a1], and an unset one prints as
        // [null].
        return "[" + getMessageID() + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that the Parcel constructor reads
        // back.
        dest.writeString(MessageID);
        dest.writeString(SenderId);
        dest.writeString(ReceiverID);
        dest.writeString(Message);
        dest.writeLong(DateAdded);
        dest.writeString(Type);
        dest.writeString(DeliveryStatus);
        dest.writeString(ConversationId);
        dest.writeSerializable(UserOrStream);
        dest.writeSerializable(ContactType);
        dest.writeString(MessageMeta);
        dest.writeString(MessageMetaType);
        dest.writeString(Marked);
        dest.writeByte((byte) (IsEdited ? 1 : 0));
        dest.writeByte((byte) (Selected ? 1 : 0));
        dest.writeByte((byte) (IsPinnedMessage ? 1 : 0));
        dest.writeByte((byte) (IsReminderMessage ? 1 : 0));
        dest.writeString(FileId);
        dest.writeString(Status);
        dest.writeString(ReplySource);
        dest.writeString(AwLinkAttendedParticipants);
        dest.writeString(FromContactMethod);
        dest.writeString(ToContactMethod);
        dest.writeString(InboundMessageID);
        // The nested FileJDO receives the same flags, so it writes under the same context as its
        // parent.
        dest.writeParcelable(FileJDO, flags);
        dest.writeSerializable(FileJdoList);
    }

    // Newest messages sort first
    @Override
    public int compareTo(@NonNull ChatMessageJDO o) {
        // Negating Long.compare reverses the natural order. Comparing 200 with 100 gives 1,
        // negated to -1, so the message added at 200 comes first; equal times give 0.
        return -Long.compare(getDateAdded(), o.getDateAdded());
    }
}
