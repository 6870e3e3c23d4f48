/*
 * Describes one asset account that moves three ways: Jackson maps it from JSON keys, Room stores
 * it as a row of asset_accounts_table, and Android passes it between components as a Parcelable.
 * Equality and hashing rest only on AssetAccountId, compared without regard to case. Two instances
 * with the same id but different other fields therefore count as the same account in sets and
 * maps. Parcel writing and reading must list the fields in the same order, and cloneObject copies
 * only a handful of fields.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@Entity(tableName = "asset_accounts_table")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetAccount implements Parcelable, Comparable<AssetAccount> {
    public static final String TAG = "AssetAccount";
    /**
     * Required by the Parcelable contract. createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<AssetAccount> CREATOR = new Creator<AssetAccount>() {
        @Override
        public AssetAccount createFromParcel(Parcel in) {
            return new AssetAccount(in);
        }

        @Override
        public AssetAccount[] newArray(int size) {
            return new AssetAccount[size];
        }
    };

    /**
     * Primary key of the Room table, filled from the assetId JSON key. It is marked NonNull, so it
     * must be set before the row is stored. Only this value is used by equals and hashCode.
     */
    @JsonProperty("assetId")
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "asset_account_id")
    String AssetAccountId;
    @JsonProperty("accountNumber")
    @ColumnInfo(name = "account_no")
    String AccountNo;
    /**
     * Starts as an empty string, but the parcel constructor and setTitle can replace it with null.
     */
    @JsonProperty("title")
    @ColumnInfo(name = "title")
    String Title = "";
    @JsonProperty("type")
    @ColumnInfo(name = "type")
    String Type;
    @JsonProperty("isPrimary")
    @ColumnInfo(name = "is_primary")
    boolean Primary = false;
    /**
     * Has no JsonProperty annotation naming a JSON key. It is persisted in is_active, parceled,
     * and set through setActive.
     */
    @ColumnInfo(name = "is_active")
    public boolean IsActive;
    @JsonProperty("isHIPPA")
    @ColumnInfo(name = "is_hippa")
    boolean isHIPPA;
    /**
     * Filled from the collingPeriod key but stored in the colliding_period column.
     */
    @JsonProperty("collingPeriod")
    @ColumnInfo(name = "colliding_period")
    String CollidingPeriod;
    @JsonProperty("dateAdded")
    @ColumnInfo(name = "date_added")
    String DataAdded;
    @JsonProperty("forwarding")
    @ColumnInfo(name = "forwarding")
    String Forwarding;
    @JsonProperty("status")
    @ColumnInfo(name = "status")
    String Status;
    @JsonProperty("takenByCustomer")
    @ColumnInfo(name = "taken_by_customer")
    String TakenByCustomer;
    @JsonProperty("countryCode")
    @ColumnInfo(name = "country_code")
    String CountryCode;
    @JsonProperty("lastCustomer")
    @ColumnInfo(name = "last_customer")
    String LastCustomer;
    @JsonProperty("carrier")
    @ColumnInfo(name = "carrier")
    String Carrier;
    @JsonProperty("areaCode")
    @ColumnInfo(name = "area_code")
    String AreaCode;

    @JsonProperty("isDeleted")
    @ColumnInfo(name = "is_deleted")
    boolean isDeleted;
    @JsonProperty("cost")
    @ColumnInfo(name = "cost")
    String cost;

    @JsonProperty("customStatus")
    @ColumnInfo(name = "custom_status")
    String CustomStatus;

    @JsonProperty("isDSEnabled")
    @ColumnInfo(name = "is_ds_enabled")
    boolean isDSEnabled;
    @JsonProperty("isCallRecordEnabled")
    @ColumnInfo(name = "is_call_record_enabled")
    boolean isCallRecordEnabled;
    @JsonProperty("isSuperAccount")
    @ColumnInfo(name = "is_super_account")
    boolean isSuperAccount;

    @JsonProperty("iscontactMethodMigrated")
    @ColumnInfo(name = "is_contact_method_migrated")
    boolean isContactMethodMigrated;

    @JsonProperty("timeZoneId")
    @ColumnInfo(name = "time_zone_id")
    String timeZoneId;

    @JsonProperty("timeZone")
    @ColumnInfo(name = "time_zone")
    String timeZone;
    @JsonProperty("isNotAvialable")
    @ColumnInfo(name = "is_not_available")
    boolean isNotAvailable;

    /**
     * The accountId JSON key fills this field, which is stored as business_account_id. It is
     * separate from AssetAccountId, which comes from assetId.
     */
    @JsonProperty("accountId")
    @ColumnInfo(name = "business_account_id")
    String BusinessAccountId;

    @JsonProperty("isAssetActive")
    @ColumnInfo(name = "is_asset_active")
    boolean isAssetActive;
    /**
     * Has neither a JsonProperty nor a ColumnInfo annotation and starts false. It is carried
     * through parcels and cloneObject, and changed with setSelected.
     */
    boolean isSelected = false;
    @JsonProperty("businessName")
    @ColumnInfo(name = "business_name")
    String BusinessName;


    public AssetAccount() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Each boolean arrives as a byte,
     * and any nonzero value means true. A new field must be added at the same position in both
     * methods, or every later field reads the wrong bytes.
     */
    protected AssetAccount(Parcel in) {
        AssetAccountId = in.readString();
        AccountNo = in.readString();
        Title = in.readString();
        Type = in.readString();
        Primary = in.readByte() != 0;
        IsActive = in.readByte() != 0;
        isHIPPA = in.readByte() != 0;
        CollidingPeriod = in.readString();
        DataAdded = in.readString();
        Forwarding = in.readString();
        Status = in.readString();
        TakenByCustomer = in.readString();
        CountryCode = in.readString();
        LastCustomer = in.readString();
        Carrier = in.readString();
        AreaCode = in.readString();
        isDeleted = in.readByte() != 0;
        cost = in.readString();
        CustomStatus = in.readString();
        isDSEnabled = in.readByte() != 0;
        isCallRecordEnabled = in.readByte() != 0;
        isSuperAccount = in.readByte() != 0;
        isContactMethodMigrated = in.readByte() != 0;
        timeZoneId = in.readString();
        timeZone = in.readString();
        isNotAvailable = in.readByte() != 0;
        BusinessAccountId = in.readString();
        isAssetActive = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        BusinessName = in.readString();
    }

    /**
     * Builds a new instance and copies only the id, account number, title, type, HIPPA flag and
     * selection state. Every other field keeps its default, such as false for Primary and null for
     * Status. Because the id is copied, the clone equals the source.
     */
    public AssetAccount cloneObject() {
        AssetAccount assetAccount = new AssetAccount();
        assetAccount.setAssetAccountId(this.AssetAccountId);
        assetAccount.setAccountNo(this.AccountNo);
        assetAccount.setTitle(this.Title);
        assetAccount.setType(this.Type);
        assetAccount.setHIPPA(this.isHIPPA);
        assetAccount.setSelected(this.isSelected);

        return assetAccount;
    }

    @Override
    public int compareTo(AssetAccount o) {
        // Reports every pair as equal, so a stable sort such as Collections.sort keeps the list in
        // its existing order.
        return 0;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only the id, the account number and the deleted, not-available and asset-active
        // flags, one per line.
        return "AssetAccountId :" + AssetAccountId + "\n" +
                "AccountNo :" + AccountNo + "\n" +
                "isDeleted :" + isDeleted + "\n" +
                "isNotAvailable :" + isNotAvailable + "\n" +
                "isAssetActive :" + isAssetActive;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each boolean as one byte, 1 for true and 0 for false, and each string with
        // writeString so nulls survive the round trip. The order here sets the order the Parcel
        // constructor must read.
        dest.writeString(AssetAccountId);
        dest.writeString(AccountNo);
        dest.writeString(Title);
        dest.writeString(Type);
        dest.writeByte((byte) (Primary ? 1 : 0));
        dest.writeByte((byte) (IsActive ? 1 : 0));
        dest.writeByte((byte) (isHIPPA ? 1 : 0));
        dest.writeString(CollidingPeriod);
        dest.writeString(DataAdded);
        dest.writeString(Forwarding);
        dest.writeString(Status);
        dest.writeString(TakenByCustomer);
        dest.writeString(CountryCode);
        dest.writeString(LastCustomer);
        dest.writeString(Carrier);
        dest.writeString(AreaCode);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeString(cost);
        dest.writeString(CustomStatus);
        dest.writeByte((byte) (isDSEnabled ? 1 : 0));
        dest.writeByte((byte) (isCallRecordEnabled ? 1 : 0));
        dest.writeByte((byte) (isSuperAccount ? 1 : 0));
        dest.writeByte((byte) (isContactMethodMigrated ? 1 : 0));
        dest.writeString(timeZoneId);
        dest.writeString(timeZone);
        dest.writeByte((byte) (isNotAvailable ? 1 : 0));
        dest.writeString(BusinessAccountId);
        dest.writeByte((byte) (isAssetActive ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(BusinessName);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Null, or any other type, fails the instanceof test and gives false. Ids are compared
        // ignoring case, and two null ids count as equal, so "ab12" and "AB12" match.
        if (!(obj instanceof AssetAccount)) {
            return false;
        }
        String otherId = ((AssetAccount) obj).getAssetAccountId();
        return this.AssetAccountId == null ? otherId == null : this.AssetAccountId.equalsIgnoreCase(otherId);
    }

    @Override
    public int hashCode() {
        // Applies the string hash formula 31*h+c to each id character after case folding, so ids
        // that equalsIgnoreCase treats as equal get the same hash. For "Ab": 'a' is 97, then
        // 31*97+98 = 3105, the same as for "aB". A null id hashes to 0.
        int h = 0;
        if (AssetAccountId != null) {
            for (int i = 0; i < AssetAccountId.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(AssetAccountId.charAt(i)));
            }
        }
        return h;
    }

    public String getAccountNo() {
        return AccountNo;
    }

    public String getAreaCode() {
        return AreaCode;
    }

    /**
     * Read by equals on the other object, so it is the single value that decides identity.
     */
    public String getAssetAccountId() {
        return AssetAccountId;
    }

    public String getBusinessAccountId() {
        return BusinessAccountId;
    }

    public String getBusinessName() {
        return BusinessName;
    }

    public String getCarrier() {
        return Carrier;
    }

    public String getCollidingPeriod() {
        return CollidingPeriod;
    }

    public String getCost() {
        return cost;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getCustomStatus() {
        return CustomStatus;
    }

    public String getDataAdded() {
        return DataAdded;
    }

    public String getForwarding() {
        return Forwarding;
    }

    public String getLastCustomer() {
        return LastCustomer;
    }

    public String getStatus() {
        return Status;
    }

    public String getTakenByCustomer() {
        return TakenByCustomer;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public boolean isActive() {
        return IsActive;
    }

    public boolean isAssetActive() {
        return isAssetActive;
    }

    public boolean isCallRecordEnabled() {
        return isCallRecordEnabled;
    }

    public boolean isContactMethodMigrated() {
        return isContactMethodMigrated;
    }

    public boolean isDSEnabled() {
        return isDSEnabled;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isHIPPA() {
        return isHIPPA;
    }

    /**
     * One of the six fields cloneObject copies, through this setter.
     */
    public void setHIPPA(boolean HIPPA) {
        isHIPPA = HIPPA;
    }

    public boolean isNotAvailable() {
        return isNotAvailable;
    }

    public boolean isPrimary() {
        return Primary;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes the selection flag, which is parceled and cloned but is not part of equals or
     * hashCode.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSuperAccount() {
        return isSuperAccount;
    }

    public void setAccountNo(String accountNo) {
        AccountNo = accountNo;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }

    public void setAreaCode(String areaCode) {
        AreaCode = areaCode;
    }

    /**
     * Changing the id changes equals and hashCode. An instance re-keyed while it sits in a
     * hash-based set or map can no longer be found there.
     */
    public void setAssetAccountId(String assetAccountId) {
        AssetAccountId = assetAccountId;
    }

    public void setAssetActive(boolean assetActive) {
        isAssetActive = assetActive;
    }

    public void setBusinessAccountId(String businessAccountId) {
        BusinessAccountId = businessAccountId;
    }

    public void setBusinessName(String businessName) {
        BusinessName = businessName;
    }

    public void setCallRecordEnabled(boolean callRecordEnabled) {
        isCallRecordEnabled = callRecordEnabled;
    }

    public void setCarrier(String carrier) {
        Carrier = carrier;
    }

    public void setCollidingPeriod(String collidingPeriod) {
        CollidingPeriod = collidingPeriod;
    }

    public void setContactMethodMigrated(boolean contactMethodMigrated) {
        isContactMethodMigrated = contactMethodMigrated;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public void setCustomStatus(String customStatus) {
        CustomStatus = customStatus;
    }

    public void setDSEnabled(boolean DSEnabled) {
        isDSEnabled = DSEnabled;
    }

    public void setDataAdded(String dataAdded) {
        DataAdded = dataAdded;
    }

    /**
     * Persisted in is_deleted. Nothing here filters out deleted accounts; the flag is only stored,
     * parceled and shown by toString.
     */
    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setForwarding(String forwarding) {
        Forwarding = forwarding;
    }

    public void setLastCustomer(String lastCustomer) {
        LastCustomer = lastCustomer;
    }

    public void setNotAvailable(boolean notAvailable) {
        isNotAvailable = notAvailable;
    }

    public void setPrimary(boolean primary) {
        Primary = primary;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setSuperAccount(boolean superAccount) {
        isSuperAccount = superAccount;
    }

    public void setTakenByCustomer(String takenByCustomer) {
        TakenByCustomer = takenByCustomer;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * Accepts null, replacing the empty-string default of Title.
     */
    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        Type = type;
    }
}
