/*
 * A HashMap that serialises itself as a JSON object, mirroring JsonList. toJson and writeTo
 * delegate to the static writeMap, which JsonUtil.writeValue also uses for any Map. Entries come
 * out in HashMap iteration order, not insertion order.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonObject extends HashMap
    implements Map, JsonConvertible, JsonWritable
{

    public JsonObject()
    {
    }

    @Override
    public final String toJson()
    {
        StringWriter stringwriter = new StringWriter();
        try
        {
            writeMap(this, stringwriter);
        }
        catch (IOException ioexception)
        {
            throw new RuntimeException(ioexception);
        }
        return stringwriter.toString();
    }

    @Override
    public final void writeTo(StringWriter stringwriter)
        throws IOException
    {
        writeMap(this, stringwriter);
    }

    public static void writeMap(Map map, StringWriter stringwriter)
        throws IOException
    {
        if (map == null)
        {
            stringwriter.write("null");
            return;
        }
        // Each key is turned into text with String.valueOf and escaped, so key 5 becomes "5" and a
        // null key becomes "null"; values go through JsonUtil.writeValue. For {a=1} the writes are
        // {, ", a, ", :, 1 and }.
        Iterator iterator = map.entrySet().iterator();
        boolean first = true;
        // 123, 34, 58, 44 and 125 are the codes of {, ", :, the comma and }.
        stringwriter.write(123);
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            if (first)
            {
                first = false;
            } else
            {
                stringwriter.write(44);
            }
            Map.Entry entry = (Map.Entry)iterator.next();
            stringwriter.write(34);
            stringwriter.write(JsonUtil.escape(String.valueOf(entry.getKey())));
            stringwriter.write(34);
            stringwriter.write(58);
            JsonUtil.writeValue(entry.getValue(), stringwriter);
        } while (true);
        stringwriter.write(125);
        return;
    }
}
