package app.res;

/**
 * Each index constant is a position in its array, so reordering an array means renumbering its
 * indexes.
 */
public final class StyleableRes {
    public static final int[] LatoTextView;
    public static final int LatoTextView_android_includeFontPadding = 0;
    public static final int LatoTextView_customFont = 1;
    public static final int[] NavigationToolbar;
    public static final int NavigationToolbar_heading = 0;
    public static final int NavigationToolbar_subHeading = 1;
    public static final int NavigationToolbar_toogleImage = 2;

    static {
        // customFont is index 1, so its attribute must stay second.
        int[] latoAttrs = {android.R.attr.includeFontPadding, 2130968888};
        LatoTextView = latoAttrs;
        // aapt cannot pin attr ids in public.xml, so these are taken from R (same order: heading, subHeading, toogleImage).
        NavigationToolbar = new int[]{com.dalsanix.anywhereworks.R.attr.heading, com.dalsanix.anywhereworks.R.attr.subHeading, com.dalsanix.anywhereworks.R.attr.toogleImage};
    }
}
