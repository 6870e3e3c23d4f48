/*
 * Reads the user's streams from the database on a background thread and records whether the read
 * finished without throwing.
 */
package app.collab

import app.chat.SentryReporter

internal object LoadTeamsStep {
    fun run(
        fragment: TeamsFragment,
        state: BooleanHolder,
    ) {
        try {
            fragment.visibleTeams =
                fragment.database.searchStreams(
                    fragment.preferences.getString("id", ""),
                    true,
                )
            fragment.allTeams.addAll(fragment.visibleTeams)
            // This line is reached only after both the search and the copy succeed. On any caught
            // exception the flag stays false, so ShowTeamsStep shows the toast.
            state.value = true
        } catch (e: java.lang.Exception) {
            SentryReporter.captureException(e)
            e.printStackTrace()
        }
    }
}
