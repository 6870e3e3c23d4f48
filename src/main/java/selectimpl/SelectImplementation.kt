/*
 * Tracks the state of a select with one volatile reference that moves between three marker states
 * and a list of registered clauses. Registration appends each clause by copy-on-write: it builds a
 * new list and installs it with compare-and-set, so threads never change a list that others may be
 * reading. Cancellation replaces any state except completed with the cancelled marker.
 * registerSelect translates the internal integer results into ViewHelper2 values for callers.
 */
package selectimpl

import channels.ClauseSource
import concurrency.SegmentNode
import coroutines.CancellationHandler
import coroutines.PendingContinuation
import coroutines.SelectWaiter
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * The state is the registration marker, a List of clauses, the completed or cancelled marker, a
 * Waiter, or a PendingContinuation.
 */
class SelectImplementation<R> : CancellationHandler(), SelectClause, SelectWaiter {

    // Updated only through STATE_UPDATER
    @Volatile
    private var state: Any? = null

    inner class Waiter

    /**
     * Retries until it can return a code: a list was installed (REREGISTER), the select already
     * finished (ALREADY_SELECTED) or it was cancelled (CANCELLED); any other state throws
     * IllegalStateException.
     */
    private fun trySelect(internalResult: Any?): Int {
        while (true) {
            val updater = STATE_UPDATER
            val curState = updater.get(this)
            when {
                // Spin while a continuation is the current state.
                curState is PendingContinuation -> continue
                curState == SelectStates.getCompletedState() || curState is SelectImplementation<*>.Waiter -> {
                    // Already selected by another clause.
                    return ALREADY_SELECTED
                }
                curState == SelectStates.getCancelledState() -> {
                    // Already cancelled.
                    return CANCELLED
                }
                curState == SelectStates.getRegState() -> {
                    // Initial state: install a list holding this clause.
                    val clauses = listOf(internalResult)
                    var installed = false
                    // The compare-and-set is retried only while the state is still the one read;
                    // if another thread changed it, the outer loop reads and classifies the state
                    // again.
                    do {
                        if (updater.compareAndSet(this, curState, clauses)) {
                            installed = true
                            break
                        }
                    } while (updater.get(this) === curState)
                    if (installed) {
                        return REREGISTER
                    }
                }
                curState !is List<*> -> {
                    error("Unexpected state: $curState")
                }
                else -> {
                    // Append this clause to the registered ones.
                    val registered = curState as Collection<*>
                    // A new list sized n+1 is built rather than mutating the shared one, e.g. two
                    // registered clauses become a fresh three-element list, and the old list stays
                    // intact for concurrent readers.
                    val clauses = ArrayList<Any?>(registered.size + 1)
                    clauses.addAll(registered)
                    clauses.add(internalResult)
                    var installed = false
                    do {
                        if (updater.compareAndSet(this, curState, clauses)) {
                            installed = true
                            break
                        }
                    } while (updater.get(this) === curState)
                    if (installed) {
                        return REREGISTER
                    }
                }
            }
        }
    }

    override fun trySelectClause(o: Any, internalResult: Any?) : Boolean {
        return trySelect(internalResult = o) == SUCCESSFUL
    }

    /**
     * A completed select is left unchanged; any other state, including a clause list, becomes
     * cancelled, retrying if another thread changes the state first.
     */
    override fun onCancel(e: Throwable?) {
        while (true) {
            val updater = STATE_UPDATER
            val curState = updater.get(this)
            if (curState === SelectStates.getCompletedState()) {
                return
            }
            val cancelled = SelectStates.getCancelledState()
            do {
                if (updater.compareAndSet(this, curState, cancelled)) {
                    return
                }
            } while (updater.get(this) === curState)
        }
    }

    override fun invokeOnCancellation(w: SegmentNode<*>, i: Int) {
    }

    /**
     * Cancellation notifications that arrive through invoke are handled the same way as onCancel.
     */
    override fun invoke(p1: Throwable?) {
        onCancel(p1)
    }

    /**
     * Maps each internal integer code to the ViewHelper2 constant of the same name.
     */
    fun registerSelect(b: ClauseSource) : ViewHelper2 {
        val trySelectResult = trySelect(b)
        return when(trySelectResult) {
            SUCCESSFUL -> ViewHelper2.SUCCESSFUL
            REREGISTER -> ViewHelper2.REREGISTER
            ALREADY_SELECTED -> ViewHelper2.ALREADY_SELECTED
            CANCELLED -> ViewHelper2.CANCELLED
            else -> error("Unexpected internal result: $trySelectResult")
        }
    }

    companion object {
        /**
         * The updater finds the field named "state" by reflection when the class is initialised,
         * so that field must keep its name and stay volatile.
         */
        private val STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            SelectImplementation::class.java,
            Any::class.java,
            "state"
        )
    }
}

/**
 * Integer result codes returned by trySelect, translated by registerSelect.
 */
private val ALREADY_SELECTED : Int = 3
private val SUCCESSFUL : Int = 0
private val CANCELLED : Int = 2
private val REREGISTER : Int = 1
