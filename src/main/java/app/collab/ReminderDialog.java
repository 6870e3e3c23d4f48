package app.collab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

import app.chat.CallDialogs;
import app.chat.ReminderHelper;
import app.listeners.ToolbarClickListener;
import contracts.BaseView;
import kotlin.Unit;
import presenter.ReminderPresenter;

/**
 * Bottom sheet that sets a reminder on a chat message, or moves an existing reminder to another
 * time. The time comes from a quick option (30 minutes, 1 hour, 3 hours, tomorrow, next week) or
 * from a picked date and time; the note is optional.
 *
 * With a message, a new reminder goes through ReminderPresenter.setReminderForChat and an existing
 * one (reminder with an id) through ReminderPresenter.updateReminder. Without a message (a row of
 * the reminder list), the reminder is moved to the new time through ReminderHelper.
 */
public class ReminderDialog extends BottomSheetDialogFragment implements BaseView {

    /** Told when a reminder was set on a chat message. ChatActivity implements it. */
    public interface ReminderDialogListener {
        void onReminderSet(ChatMessageJDO message);
    }

    private final Context mContext;
    private final ChatMessageJDO message;
    private ReminderJDO reminder;
    private final boolean isPreviewMode;
    private final EntityJDO entity;
    /** True when opened from a reminder row rather than from a message's actions. */
    private final boolean fromReminderItem;
    @Nullable
    private final ReminderDialogListener listener;
    /** True when the reminder belongs to a chat conversation. */
    private final boolean isChat;

    public BottomSheetBehavior<View> bottomSheetBehavior;
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;
    private ReminderPresenter presenter;
    private Dialog progressDialog;
    private EditText noteText;
    private TextView selectedTimeText;
    /** The picked reminder time in millis; -1 while nothing was picked. */
    private long selectedTime = -1L;

    public ReminderDialog(Context context, @Nullable ChatMessageJDO message, @Nullable ReminderJDO reminder,
                          boolean isPreviewMode, EntityJDO entity, boolean fromReminderItem,
                          @Nullable ReminderDialogListener listener, boolean isChat) {
        this.mContext = context;
        this.message = message;
        this.reminder = reminder;
        this.isPreviewMode = isPreviewMode;
        this.entity = entity;
        this.fromReminderItem = fromReminderItem;
        this.listener = listener;
        this.isChat = isChat;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reminder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ReminderPresenter(this, mContext);
        noteText = view.findViewById(R.id.reminder_note);
        selectedTimeText = view.findViewById(R.id.reminder_selected_time);

        ((TextView) view.findViewById(R.id.reminder_title))
                .setText(reminder != null && !TextUtils.isEmpty(reminder.getId()) ? "Edit reminder" : "Set reminder");
        ((TextView) view.findViewById(R.id.reminder_tomorrow)).setText("Tomorrow, " + presenter.getTomorrowText());
        ((TextView) view.findViewById(R.id.reminder_next_week)).setText("Next week, " + presenter.getPlusWeekText());

        view.findViewById(R.id.reminder_half_hour).setOnClickListener(v -> selectTime(presenter.getHalfHourLaterMillis()));
        view.findViewById(R.id.reminder_one_hour).setOnClickListener(v -> selectTime(presenter.getOneHourLaterMillis()));
        view.findViewById(R.id.reminder_three_hours).setOnClickListener(v -> selectTime(presenter.getThreeHoursLaterMillis()));
        view.findViewById(R.id.reminder_tomorrow).setOnClickListener(v -> selectTime(presenter.getTomorrowMillis()));
        view.findViewById(R.id.reminder_next_week).setOnClickListener(v -> selectTime(presenter.getPlusWeekMillis()));
        view.findViewById(R.id.reminder_pick_time).setOnClickListener(v -> pickDateAndTime());
        view.findViewById(R.id.reminder_cancel).setOnClickListener(new ToolbarClickListener(this, 23));
        view.findViewById(R.id.reminder_set).setOnClickListener(v -> onSetClick());

        if (reminder != null) {
            applyReminder(this, reminder);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        View sheet = dialog == null ? null : dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            if (sheetCallback == null) {
                sheetCallback = new SheetHeightCallback(this);
            }
            bottomSheetBehavior.removeBottomSheetCallback(sheetCallback);
            bottomSheetBehavior.addBottomSheetCallback(sheetCallback);
            updatePeekHeight();
        }
    }

