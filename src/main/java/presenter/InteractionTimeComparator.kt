package presenter

import com.dalsanix.anywhereworks.`object`.Interaction

// Orders interactions with the newest first
class InteractionTimeComparator : (Interaction, Interaction) -> Int {
    /**
     * Arguments are swapped, so times 5 and 9 put 9 first.
     */
    override fun invoke(first: Interaction, second: Interaction): Int {
        return second.time.compareTo(first.time)
    }
}
