/*
 * An EditText that takes rich content such as images from the soft keyboard, with its font set by
 * the LatoEditText parent. onCreateInputConnection declares PNG and GIF support in the EditorInfo
 * and wraps the platform connection so that committed content reaches a callback. That callback
 * takes read permission when the keyboard grants it, then hands the content to the listener
 * registered through setGBoardInputListener.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public class GBoardEditText extends LatoEditText {
    /**
     * Null until setGBoardInputListener is called; content is still accepted, and then dropped,
     * when no listener is set.
     */
    GBoardInputListener gBoardInputListener;

    public GBoardEditText(Context context) {
        super(context);
    }
    public GBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBoardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Declaring only these two MIME types is what lets the keyboard offer PNG and GIF content
        // to this field.
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/png", "image/gif"});

        final InputConnectionCompat.OnCommitContentListener callback =
                // Called when a new piece of content was commited by the IME.
                new InputConnectionCompat.OnCommitContentListener() {
                    @Override
                    public final boolean onCommitContent(final InputContentInfoCompat inputContentInfo,
                                                         final int flags, final Bundle opts) {
                        // Permission is requested only on API 25 and up; on older versions the
                        // content goes straight to the listener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            // The flag is set only when the keyboard grants read access, so
                            // content without it is passed on with no request.
                            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                                try {
                                    inputContentInfo.requestPermission();
                                } catch (Exception e) {
                                    // Returning false tells the keyboard the content was not
                                    // accepted, and the listener is not called.
                                    return false; // return false if failed
                                }
                            }
                        }
                        if (gBoardInputListener != null) {
                            gBoardInputListener.onContentCommitted(inputContentInfo);
                        }
                        return true;  // return true if succeeded
                    }
                };

        // Without a base connection there is nothing to wrap, so null is returned as the parent
        // returned it.
        return ic != null ? InputConnectionCompat.createWrapper(ic, editorInfo, callback) : null;
    }

    public void setGBoardInputListener(GBoardInputListener listener) {
        gBoardInputListener = listener;
    }

    public interface GBoardInputListener {
        void onContentCommitted(InputContentInfoCompat inputContentInfo);
    }
}
