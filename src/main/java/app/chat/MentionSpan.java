/*
 * Clickable text span for a mention. A tap reports the mention id to the MentionListener under the
 * "stream_mention" type. Drawing removes the underline and applies the given typeface and a fixed
 * colour.
 */
package app.chat;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import listeners.MentionListener;

final class MentionSpan extends ClickableSpan {
    final MentionListener listener;
    final String mentionId;
    final Typeface typeface;

    MentionSpan(MentionListener listener, String mentionId, Typeface typeface) {
        this.listener = listener;
        this.mentionId = mentionId;
        this.typeface = typeface;

    }

    @Override
    public void onClick(View v) {
        // With no listener the tap is ignored.
        if (listener != null) {
            listener.onMentionClick("stream_mention", mentionId);
        }
    }

    @Override
    public final void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setTypeface(typeface);
        ds.setColor(Color.parseColor("#181818"));
    }
}
