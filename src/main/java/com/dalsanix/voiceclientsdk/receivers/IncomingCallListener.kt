/*
 * Callbacks for carrier call states: ringing, connected and back to idle.
 */
package com.dalsanix.voiceclientsdk.receivers

interface IncomingCallListener {
    fun onCarrierCallRinging()
    fun onCarrierCallConnected()
    fun onCarrierCallIdle()
}
