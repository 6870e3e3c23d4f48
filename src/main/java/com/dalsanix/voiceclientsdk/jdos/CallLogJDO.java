/*
 * Holds one call-log entry of eighteen values and moves it between Android components as a
 * Parcelable. writeToParcel writes the fields in declaration order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Equality and hashing use only
 * ConnectionId, so entries for the same connection merge in sets and maps whatever their other
 * fields hold. The getters and setters are plain field access.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;

public class CallLogJDO implements Parcelable {

    String Type;

    String TypeId;

    /**
     * ConnectionId alone decides equals and hashCode, so changing it on an object already stored
     * in a hashed collection leaves that object in the wrong bucket.
     */
    String ConnectionId;

    /**
     * CreatedDate and Duration are primitives that read 0 until set, and they are parceled with
     * the long calls.
     */
    long CreatedDate;

    String CallTo;

    String CallFrom;

    long Duration;

    String CustomerName;

    String Category;

    String UserId;

    String CustomerId;

    String MessageId;

    String LocationInformation;

    String InteractionId;

    String ApplicationId;

    String AccountId;

    String ComponentId;

    String BrandId;

    public CallLogJDO() {
    }

    /**
     * Reads sixteen strings and two longs, the longs in the fourth and seventh places, in
     * writeToParcel's order. Any mismatch with that order shifts every later field.
     */
    protected CallLogJDO(Parcel in) {
        Type = in.readString();
        TypeId = in.readString();
        ConnectionId = in.readString();
        CreatedDate = in.readLong();
        CallTo = in.readString();
        CallFrom = in.readString();
        Duration = in.readLong();
        CustomerName = in.readString();
        Category = in.readString();
        UserId = in.readString();
        CustomerId = in.readString();
        MessageId = in.readString();
        LocationInformation = in.readString();
        InteractionId = in.readString();
        ApplicationId = in.readString();
        AccountId = in.readString();
        ComponentId = in.readString();
        BrandId = in.readString();
    }

    /**
     * Android rebuilds parceled entries and arrays through this required static CREATOR field.
     */
    public static final Creator<CallLogJDO> CREATOR = new Creator<CallLogJDO>() {
        @Override
        public CallLogJDO createFromParcel(Parcel in) {
            return new CallLogJDO(in);
        }

        @Override
        public CallLogJDO[] newArray(int size) {
            return new CallLogJDO[size];
        }
    };

    public String getAccountId() {
        return AccountId;
    }

    public String getApplicationId() {
        return ApplicationId;
    }

    public String getBrandId() {
        return BrandId;
    }

    public String getCallFrom() {
        return CallFrom;
    }

    public String getCallTo() {
        return CallTo;
    }

    public String getCategory() {
        return Category;
    }

    public String getComponentId() {
        return ComponentId;
    }

    public String getConnectionId() {
        return ConnectionId;
    }

    public long getCreatedDate() {
        return CreatedDate;
    }

    public String getCustomerId() {
        return CustomerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public long getDuration() {
        return Duration;
    }

    public String getInteractionId() {
        return InteractionId;
    }

    public String getLocationInformation() {
        return LocationInformation;
    }

    public String getMessageId() {
        return MessageId;
    }


    public String getType() {
        return Type;
    }

    public String getTypeId() {
        return TypeId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public void setApplicationId(String applicationId) {
        ApplicationId = applicationId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public void setCallFrom(String callFrom) {
        CallFrom = callFrom;
    }

    public void setCallTo(String callTo) {
        CallTo = callTo;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public void setComponentId(String componentId) {
        ComponentId = componentId;
    }

    public void setConnectionId(String connectionId) {
        ConnectionId = connectionId;
    }

    public void setCreatedDate(long createdDate) {
        CreatedDate = createdDate;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public void setDuration(long duration) {
        Duration = duration;
    }

    public void setInteractionId(String interactionId) {
        InteractionId = interactionId;
    }

    public void setLocationInformation(String locationInformation) {
        LocationInformation = locationInformation;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }


    public void setType(String type) {
        Type = type;
    }

    public void setTypeId(String typeId) {
        TypeId = typeId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Keep this order identical to the reads in the Parcel constructor; adding a field means
     * appending it to both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Type);
        dest.writeString(TypeId);
        dest.writeString(ConnectionId);
        dest.writeLong(CreatedDate);
        dest.writeString(CallTo);
        dest.writeString(CallFrom);
        dest.writeLong(Duration);
        dest.writeString(CustomerName);
        dest.writeString(Category);
        dest.writeString(UserId);
        dest.writeString(CustomerId);
        dest.writeString(MessageId);
        dest.writeString(LocationInformation);
        dest.writeString(InteractionId);
        dest.writeString(ApplicationId);
        dest.writeString(AccountId);
        dest.writeString(ComponentId);
        dest.writeString(BrandId);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when the ConnectionId values match, two nulls counting as a match. For example,
        // two entries with ConnectionId "c1" but different Duration compare equal.
        if(obj instanceof CallLogJDO){
            String other = ((CallLogJDO) obj).getConnectionId();
            return this.getConnectionId() == null ? other == null : this.getConnectionId().equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Follows equals: only ConnectionId is hashed, and null gives 0.
        return ConnectionId == null ? 0 : ConnectionId.hashCode();
    }
}
