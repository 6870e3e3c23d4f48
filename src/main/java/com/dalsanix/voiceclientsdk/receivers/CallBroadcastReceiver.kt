/*
 * Turns PHONE_STATE broadcasts into callbacks on an optional IncomingCallListener. The ringing,
 * off-hook and idle states each map to one listener method, and any other action is ignored.
 */
package com.dalsanix.voiceclientsdk.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log

/**
 * A receiver built with the no-argument constructor has no listener, so each state is logged and
 * no callback fires.
 */
class CallBroadcastReceiver() : BroadcastReceiver() {
    private val TAG = "CallActivity"
    private var callListener: IncomingCallListener? = null

    constructor(callListener: IncomingCallListener) : this() {
        this.callListener = callListener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "android.intent.action.PHONE_STATE" -> {
                // EXTRA_STATE may be null. Kotlin's nullable equals then returns false against
                // each constant, so no branch fires.
                val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                // These are separate ifs, but one state string can equal only one of the three
                // constants.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Log.e(TAG, "onReceive: ringing call: $state")
                    callListener?.onCarrierCallRinging()
                }
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    Log.e(TAG, "onReceive: off hook: $state")
                    callListener?.onCarrierCallConnected()
                }
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Log.e(TAG, "onReceive: idle: $state")
                    callListener?.onCarrierCallIdle()
                }
            }
            else -> {

            }
        }
    }
}
