package app.listeners;

import com.dalsanix.anywhereworks.object.Interaction;

import java.util.Comparator;

/**
 * Adapter that converts a Kotlin comparison lambda to a Java Comparator.
 */
public final class ComparatorAdapter implements Comparator {
    public final InteractionTimeComparator function;

    public ComparatorAdapter(InteractionTimeComparator function) {
        this.function = function;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The lambda must return a Number, since a null result throws NullPointerException.
        // intValue gives the int whose sign orders o1 and o2.
        return ((Number) function.invoke((Interaction) o1, (Interaction) o2)).intValue();
    }
}
