/*
 * Serializable attachment record read from JSON by Jackson, with a link, a thumbnail and a type
 * string; unknown properties are ignored, and fields missing from the JSON stay null.
 */
package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedsAttachmentJDO implements Serializable{
    /**
     * Each field maps to the lowercase JSON key of the same word.
     */
    @JsonProperty("link")
    String Link;
    @JsonProperty("thumbnail")
    String Thumbnail;
    @JsonProperty("type")
    String Type;


    public String getLink() {
        return Link;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public String getType() {
        return Type;
    }

    public void setLink(String link) {
        Link = link;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public void setType(String type) {
        Type = type;
    }
}
