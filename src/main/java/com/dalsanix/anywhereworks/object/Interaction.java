/*
 * Holds one interaction record (ids, account, title, four nullable timestamps, customer, agent,
 * voicemail, type and status flags) and lets it move between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must handle the same fields
 * in the same order, with each nullable Long preceded by a presence byte. equals and hashCode rest
 * only on the trimmed InteractionId. compareTo sorts by AnsweredTime, with missing times last.
 * copy builds a new instance through the setters, and InteractionType.convertToInteractionType
 * maps exact constant names to the enum.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Interaction implements Parcelable, Comparable<Interaction> {
    public static final String TAG = "Interaction";

    private String InteractionId;
    private String messageKey;
    private String AccountId;
    private String AccountNumber;
    private String Title;
    private String SubTitle;
    /**
     * The timestamps are boxed Longs so that null can mean absent; the parcel code writes a
     * presence byte before each one.
     */
    private Long Time;
    private Long AnsweredTime;
    /**
     * An explicit null here is the same as the default for an object field; the other three Longs
     * also start null.
     */
    private Long TakenTime = null;
    private Long SavedTime;
    private boolean Read;
    private String LabelId;
    private boolean IsInteractionDeleted;
    private String CustomerId;
    private String CustomerName;
    private String CallerId;
    private String customerPhoneNumber;
    private String AgentId;
    private String AgentName;
    private String AgentEmail;
    private String AgentNotes;
    private String DeliveryAddress;
    private String CallType;
    private String VoiceMailUrl;
    private String VoiceMailDuration;
    /**
     * Written with writeSerializable and read back with readSerializable, so the enum value
     * travels as a serialized object.
     */
    private InteractionType InteractionType;
    private boolean IsSelected;
    private boolean IsRecordEnabled;
    private boolean callConcluded;
    private String ConnectionId;
    private String ReminderInfo;
    private boolean hasAgentFeedback;
    private String callConclusionStatus;

    /**
     * Rebuilds an instance by reading in exactly the order writeToParcel wrote. Adding, removing
     * or moving a field on only one side shifts every later read and fills fields with the wrong
     * values.
     */
    protected Interaction(Parcel in) {
        InteractionId = in.readString();
        messageKey = in.readString();
        AccountId = in.readString();
        AccountNumber = in.readString();
        Title = in.readString();
        SubTitle = in.readString();
        // A zero byte means Time was null when written and no long follows. Any other byte means a
        // long follows. The next three blocks do the same for AnsweredTime, TakenTime and
        // SavedTime.
        if (in.readByte() == 0) {
            Time = null;
        } else {
            Time = in.readLong();
        }
        if (in.readByte() == 0) {
            AnsweredTime = null;
        } else {
            AnsweredTime = in.readLong();
        }
        if (in.readByte() == 0) {
            TakenTime = null;
        } else {
            TakenTime = in.readLong();
        }
        if (in.readByte() == 0) {
            SavedTime = null;
        } else {
            SavedTime = in.readLong();
        }
        // Booleans travel as one byte each; any non-zero byte reads as true.
        Read = in.readByte() != 0;
        LabelId = in.readString();
        IsInteractionDeleted = in.readByte() != 0;
        CustomerId = in.readString();
        CustomerName = in.readString();
        CallerId = in.readString();
        customerPhoneNumber = in.readString();
        AgentId = in.readString();
        AgentName = in.readString();
        AgentEmail = in.readString();
        AgentNotes = in.readString();
        DeliveryAddress = in.readString();
        CallType = in.readString();
        VoiceMailUrl = in.readString();
        VoiceMailDuration = in.readString();
        // The cast matches the writeSerializable call in writeToParcel, which stores the enum
        // through Java serialization.
        InteractionType = (InteractionType) in.readSerializable();
        IsSelected = in.readByte() != 0;
        IsRecordEnabled = in.readByte() != 0;
        callConcluded = in.readByte() != 0;
        ConnectionId = in.readString();
        ReminderInfo = in.readString();
        hasAgentFeedback = in.readByte() != 0;
        callConclusionStatus = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling, so it must stay
     * public, static and so named. createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<Interaction> CREATOR = new Creator<Interaction>() {
        @Override
        public Interaction createFromParcel(Parcel in) {
            return new Interaction(in);
        }

        @Override
        public Interaction[] newArray(int size) {
            return new Interaction[size];
        }
    };

    public String getInteractionId() {
        return InteractionId;
    }

    public String getConnectionId() {
        return ConnectionId;
    }

    public void setConnectionId(String connectionId) {
        ConnectionId = connectionId;
    }

    public void setInteractionId(String interactionId) {
        InteractionId = interactionId;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public Long getTime() {
        return Time;
    }

    public void setTime(Long time) {
        Time = time;
    }

    public Long getAnsweredTime() {
        return AnsweredTime;
    }

    public void setAnsweredTime(Long answeredTime) {
        AnsweredTime = answeredTime;
    }

    public Long getTakenTime() {
        return TakenTime;
    }

    public void setTakenTime(Long takenTime) {
        TakenTime = takenTime;
    }

    public Long getSavedTime() {
        return SavedTime;
    }

    public void setSavedTime(Long savedTime) {
        SavedTime = savedTime;
    }

    public boolean isRead() {
        return Read;
    }

    public void setRead(boolean read) {
        Read = read;
    }

    public String getLabelId() {
        return LabelId;
    }

    public void setLabelId(String labelId) {
        LabelId = labelId;
    }

    public boolean isInteractionDeleted() {
        return IsInteractionDeleted;
    }

    public void setInteractionDeleted(boolean interactionDeleted) {
        IsInteractionDeleted = interactionDeleted;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCallerId() {
        return CallerId;
    }

    public void setCallerId(String callerId) {
        CallerId = callerId;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public String getAgentEmail() {
        return AgentEmail;
    }

    public void setAgentEmail(String agentEmail) {
        AgentEmail = agentEmail;
    }

    public String getAgentNotes() {
        return AgentNotes;
    }

    public void setAgentNotes(String agentNotes) {
        AgentNotes = agentNotes;
    }

    public String getDeliveryAddress() {
        return DeliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        DeliveryAddress = deliveryAddress;
    }

    public String getCallType() {
        return CallType;
    }

    public void setCallType(String callType) {
        CallType = callType;
    }

    public String getVoiceMailUrl() {
        return VoiceMailUrl;
    }

    public void setVoiceMailUrl(String voiceMailUrl) {
        VoiceMailUrl = voiceMailUrl;
    }

    public String getVoiceMailDuration() {
        return VoiceMailDuration;
    }

    public void setVoiceMailDuration(String voiceMailDuration) {
        VoiceMailDuration = voiceMailDuration;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public InteractionType getInteractionType() {
        return InteractionType;
    }

    public void setInteractionType(InteractionType interactionType) {
        InteractionType = interactionType;
    }

    public boolean isSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }

    public boolean isRecordEnabled() {
        return IsRecordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        IsRecordEnabled = recordEnabled;
    }

    public boolean isCallConcluded() {
        return callConcluded;
    }

    public void setCallConcluded(boolean callConcluded) {
        this.callConcluded = callConcluded;
    }

    public String getReminderInfo() {
        return ReminderInfo;
    }

    public void setReminderInfo(String reminderInfo) {
        ReminderInfo = reminderInfo;
    }

    public boolean isHasAgentFeedback() {
        return hasAgentFeedback;
    }

    public void setHasAgentFeedback(boolean hasAgentFeedback) {
        this.hasAgentFeedback = hasAgentFeedback;
    }

    public String getCallConclusionStatus() {
        return callConclusionStatus;
    }

    public void setCallConclusionStatus(String callConclusionStatus) {
        this.callConclusionStatus = callConclusionStatus;
    }

    /**
     * No-argument constructor used by copy and by callers that fill fields through setters; every
     * field starts null or false.
     */
    public Interaction() {
    }


    public enum InteractionType implements Serializable {
        MESSAGE_SAVED, PARTIAL_SAVED, ANSWERED, VOICE_MAIL;

        /**
         * Matches the text exactly and case-sensitively, so "ANSWERED" gives ANSWERED while
         * "answered" or any unknown text gives null. A null argument makes the string switch throw
         * NullPointerException.
         */
        public static InteractionType convertToInteractionType(String actionType) {
            switch (actionType) {
                case "MESSAGE_SAVED":
                    return MESSAGE_SAVED;
                case "PARTIAL_SAVED":
                    return PARTIAL_SAVED;
                case "ANSWERED":
                    return ANSWERED;
                case "VOICE_MAIL":
                    return VOICE_MAIL;
                default:
                    return null;
            }
        }
    }

    /**
     * Creates an instance with the no-argument constructor and copies the fields set below one by
     * one. The strings, Longs and enum are immutable, so sharing their references does not tie the
     * copy to this object.
     */
    public Interaction copy() {
        Interaction interaction = new Interaction();
        interaction.setInteractionId(getInteractionId());
        interaction.setAccountId(getAccountId());
        interaction.setAccountNumber(getAccountNumber());
        interaction.setTitle(getTitle());
        interaction.setSubTitle(getSubTitle());
        interaction.setTime(getTime());
        interaction.setAnsweredTime(getAnsweredTime());
        interaction.setTakenTime(getTakenTime());
        interaction.setSavedTime(getSavedTime());
        interaction.setRead(isRead());
        interaction.setLabelId(getLabelId());
        interaction.setInteractionDeleted(isInteractionDeleted());
        interaction.setCustomerId(getCustomerId());
        interaction.setCustomerName(getCustomerName());
        interaction.setCallerId(getCallerId());
        interaction.setCustomerPhoneNumber(getCustomerPhoneNumber());
        interaction.setAgentId(getAgentId());
        interaction.setAgentName(getAgentName());
        interaction.setAgentEmail(getAgentEmail());
        interaction.setAgentNotes(getAgentNotes());
        interaction.setDeliveryAddress(getDeliveryAddress());
        interaction.setCallType(getCallType());
        interaction.setVoiceMailUrl(getVoiceMailUrl());
        interaction.setVoiceMailDuration(getVoiceMailDuration());
        interaction.setInteractionType(getInteractionType());
        interaction.setSelected(isSelected());
        return interaction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(InteractionId);
        dest.writeString(messageKey);
        dest.writeString(AccountId);
        dest.writeString(AccountNumber);
        dest.writeString(Title);
        dest.writeString(SubTitle);
        // A null Time is written as the single byte 0. A Time of 1500 is written as byte 1
        // followed by the long 1500.
        if (Time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(Time);
        }
        if (AnsweredTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(AnsweredTime);
        }
        if (TakenTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(TakenTime);
        }
        if (SavedTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(SavedTime);
        }
        // Each boolean becomes one byte, 1 for true and 0 for false, and is read back with a
        // non-zero test.
        dest.writeByte((byte) (Read ? 1 : 0));
        dest.writeString(LabelId);
        dest.writeByte((byte) (IsInteractionDeleted ? 1 : 0));
        dest.writeString(CustomerId);
        dest.writeString(CustomerName);
        dest.writeString(CallerId);
        dest.writeString(customerPhoneNumber);
        dest.writeString(AgentId);
        dest.writeString(AgentName);
        dest.writeString(AgentEmail);
        dest.writeString(AgentNotes);
        dest.writeString(DeliveryAddress);
        dest.writeString(CallType);
        dest.writeString(VoiceMailUrl);
        dest.writeString(VoiceMailDuration);
        dest.writeSerializable(InteractionType);
        dest.writeByte((byte) (IsSelected ? 1 : 0));
        dest.writeByte((byte) (IsRecordEnabled ? 1 : 0));
        dest.writeByte((byte) (callConcluded ? 1 : 0));
        dest.writeString(ConnectionId);
        dest.writeString(ReminderInfo);
        dest.writeByte((byte) (hasAgentFeedback ? 1 : 0));
        dest.writeString(callConclusionStatus);
    }

    /**
     * Casts obj to Interaction and compares ids the same way equals does.
     */
    public boolean checkContentEquals(Object obj) {
        Interaction interaction = (Interaction) obj;
        return InteractionId.trim().equals(interaction.getInteractionId());
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Interaction) || InteractionId == null) {
            return false;
        }
        Interaction interaction = (Interaction) obj;
        return InteractionId.trim().equals(interaction.getInteractionId());
    }

    @Override
    public int hashCode() {
        // Hashes the trimmed id, matching the trim in equals, so ids that differ only in
        // surrounding whitespace share a hash. A null id hashes to 0.
        return InteractionId == null ? 0 : InteractionId.trim().hashCode();
    }

    @Override
    public int compareTo(@NonNull Interaction o) {
        Long own = this.getAnsweredTime();
        Long other = o.getAnsweredTime();
        if (own == null || other == null) {
            return own == null ? (other == null ? 0 : 1) : -1;
        }
        return own.compareTo(other);
    }
}
