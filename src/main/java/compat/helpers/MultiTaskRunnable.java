package compat.helpers;

import android.text.format.DateUtils;
import android.view.View;

import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.nordevio.chat_support_sdk.activities.SupportChatActivity;

import io.sentry.T_2;
import io.sentry.z2_2;

import java.text.SimpleDateFormat;

import media.TrackFormat;
import playback.FormatChangeDetails;
import work.TaskCallback;
import work.TaskRunner;

/**
 * Three-argument counterpart of SwitchRunnable. In the constructor, kind is the third parameter,
 * not the first.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiTaskRunnable(Object first, Object second, int kind, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                com.google.android.exoplayer2.audio.a_2.a_3.c((com.google.android.exoplayer2.audio.a_2.a_3) first,
                        (TrackFormat) second, (FormatChangeDetails) third);
                break;

            case 1:
                io.sentry.android.core.h_2.g((io.sentry.android.core.h_2) first, (z2_2) second, (T_2) third);
                break;

            case 2:
                LatoTextView dateView = (LatoTextView) first;
                SupportChatActivity activity = (SupportChatActivity) second;
                int[] positions = (int[]) third;

                // Any failure, such as an empty positions array or a position past the end of the
                // list, is printed and swallowed. The view is left visible with its old text.
                try {
                    dateView.setVisibility(View.VISIBLE);
                    long longTime = SupportChatActivity.getMessageList(
                            activity
                    ).get(positions[0]).getTimestamp();
                    if (DateUtils.isToday(longTime))
                        dateView.setText("Today");
                    else
                        dateView.setText(new SimpleDateFormat("dd MMM yyyy").format(
                                longTime
                        ));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            // Every kind other than 0, 1 or 2.
            default:
                TaskRunner.PendingTask pendingTask = (TaskRunner.PendingTask) first;
                TaskRunner target = (TaskRunner) second;
                TaskCallback callback = (TaskCallback) third;
                target.submit(pendingTask.id, pendingTask.payload, callback);
                break;
        }
    }
}
