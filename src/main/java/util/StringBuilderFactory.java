package util;

import java.util.Map;

/**
 * Small builders: a StringBuilder that starts with a text, and two map entries put in one call.
 */
public final class StringBuilderFactory {

    private StringBuilderFactory() {
    }

    /** A builder holding text, ready for more appends. */
    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    /** Puts key1 → value1, then key2 → value2. */
    public static <K, V> void putPair(K key1, Map<K, V> map, V value1, K key2, V value2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }
}
