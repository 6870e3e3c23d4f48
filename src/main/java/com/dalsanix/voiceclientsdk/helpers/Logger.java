/*
 * Wraps android.util.Log so every message carries the shared Voice Client SDK prefix in front of
 * the caller's tag.
 */
package com.dalsanix.voiceclientsdk.helpers;

import android.util.Log;

import java.util.Map;

public class Logger {
    private static final String TAG = "Voice Client SDK :::: ";

    public static void debug(String pTag, String pMessage) {
        Log.i(TAG + pTag, pMessage);
    }

    public static void error(String pTag, String pMessage, Exception pE) {
        Log.e(TAG + pTag, pMessage, pE);
    }

    public static void info(String pTag, String pMessage) {
        Log.i(TAG + pTag, pMessage);
    }

    /**
     * Writes each entry as its own info line, with the key placed in the tag and the value in the
     * message.
     */
    public static void logMap(Map<String, String> pMap) {
        for (String key : pMap.keySet()) {
            info("MAP Key: " + key, " Value:" + pMap.get(key));
        }
    }
}
