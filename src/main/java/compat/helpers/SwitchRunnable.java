package compat.helpers;

import android.app.Activity;
import android.content.Context;

import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;

import com.google.android.gms.tasks.TaskCompletionSource;

import io.sentry.cache.i_2;

import java.util.Map;

import updates.Update;
import updates.UpdateListener;

public final class SwitchRunnable implements Runnable {
    /**
     * kind selects the branch in run(); first and second carry that branch's arguments.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public SwitchRunnable(int kind, Object first, Object second) {
        this.kind = kind; this.first = first; this.second = second;
    }

    @Override
    public void run() {
        // Each branch casts first and second to the types it expects, so a mismatch only shows up
        // as ClassCastException when run() executes, not at construction.
        switch (kind) {
            case 0:
                com.google.android.exoplayer2.audio.a_2.a_3.b((com.google.android.exoplayer2.audio.a_2.a_3) first,
                        (String) second);
                break;

            case 1:
                // The listener is the entry's key; the entry's value is never read.
                Map.Entry entry = (Map.Entry) first;
                Update update = (Update) second;
                ((UpdateListener) entry.getKey()).onUpdate(update);
                break;

            case 2:
                MultiInstanceInvalidationClient$callback$1.o((MultiInstanceInvalidationClient) first, (String[]) second);
                break;

            case 3:
                // first: Runnable action, second: TransactionExecutor
                TransactionExecutor.a((Runnable) first, (TransactionExecutor) second);
                break;

            case 4:
                // first: result provider, second: TaskCompletionSource
                com.google.firebase.messaging.u_2 resultProvider = (com.google.firebase.messaging.u_2) first;
                TaskCompletionSource completionSource = (TaskCompletionSource) second;

                try {
                    // Turns a synchronous call into a Task result: the value returned by
                    // resultProvider.b() completes the source.
                    completionSource.setResult(resultProvider.b());
                }
                catch (Exception exception) {
                    // An exception thrown in the try is stored in the task instead of escaping
                    // run().
                    completionSource.setException(exception);
                }
                break;

            case 5:
                com.google.firebase.perf.config.u_2.a((com.google.firebase.perf.config.u_2) first, (Context) second);
                break;

            case 6:
                io.sentry.android.core.c_2.b((io.sentry.android.core.c_2) first, (Activity) second);
                break;

            case 7:
                io.sentry.android.ndk.b_2.f((io.sentry.android.ndk.b_2) first, (io.sentry.e) second);
                break;

            default:
                // Any kind not matched above, including negative values and values above 7, takes
                // this branch, so first and second must then have the types cast here.
                i_2.h((i_2) first, (io.sentry.protocol.r) second);
                break;
        }
    }
}
