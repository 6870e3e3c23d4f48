/*
 * Static helpers in which each alias method hands straight to one implementation: preferences come
 * from a new PreferenceStore on every call, and the header and string helpers concatenate their
 * parts with no checks.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import app.chat.PreferenceStore;

/**
 * Small helpers the app reaches under one name: the package-named preferences, request headers
 * built from a prefix and a token, and two-part strings.
 */
public final class HeaderUtils {
    private HeaderUtils() {
    }

    /**
     * getSharedPreferences returns whatever this returns, so a change here reaches both names.
     */
    public static SharedPreferences getPreferences(Context context) {
        return new PreferenceStore(context).getPreferences();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context);
    }

    /**
     * Writes prefix + token under key and replaces any earlier value for that key; for example
     * "Bearer " and "abc" give "Bearer abc". A null prefix or token goes in as the text "null".
     */
    public static void addAuthorizationHeader(String prefix, String token, Map<String, String> headers, String key) {
        headers.put(key, prefix + token);
    }

    public static void putHeader(String prefix, String token, Map<String, String> headers, String key) {
        addAuthorizationHeader(prefix, token, headers, key);
    }

    public static void putPrefixed(String prefix, String token, Map<String, String> headers, String key) {
        addAuthorizationHeader(prefix, token, headers, key);
    }

    /**
     * "a", "-" and "b" give "a-b"; a null part becomes "null".
     */
    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static String joinParts(String first, String separator, String second) {
        return join(first, separator, second);
    }
}
