package com.dalsanix.anywhereworks.activity

import android.view.View

/**
 * The profile screen's loader: while loading it is shown over a dimmed backdrop, otherwise it is
 * hidden and the backdrop cleared.
 */
object LoadViewUtils {
    private const val LOADING_BACKDROP = 0x66000000

    @JvmStatic
    fun toggleLoadingViewBg(activity: ViewProfileActivity, isLoading: Boolean) {
        val loader = activity.mLoaderView ?: return
        loader.setBackgroundColor(if (isLoading) LOADING_BACKDROP else 0)
        loader.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
