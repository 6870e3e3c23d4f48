/*
 * Runs the screen for one voice call, incoming, outgoing or already in progress, as set by the
 * launch intent extras, while CallService owns the call itself. onCreate either binds to the
 * service at once or, for an outgoing call, first posts a dial request in OutboundCallTask and
 * waits for the matching invite. The invite comes from the persisted notification queue or a local
 * broadcast handled by CustomBroadcastReceiver. CustomServiceConnection hands the call type,
 * caller and invite to the service binder, and the service reports back through the CallListeners
 * methods. Audio routing through AudioSwitch and the Bluetooth headset proxy starts only after
 * onConnected. Receivers for headset audio state and phone state call back into the listener
 * methods at the end of the class.
 */
package com.dalsanix.voiceclientsdk;

import com.dalsanix.anywhereworks.R;
import compat.helpers.MediaCompat;

import json.JsonConverter;

import app.image.GlideOptions;

import app.listeners.AndroidCompatUtils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.voiceclientsdk.api.SynclioAPI;
import com.dalsanix.voiceclientsdk.contracts.CallContract;
import com.dalsanix.voiceclientsdk.db.CallLogTable;
import com.dalsanix.voiceclientsdk.helpers.CommonHelper;
import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.dalsanix.voiceclientsdk.helpers.SentryHelper;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.jdos.CallLogJDO;
import com.dalsanix.voiceclientsdk.jdos.CallType;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.dalsanix.voiceclientsdk.presenters.CallActivityPresenter;
import com.dalsanix.voiceclientsdk.receivers.BleBroadcastReceiver;
import com.dalsanix.voiceclientsdk.receivers.BleListener;
import com.dalsanix.voiceclientsdk.receivers.CallBroadcastReceiver;
import com.dalsanix.voiceclientsdk.receivers.IncomingCallListener;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.twilio.audioswitch.AudioDevice;
import com.twilio.audioswitch.AudioSwitch;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for CallActivityPresenter, the listener for CallService, and the callback
 * target for the headset-audio and phone-state receivers registered in onCreate.
 */
public class CallActivity extends BaseActivity implements CallContract.CallView, CallService.CallListeners , BleListener, IncomingCallListener {

    /**
     * Request code for the audio permission request made through requestPermission;
     * onRequestPermissionsResult matches on it to resume connectToCall or give up.
     */
    private static final int PERMISSION_REQ_CODE = 1212;
    private TextView mUserNameTv, mUserShortNameTv;
    /**
     * Static, so it outlives this activity instance. It is set true in onCreate and cleared on
     * hang-up, an invalid number, a permission denial, a failed dial request and in onDestroy.
     */
    static boolean IS_ON_CALL;
    /**
     * Becomes true only after the dial request returns success, and false again once an outbound
     * invite arrives or the user hangs up.
     */
    static boolean IS_WAITING_FOR_CALL;
    private static final String TAG = "CallActivity";
    private CallerJDO mCallerJDO;
    private CallType mCallType;
    private AppCompatImageView mMicIv, mSpeakerIv, mDisconnectIv, mBackIv, mDialpadIv;
    private AppConfig mAppConfig;
    private LinearLayout mCallDetailContainer, mNameContainer;
    private LinearLayout mDialpadContainer;
    private TextView mTimerTv, mDialpadTimerTv;
    private PowerManager.WakeLock mWakeLock;
    private EditText mDialpadTextTv;
    /**
     * True when the activity is reopened for a call the service already holds; caller and button
     * states are then read from the binder instead of starting a call.
     */
    private boolean mIsOngoingCall;
    private Intent mIntent;
    /**
     * Set in onServiceConnected and nulled on hang-up; every button checks it, so taps made before
     * binding completes do nothing.
     */
    private CallService.LocalBinder mBinder;
    private CallContract.CallPresenter mCallPresenter;
    /**
     * Lets a binding that completes after the user already hung up end the call instead of
     * starting it.
     */
    private boolean mIsDisconnectInitated = false;
    private ImageView mUserImageBackgroundIv;
    private CommonHelper mCommonHelper;
    /**
     * Non-null only after bindService has been called, which is the only case where onDestroy
     * unbinds.
     */
    private CustomServiceConnection mServiceConnection = null;
    boolean mIsSpeakerEnabled = false;
    /**
     * For incoming calls this comes from the launch intent; for outgoing calls it is filled later
     * by CustomBroadcastReceiver, and KillCallTask and the answered-status check read its call
     * SID.
     */
    private CallInvite mCallInvite;
    /**
     * Records that an outbound invite arrived before the binder existed, so onServiceConnected can
     * accept it once bound.
     */
    private boolean mCallInviteReceived = false;
    private CustomBroadcastReceiver mCustomBroadcastReceiver;
    private String mUserAccessToken = "";
    /**
     * Set true when a dial request is created, and false when the request fails or a persisted
     * invite is handled in onPostExecute.
     */
    public static boolean PERSIST_INVITES_IN_NOTIFICATION_QUEUE;


