package app.sorting

import com.dalsanix.anywhereworks.`object`.Interaction

/**
 * Orders interactions by time, newest first (times 5 and 9 put 9 on top). The kind is the sort
 * site's number (1 the archive/trash list, 2 the repo's newest-item lookup, 3 its prepend); each
 * of them orders the inbox lists this way.
 */
class InteractionComparator(private val kind: Int) : Comparator<Interaction> {
    override fun compare(first: Interaction, second: Interaction): Int {
        return second.time.compareTo(first.time)
    }
}
