package app.listeners;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.LiveDataPublisher;
import androidx.room.AutoCloser;
import androidx.room.QueryInterceptorStatement;
import androidx.webkit.WebViewCompat;

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew;
import com.google.android.material.search.SearchView;

import app.collab.MessageDetailFragment;

/**
 * Runnable that runs the task selected by {@code mode}.
 */
public final class RunnableTaskRouter implements Runnable {

    /**
     * Picks the task. Values 0 to 8 have their own case, and any other value runs the default
     * branch, so the target must then match that cast.
     */
    public final int mode;
    /**
     * Cast only when run, so a type that does not fit the mode fails on the thread running this,
     * not where it was posted.
     */
    public final Object target;

    public RunnableTaskRouter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ((ArchiveOrTrashActivityNew) target).scrollListToTop();
                break;
            case 1:
                ContentLoadingProgressBar.b((ContentLoadingProgressBar) target);
                break;
            case 2:
                LiveDataPublisher.LiveDataSubscription.a((LiveDataPublisher.LiveDataSubscription) target);
                break;
            case 3:
                AutoCloser.a((AutoCloser) target);
                break;
            case 4:
                QueryInterceptorStatement.h((QueryInterceptorStatement) target);
                break;
            case 5:
                WebViewCompat.a((WebViewCompat.WebViewStartUpCallback) target);
                break;
            case 6:
                MessageDetailFragment.loadAudioPlayer((MessageDetailFragment) target);
                break;
            case 7:
                io.sentry.android.core.h_2.f((io.sentry.android.core.h_2) target);
                break;
            case 8:
                SearchView.c((SearchView) target);
                break;
            default:
                com.google.firebase.installations.c_2.c((com.google.firebase.installations.c_2) target);
                break;
        }
    }
}
