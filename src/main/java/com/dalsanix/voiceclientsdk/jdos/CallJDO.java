/*
 * Carries one call's numbers and identifiers, filled either by Jackson from JSON with snake_case
 * keys or by the six-argument constructor, and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the six strings in the same order as the
 * constructor's arguments, and the three must stay aligned.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ignoreUnknown lets a payload with extra keys deserialize without failing; keys that are missing
 * leave their fields null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallJDO implements Parcelable {

    @JsonProperty("from_number")
    String from_number;

    @JsonProperty("to_number")
    String to_number;

    @JsonProperty("brand_id")
    String brand_id;

    @JsonProperty("contact_id")
    String contact_id;

    @JsonProperty("req_id")
    String req_id;

    @JsonProperty("business_number")
    String business_number;

    /**
     * Jackson uses this no-argument constructor to create the object before it sets the annotated
     * fields.
     */
    public CallJDO() {
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBusiness_number() {
        return business_number;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getFrom_number() {
        return from_number;
    }

    public String getReq_id() {
        return req_id;
    }

    public String getTo_number() {
        return to_number;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setBusiness_number(String business_number) {
        this.business_number = business_number;
    }


    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setFrom_number(String from_number) {
        this.from_number = from_number;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }


    public void setTo_number(String to_number) {
        this.to_number = to_number;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from_number);
        dest.writeString(to_number);
        dest.writeString(brand_id);
        dest.writeString(contact_id);
        dest.writeString(req_id);
        dest.writeString(business_number);
    }

    /**
     * All six parameters are strings, so passing them out of order compiles and silently mislabels
     * values.
     */
    public CallJDO(String from_number, String to_number, String brand_id, String contact_id, String req_id, String business_number) {
        this.from_number = from_number;
        this.to_number = to_number;
        this.brand_id = brand_id;
        this.contact_id = contact_id;
        this.req_id = req_id;
        this.business_number = business_number;
    }

    /**
     * Each value is a string, so a misordered read here moves values between fields without any
     * error.
     */
    protected CallJDO(Parcel in) {
        from_number = in.readString();
        to_number = in.readString();
        brand_id = in.readString();
        contact_id = in.readString();
        req_id = in.readString();
        business_number = in.readString();
    }

    public static final Creator<CallJDO> CREATOR = new Creator<CallJDO>() {
        @Override
        public CallJDO createFromParcel(Parcel in) {
            return new CallJDO(in);
        }

        @Override
        public CallJDO[] newArray(int size) {
            return new CallJDO[size];
        }
    };
}
