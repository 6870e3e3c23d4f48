/*
 * Names int color constants; as static final values with constant initializers they are inlined
 * into each class that reads them, so a changed value needs those classes recompiled.
 */
package app.res;

public final class ColorRes {
    public static final int black = 2131099694;
    public static final int divider_color = 2131099793;
    public static final int grey = 2131099828;
    public static final int light_green = 2131099848;
    public static final int lightash = 2131099850;
    public static final int message_time_color = 2131100333;
    public static final int text_title_color_primary = 2131100509;
    public static final int white = 2131100530;
}
