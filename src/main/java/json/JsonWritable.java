/*
 * Contract for values that stream their JSON into a StringWriter; JsonUtil.writeValue checks it
 * before JsonConvertible.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;

public interface JsonWritable {
    public abstract void writeTo(StringWriter stringwriter)
        throws IOException;
}
