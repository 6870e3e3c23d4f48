/*
 * Describes one note attachment: an id, a download URL and a file type. Jackson binds these from
 * the JSON keys id, raw_url_download and fileType and ignores unknown keys. The class implements
 * Serializable, so its three string fields can pass through Java serialization.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotesAttachmentJDO implements Serializable {
    @JsonProperty("id")
    String ID;
    @JsonProperty("raw_url_download")
    String FileUrl;
    @JsonProperty("fileType")
    String FileType;

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public String getID() { return ID; }

    public void setID(String ID) { this.ID = ID; }

    public String getFileUrl() { return FileUrl; }

    public void setFileUrl(String fileUrl) { FileUrl = fileUrl; }
}
