package util;

import java.util.List;

/**
 * Reads a list from its end: position 1 is the last element, 2 the one before it.
 */
public final class ListUtil {
    private ListUtil() {
    }

    public static Object getItem(List<?> list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }

    public static Object getFromEnd(List<?> list, int fromEnd) {
        return getItem(list, fromEnd);
    }
}
