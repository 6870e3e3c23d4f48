/*
 * A ViewPager that ignores all touch input, so pages change only when code selects them.
 */
package com.dalsanix.anywhereworks.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {
    String tag = "NonSwipeableViewPager";

    public NonSwipeableViewPager(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returning false never takes touches from child views; the only effect is a debug log line on
     * each call.
     */
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Log.d(this.tag, "onInterceptTouchEvent: ");
        return false;
    }

    /**
     * Returning false declines every gesture, so dragging never moves pages.
     */
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
