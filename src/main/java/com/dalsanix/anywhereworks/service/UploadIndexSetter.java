/*
 * Sets the owning service's progress to the given position after calling
 * FileUploaderService.onPositionUpdate on that service.
 */
package com.dalsanix.anywhereworks.service;

public final class UploadIndexSetter {
    public final FileUploaderService.UploadTask uploader;

    public UploadIndexSetter(FileUploaderService.UploadTask uploader) {
        this.uploader = uploader;
    }

    public final void setPosition(int position) {
        FileUploaderService service = uploader.service;
        // Runs before the assignment, so the hook sees the previous progress value.
        FileUploaderService.onPositionUpdate(service);
        service.progress = position;
    }
}
