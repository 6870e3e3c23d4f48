/*
 * Metadata directory holding one GIF comment. The constructor attaches a TextDescriptor and stores
 * the given EncodedText under tag 1, which the shared static table names Comment, so each
 * directory carries its comment from construction.
 */
package gif.metadata;

import app.text.EncodedText;
import app.text.JpegDirectoryBase;

import java.util.HashMap;

import textual.TextDescriptor;

public final class GifCommentDirectory extends JpegDirectoryBase
{

    private static final HashMap<Integer, String> tagNames;

    public GifCommentDirectory(EncodedText encodedtext)
    {
        setDescriptor(new TextDescriptor(1, this));
        setObject(1, encodedtext);
    }

    @Override
    public final String getName()
    {
        return "GIF Comment";
    }

    @Override
    protected final HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }

    static 
    {
        tagNames = new HashMap<>();
        tagNames.put(Integer.valueOf(1), "Comment");
    }
}
