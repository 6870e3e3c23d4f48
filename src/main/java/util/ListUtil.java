package util;

import java.util.List;

/**
 * Small list and index helpers.
 */
public final class ListUtil {

    private ListUtil() {
    }

    /** The element counted from the end, 1 being the last: getFromEnd([a, b, c], 1) gives c. */
    public static <T> T getFromEnd(List<T> list, int positionFromEnd) {
        return list.get(list.size() - positionFromEnd);
    }

    /** Same as getFromEnd. */
    public static <T> T getItem(List<T> list, int positionFromEnd) {
        return getFromEnd(list, positionFromEnd);
    }

    /** The index written after a separator, e.g. formatIndex(2, " ") gives " 2". */
    public static String formatIndex(int index, String separator) {
        return separator + index;
    }
}
