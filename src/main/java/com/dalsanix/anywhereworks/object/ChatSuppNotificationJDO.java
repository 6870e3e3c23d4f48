/*
 * Holds a supplementary chat notification as a Serializable bean with sender, message ID, type,
 * text, time and conversation fields. With no @JsonProperty names, JSON binding relies on
 * Jackson's default detection of the public getters and setters, and unknown keys are ignored.
 * Equality and hashing use MessageID alone.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSuppNotificationJDO implements Serializable {

    String SenderID;
    String MessageID;
    String MsgType;
    String ChatMessage;
    long Time;
    String ConvId;

    @Override
    public boolean equals(Object obj) {

        // Two notifications are equal when their MessageID strings match exactly; no other field
        // counts.
        ChatSuppNotificationJDO notificationJDO = (ChatSuppNotificationJDO) obj;

        return getMessageID().equals(notificationJDO.getMessageID());
    }

    @Override
    public int hashCode() {
        // Follows equals by hashing MessageID, with 0 for a null ID.
        return MessageID == null ? 0 : MessageID.hashCode();
    }

    public String getChatMessage() {
        return ChatMessage;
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

    public String getSenderID() {
        return SenderID;
    }

    public long getTime() {
        return Time;
    }

    public void setChatMessage(String chatMessage) {
        ChatMessage = chatMessage;
    }

    public void setConvId(String convId) {
        ConvId = convId;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }

    public void setSenderID(String senderID) {
        SenderID = senderID;
    }

    public void setTime(long time) {
        Time = time;
    }
}
