/*
 * Supplies the Sentry options used at login: the DSN is read from the given preferences (empty
 * when absent), and each event passes through a CallbackAdapter built from the user ID and 7.
 */
package presenter

import android.content.SharedPreferences
import callbacks.CallbackAdapter
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

class SentryOptionsConfigurer(
    private val preferences: SharedPreferences,
    private val userId: String,
) : Sentry.OptionsConfiguration<SentryAndroidOptions> {
    override fun configure(options: SentryAndroidOptions) {
        options.dsn = preferences.getString("SENTRY_DNS", "")
        options.setBeforeSend(CallbackAdapter(userId, 7))
    }
}
