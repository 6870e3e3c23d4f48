package app.interaction

/**
 * Receives the changes of an [InteractionRepo]: a new list, the end of a load, or one changed
 * item. Registered through InteractionRepo.addListener.
 */
interface InteractionListener<T> {
    /** The repo's list changed; canLoadMore says whether a further page may follow. */
    fun onListUpdated(list: ArrayList<T>, canLoadMore: Boolean, showJump: Boolean)

    /** A load ended (finished or failed); loading indicators can be cleared. */
    fun onReset()

    /** One item changed in place, e.g. marked read. */
    fun onInteraction(interaction: T?)
}
