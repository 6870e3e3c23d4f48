package diffutil

import androidx.recyclerview.widget.DiffUtil

import com.dalsanix.anywhereworks.`object`.Interaction

/**
 * Diffs two interaction lists for the inbox, archive and trash screens. The lists are held as
 * passed, so they must not change while the diff runs.
 */
class InteractionDiffCallback(
    private val oldList: List<Interaction>,
    private val newList: List<Interaction>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(pOldItemPosition: Int, pNewItemPosition: Int): Boolean {
        // Interaction.equals compares the interaction id alone.
        return oldList[pOldItemPosition] == newList[pNewItemPosition]
    }

    override fun areContentsTheSame(pOldItemPosition: Int, pNewItemPosition: Int): Boolean {
        val old = oldList[pOldItemPosition]
        val new = newList[pNewItemPosition]
        // What a row shows: title, subtitle, time, read state, folder label, selection, reminder
        // and call conclusion.
        return old.title == new.title &&
                old.subTitle == new.subTitle &&
                old.time == new.time &&
                old.isRead == new.isRead &&
                old.labelId == new.labelId &&
                old.isSelected == new.isSelected &&
                old.reminderInfo == new.reminderInfo &&
                old.isCallConcluded == new.isCallConcluded &&
                old.callConclusionStatus == new.callConclusionStatus
    }
}
