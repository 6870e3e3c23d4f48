/*
 * Names int style constants, inlined into readers at compile time; the values are distinct and
 * rise with the names in case-sensitive alphabetical order.
 */
package app.res;

public final class StyleRes {
    public static final int AppCompactTheme = 2132017175;
    public static final int Chat_Image = 2132017478;
    public static final int CustomProgressBarStyle = 2132017487;
    public static final int DialogCustomTheme = 2132017491;
    public static final int HorizontalWrap = 2132017540;
    public static final int TextStyle18 = 2132017837;
    public static final int ToolbarHeaderText = 2132018057;
    public static final int WrapLayout = 2132018441;
}
