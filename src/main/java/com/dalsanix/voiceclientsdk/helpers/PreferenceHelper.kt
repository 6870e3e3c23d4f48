/*
 * Holds the app's private SharedPreferences file, named after the package, and the key names
 * callers use to read and write it.
 */
package com.dalsanix.voiceclientsdk.helpers

import android.content.Context
import android.content.SharedPreferences

/**
 * The type Preference helper.
 */
class PreferenceHelper(pContext: Context){
    var mContext: Context=pContext
    /**
     * Opened once at construction. The file name is the package name, which is the same file
     * SentryHelper reads.
     */
    var mPreference: SharedPreferences=pContext.getSharedPreferences(pContext.packageName, Context.MODE_PRIVATE)

    /**
     * Gets shared preference.
     *
     * @return the shared preference
     */
    fun getSharedPreference(): SharedPreferences {
        return mPreference
    }

    companion object {

        var ACCESS_TOKEN: String ="fullAuth_accessToken"
        var TIME_DIFF: String="time_diff"
        var NEED_INCOMING_CALL_PERMISSION: String="need_incoming_call_permission"
        var INCOMING_CALL_PERMISSION_POPUP: String="incoming_call_permission_popup"
        var MISSED_INCOMING_CALL_COUNT: String="missed_incoming_call_count"
    }

    }
