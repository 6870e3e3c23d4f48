/*
 * Turns audio player notification actions into a single local "action_audio_player" broadcast for
 * in-app listeners. The "action_play_or_pause" extra on that broadcast names the command.
 */
package com.dalsanix.anywhereworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class AudioPlayerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val actionBroadcastIntent = Intent("action_audio_player")
        // A missing intent or action becomes the text "null", which matches no branch, so the
        // broadcast is still sent but without the extra.
        val action = intent?.action.toString()

        when(action) {

            "pause" -> {
                actionBroadcastIntent.putExtra("action_play_or_pause", "play")
            }
            "play" -> {
                actionBroadcastIntent.putExtra("action_play_or_pause", "pause")
            }

            "dismiss" -> {
                actionBroadcastIntent.putExtra("action_play_or_pause", "dismiss")
            }

            "forward" -> {
                actionBroadcastIntent.putExtra("action_play_or_pause", "forward")
            }

            "backward" -> {
                actionBroadcastIntent.putExtra("action_play_or_pause", "backward")
            }

        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(actionBroadcastIntent)
    }

}
