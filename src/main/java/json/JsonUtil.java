/*
 * Turns Java values into JSON text. writeValue dispatches on a value's runtime type. Strings are
 * quoted through escape, numbers and booleans use toString, and JsonWritable and JsonConvertible
 * values use their own methods. Maps and collections go through JsonObject.writeMap and
 * JsonList.writeCollection, arrays become JSON arrays, and anything else becomes the quoted string
 * of its toString. Maps, collections and arrays call back into writeValue for their contents, so
 * nesting is handled by recursion.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

public final class JsonUtil
{

    private JsonUtil()
    {
    }

    /**
     * Escapes one string for use between JSON quotes, character by character. It adds no
     * surrounding quotes and returns null for null. Quote and backslash get a leading backslash,
     * and the five common control characters get their short forms. The ranges tested in the
     * default branch get a four-digit hex escape, and everything else, including /, is copied
     * unchanged.
     */
    public static String escape(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder stringbuilder = new StringBuilder();
        int length = s.length();
        for (int i = 0; i < length; i++)
        {
            char c = s.charAt(i);
            // The explicit cases win over default, so backspace, tab, newline, form feed and
            // carriage return get short forms even though they lie in the 0..31 range tested
            // below.
            switch (c)
            {
            default:
                // Control characters and the U+2000..U+20FF block are written as \\uXXXX escapes
                if (c >= '\0' && c <= '\037' || c >= '\177' && c <= '\237' || c >= '\u2000' && c <= '\u20FF')
                {
                    String hex = Integer.toHexString(c);
                    stringbuilder.append("\\u");
                    // No char needs more than four hex digits, so the pad count is never negative.
                    for (int k = 0; k < 4 - hex.length(); k++)
                    {
                        stringbuilder.append('0');
                    }

                    stringbuilder.append(hex.toUpperCase());
                } else
                {
                    stringbuilder.append(c);
                }
                break;

            case 34: // '"'
                stringbuilder.append("\\\"");
                break;

            case 8: // '\b'
                stringbuilder.append("\\b");
                break;

            case 12: // '\f'
                stringbuilder.append("\\f");
                break;

            case 10: // '\n'
                stringbuilder.append("\\n");
                break;

            case 13: // '\r'
                stringbuilder.append("\\r");
                break;

            case 9: // '\t'
                stringbuilder.append("\\t");
                break;

            case 92: // '\\'
                stringbuilder.append("\\\\");
                break;
            }
        }

        return stringbuilder.toString();
    }

    /**
     * Writes one value as JSON into the writer. Branch order matters: String comes first, Double
     * and Float before the general Number, and JsonWritable before JsonConvertible. Both come
     * before Map and Collection, so JsonObject and JsonList, which are also Maps and Collections,
     * are streamed through their own writeTo.
     */
    public static void writeValue(Object value, StringWriter stringwriter)
        throws IOException
    {
        // A null at any depth, whether a map value, collection element or array slot, becomes the
        // literal null.
        if (value == null)
        {
            stringwriter.write("null");
        } else
        {
            if (value instanceof String)
            {
                stringwriter.write(34);
                stringwriter.write(escape((String)value));
                stringwriter.write(34);
                return;
            }
            if (value instanceof Double)
            {
                // JSON has no literal for NaN or infinity, so these become null. Finite doubles
                // use Double.toString: 1e20 prints as 1.0E20, which JSON accepts.
                if (((Double)value).isInfinite() || ((Double)value).isNaN())
                {
                    stringwriter.write("null");
                    return;
                } else
                {
                    stringwriter.write(value.toString());
                    return;
                }
            }
            if (value instanceof Float)
            {
                // Same rule for Float; Float.toString of 0.1f gives 0.1, not the longer digits of
                // the widened double.
                if (((Float)value).isInfinite() || ((Float)value).isNaN())
                {
                    stringwriter.write("null");
                    return;
                } else
                {
                    stringwriter.write(value.toString());
                    return;
                }
            }
            // Other Number types use toString unchanged: Integer 42 writes 42.
            if (value instanceof Number)
            {
                stringwriter.write(value.toString());
                return;
            }
            if (value instanceof Boolean)
            {
                stringwriter.write(value.toString());
                return;
            }
            // Lets JsonList and JsonObject write straight into the same writer instead of building
            // an intermediate string.
            if (value instanceof JsonWritable)
            {
                ((JsonWritable)value).writeTo(stringwriter);
                return;
            }
            // For types that only produce a finished string; the text is inserted as is, without
            // escaping or validation.
            if (value instanceof JsonConvertible)
            {
                stringwriter.write(((JsonConvertible)value).toJson());
                return;
            }
            if (value instanceof Map)
            {
                JsonObject.writeMap((Map)value, stringwriter);
                return;
            }
            if (value instanceof Collection)
            {
                JsonList.writeCollection((Collection)value, stringwriter);
                return;
            }
            // Primitive arrays are handled one type at a time because none of them is an Object[].
            // Bytes are written as signed decimals: a byte holding 0xFF writes -1, so {1, -1}
            // becomes [1,-1].
            if (value instanceof byte[])
            {
                byte bytes[] = (byte[])value;
                // An empty array is written as [] up front, so the code below can write element 0
                // without a leading comma.
                if (bytes.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(bytes[JsonList.ZERO]));
                for (int i = 1; i < bytes.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(bytes[i]));
                }

                stringwriter.write("]");
                return;
            }
            if (value instanceof short[])
            {
                short shorts[] = (short[])value;
                if (shorts.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(shorts[JsonList.ZERO]));
                for (int i = 1; i < shorts.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(shorts[i]));
                }

                stringwriter.write("]");
                return;
            }
            if (value instanceof int[])
            {
                int ints[] = (int[])value;
                if (ints.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(ints[JsonList.ZERO]));
                for (int i = 1; i < ints.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(ints[i]));
                }

                stringwriter.write("]");
                return;
            }
            if (value instanceof long[])
            {
                long longs[] = (long[])value;
                if (longs.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(longs[JsonList.ZERO]));
                for (int i = 1; i < longs.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(longs[i]));
                }

                stringwriter.write("]");
                return;
            }
            if (value instanceof float[])
            {
                float floats[] = (float[])value;
                if (floats.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(floats[JsonList.ZERO]));
                for (int i = 1; i < floats.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(floats[i]));
                }

                stringwriter.write("]");
                return;
            }
            if (value instanceof double[])
            {
                double doubles[] = (double[])value;
                if (doubles.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(doubles[JsonList.ZERO]));
                for (int i = 1; i < doubles.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(doubles[i]));
                }

                stringwriter.write("]");
                return;
            }
            // String.valueOf gives true and false, which are the JSON literals.
            if (value instanceof boolean[])
            {
                boolean booleans[] = (boolean[])value;
                if (booleans.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(booleans[JsonList.ZERO]));
                for (int i = 1; i < booleans.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(booleans[i]));
                }

                stringwriter.write("]");
                return;
            }
            // Chars become one-character JSON strings, each escaped: {'a', '"'} writes ["a","\""].
            if (value instanceof char[])
            {
                char chars[] = (char[])value;
                if (chars.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[\"");
                stringwriter.write(escape(String.valueOf(chars[JsonList.ZERO])));
                for (int i = 1; i < chars.length; i++)
                {
                    stringwriter.write("\",\"");
                    stringwriter.write(escape(String.valueOf(chars[i])));
                }

                stringwriter.write("\"]");
                return;
            }
            // Covers arrays of any reference type, including String[] and nested arrays such as
            // int[][]; each slot recurses through writeValue, so a null slot writes null.
            if (value instanceof Object[])
            {
                Object objects[] = (Object[])value;
                if (objects.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                writeValue(objects[JsonList.ZERO], stringwriter);
                for (int i = 1; i < objects.length; i++)
                {
                    stringwriter.write(",");
                    writeValue(objects[i], stringwriter);
                }

                stringwriter.write("]");
                return;
            }
            // Any other object is written as the quoted, escaped string of its toString; the
            // recursive call ends in the String branch.
            writeValue(value.toString(), stringwriter);
            return;
        }
    }
}
