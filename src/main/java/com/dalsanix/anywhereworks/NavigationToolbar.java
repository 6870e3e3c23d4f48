/*
 * Builds the bar entirely in code, with no layout inflation. Each of the three constructors ends
 * in init, which adds the toggle image at the start edge and a vertical text column placed after
 * it. It then applies the XML attributes through the public setters. Because of that, values from
 * XML and from code follow the same rules: a null heading shows as empty, an empty sub-heading
 * hides its line, and resource 0 hides the toggle.
 */
package com.dalsanix.anywhereworks;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

import app.res.StyleableRes;

/**
 * Top bar of a page: a toggle image on the left (app:toogleImage) and a heading with an optional
 * sub-heading under it (app:heading, app:subHeading). The sub-heading line hides while it is empty.
 */
public class NavigationToolbar extends RelativeLayout {

    /**
     * The three views are created in init and are never null once a constructor returns.
     */
    private AppCompatImageView toggleImage;
    private LatoTextView headingText;
    private LatoTextView subHeadingText;

    public NavigationToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public NavigationToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavigationToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 12dp on the sides and half of that on the top and bottom; at density 2.0 that is 24px
        // and 12px.
        int padding = dp(12);
        setPadding(padding, padding / 2, padding, padding / 2);

        toggleImage = new AppCompatImageView(context);
        // The image needs an id so the text column's END_OF rule below can refer to it.
        toggleImage.setId(View.generateViewId());
        LayoutParams imageParams = new LayoutParams(dp(32), dp(32));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        addView(toggleImage, imageParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The text column is laid out after the image and is offset by a start margin equal to the
        // side padding.
        textParams.addRule(RelativeLayout.END_OF, toggleImage.getId());
        textParams.setMarginStart(padding);
        addView(texts, textParams);

        headingText = new LatoTextView(context);
        headingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        headingText.setTextColor(Color.parseColor("#212121"));
        headingText.setSingleLine(true);
        headingText.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(headingText);

        subHeadingText = new LatoTextView(context);
        subHeadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subHeadingText.setTextColor(Color.parseColor("#757575"));
        subHeadingText.setSingleLine(true);
        subHeadingText.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(subHeadingText);

        // With no attrs, the defaults make a bar built in code start with an empty heading, a
        // hidden sub-heading and a hidden toggle.
        String heading = null;
        String subHeading = null;
        int toggle = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.NavigationToolbar);
            heading = a.getString(StyleableRes.NavigationToolbar_heading);
            subHeading = a.getString(StyleableRes.NavigationToolbar_subHeading);
            // An absent attribute gives 0, which setToggleImage treats as "no image".
            toggle = a.getResourceId(StyleableRes.NavigationToolbar_toogleImage, 0);
            // The TypedArray goes back to the system, so every read must come before this call.
            a.recycle();
        }
        setHeading(heading);
        setSubHeading(subHeading);
        setToggleImage(toggle);
    }

    private int dp(int value) {
        // The cast truncates the pixel value: 12dp at density 1.33 is 15.96px, which becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setHeading(CharSequence heading) {
        // A null heading is shown as empty text, so getHeading never returns the null that was
        // passed in.
        headingText.setText(heading == null ? "" : heading);
    }

    public CharSequence getHeading() {
        return headingText.getText();
    }

    /** An empty or null sub-heading hides its line. */
    public void setSubHeading(CharSequence subHeading) {
        subHeadingText.setText(subHeading == null ? "" : subHeading);
        // Visibility follows the argument rather than the stored text, so both null and "" hide
        // the line.
        subHeadingText.setVisibility(subHeading == null || subHeading.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public CharSequence getSubHeading() {
        return subHeadingText.getText();
    }

    /** 0 hides the toggle image. */
    public void setToggleImage(int resId) {
        // Resource 0 clears the drawable as well, so a later call that shows the image again must
        // pass a real id.
        if (resId == 0) {
            toggleImage.setImageDrawable(null);
            toggleImage.setVisibility(View.GONE);
        } else {
            toggleImage.setImageResource(resId);
            toggleImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only taps on the toggle image reach the listener; the heading area is not clickable through
     * this.
     */
    public void setOnToggleClickListener(View.OnClickListener listener) {
        toggleImage.setOnClickListener(listener);
    }

    /**
     * The getters expose the inner views for styling that goes beyond the setters above.
     */
    public AppCompatImageView getToggleImageView() {
        return toggleImage;
    }

    public LatoTextView getHeadingView() {
        return headingText;
    }

    public LatoTextView getSubHeadingView() {
        return subHeadingText;
    }
}
