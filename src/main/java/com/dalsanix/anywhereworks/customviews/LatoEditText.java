/*
 * EditText that loads its typeface from the app's fonts assets, naming the file by a custom font
 * attribute and falling back to latoregular when that attribute is missing or the file fails to
 * load. Every constructor calls applyFont after the parent constructor.
 */
package com.dalsanix.anywhereworks.customviews;

import app.res.StyleableRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

public class LatoEditText extends AppCompatEditText {
    public LatoEditText(Context context) {
        super(context);
        applyFont(context, null);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.LatoTextView);
        // Index 1 of the LatoTextView styleable holds the font name; it becomes fonts/<name>.ttf,
        // so it must be given without the extension.
        String customFont = a.getString(1);
        if (attrs != null) {
            attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        }

        // A missing value and the literal text null both select latoregular.
        if (customFont != null && !"null".equals(customFont)) {
        } else {
            customFont = "latoregular";
        }

        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s.ttf", new Object[]{customFont}));
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback has no catch of its own, so it relies on fonts/latoregular.ttf being
            // present.
            tf = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s.ttf", new Object[]{"latoregular"}));
        }
        setTypeface(tf);

        // The TypedArray is recycled only after the typeface is set, since the font name was read
        // from it.
        a.recycle();
    }

    public LatoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public LatoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }
}
