/*
 * Decides off the main thread whether a user counts as a branding admin. RoleDao's admin-or-owner
 * check runs in the background. Only when that check says no is the "is_branding_admin" flag read
 * from the package-named preferences, on the main thread. The callback then gets the combined
 * answer.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.database.RoleDao;

public final class BrandingChecker {

    public static void checkBrandingAdmin(Context context, String email, String orgId, BrandingCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return new RoleDao(context).isAdminOrOwner(email, orgId);
            }

            @Override
            protected void onPostExecute(Boolean isAdmin) {
                super.onPostExecute(isAdmin);
                boolean result = isAdmin;
                if (!result) {
                    // A missing flag counts as false, so a user who fails the role check and has
                    // no stored flag is reported as not an admin.
                    result = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                            .getBoolean("is_branding_admin", false);
                }
                // The callback is called from onPostExecute, so it runs on the main thread and can
                // touch views directly.
                callback.onResult(result);
            }
        }.execute();
    }

    public interface BrandingCallback {
        void onResult(boolean isAdmin);
    }
}
