package util

import android.widget.EditText

/**
 * Length helpers for text fields. A field whose text is null counts as empty.
 */
object EditTextUtils {

    /** Number of characters currently in the field, 0 when it holds no text. */
    @JvmStatic
    fun textLength(editText: EditText): Int = editText.text?.length ?: 0

    /** Same as [textLength]. */
    @JvmStatic
    fun getLength(editText: EditText): Int = textLength(editText)
}
