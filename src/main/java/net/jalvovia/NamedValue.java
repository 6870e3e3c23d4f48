package net.jalvovia;

/** HTTP entity with header properties. */
public interface NamedValue extends HeaderSource {
    /**
     * TypedResource returns null here until a value is set.
     */
    String getValue();
}
