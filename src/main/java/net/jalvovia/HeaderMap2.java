package net.jalvovia;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Case-insensitive HTTP header key/value map; last added pair takes precedence.
 */
public class HeaderMap2 implements HeaderSource {
    private TreeMap<String, String> headers;

    public HeaderMap2() {
        // Case-insensitive ordering makes "Content-Type" and "content-type" one key and sorts
        // headerNames alphabetically ignoring case.
        headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override public final boolean hasHeader(String name) {
        return headers.containsKey(name);
    }

    /**
     * Returns the value for the given header name; never {@code null}.
     */
    @Override public final String getHeader(String name) {
        String v = headers.get(name);
        // Absent headers read as empty, so use hasHeader to tell absent from empty.
        return v != null ? v : "";
    }

    /**
     * Returns all unique header names as an Iterator; never {@code null}.
     */
    public final Iterator<String> headerNames() {
        return Collections.unmodifiableSet(headers.keySet()).iterator();
    }

    /** Adds a header; the new value replaces any previous value. */
    public final void addHeader(String name, String value) {
        // A name differing only in case replaces the value but keeps the first spelling as key.
        headers.put(name, value);
    }
}
