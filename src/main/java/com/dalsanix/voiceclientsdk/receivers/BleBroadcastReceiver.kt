package com.dalsanix.voiceclientsdk.receivers

import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Follows the Bluetooth headset's audio link (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED) and
 * tells the listener when audio connects to or disconnects from the headset. The no-arg
 * constructor lets the system create it; such instances have no listener and only log.
 */
class BleBroadcastReceiver() : BroadcastReceiver() {
    private val TAG = "CallActivity"
    private var bleListener: BleListener? = null

    constructor(bleListener: BleListener) : this() {
        this.bleListener = bleListener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED -> {
                val state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1)
                Log.e(TAG, "onReceive: bluetooth audio state: $state")
                // The connecting state is transitional and fires nothing.
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    bleListener?.onActionAudioStateConnected()
                }
                if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    bleListener?.onActionAudioStateDisconnected()
                }
            }
            else -> {

            }
        }
    }
}
