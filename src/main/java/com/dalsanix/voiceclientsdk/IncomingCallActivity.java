package com.dalsanix.voiceclientsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.voiceclientsdk.api.SynclioAPI;
import com.dalsanix.voiceclientsdk.contracts.IncomingCallContract;
import com.dalsanix.voiceclientsdk.databinding.ActivityIncomingCallBinding;
import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.dalsanix.voiceclientsdk.helpers.PreferenceHelper;
import com.dalsanix.voiceclientsdk.helpers.SentryHelper;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.dalsanix.voiceclientsdk.presenters.IncomingCallActivityPresenter;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.twilio.voice.CallInvite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Full-screen incoming-call screen opened from AnswerCallWorker's notification. The worker keeps
 * ringing and owns the invite: accepting and declining are sent to it as the local broadcasts
 * "answer_call" and "call_hangup"; forwarding asks the server to pass the call to the receptionist.
 * The screen closes itself when the invite is cancelled or the worker gives up unanswered.
 */
public class IncomingCallActivity extends BaseActivity implements IncomingCallContract.View {

    private static final String TAG = "IncomingCallActivity";
    /**
     * True while this screen is showing an invite; read by VoiceClientImpl with the other on-call
     * flags.
     */
    static boolean IS_ON_CALL;
    private ActivityIncomingCallBinding mBinding;
    private IncomingCallContract.Presenter mPresenter;
    private CallInvite mCallInvite;
    private CallerJDO mCallerJDO;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityIncomingCallBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // Shown over the lock screen, like CallActivity.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IS_ON_CALL = true;
        mPresenter = new IncomingCallActivityPresenter(this, this);
        readIntent(getIntent());

        mBinding.acceptCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onAcceptClicked(IncomingCallActivity.this);
            }
        });
        mBinding.declineCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onDenyClicked();
            }
        });
        mBinding.forwardToReceptionist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onForwardToReceptionist();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CALL_CANCELLED");
        // The worker's action carries a trailing space.
        intentFilter.addAction("ACTION_CALL_UN_ANSWERED ");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCallEndedReceiver, intentFilter);
    }

    /**
     * The notification's intent is SINGLE_TOP, so a newer invite arrives here while the screen is
     * open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        mCallInvite = intent.getParcelableExtra("intent_call_invite_object");
        mCallerJDO = intent.getParcelableExtra("call_jdo");
        Logger.debug(TAG, "mCallInvite Value " + mCallInvite);
        if (mCallerJDO != null) {
            mPresenter.loadCallerDetails(mCallerJDO);
        }
    }

    @Override
    public void loadCallerDetails(String name, String number) {
        mBinding.userNameTv.setText(name);
    }

    @Override
    public void rejectAndNavigateToHome() {
        // The worker rejects the invite and stops ringing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("call_hangup"));
        IS_ON_CALL = false;
        finishAndRemoveTask();
    }

    @Override
    public void navigateToCall() {
        // The worker stops ringing and opens CallActivity with the invite it holds.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("answer_call"));
        IS_ON_CALL = false;
        finish();
    }

    @Override
    public void forwardToReceptionist() {
        if (mCallInvite == null) {
            showToast("Issue Occurred! Please try again");
            return;
        }
        new ForwardToReceptionistTask(mCallInvite.getCallSid()).execute();
    }

    @Override
    public void loadImage(String callerImageUrl) {
        mBinding.UserImageBacgroundIv.setVisibility(View.GONE);
        mBinding.userShortNameTv.setVisibility(View.GONE);
        mBinding.userImage.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(callerImageUrl)
                .placeholder(R.drawable.ic_incom_call_default)
                .error(R.drawable.ic_incom_call_default)
                .circleCrop()
                .into(mBinding.userImage);
    }

    @Override
    public void loadShortName(String shortName) {
        // "#" means there are no initials, so the default caller image is shown.
        if (!shortName.trim().equalsIgnoreCase("#")) {
            mBinding.UserImageBacgroundIv.setVisibility(View.VISIBLE);
            mBinding.userImage.setVisibility(View.GONE);
            mBinding.userShortNameTv.setVisibility(View.VISIBLE);
            mBinding.userShortNameTv.setText(shortName);
        } else {
            mBinding.UserImageBacgroundIv.setVisibility(View.GONE);
            mBinding.userShortNameTv.setVisibility(View.GONE);
            mBinding.userImage.setVisibility(View.VISIBLE);
            mBinding.userImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_incom_call_default));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallEndedReceiver);
        IS_ON_CALL = false;
        super.onDestroy();
    }

    /**
     * Closes the screen once the caller hangs up or the worker stops ringing unanswered.
     */
    private final BroadcastReceiver mCallEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "Incoming call ended: " + intent.getAction());
            IS_ON_CALL = false;
            finishAndRemoveTask();
        }
    };

    /**
     * Asks the server to pass the ringing call to the account's receptionist. On success the
     * ringing here stops and the screen closes; the invite is not rejected, the server moves the
     * call.
     */
    class ForwardToReceptionistTask extends AsyncTask<Void, Void, Boolean> {

        private final String mCallSid;

        ForwardToReceptionistTask(String callSid) {
            mCallSid = callSid;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("call_sid", mCallSid);
                String accessToken = new PreferenceHelper(IncomingCallActivity.this).getMPreference()
                        .getString(PreferenceHelper.Companion.getACCESS_TOKEN(), "");
                HttpHelper response = new SynclioAPI().forwardCallToReception(payload.toString(), accessToken);
                if (response.getResponseStatusCode() == 200) {
                    JSONObject resObj = new JSONObject(response.getResponseData());
                    return resObj.optBoolean("success", true);
                }
            } catch (JSONException | IOException e) {
                SentryHelper.captureException(IncomingCallActivity.this, e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean forwarded) {
            if (forwarded) {
                LocalBroadcastManager.getInstance(IncomingCallActivity.this).sendBroadcast(new Intent("stop_ring"));
                AnswerCallWorker.Companion.setIS_ON_CALL(false);
                Toast.makeText(IncomingCallActivity.this, "Call forwarded to receptionist", Toast.LENGTH_SHORT).show();
                IS_ON_CALL = false;
                finishAndRemoveTask();
            } else {
                Toast.makeText(IncomingCallActivity.this, "Issue Occurred! Please try again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
