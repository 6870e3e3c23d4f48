/*
 * Describes one transferred file: ID, links, name, content type, size, thumbnail, a chat-message
 * string and the owning message ID. Jackson decodes it from the keys named in @JsonProperty and
 * skips unknown keys, while unpackNested turns the nested "imageInfo" object into the FileInfo
 * string. An instance can also be built from a RecentFileJDO. It moves between Android components
 * as a Parcelable whose write and read orders must match, and implementing Serializable lets it go
 * through Java serialization too.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileTransferMessageJDO implements Parcelable, Serializable {
    @JsonProperty("fileId")
    String FileId;
    @JsonProperty("fileLink")
    String FileLink;
    @JsonProperty("fileName")
    String FileName;
    @JsonProperty("contentType")
    String FileContentType;
    @JsonProperty("size")
    long FileSize;
    @JsonProperty("chatMessageObjStr")
    String ChatMessageObj;
    @JsonProperty("downloadLink")
    String DownloadLink;
    @JsonProperty("thumbnail")
    String Thumbnail;
    String FileInfo;
    String FileType;
    @JsonProperty("messageId")
    String MessageId;


    public FileTransferMessageJDO() {
    }

    @JsonProperty(value = "imageInfo")
    private void unpackNested(Map<String, Object> imageInfo) {
        this.FileInfo = imageInfo.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChatMessageObj() {
        return ChatMessageObj;
    }

    public String getDownloadLink() {
        return DownloadLink;
    }

    public String getFileContentType() {
        return FileContentType;
    }

    public String getFileId() {
        return FileId;
    }

    public String getFileInfo() {
        return FileInfo;
    }

    public String getFileLink() {
        return FileLink;
    }

    public String getFileName() {
        return FileName;
    }

    public long getFileSize() {
        return FileSize;
    }

    public String getFileType() {
        return FileType;
    }

    public String getMessageId() {
        return MessageId;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setChatMessageObj(String chatMessageObj) {
        ChatMessageObj = chatMessageObj;
    }

    public void setDownloadLink(String downloadLink) {
        DownloadLink = downloadLink;
    }

    public void setFileContentType(String fileContentType) {
        FileContentType = fileContentType;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public void setFileInfo(String fileInfo) {
        FileInfo = fileInfo;
    }

    public void setFileLink(String fileLink) {
        FileLink = fileLink;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }


    /**
     * Writes eleven values in a fixed order that the Parcel constructor reads back one for one.
     * Adding a field means adding it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FileId);
        dest.writeString(FileLink);
        dest.writeString(FileName);
        dest.writeString(FileContentType);
        dest.writeLong(FileSize);
        dest.writeString(ChatMessageObj);
        dest.writeString(DownloadLink);
        dest.writeString(Thumbnail);
        dest.writeString(FileInfo);
        dest.writeString(FileType);
        dest.writeString(MessageId);
    }


    /**
     * Copies fields from a recent-file record: the raw URL becomes FileLink, the title becomes
     * FileName and the image metadata becomes FileInfo. ChatMessageObj, FileType and MessageId
     * stay null, and recentFileJDO must be non-null.
     */
    public FileTransferMessageJDO(RecentFileJDO recentFileJDO) {
        setFileId(recentFileJDO.getFileId());
        setFileLink(recentFileJDO.getFileRAWUrl());
        setFileName(recentFileJDO.getTitle());
        setFileInfo(recentFileJDO.getImageMetaData());
        setFileContentType(recentFileJDO.getMimeType());
        setFileSize(recentFileJDO.getFileSize());
        setDownloadLink(recentFileJDO.getDownloadLink());
        setThumbnail(recentFileJDO.getThumbnail());
    }


    public static final Creator<FileTransferMessageJDO> CREATOR = new Creator<FileTransferMessageJDO>() {
        @Override
        public FileTransferMessageJDO createFromParcel(final Parcel in) {
            return new FileTransferMessageJDO(in);
        }

        @Override
        public FileTransferMessageJDO[] newArray(final int size) {
            return new FileTransferMessageJDO[size];
        }
    };

    /**
     * Reads the values in exactly writeToParcel's order; any mismatch shifts every later string
     * into the wrong field.
     */
    protected FileTransferMessageJDO(Parcel in) {
        FileId = in.readString();
        FileLink = in.readString();
        FileName = in.readString();
        FileContentType = in.readString();
        FileSize = in.readLong();
        ChatMessageObj = in.readString();
        DownloadLink = in.readString();
        Thumbnail = in.readString();
        FileInfo = in.readString();
        FileType = in.readString();
        MessageId = in.readString();
    }
}
