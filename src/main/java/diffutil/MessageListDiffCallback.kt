/*
 * Tells DiffUtil how two EntityJDO lists differ. Items match by ID and contents match by equals. A
 * changed item's payload is the new entity in a Bundle.
 */
package diffutil

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.dalsanix.anywhereworks.`object`.EntityJDO

class MessageListDiffCallback(
    pOldList: java.util.ArrayList<EntityJDO>,
    pNewList: java.util.ArrayList<EntityJDO>
) :
    DiffUtil.Callback() {
    private var oldList: List<EntityJDO>
    private var newList: List<EntityJDO>

    init {
        oldList = pOldList
        newList = pNewList
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }


    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(pOldItemPosition: Int, pNewItemPosition: Int): Boolean {
        // Identity is the ID alone, so an edited entity with the same ID counts as the same row
        // and is updated in place rather than removed and re-added.
        return newList[pNewItemPosition].getID().equals(oldList[pOldItemPosition]?.getID())

    }

    override fun areContentsTheSame(pOldItemPosition: Int, pNewItemPosition: Int): Boolean {
        return newList[pNewItemPosition] == oldList[pOldItemPosition]

    }

    /**
     * DiffUtil asks for a payload when IDs match but contents differ. The new entity goes under
     * the key "item", and an empty Bundle is replaced by the Int 0.
     */
    override fun getChangePayload(pOldItemPosition: Int, pNewItemPosition: Int): Any? {
        val messageJDOmain: EntityJDO = oldList[pOldItemPosition]
        val messageJDOPatch: EntityJDO = newList[pNewItemPosition]
        val diff = Bundle()

        if (messageJDOPatch != messageJDOmain) {
            diff.putParcelable("item", messageJDOPatch)
        }
        return if (diff.size() == 0) {
            0
        } else {
            diff
        }
    }
}
