/*
 * Runs one voice call as a foreground service. A client binds, passes caller details and call type
 * through LocalBinder, and then either hands over an incoming invite to accept or controls the
 * call through mute, speaker, DTMF, hold and hangup. Twilio Voice events arrive in the listener
 * built by callListener(), which stores the active call and starts the per-second duration timer,
 * at once for incoming calls and otherwise after a 40 s delay. On a disconnect with a sid, the
 * listener broadcasts a call-log record and sends an analytics event. A cellular call seen by the
 * phone-state listener pauses the call by muting and dropping audio focus, and the call resumes
 * when the phone is idle again; a hangup from the binder or the notification action stops the
 * service, and onDestroy restores audio and broadcasts ENDED.
 */
package com.dalsanix.voiceclientsdk;

import com.dalsanix.anywhereworks.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.voiceclientsdk.helpers.CallLogHelper;
import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO;
import com.dalsanix.voiceclientsdk.jdos.CallType;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;

import java.util.Timer;
import java.util.TimerTask;

public class CallService extends Service {

    private final String TAG = "TwillioVoiceService";
    /**
     * Elapsed call time, advanced only by CustomerTimerTask once per second and read at disconnect
     * for the logged duration and the analytics label.
     */
    int mHours=0, mMinute=0, mSecond=0;
    /**
     * Static, so these are shared by every instance: onCreate sets mIsOnCall and clears
     * mIsCallHangedUp, and onDestroy clears both. mIsCallHangedUp also blocks startCallTimer and
     * makes onConnected disconnect a call that connects after a hangup.
     */
    static boolean mIsOnCall, mIsCallHangedUp;
    /**
     * Set only when the SDK reports onConnected and cleared on hangup or disconnect; every binder
     * control does nothing while it is null.
     */
    private Call mActiveCall;
    private CallInvite mCallInvite;
    private String mCallSid;
    private CallListeners mCallListener;
    private CallType mCallType;
    private CallerJDO mCallerJDO;
    /**
     * Created only for non-incoming calls in startCallStatusFailureTimer; stopCallTimer removes
     * its pending runnable.
     */
    private Handler mCallStatusFailureHandler;
    private AudioManager mAudioManager;
    private CustomerTimerTask mTimerTask;
    private Timer mTimer;
    private boolean mSpeakerEnabled = false;
    /**
     * mIsCallPaused makes pause and resume each run once per cellular call, and
     * mMicStateBeforePause is the mic state that resume restores.
     */
    private boolean mIsCallPaused = false;
    private boolean mMicStateBeforePause = false;
    /**
     * The audio mode read just before focus is taken, and restored when focus is released.
     */
    private int mSavedAudioMode = AudioManager.MODE_NORMAL;
    /**
     * The speakerphone state from before onCreate forced it off; onDestroy puts it back.
     */
    private boolean mOldSpeakerPhoneState = false;
    private CustomPhoneStateListener mCustomPhoneStateListener;
    private AppConfig mAppConfig;
    /**
     * Wall-clock millis taken in onCreate and stored as the call-log creation date.
     */
    long mTimeOfCall = 0;
    public LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public void setCallListener(CallListeners callListener) {
            mCallListener = callListener;
        }

        public CallService getService() {
            return CallService.this;
        }

        /**
         * onDisconnected reads this caller's contact id, names and number, so it must be set
         * before a call with a sid ends.
         */
        public void setCallerJDO(CallerJDO callerJDO) {
            mCallerJDO = new CallerJDO(callerJDO);
            Logger.info(TAG, ": call JDO set ::: "+callerJDO+" ::: "+ mCallerJDO);
        }

        public void setCallType(CallType callType) {
            // Decides at connect time whether the timer starts at once (INCOMING) or after the
            // delay, and picks the log type at disconnect; any other value, including null, gets
            // neither Inbound nor Outbound.
            mCallType = callType;
        }


