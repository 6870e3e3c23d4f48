package com.dalsanix.anywhereworks.global;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * Stand-in host part: Robolectric creates this in place of AWApplication (its Test-prefixed
 * name). Before the app's own onCreate it does what a device does and Robolectric does not: the
 * AndroidKeyStore is there, and the manifest's content providers (Firebase's init provider) are
 * installed. A device's runtime also sets a default handler for uncaught exceptions; without one,
 * Crashlytics' handler ends the JVM that hosts every test when a library thread throws (Firebase
 * Sessions' client finds no bound service here), so the exception is printed instead.
 */
public class TestAWApplication extends AWApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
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
        super.onCreate();
    }
}
