/*
 * When the animation ends, it waits one second, switches the loading view background on and makes
 * the loader wrap its content; start, cancel and repeat do nothing.
 */
package com.dalsanix.anywhereworks.activity

import android.animation.Animator
import android.os.Handler
import android.view.ViewGroup
import android.widget.FrameLayout

class ViewProfileAnimatorListener(private val activity: ViewProfileActivity) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        Handler().postDelayed({
            LoadViewUtils.toggleLoadingViewBg(activity, isLoading = true)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // If mLoaderView is null, the layout change is skipped.
            activity.mLoaderView?.layoutParams = params
        }, 1000)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
