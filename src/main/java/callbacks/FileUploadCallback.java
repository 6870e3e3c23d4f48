package callbacks;

/**
 * Actions on a chat file upload row; index is the message's position in the chat list.
 */
public interface FileUploadCallback {
    /** Starts the pending uploads again. */
    void onUploadRetry(int index);

    /** Cancels the upload of the message at index and marks it failed. */
    void onUploadCancel(int index);

    /** Sends the failed message at index again. */
    void onUploadResend(int index);
}
