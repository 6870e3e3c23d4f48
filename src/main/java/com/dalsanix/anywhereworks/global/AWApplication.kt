/*
 * Sets up process-wide state at startup: preferences, Sentry error reporting, saving the push
 * token, analytics, three interaction repositories and a connectivity receiver. A lifecycle
 * callback tracks the current activity and, on the first resume after startup or after a memory
 * trim, reconnects sockets and syncs chat when a previous sync has completed. onTrimMemory sets
 * that first-resume flag again, queues one delayed refresh on the shared companion handler, and
 * clears Glide's memory cache. The companion holds the application context, which other code reads
 * statically.
 */
package com.dalsanix.anywhereworks.global

import app.util.HeaderUtils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import app.chat.ChatHelper
import app.chat.EncryptedPrefsProvider
import app.chat.UserAnalytics
import app.chat3.ChatSupportManager
import app.interaction.InteractionRepo
import app.settings.SocketManager

import chat.websocket.ChatWebSocketClient

import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.receiver.NetworkChangeReceiver
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.messaging.FirebaseMessaging

import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid

open class AWApplication : MultiDexApplication() {
    @JvmField var appSettings: SharedPreferences? = null
    @JvmField var preferences: SharedPreferences? = null
    /**
     * The most recently created or resumed activity; it is not cleared on pause or destroy.
     */
    var currentActivity: Activity? = null
        private set
    /**
     * True until the first resume is handled; onTrimMemory sets it back so the next resume
     * reconnects again.
     */
    private var firstResume = true
    /**
     * The refresh last posted by onTrimMemory, kept so that a later trim can cancel it before
     * posting a new one.
     */
    private var pendingSyncTask: Runnable? = null


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)

    }

    override fun onCreate() {
        super.onCreate()

        // The JVM http.agent property sets the default User-Agent for URL connections opened after
        // this point.
        System.setProperty("http.agent", ChatHelper.getUserAgent())

        // Must be assigned before the lines below that use it; reading the lateinit companion
        // field before this throws.
        appContext = applicationContext
        preferences = HeaderUtils.getSharedPreferences(appContext)
        appSettings = EncryptedPrefsProvider(appContext).encryptedPrefs


        SentryAndroid.init(this, AndroidLogger(), SentryOptionsConfigurer(this))

        FirebaseMessaging.getInstance().token.addOnCompleteListener(
            FcmTokenSaver(this)
        )



        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .build()
        )

        val analytics = UserAnalytics(appContext)
        analytics.updateUserAttributes()

        GoogleAnalytics.getInstance(this)

        val index = InteractionRepo.FIRST_PAGE
        val context = applicationContext


        // Each repository gets the application context here, before the framework creates any
        // activity.
        InteractionRepo.INBOX_REPO.init(context)
        InteractionRepo.ARCHIVE_REPO.init(context)
        InteractionRepo.TRASH_REPO.init(context)

        // Registered at runtime for connectivity broadcasts and kept for the life of the process.
        registerReceiver(NetworkChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
                if (firstResume) {
                    // preferences is assigned in onCreate before this callback is registered, so
                    // it is non-null here; a missing sync_completed key counts as false.
                    if (preferences!!.getBoolean("sync_completed", false)) {
                        // firstResume is cleared below in every case, so a first resume on
                        // SyncActivity skips the reconnect until the next trim.
                        if (!activity.javaClass.name.equals(SyncActivity::class.java.name)) {
                            SocketManager.getInstance(appContext).refresh(false)
                            ChatWebSocketClient.getInstance(appContext).connect()
                            val cm =
                                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val activeNetwork = cm.activeNetworkInfo
                            if (activeNetwork != null && activeNetwork.isConnected) { //connected to the internet
                                ChatSupportManager.getInstance(appContext).sync()
                            }
                        }
                    }
                }
                firstResume = false
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                // do nothing
            }

            override fun onActivityStarted(activity: Activity) {
                // do nothing
            }

            override fun onActivityStopped(activity: Activity) {
                // do nothing
            }
        })

        getCodeCacheDir().setReadOnly()
    }


    override fun onTerminate() {
        super.onTerminate()
        // With handler null, the next onTrimMemory creates a fresh handler.
        handler = null
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Relies on onCreate having set preferences; nothing is queued until a sync has completed.
        if (preferences!!.getBoolean("sync_completed", false)) {
            // Reconnect on the next resume and schedule a delayed refresh
            firstResume = true
            // The handler is created on the first trim; a later trim cancels the pending runnable,
            // so at most one refresh is queued. Example: trims at 0 s and 10 s leave only the
            // second, which runs at 40 s.
            if (handler == null) {
                handler = Handler()
            } else {
                pendingSyncTask?.let { handler!!.removeCallbacks(it) }
            }
            pendingSyncTask = ConnectivityRefreshRunnable(this)
            handler!!.postDelayed(pendingSyncTask!!, 30000)
        }
        // Glide caches are cleared on every trim, whether or not a sync has completed.
        Glide.get(this).clearMemory()
        Glide.get(this).trimMemory(level)
    }

    companion object {
        var sessionActive: Boolean = false

        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        val mContext: Context get() = appContext
        /**
         * Null until the first memory trim and again after onTerminate.
         */
        @JvmField var handler: Handler? = null
    }
}
