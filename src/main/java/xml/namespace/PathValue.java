/*
 * Read-only pairing of a path string with a value string.
 */
package xml.namespace;

/** Path/value pair. */
public interface PathValue {
    String getPath();
    String getValue();
}
