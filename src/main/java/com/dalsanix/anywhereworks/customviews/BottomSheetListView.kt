/*
 * A ListView that intercepts every touch and, once scrolled away from its top, asks its parent not
 * to intercept, so drags scroll the list rather than its container.
 */
package com.dalsanix.anywhereworks.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView

class BottomSheetListView : ListView {

    constructor(context: Context, set: AttributeSet) : super(context, set) {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (childCount > 0) {
            // True when the first visible row is not position 0, or is offset from the top edge,
            // meaning the list is scrolled.
            val isNotAtTopOfList = firstVisiblePosition != 0 || getChildAt(0).top != 0
            val isNotAtEndOfList = isNotAtTopOfList && lastVisiblePosition == childCount
            if (isNotAtTopOfList || isNotAtEndOfList) {
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.onTouchEvent(ev)
    }

}
