package util;

import java.util.Map;

/**
 * Small builders for text and tag tables.
 */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    /** A StringBuilder that starts with the given text. */
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    /** Puts two entries in one call: key1 to value1 and key2 to value2. */
    public static <K, V> void putPair(K key1, Map<K, V> map, V value1, K key2, V value2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }
}
