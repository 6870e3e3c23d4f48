/*
 * Shows or hides the agent typing indicator in the chat activity, based on one flag. When the
 * agent is typing, the indicator layout is made visible. The agent photo URL saved in chat
 * preferences is loaded as a circular image, and the typing animation drawable is loaded beside
 * it. Otherwise the layout is only hidden, and both image views keep whatever was last loaded.
 */
package com.nordevio.chat_support_sdk.activities

import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import app.res.DrawableRes as Drawables

internal class TypingResponseCoroutine(
    private val isTyping: Boolean,
    private val activity: SupportChatActivity
) {
    suspend operator fun invoke() {
        if (isTyping) {
            val tag = "Chat Support SDK : ${SupportChatActivity.getActivityName(activity)}"
            Log.i(tag, "$isTyping")
            SupportChatActivity.getTypingLayout(activity)
                .visibility = View.VISIBLE
            // The photo is center-cropped and then clipped to a circle, and the placeholder
            // drawable is shown while it loads.
            Glide.with(activity)
                .load(SupportChatActivity.getChatPreferences(activity).getString("agentPhotoURL", ""))
                .centerCrop()
                .circleCrop()
                .placeholder(Drawables.ic_place_holder)
                .into(SupportChatActivity.getTypingUserImageView(activity))
            Glide.with(activity)
                .load(Drawables.typing)
                .into(SupportChatActivity.getTypingAnimationView(activity))
        } else {
            val tag = "Chat Support SDK : ${SupportChatActivity.getActivityName(activity)}"
            Log.i(tag, "$isTyping")
            SupportChatActivity.getTypingLayout(activity)
                .visibility = View.GONE
        }
    }
}
