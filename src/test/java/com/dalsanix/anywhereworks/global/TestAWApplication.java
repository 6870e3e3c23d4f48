package com.dalsanix.anywhereworks.global;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.Settings;

import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

import stubs.keystore.AndroidKeyStoreStandIn;

/**
 * Stand-in host part: Robolectric creates this in place of AWApplication (its Test-prefixed
 * name). Before the app's own onCreate it does what a device does and Robolectric does not: an
 * uncaught exception has a default handler, the AndroidKeyStore is there, the device has an
 * ANDROID_ID, the manifest's content providers (Firebase's init provider) are installed, Firebase
 * Sessions' bound service answers, the active network reports internet access as validated
 * (WorkManager's network constraint reads that), and the default ringtone and alarm sound can be
 * played, and the media player knows each web source's duration from the audio it names, and the
 * process is in the background while no screen is started; and the
 * platform credential service, which has no system side here, is absent.
 */
public class TestAWApplication extends AWApplication {
    @Override
    public void onCreate() {
        // A device's runtime has a default handler for uncaught exceptions (it ends the app, after
        // Crashlytics records the crash); here it prints the exception, so a test run goes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught exception in " + thread.getName() + ":");
            e.printStackTrace();
        });
        AndroidKeyStoreStandIn.install();
        allowPatchRequests();
        newProcessCounts();
        // A device's connected network has been validated by the system; Robolectric's default one
        // carries no capabilities, so work that needs a connected network would never run.
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        // A device has a default ringtone and alarm sound; Robolectric's media player knows none.
        for (Uri sound : new Uri[] {Settings.System.DEFAULT_RINGTONE_URI, Settings.System.DEFAULT_ALARM_ALERT_URI}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, sound), new ShadowMediaPlayer.MediaInfo());
        }
        // A device's media framework reads a source's duration from its audio; Robolectric's player
        // never prepares a source it has no media info for.
        ShadowMediaPlayer.setMediaInfoProvider(TestAWApplication::mediaInfo);
        // A device has an ANDROID_ID from its first boot; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
        // Robolectric hands the platform's credential service a binder that never answers (there is
        // no system side to show a chooser); without that service androidx.credentials reaches the
        // provider its manifest meta-data names, here the Google account chooser stand-in.
        ShadowServiceManager.setServiceAvailability(CREDENTIAL_SERVICE, false);
        // Firebase Sessions binds its SessionLifecycleService (declared as its library does) as
        // Firebase starts; a device hands the client the service's own binder, Robolectric none.
        // Only Firebase's own bind gets it (its intent: the component, this process's id as the
        // action, this package); other binds reach their own services.
        try {
            ComponentName sessions = new ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService");
            Intent bind = new Intent().setComponent(sessions)
                    .setAction(String.valueOf(android.os.Process.myPid())).setPackage(getPackageName());
            Service service = Robolectric.buildService(Class.forName(sessions.getClassName())
                    .asSubclass(Service.class)).create().get();
            Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, sessions,
                    service.onBind(bind));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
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
        // A device starts the app in a new process, where the inbox's shared lists are empty and no
        // load is in flight; here the last test's app may have left one unfinished.
        try {
            java.lang.reflect.Field loading = app.interaction.InteractionRepo.class.getDeclaredField("isLoading");
            loading.setAccessible(true);
            for (app.interaction.InteractionRepo repo : new app.interaction.InteractionRepo[] {
                    app.interaction.InteractionRepo.getInboxRepo(), app.interaction.InteractionRepo.getArchiveRepo(),
                    app.interaction.InteractionRepo.getTrashRepo()}) {
                loading.setBoolean(repo, false);
                repo.reset();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        foregroundWhileAScreenIsStarted();
        super.onCreate();
    }

    /**
     * A device's process is in the foreground while one of its screens is started, and in the
     * background once none is; Robolectric's stays in the foreground.
     */
    private void foregroundWhileAScreenIsStarted() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(android.app.Activity activity) {
                importance(++started);
            }

            @Override
            public void onActivityStopped(android.app.Activity activity) {
                importance(--started);
            }

            private void importance(int screens) {
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                        getPackageName(), android.os.Process.myPid(), new String[] {getPackageName()});
                process.importance = screens > 0 ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                Shadows.shadowOf(getSystemService(ActivityManager.class)).setProcesses(java.util.List.of(process));
            }

            @Override
            public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityResumed(android.app.Activity activity) {
            }

            @Override
            public void onActivityPaused(android.app.Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityDestroyed(android.app.Activity activity) {
            }
        });
    }

    /** A web source's media info, its duration read from the WAV header the address serves; none for another source. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String address = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
        if (!address.startsWith("http")) {
            return null;
        }
        try (java.io.InputStream in = new java.net.URL(address).openStream()) {
            java.nio.ByteBuffer head = java.nio.ByteBuffer.wrap(in.readNBytes(44)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            if (head.limit() < 44 || head.getInt(0) != 0x46464952 || head.getInt(36) != 0x61746164) {
                return null;
            }
            // the data chunk's bytes over the bytes a second (RIFF, fmt at 12, data at 36)
            return new ShadowMediaPlayer.MediaInfo((int) (head.getInt(40) * 1000L / head.getInt(28)), 0);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Each test's app stands for a new process, whose token-failure counts start at 0; left over
     * from earlier tests, they ended a later test's session at random (every third counted 401).
     */
    private static void newProcessCounts() {
        app.chat.AuthSession.retryCount = 0;
        try {
            java.lang.reflect.Field count = com.dalsanix.anywhereworks.http.HttpRequestHelper.class.getDeclaredField("retryCount");
            count.setAccessible(true);
            count.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A device's HTTP stack sends PATCH requests; the JVM's HttpURLConnection refuses the method
     * (ProtocolException), so PATCH is added to the methods that class accepts.
     */
    private static void allowPatchRequests() {
        try {
            java.lang.reflect.Field methods = java.net.HttpURLConnection.class.getDeclaredField("methods");
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            Object base = unsafe.staticFieldBase(methods);
            long offset = unsafe.staticFieldOffset(methods);
            String[] known = (String[]) unsafe.getObject(base, offset);
            if (!java.util.Arrays.asList(known).contains("PATCH")) {
                String[] more = java.util.Arrays.copyOf(known, known.length + 1);
                more[known.length] = "PATCH";
                unsafe.putObject(base, offset, more);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
