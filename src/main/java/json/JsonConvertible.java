/*
 * Contract for values that render themselves as a finished JSON string; JsonUtil.writeValue uses
 * it when a value is not JsonWritable.
 */
package json;

public interface JsonConvertible {
    public abstract String toJson();
}
