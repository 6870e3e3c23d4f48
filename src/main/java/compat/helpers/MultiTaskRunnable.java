/*
 * Runnable that carries a kind code and three untyped arguments and branches on the kind in run().
 * Only kind 2 has a branch. It makes a chat date label visible and sets it from the timestamp of
 * one message in the support chat list. Any other kind does nothing.
 */
package compat.helpers;

import android.text.format.DateUtils;
import android.view.View;

import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.nordevio.chat_support_sdk.activities.SupportChatActivity;

import java.text.SimpleDateFormat;

/**
 * Three-argument counterpart of SwitchRunnable. In the constructor, kind is the third parameter,
 * not the first. (The ExoPlayer, Sentry and work-runner library lambdas that shared this class
 * went: library-internal members no screen reaches.)
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * For kind 2, first must be the label, second the activity and third an int array.
     */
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
            case 2:
                LatoTextView dateView = (LatoTextView) first;
                SupportChatActivity activity = (SupportChatActivity) second;
                // Only positions[0] is read; it indexes the activity's message list.
                int[] positions = (int[]) third;

                try {
                    dateView.setVisibility(View.VISIBLE);
                    long longTime = SupportChatActivity.getMessageList(
                            activity
                    ).get(positions[0]).getTimestamp();
                    // A timestamp from today shows "Today"; any other day is formatted with the
                    // pattern dd MMM yyyy, giving day, short month name and four-digit year.
                    if (DateUtils.isToday(longTime))
                        dateView.setText("Today");
                    else
                        dateView.setText(new SimpleDateFormat("dd MMM yyyy").format(
                                longTime
                        ));
                } catch (Exception exception) {
                    // An out-of-range index or a failure reading the list is only printed, and the
                    // label stays visible with its old text. The casts sit above the try, so a
                    // wrong argument type still throws.
                    exception.printStackTrace();
                }
                break;
        }
    }
}
