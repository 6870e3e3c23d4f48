/*
 * On the main thread, this redraws the team list and count label after a successful load, or shows
 * an error toast otherwise.
 */
package app.collab

import app.chat.CallDialogs

internal object ShowTeamsStep {
    fun run(
        fragment: TeamsFragment,
        state: BooleanHolder,
    ) {
        if (state.value) {
            fragment.refreshAdapter()
            fragment.updateTeamCountLabel()
        } else {
            CallDialogs.showToast(fragment.mContext, "Something went wrong")
        }
    }
}
