/*
 * Forwards throwables to Sentry: Errors only while a preference flag allows it, Exceptions always.
 */
package com.dalsanix.voiceclientsdk.helpers

import android.content.Context
import android.content.SharedPreferences

import io.sentry.Sentry

class SentryHelper {
    companion object {

        @JvmStatic
        fun captureError(pContext: Context, pException: Error) {
            val mPreference: SharedPreferences =
                pContext.getSharedPreferences(pContext.packageName, Context.MODE_PRIVATE)
            // A missing is_sentry_enabled key counts as enabled, so Errors are reported until the
            // flag is stored as false.
            if (mPreference.getBoolean("is_sentry_enabled",true)) {
                Sentry.captureException(pException)
            }
        }

        @JvmStatic
        fun captureException(pContext: Context, pException: Exception) {
            Sentry.captureException(pException)
        }
    }
}
