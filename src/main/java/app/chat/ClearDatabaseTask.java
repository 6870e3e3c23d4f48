/*
 * Clears the asset-account and role tables on a background thread, after first obtaining the Room
 * database instance.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;
import com.dalsanix.anywhereworks.repository.RoleRepository;

final class ClearDatabaseTask extends AsyncTask<Void, Void, Void> {

    final Context context;

    ClearDatabaseTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        AWRoomDatabase.Companion.getDatabase(this.context);
        new AssetAccountRepository(this.context).deleteTable();
        new RoleRepository(this.context).deleteTable();
        return null;
    }
}
