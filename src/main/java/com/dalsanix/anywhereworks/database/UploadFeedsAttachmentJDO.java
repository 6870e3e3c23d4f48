/*
 * Serializable record for an uploaded attachment, mapped to and from JSON by Jackson, carrying
 * content type, file link, thumbnail, size and file name. Unknown JSON properties are ignored.
 */
package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadFeedsAttachmentJDO implements Serializable{
    /**
     * Here Type maps to contentType and Link to fileLink, unlike FeedsAttachmentJDO, where they
     * map to type and link.
     */
    @JsonProperty("contentType")
    String Type;
    @JsonProperty("fileLink")
    String Link;
    @JsonProperty("thumbnail")
    String Thumbnail;
    /**
     * Size is held as a String, so a numeric JSON size is read in as text.
     */
    @JsonProperty("size")
    String Size;
    @JsonProperty("fileName")
    String FileName;


    public String getFileName() {
        return FileName;
    }

    public String getLink() {
        return Link;
    }

    public String getSize() {
        return Size;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public String getType() {
        return Type;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setLink(String link) {
        Link = link;
    }

    public void setSize(String size) {
        Size = size;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public void setType(String type) {
        Type = type;
    }
}
