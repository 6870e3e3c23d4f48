package app.listeners

import com.dalsanix.anywhereworks.`object`.Interaction

//Sort according to latest message time
// latest message should be on top of list
class InteractionTimeComparator : (Interaction, Interaction) -> Int {
    override fun invoke(interaction: Interaction, t1: Interaction): Int {
        // Arguments are compared in reverse to sort by newest first, e.g. times 5 and 9 put 9 on
        // top.
        return t1.time.compareTo(interaction.time)
    }
}
