/*
 * When a messages animation ends, posts a MessagesScrollRunnable for the view with argument 1
 * after one second; start, repeat and cancel events do nothing.
 */
package com.dalsanix.anywhereworks.fragment

import android.animation.Animator
import android.os.Handler
import app.collab.MessagesScrollRunnable

class MessagesAnimationListener(private val view: MessagesFragmentView) : Animator.AnimatorListener {


    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        Handler().postDelayed(MessagesScrollRunnable(view, 1), 1000)
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}
