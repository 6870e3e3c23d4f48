package app.collab

/** Told by the share sheet when it is done (shared or closed), so the host can refresh and close it. */
fun interface ShareListener {
    fun onClose()
}
