/*
 * Runs a foreground media-playback notification whose custom small and big views show a title,
 * progress and play/pause, forward, backward and close buttons, and each button sends a broadcast
 * to AudioPlayerReceiver. onStartCommand creates the channel and posts the first notification.
 * After that, the local receiver registered in onCreate redraws the notification on play/pause
 * changes and progress updates, and stops the service on dismissal. Position, duration and title
 * live in fields, so every redraw reuses the latest values from "action_progress". The first call
 * to updatePlayerNotification moves the service into the foreground, and later calls only re-post
 * notification id 1.
 */
package com.dalsanix.anywhereworks.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.receiver.AudioPlayerReceiver
import java.util.Objects

class AudioPlayerService : Service() {

    companion object {
        /**
         * Request code for the forward and backward PendingIntents. It equals the literal 0 used
         * for the others, so those PendingIntents are kept apart only by their Intent actions.
         */
        @JvmField
        val requestCode = 0

        /**
         * FLAG_IMMUTABLE is added only above API 22. FLAG_UPDATE_CURRENT makes a PendingIntent
         * that matches an existing one keep its identity but take the new Intent's extras.
         */
        @JvmStatic
        fun getPendingIntentFlags(): Int {
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        }


        /**
         * Forwards to the given instance's private updatePlayerNotification, so a caller holding a
         * service reference can redraw its notification.
         */
        @JvmStatic
        fun postPlayerNotification(audioPlayerService: AudioPlayerService,
                                   pendingIntent: PendingIntent,
                                   action : String) {
            audioPlayerService.updatePlayerNotification(pendingIntent, action)
        }

    }

    /**
     * Null until the first updatePlayerNotification call. Its null check decides whether
     * startForeground still has to be called.
     */
    private var notificationManager: NotificationManagerCompat? = null
    /**
     * Milliseconds, as the 60000 and 1000 divisors in the time text show. Forward and backward
     * move it by 10000.
     */
    private var currentPosition = 0
    private var totalDuration = 0
    /**
     * Shown in the user_name views. It stays "N/A" until the first "action_progress" broadcast
     * arrives.
     */
    private var titleName = "N/A"
    /**
     * The builder uses this id too, so it must match the channel created in onStartCommand.
     */
    private var channelId = "AudioPlayerNotification"


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // These are the three actions the receiver's when-branches handle. Because the receiver
        // goes through LocalBroadcastManager, only broadcasts sent inside this process reach it.
        val localBrodCastFilter = IntentFilter()
        localBrodCastFilter.addAction("action_audio_player")
        localBrodCastFilter.addAction("action_progress")
        localBrodCastFilter.addAction("dismiss_notification")
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver, localBrodCastFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the service is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val audioAction =  if (intent != null && intent.extras != null) intent.extras!!.get(
            "action_audio_player") else null
        Objects.toString(audioAction)
        // When the extra is missing, toString on the null value gives the text "null". That
        // matches neither "play" nor "pause", so the icon keeps its layout default.
        val actionSelected = intent?.getStringExtra("action_play_or_pause").toString()
        // Same result as getPendingIntentFlags().
        val flagPassed = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // notification channel creation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every start command with the same channelId. On API 26 and above a
            // notification cannot be posted without a channel.
            val notificationChannel = NotificationChannel(
                channelId, "New Notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableLights(true)
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // defining intent
        val intentReceiver = Intent(this@AudioPlayerService, AudioPlayerReceiver::class.java).apply {
            // The action is what AudioPlayerReceiver dispatches on. It also tells this
            // PendingIntent apart from the others that share request code 0.
            action = actionSelected
        }
        // obtaining pending intent with broadcast message having same intent
        val pendingIntentReceiver = PendingIntent.getBroadcast(
            this@AudioPlayerService, 0,
            intentReceiver, flagPassed
        )
        // posting the notification
        updatePlayerNotification(pendingIntentReceiver, actionSelected)
        // If the process is killed, the system does not recreate the service until it is started
        // again explicitly.
        return START_NOT_STICKY
    }


