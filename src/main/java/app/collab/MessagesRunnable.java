/*
 * A Runnable whose kind picks the work: 0 calls MessagesFragmentView.runScheduledUpdate on the
 * view, and any other value refreshes the view's view model. Each run acts on the view given at
 * construction.
 */
package app.collab;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesRunnable implements Runnable {
    public final int kind;
    public final MessagesFragmentView view;

    public MessagesRunnable(MessagesFragmentView tView, int id) {
        this.kind = id;
        this.view = tView;
    }

    public final void run() {
        MessagesFragmentView uf;
        switch (this.kind) {
            case 0:
                uf = this.view;
                MessagesFragmentView.runScheduledUpdate(uf);
                return;
        }
        uf = this.view;
        uf.getViewModel().refresh();
    }
}
