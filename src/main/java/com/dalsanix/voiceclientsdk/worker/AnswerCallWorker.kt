package com.dalsanix.voiceclientsdk.worker

import com.dalsanix.anywhereworks.R
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.voiceclientsdk.CallActivity
import com.dalsanix.voiceclientsdk.IncomingCallActivity
import com.dalsanix.voiceclientsdk.helpers.CallJDONullableException
import com.dalsanix.voiceclientsdk.helpers.Logger
import com.dalsanix.voiceclientsdk.helpers.PreferenceHelper
import com.dalsanix.voiceclientsdk.helpers.SentryHelper
import com.dalsanix.voiceclientsdk.jdos.CallType
import com.dalsanix.voiceclientsdk.jdos.CallerJDO
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.Voice
import io.sentry.Sentry
import kotlinx.coroutines.delay
import java.io.IOException
import java.util.HashMap
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AnswerCallWorker(
        pContext: Context, workParam: WorkerParameters
) : CoroutineWorker(pContext, workParam) {
    private val TAG = "AnswerCallWorker"


    private var mRingtonePlayer: Ringtone? = null
    private var mCallerJDO: CallerJDO? = null
    private var mDoneWithWork = false
    private var mCallInvite: CallInvite? = null
    private val mObjectMapper = ObjectMapper()
    private val mContext = pContext
    private var mRejectTimer: Timer? = Timer()
    private var mRejectTimerSecond = 0



    @RequiresApi(Build.VERSION_CODES.M)
    override suspend fun doWork(): Result {
        Logger.debug(TAG, "doWork")
        try {
            var mapCallInvite: HashMap<String, String>? = null
            mCallerJDO = mObjectMapper.readValue(
                inputData.getString("call_jdo"),
                CallerJDO::class.java
            )
            // Jackson returns null here when the stored JSON is the literal null.
            if (mCallerJDO == null) {
                try {
                    throw CallJDONullableException("CallJDO is null")
                }catch (e: Exception){
                    e.printStackTrace()
                    Sentry.captureException(e)
                }
                // Success rather than failure or retry, so WorkManager does not run this invite
                // again.
                return Result.success()
            }

            try {
                mapCallInvite = ObjectMapper().readValue(
                    (inputData.getString("intent_call_invite_object")),
                    HashMap::class.java
                ) as HashMap<String,String>
                if (mapCallInvite.containsKey("twi_params")){
                    // twi_params holds "&"-separated key=value pairs; any pair whose text contains
                    // "expires_at" is checked.
                    val twiParams = mapCallInvite.get("twi_params").toString()
                    twiParams.split("&").forEach {
                        if(it.contains("expires_at")){
                            // Takes everything after the first "=", e.g. "expires_at=12345" gives
                            // 12345; a non-numeric value throws NumberFormatException, which skips
                            // the IOException handler and lands in the outer catch, ending the
                            // work without ringing.
                            val expiredAtTime = it.substring(it.indexOf("=") +1).toLong()
                            Logger.debug(TAG,"Expires at Value  $expiredAtTime" )
                            // Shifts the device clock by the offset saved under TIME_DIFF (0 when
                            // none is saved) before comparing with expires_at, so both must be in
                            // milliseconds; e.g. clock 10,000 minus offset 2,000 gives 8,000,
                            // which has expired for expires_at 7,999.
                            val currentTimeStamp = System.currentTimeMillis() - PreferenceHelper(mContext).mPreference.getLong(
                                PreferenceHelper.TIME_DIFF,0)
                            if (currentTimeStamp > expiredAtTime){
                                Logger.debug(TAG,"Call has expired")
                                // Returning here, before any receiver is registered or the
                                // ringtone starts, leaves nothing to unregister or stop.
                                return Result.success()
                            }
                        }
                    }

                }
            }catch (e: IOException){
                e.printStackTrace()
                Sentry.captureException(e)
            }

            // Register the call answer receiver
            val answerIntentFilter = IntentFilter()
            // These actions go to mCalAnswerReceiver, whose onReceive ignores them.
            answerIntentFilter.addAction("stopringtone")
            answerIntentFilter.addAction("openCallactivity")
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mCalAnswerReceiver, answerIntentFilter)
            Logger.debug(TAG, "mCallInvite Value as raw ${inputData.getString("intent_call_invite_object")}" )
            Logger.debug(TAG, "mCallInvite Value as Map $mapCallInvite" )

            if(mCallInvite == null){
                mCallInvite = getCallInvite()
            }

            // Register call action receiver
            val intentFilter = IntentFilter()
            intentFilter.addAction("ACTION_CALL_CANCELLED")
            intentFilter.addAction("answer_call")
            intentFilter.addAction("call_hangup")
            intentFilter.addAction("stop_ring")
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter)

            // Play Ring tone
            mRingtonePlayer = RingtoneManager.getRingtone(mContext, Settings.System.DEFAULT_RINGTONE_URI)
            if (mRingtonePlayer == null) {
                mRingtonePlayer = RingtoneManager.getRingtone(mContext, Settings.System.DEFAULT_ALARM_ALERT_URI)
            }
            val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Any filter other than INTERRUPTION_FILTER_ALL counts as priority mode: then nothing
            // rings, IS_ON_CALL stays unchanged and no foreground notification is shown.
            val isPriorityMode = notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
            // IS_ON_CALL lives in the companion object, so one worker's active call keeps later
            // invites in the same process from ringing.
            if (!IS_ON_CALL && !isPriorityMode) {
                mRingtonePlayer!!.play()
            }
            // First tick after 1 s, then every second; the task gives up on the 30th tick,
            // matching the 30 one-second delays below.
            mRejectTimer!!.scheduleAtFixedRate(mRejectTimerTask, 1000, 1000)
            Logger.debug(TAG, "CallInvitee Jdo $mCallInvite")
            Logger.debug(TAG, "Add Notification ")
            if (!isPriorityMode) {
                IS_ON_CALL = true
                // setForeground calls getForegroundInfo, which posts the incoming-call
                // notification under id 11.
                setForeground(getForegroundInfo())
            }
            // Keeps the worker, its receivers and the ringtone alive for about 30 s (30 × 1000
            // ms); delay is cancellable, so cancelAllWorkByTag ends this wait early.
            for (i in 0..29) {
                delay(1000)
            }
        }catch  (e: Exception){
            e.printStackTrace()
            mRingtonePlayer?.stop()
            Sentry.captureException(e)
        } finally {
            // However the work ends (the wait runs out, it is cancelled or fails), so that a later
            // call's broadcasts reach only its own worker; one never registered is ignored.
            Logger.debug(TAG, "Un register Receiver  ")
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCalAnswerReceiver)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver)
        }
        return Result.success()
    }

    /**
     * Resumes only when Voice.handleMessage reports an invite; an IOException while parsing is
     * rethrown into the caller's catch.
     */
    suspend fun getCallInvite() = suspendCoroutine<CallInvite> {continuation ->

        mCallerJDO = mObjectMapper.readValue(
            inputData.getString("call_jdo"),
            CallerJDO::class.java
        )
        if (mCallerJDO == null) {
            try {
                throw CallJDONullableException("CallJDO is null")
            }catch (e: Exception){
                e.printStackTrace()
                Sentry.captureException(e)
            }
        }
        var mapCallInvite: HashMap<String, String>? = null
        if (mCallerJDO != null) {
            try {
                mapCallInvite = ObjectMapper().readValue(
                    (inputData.getString("intent_call_invite_object")),
                    HashMap::class.java
                ) as HashMap<String, String>
                Voice.handleMessage(mContext, mapCallInvite, object : MessageListener {

                    override fun onCallInvite(callInvite: CallInvite) {
                        continuation.resume(callInvite)
                        Logger.debug(TAG, "mCallInvite Value on onCallInvite$mCallInvite")
                    }

                    override fun onCancelledCallInvite(
                        cancelledCallInvite: CancelledCallInvite,
                        callException: CallException?
                    ) {
                        // Cancelled invites are not handled here
                    }
                })
            } catch (e: IOException) {
                continuation.resumeWithException(e)
                e.printStackTrace()
                Sentry.captureException(e)
            }
        }
    }

    var mCalAnswerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        Logger.debug(TAG, "getForegroundInfo")
        if(mCallInvite == null){
            mCallInvite = getCallInvite()
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val foregroundNotification = addNotification()
            // FOREGROUND_SERVICE_TYPE_PHONE_CALL only exists from Q; both branches use
            // notification id 11.
            ForegroundInfo(11, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        } else {
            val foregroundNotification = addNotification()
            ForegroundInfo(11, foregroundNotification)
        }

    }

    var mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try{
                if (intent.action == "ACTION_CALL_CANCELLED") {
                    IS_ON_CALL = false
                    // Tells other local listeners the call ended.
                    LocalBroadcastManager.getInstance(pContext).sendBroadcast(
                        Intent("ACTION_CALL_STATE_CHANGED")
                            .putExtra(
                                "call_state",
                                ConstantsVoiceClient.CallState.ENDED
                            )
                    )
                    if (mRingtonePlayer != null && mRingtonePlayer!!.isPlaying){
                        mRingtonePlayer!!.stop()
                    }
                    onStopped()
                    mDoneWithWork = true
                } else if (intent.action == "call_hangup") {
                    Logger.debug(TAG, "CALL_HANGUP is called...")
                    IS_ON_CALL = false
                    // Throws if no invite was obtained; the catch below reports it and the
                    // ringtone is still stopped afterwards.
                    mCallInvite!!.reject(mContext)
                } else if (intent.action == "answer_call") {
                    Logger.debug(TAG, "the ANSWER_CALL is calling...")
                    val callActivityIntent = Intent(mContext, CallActivity::class.java)
                    callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(
                                    "call_type",
                                    CallType.INCOMING
                            )
                        .putExtra("call_jdo", mCallerJDO)
                        .putExtra("CallWorker", "CallWorker")
                            .putExtra("intent_call_invite_object", mCallInvite)
                    // Stopping the ring first keeps it from playing over CallActivity.
                    stopRingtone()
                    mContext.startActivity(callActivityIntent)
                    Logger.debug(TAG, " Answer the call ")
                } else if (intent.action == "stop_ring") {
                    Logger.debug(TAG, "STOP_RING")
                    stopRingtone()
                }
            }catch (e: Exception){
                e.printStackTrace()
                SentryHelper.captureException(mContext,e)
            }
            // Runs after every action, including unrelated or failed ones, so any broadcast on
            // this receiver silences the ringtone and cancels the reject timer.
            stopRingtone()
        }
    }

    /**
     * A standalone nested class so the explicit Decline intent can reach it without a worker
     * instance.
     */
    class NotificationBroadCaseReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // Check if the broadcast receiver has a context and indent or not
            if (context != null && intent != null) {
                // hasExtra only checks that the key is present, not its value, so the Decline
                // intent built in addNotification (which puts false) still triggers a hang-up.
                if (intent.hasExtra("hangupcall")) {
                    Intent().also {
                        it.action = "call_hangup"
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                }
            }
        }
    }

    private fun isScreenLocked(): Boolean {
        val keyguardManager = mContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.inKeyguardRestrictedInputMode()
    }

    private fun addNotification(): Notification {
        Logger.debug(TAG, "addNotification")
        // FLAG_IMMUTABLE exists only from API 23, the first level above LOLLIPOP_MR1.
        val flag: Int = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
             PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        Logger.debug(TAG, "mCallInvite Value add Notification  " + inputData.getString("intent_call_invite_object"))
        // A new channel id for every notification; a channel's settings cannot be changed once
        // created, so each notification gets the configuration applied below.
        val channelId = (Random().nextInt() + 1).toString()
        val broadCastIntent = Intent(mContext, NotificationBroadCaseReceiver::class.java)
        broadCastIntent.putExtra("hangupcall", false)
        // Shares request code 1002 with the full-screen intent, but broadcast and activity
        // PendingIntents are matched separately, so they do not replace each other.
        val pendingDeclineIntent = PendingIntent.getBroadcast(
                mContext,
                1002,
                broadCastIntent,
                flag
        )
        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, "Incoming call", NotificationManager.IMPORTANCE_HIGH)
            // Silent, because the worker plays the ringtone itself; shown in full on the lock screen.
            notificationChannel.setSound(null, null)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val foregroundMainActivityIntent = Intent(mContext, IncomingCallActivity::class.java)
        Logger.debug(TAG, "mCallInvite Value Object Value  $mCallInvite")
        foregroundMainActivityIntent.putExtra("intent_call_invite_object", mCallInvite)
            .putExtra("call_jdo", mCallerJDO)
            .putExtra("call_type", CallType.INCOMING)
            .putExtra("CallWorker", "CallWorker")
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        val callActivityIntent = Intent(mContext, CallActivity::class.java)
        callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("call_type", CallType.INCOMING)
                .putExtra("call_jdo", mCallerJDO)
                .putExtra("answer_inbound_call", true)
                .putExtra("intent_call_invite_object", mCallInvite)
        val pendingNotificationIntent = PendingIntent.getActivity(mContext, 1002, foregroundMainActivityIntent, flag)
        val pendingIntent = PendingIntent.getActivity(mContext, 1003, callActivityIntent, flag)

        // No sound on the notification because the worker plays the ringtone itself.
        val notificationBuilder = NotificationCompat.Builder(mContext, channelId)
            .setSmallIcon(R.drawable.ic_call_voice_client)
                .setContentTitle("Incoming call")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(null)
                .addAction(
                        NotificationCompat.Action(
                            R.drawable.ic_call_end,
                            "Decline",
                                pendingDeclineIntent
                        )
                )
                .setAutoCancel(true)
                .setFullScreenIntent(pendingNotificationIntent, true)

        try {
            // A missing number is reported, and the notification is still built without content
            // text.
            if (mCallerJDO?.number == null) {
                throw CallJDONullableException("CallJDO number is null")
            } else {
                notificationBuilder.setContentText(mCallerJDO?.number)
            }
        }catch (e: Exception){
            e.printStackTrace()
            Sentry.captureException(e)
        }
        notificationBuilder.addAction(
            NotificationCompat.Action(
                R.drawable.ic_call_end,
                "Answer",
                pendingIntent
            )
        )
        Logger.debug(TAG, "mCallInvite Value App is in use ")
        return notificationBuilder.build()
    }

    /**
     * Safe to call more than once: Timer.cancel has no effect on an already cancelled timer, and
     * onStopped is called every time.
     */
    fun stopRingtone() {
        try {
            /* Stop the player if it is still playing */
            if (mRingtonePlayer != null && mRingtonePlayer!!.isPlaying) {
                mRingtonePlayer!!.stop()
            }
            /* Mark the work as done and stop the reject timer */
            mDoneWithWork = true
            mRejectTimer?.cancel()
        }catch(e: Exception){
            e.printStackTrace()
            SentryHelper.captureException(mContext,e)
        }
        onStopped()
    }

    private val mRejectTimerTask: TimerTask = object : TimerTask() {
        override fun run() {
            // Stop this task once the timer has been released
            if (mRejectTimer == null) {
                cancel()
            }

            // Count the seconds and give up on the call after 30 of them
            mRejectTimerSecond++
            if (mRejectTimerSecond >= 30) {
                mRejectTimer?.cancel()
                cancel()
                mRejectTimer = null

                if(mRingtonePlayer != null && mRingtonePlayer!!.isPlaying){
                    mRingtonePlayer!!.stop()
                }
                // Cleared so the next invite can ring again.
                IS_ON_CALL = false
                // The action string includes a trailing space; listeners must register exactly the
                // same string.
                LocalBroadcastManager.getInstance(pContext).sendBroadcast(
                    Intent(
                        "ACTION_CALL_UN_ANSWERED "
                    )
                )
                // Cancels every worker tagged with this class name, including this one while it
                // waits in doWork.
                WorkManager.getInstance(pContext).cancelAllWorkByTag(AnswerCallWorker::class.java.name)
            }
        }
    }

    companion object {
        /**
         * Process-wide flag shared by all AnswerCallWorker instances.
         */
        var IS_ON_CALL = false

    }


}
