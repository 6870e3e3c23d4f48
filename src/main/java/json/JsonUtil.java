package json;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

/**
 * Static helpers that turn Java values into JSON text; the private constructor blocks instances.
 */
public final class JsonUtil
{

    private JsonUtil()
    {
    }

    /**
     * Escapes a string for use inside JSON quotes without adding the quotes; null in gives null
     * out.
     */
    public static String escape(String s)
    {
        if (s == null)
        {
            return null;
        }
        StringBuilder stringbuilder = new StringBuilder();
        int i = s.length();
        for (int j = 0; j < i; j++)
        {
            char c = s.charAt(j);
            switch (c)
            {
            default:
                // Control characters and the U+2000..U+20FF block are written as \\uXXXX escapes
                if (c >= '\0' && c <= '\037' || c >= '\177' && c <= '\237' || c >= '\u2000' && c <= '\u20FF')
                {
                    String hex = Integer.toHexString(c);
                    stringbuilder.append("\\u");
                    for (int k = 0; k < 4 - hex.length(); k++)
                    {
                        stringbuilder.append('0');
                    }

                    stringbuilder.append(hex.toUpperCase());
                } else
                {
                    // Everything else, including / and non-ASCII letters, is copied unchanged.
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
     * Writes any value as JSON. Branch order matters: JsonWritable comes before Map and Collection
     * so JsonList and JsonObject use their own writers, and before JsonConvertible so streaming
     * wins.
     */
    public static void writeValue(Object obj, StringWriter stringwriter)
        throws IOException
    {
        if (obj == null)
        {
            stringwriter.write("null");
        } else
        {
            if (obj instanceof String)
            {
                stringwriter.write(34);
                stringwriter.write(escape((String)obj));
                stringwriter.write(34);
                return;
            }
            if (obj instanceof Double)
            {
                // JSON has no literal for infinity or NaN, so they become null; finite values use
                // Double.toString, e.g. 1.0E10.
                if (((Double)obj).isInfinite() || ((Double)obj).isNaN())
                {
                    stringwriter.write("null");
                    return;
                } else
                {
                    stringwriter.write(obj.toString());
                    return;
                }
            }
            if (obj instanceof Float)
            {
                if (((Float)obj).isInfinite() || ((Float)obj).isNaN())
                {
                    stringwriter.write("null");
                    return;
                } else
                {
                    stringwriter.write(obj.toString());
                    return;
                }
            }
            // Other Numbers, such as Integer, Long or BigDecimal, are written with toString.
            if (obj instanceof Number)
            {
                stringwriter.write(obj.toString());
                return;
            }
            if (obj instanceof Boolean)
            {
                stringwriter.write(obj.toString());
                return;
            }
            if (obj instanceof JsonWritable)
            {
                ((JsonWritable)obj).writeTo(stringwriter);
                return;
            }
            if (obj instanceof JsonConvertible)
            {
                stringwriter.write(((JsonConvertible)obj).toJson());
                return;
            }
            if (obj instanceof Map)
            {
                JsonObject.writeMap((Map)obj, stringwriter);
                return;
            }
            if (obj instanceof Collection)
            {
                JsonList.writeCollection((Collection)obj, stringwriter);
                return;
            }
            if (obj instanceof byte[])
            {
                // Primitive arrays become JSON arrays of their values; bytes are signed, so
                // (byte)0xFF writes -1.
                byte abyte0[] = (byte[])obj;
                // Empty arrays write [] without reading index ZERO.
                if (abyte0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(abyte0[JsonList.ZERO]));
                for (int i = 1; i < abyte0.length; i++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(abyte0[i]));
                }

                stringwriter.write("]");
                return;
            }
            if (obj instanceof short[])
            {
                short ashort0[] = (short[])obj;
                if (ashort0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(ashort0[JsonList.ZERO]));
                for (int j = 1; j < ashort0.length; j++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(ashort0[j]));
                }

                stringwriter.write("]");
                return;
            }
            if (obj instanceof int[])
            {
                int aint0[] = (int[])obj;
                if (aint0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(aint0[JsonList.ZERO]));
                for (int k = 1; k < aint0.length; k++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(aint0[k]));
                }

                stringwriter.write("]");
                return;
            }
            if (obj instanceof long[])
            {
                long along0[] = (long[])obj;
                if (along0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(along0[JsonList.ZERO]));
                for (int l = 1; l < along0.length; l++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(along0[l]));
                }

                stringwriter.write("]");
                return;
            }
            if (obj instanceof float[])
            {
                float afloat0[] = (float[])obj;
                if (afloat0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(afloat0[JsonList.ZERO]));
                for (int i1 = 1; i1 < afloat0.length; i1++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(afloat0[i1]));
                }

                stringwriter.write("]");
                return;
            }
            if (obj instanceof double[])
            {
                double adouble0[] = (double[])obj;
                if (adouble0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(adouble0[JsonList.ZERO]));
                for (int j1 = 1; j1 < adouble0.length; j1++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(adouble0[j1]));
                }

                stringwriter.write("]");
                return;
            }
            if (obj instanceof boolean[])
            {
                boolean aboolean0[] = (boolean[])obj;
                if (aboolean0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                stringwriter.write(String.valueOf(aboolean0[JsonList.ZERO]));
                for (int k1 = 1; k1 < aboolean0.length; k1++)
                {
                    stringwriter.write(",");
                    stringwriter.write(String.valueOf(aboolean0[k1]));
                }

                stringwriter.write("]");
                return;
            }
            if (obj instanceof char[])
            {
                char achar0[] = (char[])obj;
                if (achar0.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                // Each char becomes its own one-character string: {'a','"'} writes ["a","\""].
                stringwriter.write("[\"");
                stringwriter.write(escape(String.valueOf(achar0[JsonList.ZERO])));
                for (int l1 = 1; l1 < achar0.length; l1++)
                {
                    stringwriter.write("\",\"");
                    stringwriter.write(escape(String.valueOf(achar0[l1])));
                }

                stringwriter.write("\"]");
                return;
            }
            if (obj instanceof Object[])
            {
                Object aobj[] = (Object[])obj;
                if (aobj.length == JsonList.ZERO)
                {
                    stringwriter.write("[]");
                    return;
                }
                stringwriter.write("[");
                // Elements recurse through writeValue, so nested arrays, maps and nulls are
                // handled.
                writeValue(aobj[JsonList.ZERO], stringwriter);
                for (int i2 = 1; i2 < aobj.length; i2++)
                {
                    stringwriter.write(",");
                    writeValue(aobj[i2], stringwriter);
                }

                stringwriter.write("]");
                return;
            }
            // Any other type falls back to its toString, written as a quoted and escaped JSON
            // string.
            writeValue(obj.toString(), stringwriter);
            return;
        }
    }
}
