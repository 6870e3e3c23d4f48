/*
 * Describes one file entry parsed by Jackson: ids, owner, title, file and MIME type, size,
 * timestamps and link addresses, under JSON keys that differ from the Java names. Beyond plain
 * accessors, identity rests on the file id alone. Both equals and hashCode read FileId, so
 * hash-based collections treat records with the same id as the same file.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)

public class RecentFileJDO {
    /**
     * The strings have no defaults, so keys absent from the JSON leave them null, while the long
     * fields (size and the two timestamps) fall back to 0.
     */
    @JsonProperty("accessType")   String AccessType;
    @JsonProperty("acctId")   String AccountId;
    @JsonProperty("createdAt")   long CreatedAt;
    /**
     * The raw_url_download, raw_url and img_serve_url keys fill the download link, the raw file
     * address and the thumbnail respectively.
     */
    @JsonProperty("raw_url_download")   String DownloadLink;
    @JsonProperty("id")   String FileId;
    @JsonProperty("raw_url")   String FileRAWUrl;
    @JsonProperty("size")   long FileSize;
    @JsonProperty("fileType")   String FileType;
    String ImageMetaData;
    @JsonProperty("mimeType")   String MimeType;
    @JsonProperty("slug")   String Slug;
    @JsonProperty("img_serve_url")   String Thumbnail;
    @JsonProperty("title")   String Title;
    @JsonProperty("updatedAt")   long UpdatedAt;
    @JsonProperty("userId")   String UserId;

    public String getAccessType() {
        return AccessType;
    }

    public String getAccountId() {
        return AccountId;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public String getDownloadLink() {
        return DownloadLink;
    }

    public String getFileId() {
        return FileId;
    }

    public String getFileRAWUrl() {
        return FileRAWUrl;
    }

    public long getFileSize() {
        return FileSize;
    }

    public String getFileType() {
        return FileType;
    }

    public String getImageMetaData() {
        return ImageMetaData;
    }

    public String getMimeType() {
        return MimeType;
    }

    public String getSlug() {
        return Slug;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public String getTitle() {
        return Title;
    }

    public long getUpdatedAt() {
        return UpdatedAt;
    }

    public String getUserId() {
        return UserId;
    }

    public void setAccessType(String accessType) {
        AccessType = accessType;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public void setCreatedAt(long createdAt) {
        CreatedAt = createdAt;
    }

    public void setDownloadLink(String downloadLink) {
        DownloadLink = downloadLink;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public void setFileRAWUrl(String fileRAWUrl) {
        FileRAWUrl = fileRAWUrl;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public void setImageMetaData(String imageMetaData) {
        ImageMetaData = imageMetaData;
    }

    public void setMimeType(String mimeType) {
        MimeType = mimeType;
    }

    public void setSlug(String slug) {
        Slug = slug;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUpdatedAt(long updatedAt) {
        UpdatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        RecentFileJDO objj = (RecentFileJDO)obj;
        // Only FileId is compared, so two records with the same id but different titles or
        // timestamps count as equal.
        return getFileId().equals(objj.getFileId());
    }

    @Override
    public int hashCode() {
        // Built from FileId alone so that records equal under equals share a hash; a null id
        // hashes to 0.
        return FileId == null ? 0 : FileId.hashCode();
    }
}
