package listeners

/**
 * Told by a message detail page whether its interaction now has no notes (isEmpty) and whether its
 * title is "N/A" (noTitle).
 */
interface ContactStateListener {
    fun onNoteStatusChanged(interactionId: String, isEmpty: Boolean, noTitle: Boolean)
}