    //Bluetooth Options.
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothDevice bluetoothDevice;
    private ImageView bluetoothIv;
    private AudioSwitch audioSwitch;
    /**
     * Filled by the AudioSwitch callback in checkAudioSources and null until a device of that kind
     * is seen. Each keeps the last device seen even after it leaves the list.
     */
    private  AudioDevice audioDeviceHeadset,audioDeviceEar,audioDeviceSpeaker;
    /**
     * Holds one of "EARPIECE", "SPEAKERPHONE" or "HEADSET", written whenever a route is chosen
     * below.
     */
    private String selectedAudio = "EARPIECE";

    /**
     * Mirrors the headset audio state reported through the listener callbacks; the Bluetooth
     * button reroutes only while this is false.
     */
    private boolean isBluetoothAudioActivated = false;

    private BleBroadcastReceiver bleBroadcastReceiver;
    private CallBroadcastReceiver callBroadcastReceiver;
    /**
     * Latest device list from AudioSwitch; selectAudioSource selects a device only if it is found
     * here.
     */
    private ArrayList<AudioDevice> audioDeviceList = new ArrayList<>();

    Context mContext;
    ImageView mUserImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call);
        changeStatusBarColor("#000000");

        Logger.debug(TAG, "onCreate " );
        // The proximity lock blanks the screen while the phone is held to the ear, and
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the call screen opens. It has no timeout,
        // so onDestroy releases it if still held.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock((PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP), "VoiceCall-WakeLock:TAG");
        mWakeLock.acquire();



        // These flags show the call screen over the lock screen and keep it on for the length of
        // the call.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mTimerTv = findViewById(R.id.timer_tv);
        mContext = this;
        mUserImage = findViewById(R.id.user_image);
        mUserShortNameTv = findViewById(R.id.user_short_name_tv);
        mUserNameTv = findViewById(R.id.user_name_tv);
        mMicIv = findViewById(R.id.mic_tv);
        mSpeakerIv = findViewById(R.id.speaker_iv);
        mDisconnectIv = findViewById(R.id.disconnect_iv);
        mBackIv = findViewById(R.id.back_iv);
        mDialpadIv = findViewById(R.id.dialpad_iv);
        mCallDetailContainer = findViewById(R.id.call_detail_container);
        mNameContainer = findViewById(R.id.name_containder);
        mDialpadContainer = findViewById(R.id.dialpad_container);
        mDialpadTimerTv = findViewById(R.id.timer_tv_dialpad);
        mDialpadTextTv = findViewById(R.id.dialpad_text);
        mUserImageBackgroundIv = findViewById(R.id.UserImageBacgroundIv);
        bluetoothIv = findViewById(R.id.bluetooth_iv);

        mCommonHelper = new CommonHelper();
        mAppConfig = new AppConfig(this);
        mIntent = getIntent();
        // These extras choose the path below: call_type is INCOMING or OUTGOING, call_jdo is the
        // caller, and is_ongoing_call marks a reopened call.
        mCallType = (CallType) mIntent.getSerializableExtra("call_type");
        mCallerJDO = mIntent.getParcelableExtra("call_jdo");
        mUserAccessToken = mIntent.getStringExtra("user_access_token");
        mIsOngoingCall = mIntent.getBooleanExtra("is_ongoing_call", false);

        // Stops the default ringtone object if it reports playing, then tells in-process listeners
        // through the stop_ring local broadcast to stop ringing.
        Uri ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, ringtoneUri);

        if(ringtone != null && ringtone.isPlaying() ){
            ringtone.stop();
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("stop_ring"));

        Logger.debug(TAG, "mCallInvite Value mIsOngoingCall "+ mIsOngoingCall );
        mCallPresenter = new CallActivityPresenter(this, this);
        // Set before branching so each failing path below can clear it again.
        IS_ON_CALL = true;

        // A reopened call only binds to read the call back. Otherwise the caller is shown first,
        // then either the call starts now or audio permission is requested and
        // onRequestPermissionsResult continues.
        if (mIsOngoingCall) {
            connectToService();
        } else {
            mCallPresenter.setCallerDetails(mCallerJDO);
            if (mCallPresenter.isAudioPermissionAvailable(this)) {
                connectToCall();
            } else {
                mCallPresenter.requestAudioPermission();
            }
        }

        mDialpadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallPresenter.onDialpadClicked();
            }
        });

        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mDisconnectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking the hang-up first means a binding that completes later still
                // disconnects. The static flags are cleared before any network or service work.
                mIsDisconnectInitated = true;

                AnswerCallWorker.Companion.setIS_ON_CALL(false);
                IS_ON_CALL = false;
                IS_WAITING_FOR_CALL = false;

                // Only an outgoing call that already has an invite asks the server to end it by
                // SID; a still-pending dial request has nothing to kill yet.
                if ((mCallType == CallType.OUTGOING) && mCallInvite != null) {
                    new KillCallTask().execute();
                }

                // When bound, the service ends the call, and nulling the binder makes later button
                // taps no-ops. Without a binding, the activity closes itself directly.
                if( mBinder != null ) {
                    mBinder.disconnectCall();
                    mBinder = null;
                } else {
                    finishAndRemoveTask();
                }
                // Pairs with the STARTED broadcast sent at the end of onCreate.
                LocalBroadcastManager.getInstance(CallActivity.this).sendBroadcast(
                        new Intent("ACTION_CALL_STATE_CHANGED").putExtra("call_state", ConstantsVoiceClient.CallState.ENDED));

            }
        });

        mSpeakerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The speaker works only while bound. Each tap flips between speakerphone and
                // earpiece through AudioSwitch and also resets the Bluetooth icon to inactive,
                // since the headset no longer carries the audio.
                if (mBinder != null) {
                    mIsSpeakerEnabled = !mIsSpeakerEnabled;
                    if (mIsSpeakerEnabled){
                        mSpeakerIv.setImageResource(R.drawable.ic_speaker_on);
                        selectedAudio = "SPEAKERPHONE";
                        selectAudioSource(audioDeviceSpeaker);
                        onActionAudioStateDisconnected();
                    }else {
                        mSpeakerIv.setImageResource(R.drawable.ic_speaker_off);
                        selectedAudio = "EARPIECE";
                        selectAudioSource(audioDeviceEar);
                        onActionAudioStateDisconnected();

                    }
                }
            }
        });
        bluetoothIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Does nothing while headset audio is already active. Otherwise it drops the
               // speaker state and routes to the headset, which is a no-op if no headset was seen
               // in the latest device list.
               if ( !isBluetoothAudioActivated) {
                   mIsSpeakerEnabled = false;
                   mSpeakerIv.setImageResource(R.drawable.ic_speaker_off);
                   selectAudioSource(audioDeviceHeadset);
               }
            }
        });

        mMicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBinder != null) {
                    // toggleMute returns the new mute state, so true means muted and shows the
                    // mic-off icon.
                    if(mBinder.toggleMute()){
                        mMicIv.setImageResource(R.drawable.ic_mic_off);
                    }else {
                        mMicIv.setImageResource(R.drawable.ic_mic_on);
                    }
                }
            }
        });

        // Tells in-process listeners the call screen has started; the hang-up handler later sends
        // ENDED.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("ACTION_CALL_STATE_CHANGED").putExtra("call_state", ConstantsVoiceClient.CallState.STARTED));


        // Both receivers get this activity as their listener, and the BleListener and
        // IncomingCallListener methods below are their callbacks. onDestroy unregisters both.
        bleBroadcastReceiver = new BleBroadcastReceiver(this);
        callBroadcastReceiver = new CallBroadcastReceiver(this);

        // Both receivers are unregistered in onDestroy. On Android 13 and later, registration goes
        // through ContextCompat.registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // RECEIVER_EXPORTED is used because both actions are system broadcasts sent from
            // outside the app.
            ContextCompat.registerReceiver(this, bleBroadcastReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
            ContextCompat.registerReceiver(this, callBroadcastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);

        } else {
            // below Android 13, do the usual way
            registerReceiver(bleBroadcastReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
            registerReceiver(callBroadcastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }

    /**
     * Used for reopened and incoming calls and after a successful dial request. The result arrives
     * in CustomServiceConnection.onServiceConnected, and each call replaces the stored connection
     * object.
     */
    private void connectToService() {

        Intent intent = new Intent(this, CallService.class);
        // The service is started as well as bound, so unbinding in onDestroy does not by itself
        // stop a started service.
        if (!mCommonHelper.isCallServiceRunning(this)) {
            startService(intent);
        }
        mServiceConnection = new CustomServiceConnection();
        bindService(intent, mServiceConnection, Context.BIND_IMPORTANT);
    }

    /**
     * Runs only once audio permission is held, either directly from onCreate or after the
     * permission result.
     */
    public void connectToCall() {

        if (mCallType == CallType.INCOMING) {
            Logger.debug(TAG, "mCallInvite Value "+ mIntent.hasExtra("CallWorker") );
           // An incoming invite already comes in the launch intent; onServiceConnected accepts it
           // once bound.
           mCallInvite  = mIntent.getParcelableExtra("intent_call_invite_object");
            connectToService();
        } else {
            // An outgoing call may proceed with either an extension contact id or a number that
            // passes presenter validation. For example, a null contact id and an invalid number
            // shows a toast and closes the screen.
            if((mCallerJDO.getExtContactId() != null) || mCallPresenter.isPhoneNumberValid(mCallerJDO.getNumber())){
                new OutboundCallTask(mCallerJDO.getNumber(), mCallerJDO.getExtContactId()).execute();
                // Registered only for the invite action at this point; on receipt, the receiver
                // re-registers itself for call status instead.
                mCustomBroadcastReceiver = new CustomBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(mCustomBroadcastReceiver,
                        new IntentFilter("ACTION_OUT_BOUND_CALL_INVITE"));

            }else {
                IS_ON_CALL = false;
                Toast.makeText(this, "Invalid Phone Number!", Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }


    /**
     * Creates a fresh AudioSwitch whose callback runs on every device list change. It rebuilds
     * audioDeviceList, remembers the last device of each kind, and shows the Bluetooth button only
     * if that remembered headset is in the current list.
     */
    private void checkAudioSources() {
        audioSwitch = new AudioSwitch(
                getApplicationContext(), null, true);
        audioSwitch.start((audioDevices, audioDevice) -> {
            // update UI here: audioDevices is all available devices...
            audioDeviceList.clear();
            audioDeviceList.addAll(audioDevices);
            Log.e(TAG, "checkAudioSources: " + audioDevices);
            for (AudioDevice device : audioDevices ) {

                if (device instanceof AudioDevice.BluetoothHeadset){
                    bluetoothIv.setVisibility(View.VISIBLE);
                    audioDeviceHeadset = device;
                }
                if (device instanceof AudioDevice.Earpiece){
                    audioDeviceEar = device;
                }
                if (device instanceof AudioDevice.Speakerphone){
                    audioDeviceSpeaker = device;
                }
            }
            // The remembered headset survives its removal, so list membership decides visibility.
            // For example, after a headset disconnects, indexOf returns -1 and the button is
            // hidden.
            if (audioDeviceHeadset != null){
                int index = audioDeviceList.indexOf(audioDeviceHeadset );
                if (index != -1) {
                    bluetoothIv.setVisibility(View.VISIBLE);

                }else {
                    bluetoothIv.setVisibility(View.GONE);
                }
            }else {
                bluetoothIv.setVisibility(View.GONE);
            }
            // The start listener is a Kotlin function type returning Unit, so the Java lambda
            // returns null.
            return null;
        });
    }

    /**
     * Does nothing until checkAudioSources has created audioSwitch in onConnected. It deactivates
     * the current route, then selects and activates the requested device only when it is present
     * in the latest list.
     */
    private void selectAudioSource(AudioDevice audioDevice){
        if (audioSwitch != null){
            audioSwitch.deactivate();
            int index = audioDeviceList.indexOf(audioDevice );
            AudioDevice finalAudio = null;
            if (index != -1) {
                finalAudio = audioDeviceList.get(index);
                audioSwitch.selectDevice(finalAudio);
                audioSwitch.activate();
            }
        }

    }

    /**
     * Mutes or unmutes only the ring stream, leaving call audio untouched; the carrier-call
     * callbacks use it to silence the ringer.
     */
    private void setCallMute(boolean isMuted) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_RING, isMuted);
    }

    private void changeStatusBarColor(String color) {
        // Clearing translucent status and adding the system-bar-background flag is needed for
        // setStatusBarColor to take effect. Color.parseColor throws for a malformed colour string.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(color));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    public void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
    }

    @Override
    public void setMicEnabled(boolean isEnabled) {
        if (isEnabled) {
            mMicIv.setImageResource(R.drawable.ic_mic_on);
        } else {
            mMicIv.setImageResource(R.drawable.ic_mic_off);
        }
    }

    @Override
    public void setSpeakerEnabled(boolean isEnabled) {
        if (isEnabled) {
            mSpeakerIv.setImageResource(R.drawable.ic_speaker_on);
        } else {
            mSpeakerIv.setImageResource(R.drawable.ic_speaker_off);
        }
    }

    /**
     * The service changed mute on its own (a carrier call paused or resumed this one), so the
     * icons are read back from it.
     */
    @Override
    public void updateMicAndSpeakerStatus() {
        // Nothing is read before binding completes; after binding, the icons follow the service's
        // own state.
        if (mBinder != null) {
            setMicEnabled(mBinder.isMicEnabled());
            setSpeakerEnabled(mBinder.isSpeakerEnabled());
        }
    }

    @Override
    public void setCallDetailViewVisible(boolean isVisible) {
        mCallDetailContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mNameContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCallTimer(int hour, int minutes, int secs) {
        // Hours appear only when non-zero: (1,5,9) gives "01 : 05 : 09", and (0,5,9) gives "05 :
        // 09". The text is built on the caller's thread and set on the UI thread.
        String formattedTime = hour > 0 ? String.format("%02d : %02d : %02d", hour, minutes, secs) : String.format("%02d : %02d", minutes, secs);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the timer that is visible is updated; the hidden one keeps its last text
                // until the dialpad toggles.
                if (mDialpadContainer.getVisibility() == View.VISIBLE) {
                    mDialpadTimerTv.setText(formattedTime);
                } else {
                    mTimerTv.setText(formattedTime);
                }
            }
        });
    }

    @Override
    public void setDialpadVisible(boolean isVisible) {
        mDialpadContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mDialpadIv.setImageResource(isVisible ? R.drawable.ic_dialpad_active : R.drawable.ic_dialpad_inactive);
    }

    @Override
    public void loadCallerDetails(String name, String number) {
        // Falls back to the number when the name is null, blank or "Unknown" in any case. For
        // example, " unknown " shows the number.
        if (name == null || name.trim().equals("") || name.trim().equalsIgnoreCase("Unknown")) {
            mUserNameTv.setText(number);
        } else {
            mUserNameTv.setText(name);
        }
    }

    @Override
    public void loadImage(String url) {

        GlideOptions requestOptions = new GlideOptions()
                .placeholder(R.drawable.place_holder_icon).error(R.drawable.place_holder_icon);

        // Glide loads the image asynchronously into mUserImage and ties the request to this
        // activity's lifecycle.
        Glide.with(this)
                .load(url)
                .apply(GlideOptions.defaultOptions())
                .into(mUserImage);
    }

    @Override
    public void loadShortName(String shortName) {

        // "#" means there are no initials, so the default call icon is shown instead. shortName
        // must be non-null, because trim is called on it.
        if (!shortName.trim().equalsIgnoreCase("#")) {
            mUserImageBackgroundIv.setVisibility(View.VISIBLE);
            mUserShortNameTv.setVisibility(View.GONE);
            mUserShortNameTv.setVisibility(View.VISIBLE);
            mUserShortNameTv.setText(shortName);
        } else {
            mUserImageBackgroundIv.setVisibility(View.GONE);
            mUserShortNameTv.setVisibility(View.GONE);
            mUserImage.setVisibility(View.VISIBLE);
            mUserImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_incom_call_default));
        }
    }



    @Override
    protected void onDestroy() {


        // Audio routing is stopped and released before the headset proxy is closed and the system
        // receivers are unregistered; each step is guarded because audio setup happens only after
        // onConnected.
        if (audioSwitch != null) {
            audioSwitch.deactivate();
            audioSwitch.stop();
            audioSwitch = null;
        }
        if (mBluetoothAdapter != null){
            mBluetoothAdapter.closeProfileProxy(1, mBluetoothHeadset);
        }
        if (bleBroadcastReceiver != null){
            unregisterReceiver(bleBroadcastReceiver);
        }
        if (callBroadcastReceiver != null){
            unregisterReceiver(callBroadcastReceiver);
        }

        super.onDestroy();
        if (mCustomBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCustomBroadcastReceiver);
        }

        // Unbinds only if a binding was made; the service was also started, so the binding alone
        // does not keep it alive.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }

        // Released only if still held, which avoids releasing a lock that is not held.
        if(mWakeLock.isHeld()){
            mWakeLock.release();
        }
        // Cleared unconditionally on destruction, even if the service is still holding a call.
        IS_ON_CALL = false;
    }


    /**
     * Decides what to pass to the service once binding completes, depending on whether the user
     * hung up early, an outbound invite is waiting, the call is being reopened, or the call is
     * new.
     */
    class CustomServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on CallService returning its LocalBinder, as for a service running
            // in the same process.
            mBinder = (CallService.LocalBinder) service;
            if (mBinder != null) {

                // The user hung up before binding finished, so the call is ended without
                // registering as listener.
                if (mIsDisconnectInitated) {
                    mBinder.disconnectCall();
                } else {
                    mBinder.setCallListener(CallActivity.this);
                    // An outbound invite arrived while unbound, so type, caller and invite are
                    // handed over and the invite is accepted now.
                    if (mCallInviteReceived) {
                        mBinder.setCallType(mCallType);
                        mBinder.setCallerJDO(mCallerJDO);
                        mBinder.setCallInviteAndAccept(mCallInvite);
                    } else if (mIsOngoingCall) {
                        // On a reopened call, caller, invite, and speaker and mic states come from
                        // the service so the screen matches the existing call.
                        mCallerJDO = mBinder.getCallerJDO();
                        mCallPresenter.setCallerDetails(mCallerJDO);

                        mCallInvite = mBinder.getCallInvite();
                        mIsSpeakerEnabled = mBinder.isSpeakerEnabled();
                        setSpeakerEnabled(mBinder.isSpeakerEnabled());
                        setMicEnabled(mBinder.isMicEnabled());
                    } else {
                        // A fresh outgoing call has no invite yet; CustomBroadcastReceiver accepts
                        // it later. A fresh incoming call accepts the invite taken from the launch
                        // intent.
                        if (mCallType == CallType.OUTGOING) {
                            mBinder.setCallType(mCallType);
                            mBinder.setCallerJDO(mCallerJDO);
                        } else if (mCallType == CallType.INCOMING) {
                            mBinder.setCallType(mCallType);
                            mBinder.setCallerJDO(mCallerJDO);
                            mBinder.setCallInviteAndAccept(mCallInvite);
                        } else {
                            Logger.info(TAG, ": CallType issue::: " + mCallType);
                        }
                    }
                }

            } else {
                Logger.info(TAG, ": Binder is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    @Override
    public void onConnected() {


        // Shows a placeholder in whichever timer is visible: "00:00" for incoming, or "Ringing..."
        // for outgoing until the answered status starts the call timer.
        if(mDialpadContainer.getVisibility() == View.VISIBLE ){
            if( mCallType == CallType.INCOMING  ){
                mDialpadTimerTv.setText("00:00");
            }else if ( mCallType == CallType.OUTGOING ){
                mDialpadTimerTv.setText("Ringing...");
            }
        }else {
            if( mCallType == CallType.INCOMING  ){
                mTimerTv.setText("00:00");
            }else if ( mCallType == CallType.OUTGOING ){
                mTimerTv.setText("Ringing...");
            }
        }


        // Audio devices are tracked only from this point. Requesting the headset proxy can then
        // route audio to a headset once permission is checked.
        checkAudioSources();
        isBleDevicesAvailable();
    }

    @Override
    public void onDisconnected() {
        // Both end callbacks close the screen and remove it from the recents list.
        finishAndRemoveTask();
    }

    @Override
    public void onConnectionFailure() {
        finishAndRemoveTask();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_CODE) {
            // Starts false for an empty result array, such as a cancelled request, then ANDs every
            // status. For example, [GRANTED, DENIED] gives false, and the screen closes.
            boolean isGranted = grantResults.length > 0;
            for (int status : grantResults) {
                isGranted = isGranted && status == PackageManager.PERMISSION_GRANTED;
            }

            if (isGranted) {
                connectToCall();
            } else {
                IS_ON_CALL = false;
                Toast.makeText(this, "Can't connect to call without permission", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // This separate request code is handled on its own; when its first result reports granted,
        // AudioSwitch is rebuilt so the device list is read again.
        if (requestCode == 1000) {

            //Permission granted
            if (grantResults.length > 0 && grantResults[0] == 0) {
                restartAudioSources();
            }

        }
    }

    //region Private methods

    private void restartAudioSources() {
        // Fully stops and drops the old AudioSwitch, so checkAudioSources starts a new instance
        // with a new callback.
        if (audioSwitch != null){
            audioSwitch.deactivate();
            audioSwitch.stop();
            audioSwitch = null;

        }
        checkAudioSources();

    }

    //endregion


    public void onDialpadNumClicked(View v) {

        // Maps the tapped key's view id to one DTMF character. An id not listed here leaves value
        // empty.
        int id = v.getId();
        String value = "";
        if (id == R.id.num_1) {
            value += "1";
        } else if (id == R.id.num_2) {
            value += "2";
        } else if (id == R.id.num_3) {
            value += "3";
        } else if (id == R.id.num_4) {
            value += "4";
        } else if (id == R.id.num_5) {
            value += "5";
        } else if (id == R.id.num_6) {
            value += "6";
        } else if (id == R.id.num_7) {
            value += "7";
        } else if (id == R.id.num_8) {
            value += "8";
        } else if (id == R.id.num_9) {
            value += "9";
        } else if (id == R.id.num_star) {
            value += "*";
        } else if (id == R.id.num_0) {
            value += "0";
        } else if (id == R.id.num_hash) {
            value += "#";
        }
        // Appends the key to the shown digits and moves the cursor to the end; the tone goes to
        // the call only while bound.
        mDialpadTextTv.setText(mDialpadTextTv.getText() + value);
        mDialpadTextTv.setSelection(mDialpadTextTv.getText().length());
        if (mBinder != null) {
            mBinder.sendDtmf(value);
        }
    }


    /**
     * Posts the dial request off the UI thread. On success, it binds to the service and looks for
     * the matching invite in the persisted notification queue. On failure, it clears the flags,
     * shows a toast and closes the screen.
     */
    class OutboundCallTask extends AsyncTask<Void, Void, Boolean> {

        String mToNumber;

        String mExtensionContactId, mResponse = "";

        public OutboundCallTask(String number, String extensionContactId) {
            this.mToNumber = number;
            this.mExtensionContactId = extensionContactId;
            // Set on construction, before the request runs, and cleared in onPostExecute when the
            // request fails or a queued invite is handled.
            PERSIST_INVITES_IN_NOTIFICATION_QUEUE = true;
        }

        @Override
        protected Boolean doInBackground(Void... v) {

            // Stays false for any non-200 status, a false success field, or a JSON or IO
            // exception.
            Boolean raiseCall = false;

            try {

                JSONObject object = new JSONObject();
                object.put("device", "android");

                // A contact id takes precedence over the number. For example, id "42" sends
                // {"device":"android","to_contact_id":"42","fcm_token":...}; otherwise to_number
                // is sent.
                if( !TextUtils.isEmpty( mExtensionContactId  ) ) {
                    object.put("to_contact_id", mExtensionContactId);
                }else {
                    object.put("to_number", mToNumber);
                }
                object.put("fcm_token", mAppConfig.getFirebaseToken());
                CallLogTable cltInstance = new CallLogTable(CallActivity.this);
                // The previous call's interactionId is attached only when the latest call log
                // entry was to this same number.
                CallLogJDO callLogJDO = cltInstance.getLatestCall();
                if( callLogJDO != null ) {
                    if(mToNumber.equals(callLogJDO.getCallTo())){
                        object.put("interactionId", callLogJDO.getInteractionId());
                    }
                }
                SynclioAPI synclioAPI = new SynclioAPI();
                    HttpHelper response = synclioAPI.makeOutboundCall(mUserAccessToken, object.toString());
                    mResponse = response.getResponseData();
                    // Only a 200 response whose success field is true counts. The returned sid is
                    // stored so onPostExecute can match the queued invite against it.
                    if (response.getResponseStatusCode() == 200) {
                        JSONObject resObj = new JSONObject(response.getResponseData());
                        if (resObj.getBoolean("success")) {
                            mAppConfig.setSynclioDialedSid(resObj.getString("sid"));
                            IS_WAITING_FOR_CALL = true;
                            raiseCall = true;
                            Logger.info("Firebase", "Api Call Done and set IsWaiting for call done");
                        }

                    }

            } catch (JSONException e) {
                SentryHelper.captureException(mContext,e);
                e.printStackTrace();
            } catch (IOException e) {
                SentryHelper.captureException(mContext,e);
                e.printStackTrace();
            }
            return raiseCall;
        }

        @Override
        protected void onPostExecute(Boolean raised) {
            super.onPostExecute(raised);
            if (raised) {
                // Runs on the UI thread, so binding and the broadcast below happen there.
                connectToService();
                String notificationQueue = mAppConfig.getNotificationQueue();
                // The queue is stored as JSON array text, and an empty string means nothing is
                // stored. The first entry whose twi_call_sid equals the dialed sid, ignoring case,
                // is handled and the queue is reset.
                if (!notificationQueue.equalsIgnoreCase("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(notificationQueue);
                        for (int j = 0; j < jsonArray.length(); j++) {

                            // Each array element is itself JSON text and is parsed again into an
                            // object.
                            JSONObject notificationMessage = new JSONObject(jsonArray.getString(j));
                            if (notificationMessage.has("twi_call_sid")) {

                                if (mAppConfig.getSynclioDialedSid().equalsIgnoreCase(notificationMessage.getString("twi_call_sid"))) {

                                    // After Request is made check if the call invite is still in the queue.
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // Jackson turns the entry into the Map form that
                                    // Voice.handleMessage expects. A resulting invite is
                                    // rebroadcast as a parcel to CustomBroadcastReceiver.
                                    Map data = objectMapper.readValue(notificationMessage.toString(), Map.class);
                                    Voice.handleMessage(mContext, data, new MessageListener() {
                                        @Override

                                        public void onCallInvite(@NonNull CallInvite callInvite) {
                                            Logger.debug("Firebase"," CallInvite received from persisted value");
                                            PERSIST_INVITES_IN_NOTIFICATION_QUEUE = false;
                                            Intent intent = new Intent();
                                            intent.setAction("ACTION_OUT_BOUND_CALL_INVITE");
                                            intent.putExtra("intent_call_invite_object", callInvite);
                                            LocalBroadcastManager.getInstance(CallActivity.this)
                                                    .sendBroadcast(intent);

                                        }

                                        @Override
                                        public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException) {

                                        }
                                    });
                                    // Reset The Queue
                                    mAppConfig.setNotificationQueue("[]");
                                    // Only the first matching entry is handled; the loop stops
                                    // after the queue is reset.
                                    break;

                                }

                            }

                        }
                    } catch (JSONException e) {
                        SentryHelper.captureException(mContext,e);
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        SentryHelper.captureException(mContext,e);
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        SentryHelper.captureException(mContext,e);
                        e.printStackTrace();
                    } catch (IOException e) {
                        SentryHelper.captureException(mContext,e);
                        e.printStackTrace();
                    }
                }
            } else {
                // A response containing "invalid to_number" gets a specific toast and anything
                // else a generic one; onDisconnected then closes the screen.
                PERSIST_INVITES_IN_NOTIFICATION_QUEUE = false;
                IS_ON_CALL = false;
                if (mResponse != null && mResponse.contains("invalid to_number")) {
                    Toast.makeText(CallActivity.this, "Invaild phone number", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CallActivity.this, "Issue Occurred! Please try again", Toast.LENGTH_LONG).show();
                }
                CallActivity.this.onDisconnected();
            }

        }


    }


    /**
     * Sent only from the hang-up handler for an outgoing call with an invite. It posts the
     * invite's call SID to killCallApi and ignores the result, reporting JSON and IO errors
     * through SentryHelper.
     */
    class KillCallTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {

            JSONObject object = new JSONObject();
            try {
                object.put("call_sid", mCallInvite.getCallSid());
                SynclioAPI synclioAPI = new SynclioAPI();
                synclioAPI.killCallApi(mUserAccessToken, object.toString());
            } catch (JSONException e) {
                SentryHelper.captureException(mContext,e);
                e.printStackTrace();
            } catch (IOException e) {
                SentryHelper.captureException(mContext,e);
                e.printStackTrace();
            }


            return null;
        }
    }

    /**
     * One instance serves two phases: it is first registered for the outbound invite action, then
     * re-registered for call status after the invite is handled.
     */
    class CustomBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "ACTION_CALL_STATUS_SYNCLIO_AW":

                    Logger.info("Synclio", ": Synclio call answered Received");
                    String callSid = intent.getStringExtra("call_sid");
                    String callStatus = intent.getStringExtra("call_status");
                    // The call timer starts only when the status is "answered" for the current
                    // invite's SID and the service is bound. For example, "ringing" is ignored,
                    // and after an answer the receiver unregisters so later statuses are not seen.
                    if (callSid != null && mCallInvite != null && callSid.equalsIgnoreCase(mCallInvite.getCallSid()) && "answered".equalsIgnoreCase(callStatus)) {
                        if (mBinder != null) {
                            LocalBroadcastManager.getInstance(CallActivity.this).unregisterReceiver(mCustomBroadcastReceiver);
                            mBinder.startCallTimer();
                        }
                    }
                    break;
                case "ACTION_OUT_BOUND_CALL_INVITE":

                    JsonConverter jsonConverter = new JsonConverter();

                    // The queued invite comes as a parcel, the live one as JSON text.
                    mCallInvite = intent.getParcelableExtra("intent_call_invite_object");
                    if (mCallInvite == null) {
                        mCallInvite = (CallInvite) jsonConverter.fromJson(CallInvite.class, intent.getStringExtra("intent_call_invite_object"));
                    }

                    // Accepted at once when bound; otherwise the flag makes onServiceConnected
                    // accept it.
                    if (mBinder != null) {
                        mBinder.setCallInviteAndAccept(mCallInvite);
                    } else {
                        mCallInviteReceived = true;
                    }
                    Logger.debug("Firebase"," Set is waiting for call made false" + mBinder );
                    IS_WAITING_FOR_CALL = false;
                    // Unregister The Old one and create new for call status listener.
                    LocalBroadcastManager.getInstance(CallActivity.this).unregisterReceiver(mCustomBroadcastReceiver);
                    LocalBroadcastManager.getInstance(CallActivity.this).registerReceiver(mCustomBroadcastReceiver, new IntentFilter("ACTION_CALL_STATUS_SYNCLIO_AW"));
                    break;
            }
        }
    }

    //region Bluetooth Options

    private void isBleDevicesAvailable() {
        // getDefaultAdapter returns null on devices without Bluetooth. getProfileProxy answers
        // asynchronously through mProfileListener, and onDestroy closes the proxy.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Keeps the headset proxy up to date: on connect it tries to route audio to the headset, and
     * on disconnect it clears the proxy and shows the icon as inactive.
     */
    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                Log.e(TAG, "onServiceConnected: " + mBluetoothHeadset);
                checkBlePermission();
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
                bluetoothDevice = null;
                onActionAudioStateDisconnected();
                Log.e(TAG, "onServiceDisconnected:");
            }
        }
    };

    private void checkBlePermission() {

        // On versions above R, BLUETOOTH_CONNECT is a runtime permission, so the route is chosen
        // only if it is granted and otherwise requested. Older versions route immediately.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {

            if(AndroidCompatUtils.callBluetoothConnectPermission(this) == PackageManager.PERMISSION_GRANTED) {
                selectedAudio = "HEADSET";
                // A no-op if the headset is not in the latest AudioSwitch list.
                selectAudioSource(audioDeviceHeadset);
            }else {
                MediaCompat.requestCallPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
            }

        } else {
            selectedAudio = "HEADSET";
            selectAudioSource(audioDeviceHeadset);
        }
    }

    @Override
    public void onActionAudioStateConnected() {
        // Headset audio is active: the icon becomes a filled white circle with a black tint, and
        // the Bluetooth button stops rerouting.
        isBluetoothAudioActivated = true;
        Log.e(TAG, "onActionAudioStateConnected: from ACT" );
        bluetoothIv.setBackgroundResource(R.drawable.ic_filled_circle_white);
        bluetoothIv.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onActionAudioStateDisconnected() {
        // Also called by the speaker toggle, since choosing speaker or earpiece takes audio away
        // from the headset.
        isBluetoothAudioActivated = false;
        bluetoothIv.setBackgroundResource(R.drawable.ic_circle_outline);
        bluetoothIv.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onCarrierCallConnected() {
        // When a carrier call connects, the ringer is unmuted, the presenter's holdCurrentCall
        // runs, and then the service ends this call if bound.
        setCallMute(false);
        mCallPresenter.holdCurrentCall();
        if (mBinder != null) {
            mBinder.disconnectCall();
        }

    }

    @Override
    public void onCarrierCallRinging() {
        // Silences the ring stream while a carrier call rings; onCarrierCallIdle and
        // onCarrierCallConnected unmute it again.
        setCallMute(true);
    }

    @Override
    public void onCarrierCallIdle() {
        setCallMute(false);

    }

    private void updateBluetoothIcon(boolean isConnected) {
    }

    //endregion

}
