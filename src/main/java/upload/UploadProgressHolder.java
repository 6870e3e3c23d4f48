package upload;

/**
 * Holds what a screen shows while its attachments upload (the progress dialog and its count
 * label), so the upload broadcasts can update and close it.
 */
public interface UploadProgressHolder {
}
