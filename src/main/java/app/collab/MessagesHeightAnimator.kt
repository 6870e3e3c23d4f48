/*
 * Applies each frame of an Int ValueAnimator as the height of the fragment's animated layout, then
 * asks for a relayout so it shows.
 */
package app.collab

import android.animation.ValueAnimator

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

class MessagesHeightAnimator(private val fragment: MessagesFragmentView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val height = animation.animatedValue as Int
        fragment.getAnimatedLayout().layoutParams.height = height
        fragment.getAnimatedLayout().requestLayout()

    }
}
