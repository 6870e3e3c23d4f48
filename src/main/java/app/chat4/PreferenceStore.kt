/*
 * Wraps one private SharedPreferences file for the chat SDK: it opens the file, writes single
 * typed values and stores a user's profile fields.
 */
package app.chat4

import android.content.Context
import android.content.SharedPreferences
import app.model.UserJDO

class PreferenceStore(private val context: Context) {

    private val preferencesName = "chat_sdk_preference"

    /**
     * Only openPreferences sets this, so reading it before that call throws.
     */
    lateinit var preferences: SharedPreferences

    fun openPreferences() : SharedPreferences{
        preferences = context.getSharedPreferences(preferencesName,Context.MODE_PRIVATE)
        return preferences
    }

    /**
     * The value comes before the key. Only Int, Long, Boolean, String and Float are written; any
     * other type is skipped, commit still runs and writes nothing. commit blocks the caller, while
     * saveUser's apply does not.
     */
    fun putValue(pValue:Any,key: String){
        val editor : SharedPreferences.Editor = openPreferences().edit()

        when(pValue){
            is Int      ->  editor.putInt(key, pValue)
            is Long     ->  editor.putLong(key, pValue)
            is Boolean  ->  editor.putBoolean(key, pValue)
            is String   ->  editor.putString(key, pValue.toString())
            is Float    ->  editor.putFloat(key, pValue)
        }
        editor.commit()
    }


    fun saveUser(user: UserJDO){
        openPreferences().edit()
            .putString("user_first_name",user.firstName)
            .putString("user_last_name", user.lastName)
            .putString("user_phone_number",user.phone)
            .putString("user_email",user.email)
            .putString("user_id", user.userID)
            .putString("userPhotoURL",user.photoUrl)
            .apply()
    }
}
