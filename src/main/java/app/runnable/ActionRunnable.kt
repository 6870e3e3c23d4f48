package app.runnable

import android.content.Context
import android.webkit.WebView
import androidx.room.QueryInterceptorDatabase
import androidx.room.QueryInterceptorProgram
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.webkit.WebViewRenderProcess
import androidx.webkit.WebViewRenderProcessClient
import androidx.webkit.internal.WebViewRenderProcessClientAdapter
import com.google.firebase.perf.session.SessionManager
import io.sentry.SentryLevel
import io.sentry.SentryOptions

/**
 * One Runnable shared by several call sites. kind selects which static call receives the three
 * stored values. A value of the wrong type fails with ClassCastException when run.
 */
class ActionRunnable(
    val target: Any?,
    val argument: Any?,
    val kind: Int,
    val extra: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> SessionManager.e(target as SessionManager, argument as Context, extra as SessionDetails)
            1 -> QueryInterceptorDatabase.H(target as QueryInterceptorDatabase, argument as SupportSQLiteQuery, extra as QueryInterceptorProgram)
            2 -> WebViewRenderProcessClientAdapter.b(target as WebViewRenderProcessClient, argument as WebView, extra as WebViewRenderProcess)
            else -> {
                val task = target as Runnable
                val options = argument as SentryOptions
                val taskName = extra as String
                // Only this branch catches errors. A throwing task is logged at ERROR with its
                // name instead of propagating to the thread running it.
                try {
                    task.run()
                } catch (t: Throwable) {
                    options.logger.log(SentryLevel.ERROR, "Failed to execute task ".plus(taskName), t)
                }
            }
        }
    }
}
