/*
 * Names int drawable constants, inlined at compile time into each class that reads them. Every
 * value is distinct and the values rise in the same order as the alphabetized names, from
 * date_bg_rd4 up to typing, so each number here belongs to exactly one name.
 */
package app.res;

public final class DrawableRes {
    public static final int date_bg_rd4 = 2131230963;
    public static final int ic_attach_file_black = 2131231439;
    public static final int ic_back_arrow = 2131231448;
    public static final int ic_close_white_small = 2131231533;
    public static final int ic_delivered = 2131231549;
    public static final int ic_place_holder = 2131231731;
    public static final int ic_read = 2131231750;
    public static final int ic_send_active = 2131231791;
    public static final int ic_send_inactive = 2131231793;
    public static final int ic_sent = 2131231795;
    public static final int ic_typing_client = 2131231863;
    public static final int rect_white_rds4 = 2131232039;
    public static final int status_circle_available_bg = 2131232082;
    public static final int status_circle_offline_bg = 2131232095;
    public static final int typing = 2131232133;
}
