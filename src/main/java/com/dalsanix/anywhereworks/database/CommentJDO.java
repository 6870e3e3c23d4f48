/*
 * Serializable comment record mapped from JSON by Jackson, holding an id, creation and
 * modification times, text content, a parent id and the author as a Contact. Unknown JSON
 * properties are ignored, and the getters and setters only read and write the fields.
 */
package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalsanix.anywhereworks.object.Contact;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentJDO implements Serializable{
    /**
     * The JSON keys come from these annotations, not from the capitalised field names, so renaming
     * a field keeps the mapping while changing an annotation breaks it.
     */
    @JsonProperty("id")
    String ID;
    /**
     * Timestamps missing from the JSON stay 0, as they are primitive longs.
     */
    @JsonProperty("createdAt")
    long CreatedAt;
    @JsonProperty("modifiedAt")
    long ModifiedAt;
    @JsonProperty("content")
    String Content;
    @JsonProperty("parentId")
    String ParentId;
    @JsonProperty("user")
    Contact UserJdo;


    public String getContent() {
        return Content;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public String getID() {
        return ID;
    }

    public long getModifiedAt() {
        return ModifiedAt;
    }

    public String getParentId() {
        return ParentId;
    }

    public Contact getUserJdo() {
        return UserJdo;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setCreatedAt(long createdAt) {
        CreatedAt = createdAt;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setModifiedAt(long modifiedAt) {
        ModifiedAt = modifiedAt;
    }

    public void setParentId(String parentId) {
        ParentId = parentId;
    }

    public void setUserJdo(Contact userJdo) {
        UserJdo = userJdo;
    }
}
