package app.collab

import kotlin.jvm.internal.Ref

/**
 * Posted after a verification request: reopens the next button for another request by clearing
 * the shared flag.
 */
class VerificationRunnable(private val isRequestSent: Ref.BooleanRef) : Runnable {
    override fun run() {
        isRequestSent.element = false
    }
}
