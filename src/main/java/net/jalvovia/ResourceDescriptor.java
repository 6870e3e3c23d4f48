/*
 * Header map that also carries a pattern string, which starts as "*". setPattern rejects null with
 * IllegalArgumentException, so getPattern never returns null.
 */
package net.jalvovia;

/** Descriptor with a pattern string, "*" by default. */
public final class ResourceDescriptor extends HeaderMap2 implements HeaderSource, Descriptor {
    private String pattern;

    public ResourceDescriptor() {
        pattern = "*";
    }

    public final String getPattern() {
        return pattern;
    }

    public final void setPattern(String pattern) {
        if (pattern == null) throw new IllegalArgumentException("http resource descriptor must not be null");
        this.pattern = pattern;
    }
}
