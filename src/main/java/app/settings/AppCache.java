package app.settings;

import android.content.Context;

import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.HashMap;

/**
 * The app's process-wide cache of the team's people and collabs by id, reloaded from the local
 * store whenever the socket manager refreshes its own entity cache.
 */
public final class AppCache {
    private static AppCache instance;

    private final Context context;
    private final HashMap<String, EntityJDO> entities = new HashMap<>();

    private AppCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppCache getInstance(Context context) {
        if (instance == null) {
            instance = new AppCache(context);
        }
        return instance;
    }

    public synchronized void reload() {
        entities.clear();
        entities.putAll(new ContactDao(context).getNonCustomerMap());
        entities.putAll(new StreamDao(context).getStreamMap());
    }
}
