/*
 * Shows a list of WorkingHourJDO entries, either as editable rows with seven day toggles and
 * start/end time fields, or as one summary line per entry; the constructor flag picks the mode for
 * every row. In editable mode each row's LinearLayout tag holds its list position. The static
 * toggle and picker methods read that tag back to find the entity to change. A day turned on moves
 * to the tapped row, leaving the first entry that held it. Time changes go through the
 * TimePickerCallback, which opens the picker and is told after every accepted change. updateDay
 * calls that callback unconditionally, so one must be set before days are toggled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.chat.ChatHelper;
import app.chat.SentryReporter;
import app.chat.TimeUtils;
import util.StringBuilderFactory;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.util.List;

public final class WorkingHourAdapter extends ArrayAdapter {
    private Context context;
    private int itemLayoutId;
    private List<WorkingHourJDO> workingHours;
    private TimePickerCallback timeListener;
    private boolean useDetailedLayout;
    private TimeUtils timeFormatter;
    private ChatHelper chatHelper;

    public WorkingHourAdapter(@NonNull Context context, int layoutId, List<WorkingHourJDO> hours, boolean detailedLayout) {
        // ArrayAdapter gets no list here. The count and the row data come from workingHours
        // instead.
        super(context, layoutId);
        this.context = context;
        this.itemLayoutId = layoutId;
        this.workingHours = hours;
        this.useDetailedLayout = detailedLayout;
        timeFormatter = new TimeUtils(context);
        chatHelper = new ChatHelper(context);
    }

    /**
     * Handles a day toggled on a row. When selected, the day code is removed from the first entry
     * in list order that contains it, and at most one removal happens because of the break. The
     * code is then added to this row's entry. For example, with rows A(MO, TU) and B(WE), turning
     * MO on in B leaves A(TU) and B(WE, MO). When deselected, the code is only removed from this
     * row.
     */
    private void updateDay(WorkingHourViewHolder holder, boolean selected, String day) {
        // The position comes from the tag that getView sets on rowLayout.
        WorkingHourJDO workingHour = workingHours.get((Integer) holder.rowLayout.getTag());
        if (selected) {
            for (WorkingHourJDO wh : workingHours) {
                if (wh.getDays().contains(day)) {
                    wh.getDays().remove(day);
                    break;
                }
            }
            workingHour.addDays(day);
        } else {
            workingHour.removeDays(day);
        }
        notifyDataSetChanged();
        timeListener.onTimesChanged();
    }

    public final int getCount() {
        return workingHours.size();
    }

    @NonNull
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        WorkingHourViewHolder holder;
        View view;
        boolean detailedLayout = useDetailedLayout;

        if (convertView == null) {
            holder = new WorkingHourViewHolder();
            Context ctx = context;
            if (detailedLayout) {
                view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(itemLayoutId, parent, false);
                holder.mondayIcon = view.findViewById(R.id.monday);
                holder.tuesdayIcon = view.findViewById(R.id.tuesday);
                holder.wednesdayIcon = view.findViewById(R.id.wednesday);
                holder.thursdayIcon = view.findViewById(R.id.thursday);
                holder.fridayIcon = view.findViewById(R.id.friday);
                holder.saturdayIcon = view.findViewById(R.id.saturday);
                holder.sundayIcon = view.findViewById(R.id.sunday);
                holder.startTimeView = view.findViewById(R.id.start_time);
                holder.endTimeView = view.findViewById(R.id.end_time);
                holder.rowLayout = view.findViewById(R.id.table_row);
                // The remaining clickable views of the editable layout get listener objects built
                // from this adapter and the holder. The holder is stored as the view's tag so a
                // recycled view reuses these bindings.
                view.findViewById(2131362904).setOnClickListener(new ActionClickListener(0, this, holder));
                view.findViewById(2131363617).setOnClickListener(new SwitchClickListener(0, this, holder));
                view.findViewById(2131363758).setOnClickListener(new ActionClickListener2(this, holder, 1));
                view.findViewById(2131363556).setOnClickListener(new ViewHolderClickListener(1, this, holder));
                view.findViewById(2131362668).setOnClickListener(new ViewHolderNameClickListener(1, this, holder));
                view.findViewById(2131363267).setOnClickListener(new DialogClickListener(0, this, holder));
                view.findViewById(2131363488).setOnClickListener(new InteractionClickListener(1, this, holder));
                holder.startTimeView.setOnClickListener(new ContactClickListener(1, this, holder));
                holder.endTimeView.setOnClickListener(new ActionClickListener5(1, this, holder));
                view.setTag(holder);
            } else {
                view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(itemLayoutId, parent, false);
                holder.summaryView = view.findViewById(R.id.text);
                view.setTag(holder);
            }
        } else {
            // A recycled view brings the holder, and the listeners, created when it was first
            // inflated.
            holder = (WorkingHourViewHolder) convertView.getTag();
            view = convertView;
        }

        WorkingHourJDO workingHour = workingHours.get(position);
        TimeUtils timeUtils = timeFormatter;
        if (detailedLayout) {
            // Refreshed on every bind because a reused row may now show a different position.
            holder.rowLayout.setTag(position);
            // All icons are cleared first so a recycled row does not keep the previous entry's
            // days. Codes are trimmed and uppercased before matching, and unknown codes select
            // nothing.
            holder.mondayIcon.setSelected(false);
            holder.tuesdayIcon.setSelected(false);
            holder.wednesdayIcon.setSelected(false);
            holder.thursdayIcon.setSelected(false);
            holder.fridayIcon.setSelected(false);
            holder.saturdayIcon.setSelected(false);
            holder.sundayIcon.setSelected(false);

            for (String day : workingHour.getDays()) {
                switch (day.trim().toUpperCase()) {
                    case "MO":
                        holder.mondayIcon.setSelected(true);
                        break;
                    case "TU":
                        holder.tuesdayIcon.setSelected(true);
                        break;
                    case "WE":
                        holder.wednesdayIcon.setSelected(true);
                        break;
                    case "TH":
                        holder.thursdayIcon.setSelected(true);
                        break;
                    case "FR":
                        holder.fridayIcon.setSelected(true);
                        break;
                    case "SA":
                        holder.saturdayIcon.setSelected(true);
                        break;
                    case "SU":
                        holder.sundayIcon.setSelected(true);
                        break;
                }
            }

            TextView startView = holder.startTimeView;
            int startTimestamp = workingHour.getStartTime();
            timeUtils.getClass();
            // Start and end are stored as minutes since midnight, the same unit the pickers
            // compute as hour * 60 + minute.
            startView.setText(TimeUtils.formatMinuteOfDay(startTimestamp));
            holder.endTimeView.setText(TimeUtils.formatMinuteOfDay(workingHour.getEndTime()));
        } else {
            String dayLabel;
            // If the day label fails, the exception is reported and an empty label is used, so the
            // row still shows the times.
            try {
                ChatHelper chatHelper = this.chatHelper;
                String day = workingHour.getDay();
                chatHelper.getClass();
                dayLabel = ChatHelper.getDayLabel(day);
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
                dayLabel = "";
            }

            TextView summaryView = holder.summaryView;
            // Builds the label, the start time, " to " and the end time in that order, with no
            // separator added after the label.
            StringBuilder sb = StringBuilderFactory.create(dayLabel);
            int startTimestamp = workingHour.getStartTime();
            timeUtils.getClass();
            String startTime = TimeUtils.formatMinuteOfDay(startTimestamp);
            sb.append(startTime);
            sb.append(" to ");
            int endTimestamp = workingHour.getEndTime();
            timeUtils.getClass();
            String endTime = TimeUtils.formatMinuteOfDay(endTimestamp);
            summaryView.setText(sb.append(endTime).toString());
        }
        return view;
    }

    public final void setTimeListener(TimePickerCallback callback) {
        this.timeListener = callback;
    }

    /**
     * Each toggle flips its icon first and then passes the new state to updateDay, so true means
     * the day was just turned on.
     */
    public static void toggleWednesday(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        holder.wednesdayIcon.setSelected(!holder.wednesdayIcon.isSelected());
        adapter.updateDay(holder, holder.wednesdayIcon.isSelected(), "WE");
    }

    public static void toggleThursday(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        holder.thursdayIcon.setSelected(!holder.thursdayIcon.isSelected());
        adapter.updateDay(holder, holder.thursdayIcon.isSelected(), "TH");
    }

    public static void toggleTuesday(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        holder.tuesdayIcon.setSelected(!holder.tuesdayIcon.isSelected());
        adapter.updateDay(holder, holder.tuesdayIcon.isSelected(), "TU");
    }

    public static void toggleMonday(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        holder.mondayIcon.setSelected(!holder.mondayIcon.isSelected());
        adapter.updateDay(holder, holder.mondayIcon.isSelected(), "MO");
    }

    public static void toggleFriday(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        holder.fridayIcon.setSelected(!holder.fridayIcon.isSelected());
        adapter.updateDay(holder, holder.fridayIcon.isSelected(), "FR");
    }

    public static void toggleSaturday(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        holder.saturdayIcon.setSelected(!holder.saturdayIcon.isSelected());
        adapter.updateDay(holder, holder.saturdayIcon.isSelected(), "SA");
    }

    public static void toggleSunday(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        holder.sundayIcon.setSelected(!holder.sundayIcon.isSelected());
        adapter.updateDay(holder, holder.sundayIcon.isSelected(), "SU");
    }

    /**
     * Does nothing when no callback is set. The entity is chosen from the row tag at tap time and
     * captured by the lambda. The picker opens on the stored start split into hour and minute: 540
     * becomes 9 and 0. A new start must be strictly earlier than the end. With end 1020, picking
     * 17:00 gives 1020 >= 1020, which is rejected with a toast.
     */
    public static void pickStartTime(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        if (adapter.timeListener != null) {
            WorkingHourJDO workingHour = adapter.workingHours.get((Integer) holder.rowLayout.getTag());
            adapter.timeListener.showTimePicker((hour, minute) -> {
                int totalMinutes = hour * 60 + minute;
                if (totalMinutes >= workingHour.getEndTime()) {
                    Toast.makeText(adapter.context, "From time cannot be greater than To time", Toast.LENGTH_SHORT).show();
                } else {
                    workingHour.setStartTime(totalMinutes);
                    TextView startView = holder.startTimeView;
                    TimeUtils timeUtils = adapter.timeFormatter;
                    int startTimestamp = workingHour.getStartTime();
                    timeUtils.getClass();
                    startView.setText(TimeUtils.formatMinuteOfDay(startTimestamp));
                    adapter.notifyDataSetChanged();
                    adapter.timeListener.onTimesChanged();
                }
            }, workingHour.getStartTime() / 60, workingHour.getStartTime() % 60);
        }
    }

    /**
     * Mirrors pickStartTime for the end. A new end must be strictly later than the start. With
     * start 540, picking 9:00 gives 540 <= 540, which is rejected. After an accepted change, the
     * field is updated directly, the list is redrawn and the callback is told.
     */
    public static void pickEndTime(WorkingHourAdapter adapter, WorkingHourViewHolder holder) {
        if (adapter.timeListener != null) {
            WorkingHourJDO workingHour = adapter.workingHours.get((Integer) holder.rowLayout.getTag());
            adapter.timeListener.showTimePicker((hour, minute) -> {
                int totalMinutes = hour * 60 + minute;
                if (totalMinutes <= workingHour.getStartTime()) {
                    Toast.makeText(adapter.context, "To time cannot be lesser than From time", Toast.LENGTH_SHORT).show();
                } else {
                    workingHour.setEndTime(totalMinutes);
                    TextView endView = holder.endTimeView;
                    TimeUtils timeUtils = adapter.timeFormatter;
                    int endTimestamp = workingHour.getEndTime();
                    timeUtils.getClass();
                    endView.setText(TimeUtils.formatMinuteOfDay(endTimestamp));
                    adapter.notifyDataSetChanged();
                    adapter.timeListener.onTimesChanged();
                }
            }, workingHour.getEndTime() / 60, workingHour.getEndTime() % 60);
        }
    }

    /**
     * Editable mode fills every field except summaryView. Summary mode fills only summaryView.
     */
    static final class WorkingHourViewHolder {
        AppCompatImageView fridayIcon;
        AppCompatImageView saturdayIcon;
        AppCompatImageView sundayIcon;
        AppCompatImageView thursdayIcon;
        AppCompatImageView tuesdayIcon;
        AppCompatImageView wednesdayIcon;
        AppCompatImageView mondayIcon;
        TextView endTimeView;
        LinearLayout rowLayout;
        TextView startTimeView;
        TextView summaryView;
    }

    /**
     * showTimePicker gets the listener to call with the chosen time, plus the hour and minute to
     * start from. onTimesChanged is called after every accepted day or time change.
     */
    public interface TimePickerCallback {
        void showTimePicker(TimeSetListener listener, int hour, int minute);

        void onTimesChanged();
    }

    /**
     * The reported hour and minute are combined as hour * 60 + minute before validation.
     */
    public interface TimeSetListener {
        void onTimeSet(int hour, int minute);
    }
}
