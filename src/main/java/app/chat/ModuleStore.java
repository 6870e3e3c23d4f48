/*
 * Caches one ModuleJDO as JSON under modules_json in the package-named preferences, reading with
 * Jackson and writing through PreferenceStore.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.ModuleJDO;

import java.io.IOException;

public final class ModuleStore {
    PreferenceStore preferenceStore;
    ObjectMapper mapper;
    SharedPreferences prefs;

    public ModuleStore(Context context) {
        this.preferenceStore = new PreferenceStore(context);
        this.mapper = new ObjectMapper();
        this.prefs = this.preferenceStore.getPreferences();
    }

    public final ModuleJDO getModules() {
        // With nothing stored, the default is an empty JSON object, so Jackson builds a ModuleJDO
        // with no fields set; a parse failure returns null.
        String cached = this.prefs.getString("modules_json", "{}");
        try {
            ModuleJDO modules = this.mapper.readValue(cached, ModuleJDO.class);
            return modules;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void saveModules(ModuleJDO modules) {
        try {
            // putValue takes the value first and the key second; the JSON string takes its String
            // branch and is committed.
            this.preferenceStore.putValue(mapper.writeValueAsString(modules), "modules_json");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
