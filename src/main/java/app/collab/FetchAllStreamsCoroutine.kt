/*
 * Loads teams on the IO dispatcher, then shows them or an error on the main thread. A shared
 * BooleanHolder carries the load result between the two steps.
 */
package app.collab

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object FetchAllStreamsCoroutine {
    suspend fun run(
        fragment: TeamsFragment,
        loadSucceeded: BooleanHolder,
    ) {
        withContext(Dispatchers.IO) {
            LoadTeamsStep.run(fragment, loadSucceeded)
        }
        withContext(Dispatchers.Main) {
            ShowTeamsStep.run(fragment, loadSucceeded)
        }
    }
}

internal class BooleanHolder(var value: Boolean)
