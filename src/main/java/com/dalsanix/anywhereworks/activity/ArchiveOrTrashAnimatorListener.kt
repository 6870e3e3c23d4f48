package com.dalsanix.anywhereworks.activity

import android.animation.Animator
import android.os.Handler
import app.listeners.RunnableActionRouter

class ArchiveOrTrashAnimatorListener(private val activity: ArchiveOrTrashActivityNew) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Only the end of the animation schedules work: one second later, RunnableActionRouter
        // runs with kind 0.
        Handler().postDelayed(RunnableActionRouter(activity, kind = 0), 1000)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
