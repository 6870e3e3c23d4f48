/*
 * Adapts a one-argument callback into a call on one of three targets picked by action. Branches 0
 * and 1 pass the value to a setter on CommonCollabActivity or TwoFactorAuthActivity and return
 * kotlin.Unit.INSTANCE so the function still yields a value; any other action returns whatever
 * ReminderDialog.applyReminder gives back.
 */
package app.listeners;

import app.collab.ReminderDialog;
import app.functions.UnaryFunction;

import com.dalsanix.anywhereworks.activity.CommonCollabActivity;
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.ArrayList;

/**
 * The action picks the handler. value must be an ArrayList for 0, a String for 1 and a ReminderJDO
 * otherwise.
 */
public final class ResultFunction implements UnaryFunction {

    public final int action;
    public final Object target;

    public ResultFunction(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.action) {
            case 0:
                ((CommonCollabActivity) this.target).updateEntities((ArrayList) value);
                return kotlin.Unit.INSTANCE;
            case 1:
                ((TwoFactorAuthActivity) this.target).setVerificationId((String) value);
                return kotlin.Unit.INSTANCE;
            default:
                return ReminderDialog.applyReminder((ReminderDialog) this.target,
                        (ReminderJDO) value);
        }
    }
}
