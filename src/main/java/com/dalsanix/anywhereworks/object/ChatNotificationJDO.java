/*
 * Holds one incoming chat notification as a Serializable bean whose annotated fields Jackson binds
 * from short JSON keys such as sender, msgId, type and convId. Two notifications count as the same
 * when their MessageID strings match, and hashCode follows the same ID, so sets and maps keep one
 * entry per message.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatNotificationJDO implements Serializable {

    @JsonProperty("sender")
    String SourceID;
    @JsonProperty("msgId")
    String MessageID;
    @JsonProperty("msgType")
    String MsgType;
    String ChatMessage;
    boolean IsEdited = false;
    @JsonProperty("type")
    String Type;
    /**
     * The JSON key intercationID is read into Time as a long.
     */
    @JsonProperty("intercationID")
    long Time;
    @JsonProperty("chatType")
    String ChatType;
    @JsonProperty("convId")
    String ConvId;
    /**
     * NotificationId has no JSON key of its own and plays no part in equality.
     */
    int NotificationId;

    @Override
    public boolean equals(Object obj) {

        // Only the message IDs are compared, exactly and case-sensitively, with no trimming,
        // unlike ChatMessageJDO.
        ChatNotificationJDO notificationJDO = (ChatNotificationJDO) obj;

        return getMessageID().equals(notificationJDO.getMessageID());
    }

    @Override
    public int hashCode() {
        // The hash comes from the same MessageID that equals compares, and a null ID hashes to 0.
        return MessageID == null ? 0 : MessageID.hashCode();
    }

    public String getChatMessage() {
        return ChatMessage;
    }

    public String getChatType() {
        return ChatType;
    }

    public String getConvId() {
        return ConvId;
    }

    public String getMessageID() {
        return MessageID;
    }

    public String getMsgType() {
        return MsgType;
    }

    public int getNotificationId() {
        return NotificationId;
    }

    public String getSourceID() {
        return SourceID;
    }

    public long getTime() {
        return Time;
    }

    public String getType() {
        return Type;
    }

    public boolean isEdited() {
        return IsEdited;
    }

    public void setChatMessage(String chatMessage) {
        ChatMessage = chatMessage;
    }

    public void setChatType(String chatType) {
        ChatType = chatType;
    }

    public void setConvId(String convId) {
        ConvId = convId;
    }

    public void setEdited(boolean edited) {
        IsEdited = edited;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }

    public void setNotificationId(int notificationId) {
        NotificationId = notificationId;
    }

    public void setSourceID(String sourceID) {
        SourceID = sourceID;
    }

    public void setTime(long time) {
        Time = time;
    }

    public void setType(String type) {
        Type = type;
    }
}
