/*
 * RecyclerView that measures itself tall enough to show every item, so it can sit inside a
 * scrolling parent without scrolling on its own.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class NonScrollRecyclerView extends RecyclerView {

    public NonScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public NonScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollRecyclerView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits in a MeasureSpec's size bits; AT_MOST with it lets the list grow to
        // the full height of its items.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // The measured height is written back into the layout params, so getLayoutParams must not
        // be null when measuring.
        params.height = getMeasuredHeight();
    }
}
