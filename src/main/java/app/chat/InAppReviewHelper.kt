package app.chat

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Date

/**
 * Helper class to show the in-app reviews in the app.
 */
class InAppReviewHelper(private val context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private lateinit var reviewManager: ReviewManager
    private lateinit var reviewInfo: Task<ReviewInfo>

    /**
     * Prepares the request to ask for reviews.
     */
    fun requestReviewInfo() {
        reviewManager = ReviewManagerFactory.create(context)
        reviewInfo = reviewManager.requestReviewFlow()
    }

    /**
     * Resets all the counters to zero.
     */
    fun resetReviewCounters(result: Task<*>?) {
        val date = Date()
        // Milliseconds since the epoch.
        val currentDate = date.time
        preferences.edit()
                .putLong("in_app_review_time_stamp", currentDate)
                .putBoolean("is_in_app_review_enabled", false)
                .putInt("inbox_message_viewed_count", 0)
                .putInt("call_made_count", 0)
                .putInt("notes_added_count", 0)
                .commit()
    }

    /**
     * Called to check if in-app review info is loaded successfully or not.
     * If successful, launches the review flow.
     */
    private fun onReviewInfoLoaded(result: Task<ReviewInfo>) {
        // If loading fails, no flow is launched and the counters keep their values.
        if (result.isSuccessful) {
            val loadedReviewInfo = result.result
            // The context must be an Activity here, or the cast throws ClassCastException.
            val task = reviewManager.launchReviewFlow(context as Activity, loadedReviewInfo)

            // The completion listener runs on both success and failure, so the counters reset
            // either way.
            task.addOnCompleteListener {
                resetReviewCounters(it)
            }

            task.addOnFailureListener {}
        }
    }

    /**
     * Starts the review flow once the review info is loaded.
     */
    fun startReviewFlow() {
        // If the task has already finished, the listener still runs once it is added.
        reviewInfo.addOnCompleteListener { result -> onReviewInfoLoaded(result) }
        reviewInfo.addOnFailureListener {}
    }

    // A new helper for each caller: the review flow is launched on the activity passed in, which a
    // process-wide instance would keep after that activity is destroyed.
    companion object {
        fun get(context: Context): InAppReviewHelper = InAppReviewHelper(context)
    }
}
