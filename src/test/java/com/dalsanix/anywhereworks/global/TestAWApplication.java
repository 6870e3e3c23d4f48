package com.dalsanix.anywhereworks.global;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * Stand-in host part: Robolectric creates this in place of AWApplication (its Test-prefixed
 * name). Before the app's own onCreate it does what a device does and Robolectric does not: the
 * AndroidKeyStore is there, and the manifest's content providers (Firebase's init provider) are
 * installed, and a bound service answers (Firebase Sessions binds its lifecycle service and sends
 * it messages; unanswered, its background thread fails and Crashlytics ends the process).
 */
public class TestAWApplication extends AWApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name)
                        .asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        super.onCreate();
    }
}
