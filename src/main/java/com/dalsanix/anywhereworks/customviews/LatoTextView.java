/*
 * TextView that applies a font from the app's fonts assets and blocks the text-selection action
 * bar. Each constructor reads the styleable attributes through applyAttributes, sets the typeface
 * built by createTypeface and installs an EmptyActionModeCallback. setCustomFont lets callers
 * switch fonts later through the same loader, with the same latoregular fallback.
 */
package com.dalsanix.anywhereworks.customviews;

import app.res.StyleableRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class LatoTextView extends AppCompatTextView {

    public LatoTextView(Context context) {
        super(context);
        EmptyActionModeCallback emptyActionModeCallback = new EmptyActionModeCallback();
        applyAttributes(context, null);
        setCustomSelectionActionModeCallback(emptyActionModeCallback);
    }


    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.LatoTextView);
        // Index 0 is a flag that, when true, turns on font padding at the end of applyAttributes;
        // it defaults to false, so padding is off.
        boolean grotesk = a.getBoolean(0, false);
        String customFont = a.getString(1);
        if (attrs != null) {
            attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        }

        // Missing names and the literal text null fall back to latoregular.
        if (customFont == null || "null".equals(customFont)) {
            customFont = "latoregular";
        }

        Typeface tf = createTypeface(context, customFont);
        setTypeface(tf);

        setIncludeFontPadding(grotesk);
        a.recycle();
    }

    /**
     * A .ttf suffix is appended unless the name already contains one, so both abc and abc.ttf
     * resolve to fonts/abc.ttf.
     */
    private static Typeface createTypeface(Context context, String typeface) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", new Object[]{!typeface.contains(".ttf")?typeface+".ttf":typeface}));
            return tf;
        } catch (Exception e) {
            e.printStackTrace();
            // Any load failure, including a missing asset, falls back to fonts/latoregular.ttf.
            tf = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s.ttf", new Object[]{"latoregular"}));
            return tf;
        }
    }
    /**
     * Changes the font at runtime; the name may be given with or without .ttf.
     */
    public void setCustomFont(Context context, String typeface) {
        Typeface tf = createTypeface(context, typeface);
        setTypeface(tf);
    }
    public LatoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EmptyActionModeCallback emptyActionModeCallback = new EmptyActionModeCallback();
        applyAttributes(context, attrs);
        setCustomSelectionActionModeCallback(emptyActionModeCallback);
    }

    public LatoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EmptyActionModeCallback emptyActionModeCallback = new EmptyActionModeCallback();
        applyAttributes(context, attrs);
        setCustomSelectionActionModeCallback(emptyActionModeCallback);
    }
}
