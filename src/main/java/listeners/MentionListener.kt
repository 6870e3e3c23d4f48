package listeners

/**
 * Told when a mention in a formatted message is tapped: type is "mention" for a person and
 * "stream_mention" for a collab, id the mentioned person's or collab's id.
 */
fun interface MentionListener {
    fun onMentionClick(type: String, id: String)
}
