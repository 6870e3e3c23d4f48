/*
 * Names int layout constants, inlined into readers at compile time; the values are distinct and
 * ascend with the alphabetized names.
 */
package app.res;

public final class LayoutRes {
    public static final int activity_chat_support = 2131558439;
    public static final int progress_dialog = 2131558727;
    public static final int support_chat_header = 2131558774;
    public static final int support_chat_layout = 2131558775;
    public static final int support_chat_message_row = 2131558776;
}
