package com.dalsanix.anywhereworks.global;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * Stand-in host part: Robolectric creates this in place of AWApplication (its Test-prefixed
 * name). Before the app's own onCreate it does what a device does and Robolectric does not: the
 * AndroidKeyStore is there, and the manifest's content providers (Firebase's init provider) are
 * installed, and binding Firebase Sessions' lifecycle service hands over that service's binder
 * (Robolectric would hand a null one, which its client's Messenger cannot send through).
 */
public class TestAWApplication extends AWApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        ComponentName sessions = new ComponentName(this, SessionLifecycleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(sessions, Robolectric
                .buildService(SessionLifecycleService.class).create().get().onBind(new Intent().setComponent(sessions)));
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
