/*
 * Feeds LiveData emissions into one of three screens, picking both the screen and the value's
 * expected type by kind.
 */
package app.listeners;

import androidx.lifecycle.Observer;

import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the raw Observer, so values arrive as Object and each branch casts them: a List for
 * kinds 0 and 2, a HashMap for kind 1.
 */
public final class LiveDataObserver implements Observer {
    public final int kind;
    public final Object target;

    public LiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        Object owner = this.target;
        switch (this.kind) {
            case 0:
                InvitePeopleByEmailActivity.setAccounts((InvitePeopleByEmailActivity) owner, (List) value);
                return;
            case 1:
                MessageDetailActivityNew.onDetailsChanged((MessageDetailActivityNew) owner, (HashMap) value);
                return;
            // Handles kind 2 and any other value. A null emission passes the cast and reaches the
            // handler as null.
            default:
                MessagesFragmentView.onMessagesChanged((MessagesFragmentView) owner, (List) value);
                return;
        }
    }
}
