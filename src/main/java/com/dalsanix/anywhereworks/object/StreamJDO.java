/*
 * Represents one stream record parsed by Jackson: account, name, description, image, status,
 * public flag, member and vendor id lists, creation and modification times, and a free-form meta
 * map. A client-side guest flag sits beside the JSON fields. The getters return the stored
 * references, so callers can change the lists and the map in place.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamJDO {

    @JsonProperty("acctId") String acctId;
    /**
     * The meta JSON object lands in ColorCode as a map from key to arbitrary value. Starting with
     * an empty map keeps getColorCode non-null unless the JSON supplies null or setColorCode is
     * passed null.
     */
    @JsonProperty("meta") HashMap<String, Object> ColorCode = new HashMap<>();;

    @JsonProperty("createdAt") long createdAt;
    @JsonProperty("desc") String desc;
    @JsonProperty("id") String id;
    @JsonProperty("imageUrl") String imageUrl;
    /**
     * The public key is held as a String rather than a boolean, so callers compare it as text.
     */
    @JsonProperty("public") String isPublic;

    @JsonProperty("members") List<String> members;

    @JsonProperty("modifiedAt") long modifiedAt;

    @JsonProperty("name") String name;
    @JsonProperty("status") String status;
    @JsonProperty("vendorIds") List<String> vendorIds;

    boolean isGuestStream = false;

    public String getAcctId() {
        return acctId;
    }

    public HashMap<String, Object> getColorCode() {
        return ColorCode;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public List<String> getMembers() {
        return members;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getVendorIds() {
        return vendorIds;
    }

    public boolean isGuestStream() {
        return isGuestStream;
    }

    public void setAcctId(String acctId) {
        this.acctId = acctId;
    }

    public void setColorCode(HashMap<String, Object>colorCode) {
        ColorCode = colorCode;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGuestStream(boolean guestStream) {
        isGuestStream = guestStream;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVendorIds(List<String> vendorIds) {
        this.vendorIds = vendorIds;
    }
}
