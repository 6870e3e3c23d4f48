/*
 * Forwards actions on the archive or trash screen to an InteractionRepo and reflects the results
 * on ArchiveOrTrashActivityNew. The activity registers itself as a repo listener through attach
 * and detach, so loads report back through that listener. Moves do nothing while the activity
 * reports no network; otherwise they show a message and run animateHeight(0, 125).
 */
package presenter

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.`object`.Interaction
import app.interaction.InteractionRepo
import app.interaction.InteractionRepo.RepoType
import java.util.ArrayList

class ArchiveOrTrashPresenter(
    private val repo: InteractionRepo,
    private val activity: ArchiveOrTrashActivityNew
) {

    /* -------------------- LIFECYCLE -------------------- */

    fun attach(view: ArchiveOrTrashActivityNew) {
        repo.addListener(view)
    }

    fun detach(view: ArchiveOrTrashActivityNew) {
        repo.removeListener(view)
    }

    /* -------------------- DATA -------------------- */

    fun loadInteractions(pInteractionList: ArrayList<Interaction>, limit: Int) {
        repo.loadInteractions(limit, pInteractionList)
    }

    fun moveToInbox(interaction: Interaction) {
        // Offline, this returns silently: no repo call, no message and no animation.
        if (!activity.isNetworkAvailable()) return

        // Wraps the single interaction in a list and passes false, as moveInteractions does.
        repo.moveInteractions(
            RepoType.INBOX,
            listOf(interaction),
            false
        )
        activity.showUpdateInfo("Moved to Inbox")
        activity.animateHeight(0, 125)
    }

    fun moveInteractions(
        pInteractions: ArrayList<Interaction>,
        isTrash: Boolean
    ) {
        if (!activity.isNetworkAvailable()) return

        if (isTrash) {
            repo.moveInteractions(RepoType.TRASH, pInteractions, false)
            activity.showUpdateInfo("Moved to Trash")
        } else {
            repo.moveInteractions(RepoType.INBOX, pInteractions, false)
            activity.showUpdateInfo("Moved to Inbox")
        }

        activity.animateHeight(0, 125)
    }

    /** Flags the stored interaction as having agent feedback. */
    fun markAgentFeedback(interactionId: String) = repo.markAgentFeedback(interactionId)

    /* -------------------- ACCOUNTS -------------------- */

    fun onAccountSelected(accountId: String) {
        // Called on InteractionRepo itself rather than on this presenter's repo instance.
        InteractionRepo.setSelectedAccount(accountId)
    }

    fun getCurrentFolder(): RepoType = repo.getType()
}
