/*
 * Implements Animation.AnimationListener with empty callbacks, so an animation can take a listener
 * that ignores every event.
 */
package com.dalsanix.anywhereworks.fragment

import android.view.animation.Animation

class EmptyAnimationListener : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}
}
