/*
 * Metadata directory for a GIF image's position, size and local colour table flags, described
 * through an ImageDescriptor. The static tag-name table, shared by all instances, names tags 1 to
 * 8.
 */
package gif.metadata;

import app.text.JpegDirectoryBase;
import util.StringBuilderFactory;
import imaging.ImageDescriptor;

import java.util.HashMap;

public final class GifImageDirectory extends JpegDirectoryBase
{

    private static final HashMap<Integer, String> tagNames;

    public GifImageDirectory()
    {
        setDescriptor(new ImageDescriptor(3, this));
    }

    @Override
    public final String getName()
    {
        return "GIF Image";
    }

    @Override
    protected final HashMap<Integer, String> getTagNameMap()
    {
        return tagNames;
    }

    static 
    {
        tagNames = new HashMap<>();
        // Each putPair call passes two tag ids with their labels.
        StringBuilderFactory.putPair(1, tagNames, "Left", 2, "Top");
        StringBuilderFactory.putPair(3, tagNames, "Width", 4, "Height");
        StringBuilderFactory.putPair(5, tagNames, "Has Local Colour Table", 6, "Is Interlaced");
        StringBuilderFactory.putPair(7, tagNames, "Is Local Colour Table Sorted", 8, "Local Colour Table Bits Per Pixel");
    }
}
