/*
 * A ViewPager whose swiping can be switched on and off: both touch hooks hand events to ViewPager
 * only while the scrollable flag is set, and otherwise report every event as unhandled.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager  extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes until setScrollable(true) is called.
     */
    private boolean scrollable = false;

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean result = false;
        // Exceptions thrown by ViewPager's intercept logic are printed and swallowed, and the
        // result stays false.
        try {
            if (this.scrollable) {
                result = super.onInterceptTouchEvent(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent evt) {
        boolean result = false;
        if (this.scrollable) {
            result = super.onTouchEvent(evt);
        }
        return result;
    }

    public void setScrollable(final boolean scrollable) {
        this.scrollable = scrollable;
    }
}
