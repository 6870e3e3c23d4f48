package compat;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Collection calls that exist only from API 24 (Android N); callers check the SDK level first.
 */
public final class CollectionCompat {

    private CollectionCompat() {
    }

    /** Removes every element the filter accepts; true if any was removed. */
    public static <E> boolean removeIf(Collection<E> collection, Predicate<? super E> filter) {
        return collection.removeIf(filter);
    }
}
