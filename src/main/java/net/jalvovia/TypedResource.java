/*
 * Header map carrying one string value, which starts null and can be set to any value, including
 * null.
 */
package net.jalvovia;

/** Header map carrying a single string value. */
public final class TypedResource extends HeaderMap2 implements HeaderSource, NamedValue {
    private String value;

    public TypedResource() {
    }

    @Override
    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
