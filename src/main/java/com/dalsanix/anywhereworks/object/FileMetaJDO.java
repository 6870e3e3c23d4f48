/*
 * Plain holder for a file's name, MIME type and size, the size kept as a float; it has no Parcel
 * or JSON annotations, only getters and setters.
 */
package com.dalsanix.anywhereworks.object;

public class FileMetaJDO {
    String FileName,MIMEType;
    float FileSize;

    public String getFileName() {
        return FileName;
    }

    public float getFileSize() {
        return FileSize;
    }

    public String getMIMEType() {
        return MIMEType;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setFileSize(float fileSize) {
        FileSize = fileSize;
    }

    public void setMIMEType(String MIMEType) {
        this.MIMEType = MIMEType;
    }
}
