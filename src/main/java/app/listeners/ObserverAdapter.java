/*
 * Receives lifecycle Observer updates for one of two screens, picked by action. 0 passes the value
 * to ChooseAssetAccountActivity.showAccounts as a List; any other value goes to
 * MessageDetailActivityNew.onReminderLoaded as a ReminderJDO. The stored activity and each value
 * must have those types or the casts throw; a null value passes both casts.
 */
package app.listeners;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.data_model.ReminderJDO;

import java.util.List;

public final class ObserverAdapter implements Observer {

    public final int action;
    public final AppCompatActivity activity;

    public ObserverAdapter(AppCompatActivity appCompatActivity, int action) {
        this.action = action;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.action) {
            case 0:
                ((ChooseAssetAccountActivity) this.activity).showAccounts((List) value);
                return;
            default:
                MessageDetailActivityNew.onReminderLoaded(
                        (MessageDetailActivityNew) this.activity, (ReminderJDO) value);
                return;
        }
    }
}
