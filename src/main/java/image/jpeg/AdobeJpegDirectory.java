package image.jpeg;

import util.StringBuilderFactory;

import metadata.JpegDirectoryTag;

import app.text.JpegDirectoryBase;

import java.util.HashMap;

/**
 * Describes tags specific to Adobe JPEG images
 */
@SuppressWarnings("WeakerAccess")
public final class AdobeJpegDirectory extends JpegDirectoryBase {
    /**
     * The descriptor is installed during construction, before any use of this instance.
     */
    public AdobeJpegDirectory()
    {
        // Built from the color-transform tag id and this directory.
        setDescriptor(new JpegDirectoryTag(AdobeJpegDirectory.TAG_COLOR_TRANSFORM, this));
    }

    @Override
    public String getName()
    {
        return "Adobe JPEG";
    }

    @Override
    protected HashMap<Integer, String> getTagNameMap()
    {
        // Returns the single static map shared by every instance, not a copy.
        return descriptionMap;
    }

    /** Tag type for "DCT Encode Version". */
    private static final int TAG_DCT_ENCODE_VERSION = 0;
    /** Tag type for "Flags 0". */
    private static final int TAG_APP14_FLAGS_0 = 1;
    /** Tag type for "Flags 1". */
    private static final int TAG_APP14_FLAGS_1 = 2;
    /** Tag type for "Color Transform". */
    private static final int TAG_COLOR_TRANSFORM = 3;

    /**
     * Static, so it is filled once when the class loads and shared by all directories.
     */
    private static final HashMap<Integer, String> descriptionMap = new HashMap<>();

    static {
        // Tag ids 0 to 3 are the four private constants declared above.
        StringBuilderFactory.putPair(TAG_DCT_ENCODE_VERSION, descriptionMap, "DCT Encode Version", TAG_APP14_FLAGS_0, "Flags 0");
        StringBuilderFactory.putPair(TAG_APP14_FLAGS_1, descriptionMap, "Flags 1", TAG_COLOR_TRANSFORM, "Color Transform");
    }
}
