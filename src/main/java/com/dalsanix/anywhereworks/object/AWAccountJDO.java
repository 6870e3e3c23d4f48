/*
 * Plain holder for the account fields, filled by Jackson through the public no-argument
 * constructor and the setters; JSON properties without a matching field are skipped instead of
 * failing the parse. It has no logic, so each getter returns exactly what was set, and any field
 * the server leaves out stays null.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user's company account as the server sends it under "account" (mapped by Jackson
 * in SyncDataParser.parseAccountCollection); AccountDao stores it in aw_account_table.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AWAccountJDO {
    String id;
    String name;
    String subDomain;
    String createdBy;
    String status;
    /**
     * Boxed Long, so a missing timestamp stays null instead of turning into 0.
     */
    Long createdAt;
    Long modifiedAt;

    public AWAccountJDO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(Long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
