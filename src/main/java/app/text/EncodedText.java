/*
 * Holds raw bytes with an optional charset and decodes them on demand; getBytes returns the stored
 * array itself.
 */
package app.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class EncodedText
{
    private final byte[] bytes;
    private final Charset charset;

    public EncodedText(byte[] bytes, Charset charset) 
	{
        this.bytes = bytes;
        this.charset = charset;
    }

    public final byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public final String toString() {
        Charset charset = this.charset;
        if (charset != null) {
            try {
                return new String(this.bytes, charset.name());
            }
            catch (UnsupportedEncodingException ex) {}
        }
        // Reached when the charset is null or its name is unsupported, and decodes with the
        // platform default charset.
        return new String(this.bytes);
    }
}
