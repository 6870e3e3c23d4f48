/*
 * Holds the three singleton markers for select states; SelectImplementation compares its state
 * against these shared instances, so each getter returns the same object on every call.
 */
package selectimpl

import concurrency.Marker

object SelectStates {
    private val REG: Marker = Marker("STATE_REG")
    private val DONE: Marker = Marker("STATE_COMPLETED")
    private val CANCELLED: Marker = Marker("STATE_CANCELLED")

    @JvmStatic
    fun getCancelledState(): Marker {
        return CANCELLED
    }

    @JvmStatic
    fun getCompletedState(): Marker {
        return DONE
    }

    @JvmStatic
    fun getRegState(): Marker {
        return REG
    }
}
