package app.listeners;

import android.view.View;

import androidx.credentials.playservices.HiddenActivity;

import app.adapter.ImageGridAdapter;
import app.chat.BrandingChecker;
import app.contacts.ContactSelectionListener;
import app.functions.UnaryFunction;

import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.fragment.AllContactFragment;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

import presenter.MoreMenuPresenter;
import app.collab.ContactsFragment;

/**
 * One object serves five callback interfaces. Each method casts the target to its own type, so
 * only the method that matches how it was built can run.
 */
public final class ContactCallbackListener implements ImageGridAdapter.ImageItemClickListener, OnSuccessListener, Continuation, ContactSelectionListener, BrandingChecker.BrandingCallback {
    public final int kind;
    public final Object target;

    public ContactCallbackListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void onItemAction(View view, int position) {
        Object obj = this.target;
        switch (this.kind) {
            // Only kind 3 opens AllContactFragment. Any other kind reaches ContactsFragment.
            case 3:
                AllContactFragment.openContact((AllContactFragment) obj, position);
                return;
            default:
                ContactsFragment.onContactClick((ContactsFragment) obj, position);
                return;
        }
    }

    @Override
    public void onResult(boolean refreshRequired) {
        MoreMenuPresenter.setRefreshRequired((MoreMenuPresenter) this.target, refreshRequired);
    }

    @Override
    public void onItemClick(View view, int position) {
        AddNotesActivity.removeAttachment((AddNotesActivity) this.target, position);
    }

    @Override
    public void onSuccess(Object obj) {
        HiddenActivity.$r8$lambda$8029HvfIkyuQLdhX5BYT4HccZOc((UnaryFunction) this.target, obj);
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
