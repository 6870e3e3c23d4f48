/*
 * Holds the post-feed activity, a status TextView and the upload dialog as an
 * UploadProgressHolder; it declares no methods of its own.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.widget.TextView;

import upload.UploadProgressHolder;

final class PostFeedDialogCallback implements UploadProgressHolder {
    final Dialog dialog;
    final TextView statusText;
    final PostFeedActivity postFeedActivity;

    PostFeedDialogCallback(PostFeedActivity feed, TextView textView, Dialog uploadInProgress) {
        postFeedActivity = feed;
        statusText = textView;
        dialog = uploadInProgress;
    }
}
