/*
 * Gives access to a preference file whose keys and values are encrypted under a master key built
 * once per instance. Each read of encryptedPrefs calls EncryptedSharedPreferences.create again, so
 * every access opens the file anew.
 */
package app.chat

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedPrefsProvider(private val mContext: Context) {
    val encryptedPrefs: SharedPreferences
        get() {
            val applicationContext = mContext.getApplicationContext()
            val fileporxy = "CredentialsPreference"
            // SIV is deterministic, so a given key always encrypts to the same stored name and
            // lookups by key still work; GCM values are randomized.
            val keyScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV
            val valueScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM

            return EncryptedSharedPreferences.create(applicationContext, fileporxy, masterKey, keyScheme, valueScheme)
        }

    /**
     * Master Key used for encrypting & Decrypting the Shared Pref File.
     */
    private val masterKey: MasterKey

    /**
     * The master key is built from the application context.
     */
    init {
        masterKey =
            MasterKey.Builder(mContext.getApplicationContext())
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    }
}