    /** Makes the whole sheet visible: the peek height follows the content's height. */
    public void updatePeekHeight() {
        View content = getView();
        if (bottomSheetBehavior == null || content == null) {
            return;
        }
        if (content.getHeight() > 0) {
            bottomSheetBehavior.setPeekHeight(content.getHeight());
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void selectTime(long millis) {
        selectedTime = millis;
        if (selectedTimeText != null) {
            selectedTimeText.setText(millis > 0 ? presenter.formatDateTime(millis) : "No time picked");
        }
    }

    /** Date first, then time; the result lands in updateDate. */
    private void pickDateAndTime() {
        final Calendar calendar = Calendar.getInstance();
        if (selectedTime > 0) {
            calendar.setTimeInMillis(selectedTime);
        }
        DatePickerDialog datePicker = new DatePickerDialog(mContext, (picker, year, month, day) -> {
            calendar.set(year, month, day);
            new TimePickerDialog(mContext, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                updateDate(this, calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
        datePicker.show();
    }

    private void onSetClick() {
        if (selectedTime <= 0) {
            showMessage(mContext, "Pick a time for the reminder");
            return;
        }
        if (selectedTime <= System.currentTimeMillis()) {
            showMessage(mContext, "Pick a time in the future");
            return;
        }
        boolean smsMode = entity != null && entity.getUserType() == EntityJDO.ContactType.CUSTOMER;
        EntityJDO target = entity != null ? entity : new EntityJDO();
        if (message != null) {
            if (reminder != null && !TextUtils.isEmpty(reminder.getId())) {
                try {
                    JSONObject reminderTime = new JSONObject();
                    reminderTime.put("time", selectedTime);
                    presenter.updateReminder(message, reminder.getId(), reminderTime, smsMode, target);
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(mContext, "Something went wrong");
                }
            } else {
                presenter.setReminderForChat(message, selectedTime, smsMode, target);
            }
        } else if (reminder != null) {
            // A reminder row without its message: move the reminder to the new time.
            ReminderHelper helper = ReminderHelper.Companion.obtain(mContext);
            if (helper != null) {
                reminder.setNote(getReminderNote());
                helper.snoozeReminder(reminder, selectedTime, target, reminder.getCreatedAt());
                showMessage(mContext, mContext.getString(R.string.reminder_updated));
            } else {
                showMessage(mContext, mContext.getString(R.string.reminder_update_fail));
            }
            dismiss();
        } else {
            dismiss();
        }
    }

    /** The note typed into the sheet, trimmed; "" when there is none. */
    public String getReminderNote() {
        return noteText == null ? "" : noteText.getText().toString().trim();
    }

    @Override
    public Dialog showProgressDialog(String message, Context context) {
        dismissProgressDialog();
        progressDialog = CallDialogs.showProgressDialog(context, message);
        return progressDialog;
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** Takes the progress dialog down; with finish the hosting activity closes as well. */
    public void dismissDialog(boolean finish, Context context) {
        dismissProgressDialog();
        if (finish && context instanceof android.app.Activity) {
            ((android.app.Activity) context).finish();
        }
    }

    public void showMessage(Context context, String text) {
        CallDialogs.showToast(context, text);
    }

    /**
     * A new reminder was reported (time -1 when the server gave none): the progress dialog goes
     * and the result is shown.
     */
    public void addOutboundReminderView(String note, long reminderTime, String entityType, String eventId,
                                        String resultMessage, String channel) {
        dismissProgressDialog();
        showMessage(mContext, resultMessage);
    }

    /** An existing reminder was changed; the result is shown as for a new one. */
    public void updateOutboundReminderView(String note, long reminderTime, String entityType, String reminderId,
                                           String resultMessage, boolean completed) {
        dismissProgressDialog();
        showMessage(mContext, resultMessage);
    }

    /**
     * The reminder item was created (body of the create-item reply): the message's meta gets the
     * reminder id and the listener is told.
     */
    public void onReminderSet(String responseJson) {
        if (message == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(responseJson).optJSONObject("data");
            JSONObject created = data == null ? null : data.optJSONObject("reminder");
            if (created != null) {
                JSONObject meta = TextUtils.isEmpty(message.getMessageMeta())
                        ? new JSONObject() : new JSONObject(message.getMessageMeta());
                meta.put("reminder", new JSONObject().put("id", created.getString("id")));
                message.setMessageMeta(meta.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        message.setReminderMessage(true);
        if (listener != null) {
            listener.onReminderSet(message);
        }
    }

    /** Shows r in the sheet: its note and its time. */
    public static Object applyReminder(ReminderDialog dialog, ReminderJDO r) {
        dialog.reminder = r;
        if (dialog.noteText != null && r.getNote() != null) {
            dialog.noteText.setText(r.getNote());
        }
        if (r.getTime() > 0) {
            dialog.selectTime(r.getTime());
        }
        return Unit.INSTANCE;
    }

    public static void updateDate(ReminderDialog dialog, Date date) {
        dialog.selectTime(date.getTime());
    }

    public static void onCancelClick(ReminderDialog dialog) {
        dialog.dismissProgressDialog();
        dialog.dismiss();
    }
}
