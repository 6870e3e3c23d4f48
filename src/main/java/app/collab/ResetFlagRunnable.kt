/*
 * Runnable that clears a shared boolean reference when run.
 */
package app.collab

import kotlin.jvm.internal.Ref

class ResetFlagRunnable(private val flag: Ref.BooleanRef) : Runnable {
    override fun run() {
        flag.element = false
    }
}
