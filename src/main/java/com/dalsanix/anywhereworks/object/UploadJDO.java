/*
 * Bundles the inputs for one file upload: file URI strings, recipient entities, tags, the upload
 * type from FileShareService and the sender's name. The five-argument constructor fills every
 * field at once, while the empty one leaves them all null for the setters to fill.
 */
package com.dalsanix.anywhereworks.object;

import app.chat.FileShareService;

import java.util.ArrayList;

public class UploadJDO {

    private ArrayList<String> FileUris;
    private ArrayList<EntityJDO> UserEntities;
    private ArrayList<String> ListTags;
    private FileShareService.UploadType AwFileUploadType;
    private String SenderName;

    public UploadJDO() {
        //Empty Constructor
    }

    /**
     * The lists are stored by reference, not copied, so later changes the caller makes to them are
     * seen by this object.
     */
    public UploadJDO(ArrayList<String> fileUris, ArrayList<EntityJDO> userEntities, ArrayList<String> listTags, FileShareService.UploadType uploadtype, String senderName) {
        this.FileUris = fileUris;
        this.UserEntities = userEntities;
        this.ListTags = listTags;
        this.AwFileUploadType = uploadtype;
        this.SenderName = senderName;
    }

    /**
     * Returns the stored list itself, so changing it alters the upload's set of files.
     */
    public ArrayList<String> getFileUris() {
        return FileUris;
    }

    public void setFileUris(ArrayList<String> fileUris) {
        FileUris = fileUris;
    }

    public ArrayList<EntityJDO> getUserEntities() {
        return UserEntities;
    }

    public void setUserEntities(ArrayList<EntityJDO> userEntities) {
        UserEntities = userEntities;
    }

    public ArrayList<String> getListTags() {
        return ListTags;
    }

    public void setListTags(ArrayList<String> listTags) {
        ListTags = listTags;
    }

    public FileShareService.UploadType getAwFileUploadType() {
        return AwFileUploadType;
    }

    public void setAwFileUploadType(FileShareService.UploadType awFileUploadType) {
        AwFileUploadType = awFileUploadType;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }
}
