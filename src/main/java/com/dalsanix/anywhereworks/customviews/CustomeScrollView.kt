/*
 * A NestedScrollView subclass that passes the three standard view constructors through to its
 * superclass, so it can be created in code, inflated from XML, or inflated with a default style
 * attribute.
 */
package com.dalsanix.anywhereworks.customviews

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView

class CustomeScrollView : NestedScrollView {

    constructor(pContext : Context) : super(pContext) {
    }

    constructor(pContext : Context, pAttributeSet : AttributeSet) : super(pContext, pAttributeSet) {
    }

    constructor(pContext : Context, pAttributeSet : AttributeSet, defStyleAttr : Int) : super(pContext,
            pAttributeSet,
            defStyleAttr) {
    }

    fun setLStartPostion(pStartYPostion : Int) {

    }

    fun setMIsSwipeDownAnimateDone(pIsSwipeDownAnimateDone : Boolean) {

    }

    fun setMIsSwipeUpAnimateDone(pIsSwipeUpAnimateDone : Boolean) {

    }

}
