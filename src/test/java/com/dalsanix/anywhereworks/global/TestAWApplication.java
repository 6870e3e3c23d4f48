package com.dalsanix.anywhereworks.global;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * Stand-in host part: Robolectric creates this in place of AWApplication (its Test-prefixed
 * name). Before the app's own onCreate it does what a device does and Robolectric does not: the
 * AndroidKeyStore is there, and the manifest's content providers (Firebase's init provider) are
 * installed.
 */
public class TestAWApplication extends AWApplication {
    @Override
    public void onCreate() {
        // A device always has a default handler for uncaught exceptions; without one, Crashlytics
        // ends the whole JVM (System.exit) after recording a background failure.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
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
        super.onCreate();
    }
}
