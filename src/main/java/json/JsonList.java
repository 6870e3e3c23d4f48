/*
 * An ArrayList that serialises itself as a JSON array. toJson and writeTo both go through the
 * static writeCollection, which JsonUtil.writeValue also uses for any Collection. Each element is
 * rendered by JsonUtil.writeValue, so nested lists, maps and arrays are handled by recursion.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class JsonList extends ArrayList
    implements JsonConvertible, JsonWritable
{

    /**
     * Always 0; JsonUtil uses it as the empty-array length and as the first index.
     */
    public static final int ZERO;

    static 
    {
        ZERO = 0;
    }

    public JsonList()
    {
    }

    @Override
    public final String toJson()
    {
        StringWriter stringwriter = new StringWriter();
        try
        {
            writeCollection(this, stringwriter);
        }
        catch (IOException ioexception)
        {
            // The signatures declare IOException, so it is rethrown unchecked to keep toJson free
            // of checked exceptions.
            throw new RuntimeException(ioexception);
        }
        return stringwriter.toString();
    }

    @Override
    public final void writeTo(StringWriter stringwriter)
        throws IOException
    {
        writeCollection(this, stringwriter);
    }

    public static void writeCollection(Collection collection, StringWriter stringwriter)
        throws IOException
    {
        // A null collection becomes the literal null rather than []; an empty one gives [].
        if (collection == null)
        {
            stringwriter.write("null");
            return;
        }
        Iterator iterator = collection.iterator();
        boolean first = true;
        // 91 and 93 are the character codes of [ and ].
        stringwriter.write(91);
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            // first skips the comma before the first element, giving [1,2] rather than [,1,2].
            if (first)
            {
                first = false;
            } else
            {
                stringwriter.write(44);
            }
            Object element = iterator.next();
            if (element == null)
            {
                stringwriter.write("null");
            } else
            {
                JsonUtil.writeValue(element, stringwriter);
            }
        } while (true);
        stringwriter.write(93);
        return;
    }
}
