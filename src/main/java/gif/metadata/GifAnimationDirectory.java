/*
 * Metadata directory for a GIF's animation settings, with a single named tag, 1, labelled
 * Iteration Count. The tag-name table is static, built once and shared by every instance. The
 * constructor attaches a TagDescriptor bound to this directory.
 */
package gif.metadata;

import app.text.JpegDirectoryBase;
import descriptor.TagDescriptor;

import java.util.HashMap;

public final class GifAnimationDirectory extends JpegDirectoryBase
{

    private static final HashMap<Integer, String> tagNames;

    public GifAnimationDirectory()
    {
        setDescriptor(new TagDescriptor(8, this));
    }

    @Override
    public final String getName()
    {
        return "GIF Animation";
    }

    @Override
    protected final HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }

    static 
    {
        tagNames = new HashMap<>();
        tagNames.put(Integer.valueOf(1), "Iteration Count");
    }
}
