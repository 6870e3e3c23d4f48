package app.collab;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.Comparator;

// Orders entities by the string form of their presence priority.
final class PresencePriorityComparator implements Comparator<EntityJDO> {
    public PresencePriorityComparator() {
    }

    /**
     * Compares as text, not numbers, so priorities 10 and 9 put "10" before "9".
     */
    @Override
    public final int compare(EntityJDO first, EntityJDO second) {
        String secondPriority = String.valueOf(second.getPresencePriority());
        return String.valueOf(first.getPresencePriority()).compareTo(secondPriority);
    }

}
