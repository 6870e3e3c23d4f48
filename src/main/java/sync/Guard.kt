package sync

/**
 * Work that must run as one piece; its implementations are handed to whoever runs it.
 */
class Guard {
    /** The work itself; returns its result, or null. */
    interface CriticalSection {
        fun execute(): Any?
    }
}
