/*
 * Gives the voice SDK code constants with the names it expects, each assigned straight from the
 * app's generated R class, so the values match the resources the app builds. The nested layout and
 * id classes mirror R's own layout and id groups; everything is static and none of the classes can
 * be instantiated.
 */
package com.dalsanix.voiceclientsdk;

import com.dalsanix.anywhereworks.R;

/**
 * The voice SDK's resource ids, as its view bindings name them, taken from the app's resource table.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * Only the call screen's layout is mapped here.
     */
    public static final class layout {
        public static final int activity_call = R.layout.activity_call;

        private layout() {
        }
    }

    /**
     * Each constant copies the R.id of the same name, except controller_layout, which takes
     * R.id.call_controls; changing a value here retargets every lookup made through it without
     * touching the layout.
     */
    public static final class id {
        public static final int UserImageBacgroundIv = R.id.UserImageBacgroundIv;
        public static final int back_iv = R.id.back_iv;
        public static final int bluetooth_iv = R.id.bluetooth_iv;
        public static final int call_detail_container = R.id.call_detail_container;
        public static final int dialpad_container = R.id.dialpad_container;
        public static final int dialpad_iv = R.id.dialpad_iv;
        public static final int disconnect_iv = R.id.disconnect_iv;
        public static final int mic_tv = R.id.mic_tv;
        public static final int name_containder = R.id.name_containder;
        public static final int speaker_iv = R.id.speaker_iv;
        public static final int timer_tv = R.id.timer_tv;
        public static final int timer_tv_dialpad = R.id.timer_tv_dialpad;
        public static final int user_image = R.id.user_image;
        public static final int user_name_tv = R.id.user_name_tv;
        public static final int user_short_name_tv = R.id.user_short_name_tv;
        public static final int dialpad_text = R.id.dialpad_text;
        public static final int num_0 = R.id.num_0;
        public static final int num_1 = R.id.num_1;
        public static final int num_2 = R.id.num_2;
        public static final int num_3 = R.id.num_3;
        public static final int num_4 = R.id.num_4;
        public static final int num_5 = R.id.num_5;
        public static final int num_6 = R.id.num_6;
        public static final int num_7 = R.id.num_7;
        public static final int num_8 = R.id.num_8;
        public static final int num_9 = R.id.num_9;
        public static final int num_hash = R.id.num_hash;
        public static final int num_star = R.id.num_star;
        /** The row of call controls (mic, speaker, bluetooth, dial pad, hang up) in activity_call. */
        public static final int controller_layout = R.id.call_controls;

        private id() {
        }
    }
}
