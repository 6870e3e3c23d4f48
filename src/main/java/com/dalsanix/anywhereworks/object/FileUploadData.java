/*
 * Serializable pair linking a message ID to a file ID; the constructor sets both, the setters can
 * replace either, and Serializable lets the pair travel through Java serialization.
 */
package com.dalsanix.anywhereworks.object;

import java.io.Serializable;

public class FileUploadData implements Serializable {
    private String messageId,fileId;

    public FileUploadData(String messageId, String fileId) {
        this.messageId = messageId;
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
