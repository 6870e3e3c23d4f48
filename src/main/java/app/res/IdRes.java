/*
 * Names int id constants, all compile-time constants inlined into the classes that read them.
 * Every value is distinct and the values rise in the same order as the alphabetized names, so
 * looking up a value finds at most one name in this class.
 */
package app.res;

public final class IdRes {
    public static final int animation_view = 2131362150;
    public static final int attach_file_iv = 2131362165;
    public static final int availability_iv = 2131362179;
    public static final int back_iv = 2131362191;
    /**
     * back_iv1 is its own constant, one above back_iv; a comparison against back_iv never matches
     * it.
     */
    public static final int back_iv1 = 2131362192;
    public static final int bottom_divider = 2131362214;
    public static final int campaign_view = 2131362261;
    public static final int chat_content_layout = 2131362278;
    public static final int chat_date_tv = 2131362279;
    public static final int chat_message_tv = 2131362285;
    public static final int chat_name_time_layout = 2131362286;
    public static final int chat_option_layout = 2131362287;
    public static final int chat_rv = 2131362289;
    public static final int chat_swipe_refresh_layout = 2131362291;
    public static final int chat_time_tv = 2131362292;
    public static final int content_layout = 2131362369;
    public static final int date_tv = 2131362435;
    public static final int empty_chat_layout = 2131362534;
    /**
     * Unlike its neighbours this name ends in upper-case TV; Java names are case-sensitive, so
     * references must spell it exactly.
     */
    public static final int empty_state_hello_TV = 2131362539;
    public static final int header_container = 2131362701;
    public static final int header_layout = 2131362703;
    public static final int indicator_layout = 2131362751;
    public static final int loading_tv = 2131362802;
    public static final int message_edt = 2131362876;
    public static final int message_type_layout = 2131362885;
    public static final int new_message_tv = 2131362993;
    public static final int normal_message_layout = 2131363015;
    public static final int progressMsg = 2131363166;
    public static final int read_status_iv = 2131363185;
    public static final int send_bt = 2131363341;
    public static final int send_chat_layout = 2131363342;
    public static final int system_message_layout = 2131363495;
    public static final int system_msg_time = 2131363496;
    public static final int system_msg_tv = 2131363497;
    public static final int tool_bar = 2131363585;
    /**
     * tool_bar1 is a separate value one above tool_bar, so code checking one id does not catch the
     * other.
     */
    public static final int tool_bar1 = 2131363586;
    public static final int toolbar_heading_tv = 2131363589;
    /**
     * toolbar_heading_tv1 likewise differs from toolbar_heading_tv by one and is a distinct id.
     */
    public static final int toolbar_heading_tv1 = 2131363590;
    public static final int toolbar_status_tv = 2131363592;
    public static final int typing_layout = 2131363622;
    public static final int typing_source_iv = 2131363623;
    public static final int typing_user_iv = 2131363624;
    public static final int unread_close_iv = 2131363637;
    public static final int unread_messages_layout = 2131363640;
    public static final int unread_messages_tv = 2131363641;
    public static final int user_image = 2131363680;
    public static final int user_name_tv = 2131363690;
    public static final int user_profile_iv = 2131363698;
}
