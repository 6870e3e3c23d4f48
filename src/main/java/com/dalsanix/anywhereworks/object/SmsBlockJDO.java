/*
 * Carries an outbound SMS blocking status together with brand details, a registration link and a
 * description, all mapped from snake_case JSON keys.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsBlockJDO {

    /**
     * This is a boxed Boolean, so three states survive: true, false, or null when the key was
     * absent. Callers that unbox the result of getSmsBlocked must handle null.
     */
    @JsonProperty("sms_outbound_blocked") Boolean IsSmsBlocked;

    @JsonProperty("brand") String Brand;
    @JsonProperty("brand_id") String BrandID;
    @JsonProperty("register_link") String RegisterLink;
    /**
     * The explicit null matches the default, so the description stays null unless the JSON or
     * setDescription supplies one.
     */
    @JsonProperty("register_phone_description") String Description = null;

    public String getBrand() {
     return Brand;
    }
    public String getBrandID() {
     return BrandID;
    }
    public String getDescription() {
     return Description;
    }
    public String getRegisterLink() {
     return RegisterLink;
    }
    public Boolean getSmsBlocked() {
        return IsSmsBlocked;
    }

    public void setBrand(String brand) {
     Brand = brand;
    }
    public void setBrandID(String brandID) {
     BrandID = brandID;
    }
    public void setDescription(String description) {
     Description = description;
    }
    public void setRegisterLink(String registerLink) {
     RegisterLink = registerLink;
    }
    public void setSmsBlocked(Boolean smsBlocked) {
     IsSmsBlocked = smsBlocked;
    }

}