    /**
     * Handles the three local actions registered in onCreate. Each redraw branch builds a fresh
     * play/pause PendingIntent and passes it, with an action string, to updatePlayerNotification.
     */
    private val receiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onReceive(context: Context?, intent: Intent) {
                when(intent.action){
                    "action_audio_player" -> {

                        // The play/pause button is re-pointed to the action in
                        // "action_play_or_pause", and the same string picks the icon. For example,
                        // "pause" shows the play arrow and makes the button send "pause".
                        val flagPassed = getPendingIntentFlags()
                        // creating intent for broadcast receiver.
                        val pressedIntent = Intent(context,AudioPlayerReceiver::class.java)
                        // setting action fo receiver for getting identifying bits.
                        pressedIntent.action = intent.getStringExtra("action_play_or_pause").toString()
                        // getting pending intent for service to hold reference to clicked item.
                        val pendingIntent = PendingIntent.getBroadcast(
                            context, 0, pressedIntent, flagPassed)
                        // posting the notification
                        postPlayerNotification(this@AudioPlayerService, pendingIntent,
                            intent.getStringExtra("action_play_or_pause").toString())

                    }
                    "action_progress" -> {
                        // obtaining the progress details from the intent.
                        currentPosition = intent.getIntExtra("current_audio_position", 0)
                        // Both values overwrite the shared fields, replacing any forward or
                        // backward shift made since the last update.
                        totalDuration = intent.getIntExtra("total_duration", 0)
                        // The broadcast must carry "interaction_title_name", or the !! throws
                        // inside onReceive.
                        titleName = intent.getStringExtra("interaction_title_name")!!
                        // obtaining the pending intent
                        val flagPassed = getPendingIntentFlags()
                        // creating intent for broadcast receiver.
                        val pressedIntent = Intent(context,AudioPlayerReceiver::class.java)
                        // setting action fo receiver for getting identifying bits.
                        pressedIntent.action = "play"
                        // getting pending intent for service to hold reference to clicked item.
                        val pendingIntent = PendingIntent.getBroadcast(
                            context, 0, pressedIntent, flagPassed)
                        // posting the notification
                        postPlayerNotification(this@AudioPlayerService, pendingIntent, "play")
                    }
                    "dismiss_notification"->{
                        // Removes the notification and leaves the foreground. stopSelf then ends
                        // the service, which runs onDestroy and unregisters this receiver.
                        stopForeground(true)
                        stopSelf()
                    }
                }
            }

    }


    /**
     * Rebuilds both RemoteViews from scratch on every call. The action string may first shift
     * currentPosition for forward or backward, and it then picks the play/pause icon.
     * pendingIntent is attached only to the play/pause buttons.
     */
    private fun updatePlayerNotification(pendingIntent: PendingIntent, action: String) {
        val flagPassed = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // for deletion purpose.
        val dismissIntent =  Intent(this@AudioPlayerService, AudioPlayerReceiver::class.java).apply {this}.also {
            it.action = "dismiss"
        }
        val dismissPendingIntent = PendingIntent.getBroadcast(
            this, 0, dismissIntent, flagPassed)

        // for forwarding the audio
        val forwardIntent =  Intent(this@AudioPlayerService, AudioPlayerReceiver::class.java).apply {this}.also {
            it.action = "forward"
        }
        // Forward and backward use the same request code, so only their actions keep them apart.
        val forwardPendingIntent = PendingIntent.getBroadcast(
            this, requestCode, forwardIntent, flagPassed)

        // for moving the audio backward
        val backwardIntent =  Intent(this@AudioPlayerService, AudioPlayerReceiver::class.java).apply {this}.also {
            it.action = "backward"
        }
        val backwardPendingIntent = PendingIntent.getBroadcast(
            this, requestCode, backwardIntent, flagPassed)



        // creating the remote views.
        val notificationLayoutBig = RemoteViews(packageName,R.layout.audio_notification_player_view_big)
        val notificationLayoutSmall = RemoteViews(packageName, R.layout.audio_notification_player_view)


        notificationLayoutBig.setTextViewText(R.id.notification_title, this@AudioPlayerService.
        getString(R.string.app_name))
        notificationLayoutSmall.setTextViewText(R.id.notification_title, this@AudioPlayerService.
        getString(R.string.app_name))

        // adjust the position for forward and backward
        if(action.equals("backward")){
            // The new value is kept in the field, so the shift lasts until the next progress
            // broadcast. For example, 7000 becomes max(-3000, 0) = 0.
            currentPosition = maxOf(currentPosition - 10000, 0)
        }
        if(action.equals("forward")){
            // Clamped to the duration. For example, 55000 with a total of 60000 gives 60000.
            currentPosition = minOf(currentPosition + 10000, totalDuration)
        }
        // The progress bar exists only in the big layout. Its maximum and progress are the same
        // millisecond values.
        notificationLayoutBig.setProgressBar(R.id.audio_player_progress_bar, totalDuration,
            currentPosition, false)
        // Matching ignores case. Any other action, such as "forward", "backward" or "null", leaves
        // the icon as the layout default.
        if(action.equals("play", ignoreCase = true)){
            notificationLayoutBig.setImageViewResource(R.id.play_or_pause, R.drawable.ic_baseline_pause_gray)
            notificationLayoutSmall.setImageViewResource(R.id.play_or_pause, R.drawable.ic_baseline_pause_gray)
        } else if(action.equals("pause", ignoreCase = true)){
            notificationLayoutBig.setImageViewResource(R.id.play_or_pause, R.drawable.ic_baseline_play_arrow_gray)
            notificationLayoutSmall.setImageViewResource(R.id.play_or_pause, R.drawable.ic_baseline_play_arrow_gray)
        }
        notificationLayoutBig.setOnClickPendingIntent(R.id.play_or_pause, pendingIntent)
        notificationLayoutSmall.setOnClickPendingIntent(R.id.play_or_pause, pendingIntent)
        // The close icon is wired only in the big layout. In the small view, dismissal comes only
        // through the delete intent.
        notificationLayoutBig.setOnClickPendingIntent(R.id.notification_close_icon,
            dismissPendingIntent)
        notificationLayoutBig.setOnClickPendingIntent(R.id.two_time_forward, forwardPendingIntent)
        notificationLayoutBig.setOnClickPendingIntent(R.id.two_time_backward,
            backwardPendingIntent)
        notificationLayoutBig.setTextViewText(R.id.user_name, titleName)

        notificationLayoutSmall.setOnClickPendingIntent(R.id.two_time_forward, forwardPendingIntent)
        notificationLayoutSmall.setOnClickPendingIntent(R.id.two_time_backward,
            backwardPendingIntent)
        notificationLayoutSmall.setTextViewText(R.id.user_name, titleName)

        // time details
        val minute = totalDuration / 60000
        val second = totalDuration / 1000 % 60
        // Minutes are not wrapped into hours. For example, 125000 ms gives "2:05", and 3725000 ms
        // gives "62:05".
        val totalDurationText = "$minute:${String.format("%02d", second)}"

        val minuteCurrent = currentPosition / 60000
        val secondCurrent = currentPosition / 1000 % 60
        val currentDurationText = "$minuteCurrent:${String.format("%02d", secondCurrent)}"

        notificationLayoutBig.setTextViewText(R.id.total_duration,totalDurationText)
        // Both time texts are set only on the big layout.
        notificationLayoutBig.setTextViewText(R.id.current_duration,currentDurationText)


        // building the custom notification
        val builder = NotificationCompat.Builder(this,channelId)
            .setContentTitle(AWApplication.appContext.getString(R.string.app_name))
            .setSmallIcon(R.drawable.ws_logo_white).setContentText("Audio")
            .setCustomContentView(notificationLayoutSmall)
            .setCustomBigContentView(notificationLayoutBig)
            .setDeleteIntent(dismissPendingIntent)


       // On the first call the notification is posted and the service is promoted with the same id
       // 1, using the media-playback type on API 29 and above. Storing the manager makes later
       // calls take the notify-only branch.
       if(notificationManager == null){
           notificationManager = NotificationManagerCompat.from(this@AudioPlayerService).apply {
               notify(1,builder.build())
           }
           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
               startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
           } else {
               startForeground(1, builder.build())
           }
       }else{
            notificationManager!!.notify(1,builder.build())
       }

     }


}
