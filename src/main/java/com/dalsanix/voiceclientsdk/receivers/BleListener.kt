/*
 * Callbacks for audio connection state changes, connected and disconnected.
 */
package com.dalsanix.voiceclientsdk.receivers

interface BleListener {
    fun onActionAudioStateConnected()
    fun onActionAudioStateDisconnected()
}
