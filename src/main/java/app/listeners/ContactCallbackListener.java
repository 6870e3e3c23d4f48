package app.listeners;

import android.view.View;

import app.adapter.ImageGridAdapter;
import app.chat.BrandingChecker;
import app.callbacks.ContactSelectionListener;

import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.fragment.AllContactFragment;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

import presenter.MoreMenuPresenter;
import app.collab.ContactsFragment;

/**
 * One object serves four callback interfaces. Each method casts the target to its own type, so
 * only the method that matches how it was built can run. (A credentials-library success callback
 * that shared this class went: a library-internal lambda no screen reaches.)
 */
public final class ContactCallbackListener implements ImageGridAdapter.ImageItemClickListener, Continuation, ContactSelectionListener, BrandingChecker.BrandingCallback {
    public final int kind;
    public final Object target;

    public ContactCallbackListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void onItemAction(View view, int position) {
        Object target = this.target;
        switch (this.kind) {
            // Only kind 3 opens AllContactFragment. Any other kind reaches ContactsFragment.
            case 3:
                ((AllContactFragment) target).openContact(position);
                return;
            default:
                ContactsFragment.onContactClick((ContactsFragment) target, position);
                return;
        }
    }

    @Override
    public void onResult(boolean refreshRequired) {
        ((MoreMenuPresenter) this.target).setRefreshRequired(refreshRequired);
    }

    /**
     * ImageItemClickListener and ContactSelectionListener both name their click onItemClick(View,
     * int): the kinds built as contact listeners (3, 4) go on to onItemAction.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (this.kind == 3 || this.kind == 4) {
            onItemAction(view, position);
            return;
        }
        ((AddNotesActivity) this.target).removeAttachment(position);
    }

    /**
     * The task's result is not inspected. The latch is released and null is returned whatever the
     * outcome.
     */
    @Override
    public Object then(Task task) {
        ((CountDownLatch) this.target).countDown();
        return null;
    }
}
