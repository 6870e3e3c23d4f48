/*
 * Wraps the package-named SharedPreferences file, the same file the analytics and failed-request
 * stores open. It also offers a second file with the suffix _forever and writes values by their
 * type.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Set;

public final class PreferenceStore {
    Context context;
    SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public final SharedPreferences getForeverPreferences() {
        // Separate file from getPreferences, so a key written to one is not seen in the other.
        return this.context.getSharedPreferences(this.context.getPackageName() + "_forever", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getPreferences() {
        return this.prefs;
    }

    /**
     * Each entry goes through putValue with its own commit; a non-String key throws inside the
     * loop and stops it, leaving earlier entries already written.
     */
    public final void saveMap(HashMap newMap) {
        try {
            for (String key : (Set<String>) newMap.keySet()) {
                putValue(newMap.get(key), key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the typed put from the value's runtime class; null or any other type writes nothing,
     * yet commit still runs synchronously.
     */
    public final void putValue(Object value, String key) {
        SharedPreferences.Editor edit = this.prefs.edit();
        if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            edit.putString(key, String.valueOf(value));
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            edit.putStringSet(key, (Set<String>) value);
        }
        edit.commit();
    }
}
