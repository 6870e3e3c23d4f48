package app.settings;

import android.content.Context;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

/**
 * The app's process-wide cache of the team's people and collabs by id, reloaded whenever the
 * socket manager refreshes its own entity cache from the local store.
 */
public final class AppCache {
    private static AppCache instance;

    private final HashMap<String, EntityJDO> entities = new HashMap<>();

    private AppCache() {
    }

    public static synchronized AppCache getInstance(Context context) {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    /** Takes the people and collabs SocketManager has just read from the local store. */
    public synchronized void reload() {
        entities.clear();
        entities.putAll(SocketManager.cachedEntities);
    }
}
