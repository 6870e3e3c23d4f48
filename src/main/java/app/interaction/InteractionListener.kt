package app.interaction

/**
 * Receives the changes of an [InteractionRepo]'s list: a new page or a re-sorted list
 * (canLoadMore tells whether paging may go on, showJump whether the list should jump to the top),
 * a finished load, and one changed item.
 */
interface InteractionListener<T> {
    fun onListUpdated(list: ArrayList<T>, canLoadMore: Boolean, showJump: Boolean)

    fun onReset()

    fun onInteraction(interaction: T?)
}