        /**
         * To accept the call
         */
        public void setCallInviteAndAccept(CallInvite call) {
            // The sid is taken from the invite before accepting. The outcome arrives through
            // mTwilioCallListener. An exception thrown by accept is reported to mCallListener as
            // a connection failure and the service stops.
            mCallInvite = call;
            mCallSid=mCallInvite.getCallSid();
            Logger.info(TAG, ": setCallInviteAndAccept Before ::: ");
            try {
                mCallInvite.accept(getApplicationContext(), mTwilioCallListener);
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallListener != null) {
                    mCallListener.onConnectionFailure();
                }
                // The worker's on-call flag is cleared on every path that ends a call: here,
                // hangUp, connect failure, disconnect and onDestroy.
                AnswerCallWorker.Companion.setIS_ON_CALL(false);
                stopSelf();
            }
            Logger.info(TAG, ": setCallInviteAndAccept After ::: ");
        }

        public CallInvite getCallInvite() {
            return mCallInvite;
        }

        public CallerJDO getCallerJDO() {
            return mCallerJDO;
        }

        /**
         * Disconnects the current call
         */
        public void disconnectCall() {
            // Goes through hangUp, which notifies the listener and stops the service even when no
            // call is active.
            hangUp();
        }

        /**
         * Start Call Timer when call Received
         */
        public void startCallTimer() {
            CallService.this.startCallTimer();
        }

        /**
         * Mute/UnMute the Call.
         *
         * @return if the call is now muted
         */
        public boolean toggleMute() {
            if (mActiveCall != null) {
                Logger.info(TAG, "Mute value : " + mActiveCall.isMuted());
                // The new state is the inverse of the call's current flag, so repeated calls
                // alternate; with no active call nothing changes and false is returned.
                boolean newMuteState = !mActiveCall.isMuted();
                mActiveCall.mute(newMuteState);
                return newMuteState;
            } else return false;
        }

        /**
         * Check the mic state
         *
         * @return if mic is enabled
         */
        public boolean isMicEnabled() {
            // Reports true when no call is active.
            if (mActiveCall != null) {
                return !mActiveCall.isMuted();
            } else
                return true;
        }

        /**
         * Sets the audio mode to speaker/handset mode
         *
         * @param speakerEnabled is speaker to be turned on or off
         */
        public void setSpeakerMode(boolean speakerEnabled) {
            // Only the flag and the audio manager change here; onDisconnected forces the speaker
            // off, and onDestroy restores the pre-call state regardless of this flag.
            mSpeakerEnabled = speakerEnabled;
            mAudioManager.setSpeakerphoneOn(speakerEnabled);
        }

        /**
         * Check Speaker Mode
         *
         * @return if speaker enabled or not
         */
        public boolean isSpeakerEnabled() {
            return mSpeakerEnabled;
        }

        /**
         * Send digits while the call is active.
         */
        public void sendDtmf(String digits) {
            if (mActiveCall != null)
                mActiveCall.sendDigits(digits);
        }

        /**
         * To hold the call
         */
        public void holdCurrentCall(boolean isOnHold) {
            if (mActiveCall != null)
                mActiveCall.hold(isOnHold);
        }
    }

    /**
     * The Twilio listener, the phone-state listener and the config are built before onCreate runs,
     * so the phone listener exists when onCreate registers it.
     */
    public CallService() {
        mTwilioCallListener = callListener();
        mCustomPhoneStateListener = new CustomPhoneStateListener();
        mAppConfig = new AppConfig(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Because both flags are static, each new instance marks a call in progress and clears any
        // hangup left from an earlier instance.
        mIsOnCall = true;
        mIsCallHangedUp = false;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mOldSpeakerPhoneState = mAudioManager.isSpeakerphoneOn();
        // Every call starts on the earpiece; the line above saved the earlier setting for
        // onDestroy.
        mAudioManager.setSpeakerphoneOn(false);
        mTimeOfCall = System.currentTimeMillis();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CALL_HANGUP");
        // The notification's Hang Up action sends ACTION_CALL_HANGUP with this app's package set,
        // which lets the receiver be registered as not exported.
        ContextCompat.registerReceiver(this, mCallHangupReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Cellular state changes drive the pause and resume in CustomPhoneStateListener until
        // onDestroy switches the listener to LISTEN_NONE.
        telephonyManager.listen(mCustomPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        Logger.debug(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes onCreate: it restores the speaker, unregisters the receiver and phone
        // listener registered there, clears the call flags and broadcasts ENDED.
        mAudioManager.setSpeakerphoneOn(mOldSpeakerPhoneState);
        unregisterReceiver(mCallHangupReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
                .listen(mCustomPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mIsCallHangedUp = false;
        mIsOnCall = false;
        AnswerCallWorker.Companion.setIS_ON_CALL(false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_CALL_STATE_CHANGED").putExtra("call_state", ConstantsVoiceClient.CallState.ENDED));
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command rebuilds the notification and promotes the service to the foreground;
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        addNotification();
        Logger.debug(TAG, "onStartCommand");
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the call only through this binder, and the phone-state listener uses the
        // same instance.
        return mBinder;
    }

    /**
     * Call Timer functions
     */
    private class CustomerTimerTask extends TimerTask {
        /**
         * Runs on the Timer's thread once per second. Example: after 0:59:59 the next tick gives
         * 1:00:00, because seconds and minutes both wrap at 59.
         */
        @Override
        public void run() {

            Logger.info(TAG,  "Hours  :    " + mHours + "     Minute  :   " + mMinute + "     Second      :       " + mSecond);

            if (mSecond == 59) {
                mSecond = 0;
                if (mMinute == 59) {
                    mMinute = 0;
                    mHours++;
                } else
                    mMinute++;
            } else {
                mSecond++;
            }

            if (mCallListener != null) {
                mCallListener.setCallTimer(mHours, mMinute, mSecond);
            }
            // Example: 1 h 2 min 3 s gives 3600000 + 120000 + 3000 = 3723000 ms, broadcast as
            // call_timer.
            long milliSecSinceCallConnected = (mHours * 60 * 60 * 1000) + (mMinute * 60 * 1000) + (mSecond * 1000);
            Intent callStateIntent = new Intent("ACTION_CALL_TIMER").putExtra("call_timer", milliSecSinceCallConnected);
            LocalBroadcastManager.getInstance(CallService.this).sendBroadcast(callStateIntent);
            if (mTimer == null) cancel();
        }
    }

    private void startCallTimer() {
        // Starts only if no timer exists and no hangup happened. stopCallTimer cancels mTimer but
        // does not null it, so a timer starts at most once per service instance; later calls,
        // including the delayed mCallFailRunnable, do nothing.
        if (!(mTimer != null || mIsCallHangedUp)) {
            mTimer = new Timer();
            mTimerTask = new CustomerTimerTask();
            // The first tick runs immediately, so the listener sees 0:00:01 as soon as the timer
            // starts.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        }
    }

    private void stopCallTimer() {
        if (mTimer != null) {
            boolean timerTaskStatus = mTimerTask.cancel();
            mTimer.cancel();
            Logger.info(TAG, "Timer Task Status cancelled:" + timerTaskStatus);
        }
        // This also cancels a pending delayed start, so an outgoing call that ends within 40
        // seconds never starts its timer.
        if (mCallStatusFailureHandler != null)
            mCallStatusFailureHandler.removeCallbacks(mCallFailRunnable);
    }


    /**
     * Phone Listener Functions
     */
    private class CustomPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // IDLE resumes the call, OFFHOOK or RINGING pause it, and any other state is treated
            // like IDLE.
            boolean isHoldCall = false;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isHoldCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    isHoldCall = true;
                    break;
            }
            // Ignored while no VoIP call is connected, so a cellular call before connection pauses
            // nothing.
            if (mActiveCall != null) {
                if (isHoldCall) {
                    // The pause runs once per cellular call. The mic is muted only if it was on at
                    // that moment; audio focus is always released.
                    if (!mIsCallPaused) {
                        mIsCallPaused = true;
                        mMicStateBeforePause = mBinder.isMicEnabled();
                        if (mBinder.isMicEnabled()) {
                            mBinder.toggleMute();
                            if (mCallListener != null) {
                                mCallListener.updateMicAndSpeakerStatus();
                            }
                        }
                        setAudioFocus(false);
                    }
                } else {
                    if (mIsCallPaused) {
                        mIsCallPaused = false;
                        // The mute is toggled back only if the current mic state differs from the
                        // saved one. A mic that was already muted before the pause therefore stays
                        // muted.
                        if (mBinder.isMicEnabled() != mMicStateBeforePause) {
                            mBinder.toggleMute();
                            if (mCallListener != null) {
                                mCallListener.updateMicAndSpeakerStatus();
                            }
                        }
                        // Takes focus again and switches back to communication mode.
                        setAudioFocus(true);
                    }
                }
            }
        }
    }


    /**
     * Posted 40000 ms after a non-incoming call connects; it starts the duration timer unless a
     * timer already exists or the call was hung up.
     */
    private Runnable mCallFailRunnable = new Runnable() {
        @Override
        public void run() {
            startCallTimer();
        }
    };


    private void hangUp() {
        // Set first, so that a call connecting after this point is disconnected in onConnected and
        // its timer cannot start.
        mIsCallHangedUp = true;
        AnswerCallWorker.Companion.setIS_ON_CALL(false);
        // Without an active call, for example before the invite connects, nothing is disconnected,
        // but the listener is still told and the service still stops.
        if (mActiveCall != null) {
            stopCallTimer();
            mActiveCall.disconnect();
            mActiveCall = null;
        }
        if (mCallListener != null) {
            mCallListener.onDisconnected();
        }
        stopSelf();
    }

    private void addNotification() {

        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Above API 22, FLAG_IMMUTABLE replaces FLAG_UPDATE_CURRENT; the two are not combined.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("is_ongoing_call", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingIntentFlag);

        PendingIntent hangUpPendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("ACTION_CALL_HANGUP").setPackage(getPackageName()), pendingIntentFlag);
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // A low-importance channel with no sound. Creating a channel whose id already exists
            // is allowed, so repeated start commands can rerun this.
            NotificationChannel callnotificationChannel = new NotificationChannel("CALL_NOTIFICATION", "Call", NotificationManager.IMPORTANCE_LOW);
            callnotificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(callnotificationChannel);
        }
        notification =
                new NotificationCompat.Builder(this, "CALL_NOTIFICATION")
                        .setSmallIcon(R.drawable.ic_call_voice_client)
                        .setContentTitle("You are on a Call")
                        .setContentIntent(pendingIntent)
                        .addAction(new NotificationCompat.Action(R.drawable.ic_call_end, "Hang Up",
                                hangUpPendingIntent)).build();
        // From API 29 the phone-call foreground service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(9, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(9, notification);
        }

    }

    /**
     * Listeners to update the call status
     */
    public interface CallListeners {
        void onConnected();

        void onDisconnected();

        void onConnectionFailure();

        void updateMicAndSpeakerStatus();

        /**
         * Called from the Timer's background thread once per second with the elapsed time.
         */
        void setCallTimer(int hours, int minute, int second);
    }

    /**
     * Change Audio Mode
     */
    private void setAudioFocus(boolean setFocus) {
        // true saves the current mode, requests transient voice-call focus and switches to
        // MODE_IN_COMMUNICATION; false restores the saved mode and abandons focus. A second true
        // without a false in between would save MODE_IN_COMMUNICATION as the mode to restore.
        if (mAudioManager != null) {
            if (setFocus) {
                mSavedAudioMode = mAudioManager.getMode();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();

                    AudioFocusRequest focusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                                    .setAudioAttributes(playbackAttributes)
                                    .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                                        @Override
                                        public void onAudioFocusChange(int focusChange) {

                                        }
                                    })
                                    .build();
                    mAudioManager.requestAudioFocus(focusRequest);
                } else {
                    mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(mSavedAudioMode);
                mAudioManager.abandonAudioFocus(null);
            }
        }
    }


    /**
     * Initialize call listener
     * Sets Callback function to capture events happening on call
     */
    private Call.Listener callListener() {


        return new Call.Listener() {
            @Override
            public void onRinging(@NonNull Call call) {
            }

            // Call reconnecting event is currently disabled.
            @Override
            public void onReconnecting(@NonNull Call call, @NonNull CallException twilioException) {
            }

            @Override
            public void onReconnected(@NonNull Call call) {

            }

            @Override
            public void onConnected(Call call) {
                // Focus and communication mode are taken before the call is published to
                // mActiveCall.
                setAudioFocus(true);
                Logger.debug(TAG, "Connected");
                mActiveCall = call;
                // Incoming calls are timed from connection; other types start the timer after the
                // 40 s delay, unless the binder's startCallTimer starts it earlier.
                if (mCallType == CallType.INCOMING)
                    startCallTimer();
                else
                    startCallStatusFailureTimer();
                if (mCallListener != null) {
                    mCallListener.onConnected();
                }
                // Handles a hangup that arrived before the connection: the call is disconnected
                // right after connecting and its timer is stopped.
                if (mIsCallHangedUp) {
                    mActiveCall.disconnect();
                    stopCallTimer();
                }
            }

            /***
             * Invoked if there is a problem setting up a call
             */
            @Override
            public void onConnectFailure(Call call, CallException error) {

                // The error is logged against the invite's sid, from and to values.
                CallLogHelper.logErrorCall(CallService.this, mCallInvite.getCallSid(), mCallInvite.getFrom(),
                        mCallInvite.getTo(), String.valueOf(error.getErrorCode()), error.getMessage());
                setAudioFocus(false);
                Logger.debug(TAG, "Connect failure");
                String message = String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage());
                Logger.debug(TAG, " Connect failure " + message);
                if (mCallListener != null) {
                    mCallListener.onConnectionFailure();
                }
                mIsOnCall = false;
                AnswerCallWorker.Companion.setIS_ON_CALL(false);
                stopSelf();

            }


            /**
             * Invoked when call gets disconnected
             */
            @Override
            public void onDisconnected(Call call, CallException error) {
                // The speaker is turned off, focus released, the call cleared and the timer
                // stopped before the listener is told, so the client sees a stopped timer.
                mAudioManager.setSpeakerphoneOn(false);
                setAudioFocus(false);
                Logger.debug(TAG, "onDisconnected Called");
                mActiveCall = null;
                stopCallTimer();
                if (mCallListener != null) {
                    mCallListener.onDisconnected();
                }
                mIsOnCall = false;
                // The call-log record and the analytics event are produced only when the call has
                // a sid.
                if (call.getSid() != null) {
                    CallHistoryJDO callHistoryJDO = new CallHistoryJDO();
                    callHistoryJDO.setCallSId(call.getSid());
                    callHistoryJDO.setCallerContactId(mCallerJDO.getExtContactId());
                    if (mCallerJDO.getFirstName() != null) {
                        // The name becomes "First Last", or "First " with a trailing space when
                        // the last name is null; with no first name it stays unset.
                        callHistoryJDO.setCallerName(mCallerJDO.getFirstName() + " "
                                + (mCallerJDO.getLastName() == null ? "" : mCallerJDO.getLastName()));
                    }
                    callHistoryJDO.setCreatedDate(mTimeOfCall);
                    // Example: 0 h 2 min 5 s gives 125 seconds.
                    int duration = ((mHours * 3600) + (mMinute * 60) + (mSecond));
                    callHistoryJDO.setCallDuration(duration);
                    // Call types other than INCOMING and OUTGOING leave both type and type id
                    // unset.
                    if (mCallType == CallType.INCOMING) {
                        callHistoryJDO.setType("Inbound");
                        callHistoryJDO.setCallTypeId("a7c2e057-7124-4f94-aa97-c06472c28bf0");
                    } else if(mCallType==CallType.OUTGOING){
                        callHistoryJDO.setType("Outbound");
                        callHistoryJDO.setCallTypeId("8b14547d-eb03-4c48-b240-d94e3667b451");
                    }
                    callHistoryJDO.setCallFrom(call.getFrom());
                   // The callee number comes from the caller details, while the from value comes
                   // from the SDK call.
                   callHistoryJDO.setCallTo(mCallerJDO.getNumber());
                    LocalBroadcastManager.getInstance(CallService.this).sendBroadcast(new Intent("ACTION_ADD_CALL_LOG").putExtra("call_log_jdo", callHistoryJDO));
                    String callDuration;
                    if (mHours > 0) {
                        // Example: 1 h 2 min 3 s gives "01 : 02 : 03", and 2 min 5 s under an hour
                        // gives "02 : 05"; the result becomes the analytics label.
                        callDuration = String.format("%02d : %02d : %02d", mHours, mMinute, mSecond);
                    } else {
                        callDuration = String.format("%02d : %02d", mMinute, mSecond);
                    }
                    // Sent with category "BL Call" and the sid as action; GoogleAnalyticsHelper
                    // sends it to both its user and account trackers.
                    GoogleAnalyticsHelper.getInstance(CallService.this).trackEvent("BL Call", call.getSid(), "Success -" + callDuration);
                }
                AnswerCallWorker.Companion.setIS_ON_CALL(false);
                stopSelf();
            }
        };
    }


    /**
     * Call status failure timer function
     */
    private void startCallStatusFailureTimer() {
        // Each call creates a new Handler on the current thread's looper, and only the newest is
        // kept for stopCallTimer to cancel.
        mCallStatusFailureHandler = new Handler();
        mCallStatusFailureHandler.postDelayed(mCallFailRunnable, 40000);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; each ACTION_CALL_HANGUP it receives
     * ends the call through hangUp.
     */
    BroadcastReceiver mCallHangupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hangUp();
        }
    };
    /**
     * Built in the constructor and passed to accept, so events for the accepted call arrive here.
     */
    private Call.Listener mTwilioCallListener;
}
