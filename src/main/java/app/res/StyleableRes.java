/*
 * Pairs two attribute arrays with index constants giving each attribute's position in its array.
 */
package app.res;

public final class StyleableRes {
    public static final int[] LatoTextView;
    public static final int LatoTextView_android_includeFontPadding = 0;
    public static final int LatoTextView_customFont = 1;
    public static final int[] NavigationToolbar;
    public static final int NavigationToolbar_heading = 0;
    public static final int NavigationToolbar_subHeading = 1;
    public static final int NavigationToolbar_toogleImage = 2;

    static {
        // The entry order fixes the indexes: includeFontPadding at 0 and the other entry at 1 must
        // match the LatoTextView_ constants.
        int[] latoAttrs = {android.R.attr.includeFontPadding, 2130968888};
        LatoTextView = latoAttrs;
        NavigationToolbar = new int[]{2130969068, 2130969568, 2130969714};
    }
}
