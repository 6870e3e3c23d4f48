/*
 * Shows one conversation's reminders in a bottom sheet, narrowed by a filter that the header label
 * cycles through. onViewCreated builds a ReminderRowAdapter over remindersList, a second sheet for
 * the actions on a tapped reminder, and starts FetchRemindersCoroutine on the main dispatcher.
 * Setting reminderFilter, or a failed fetch, calls showFiltered, which rebuilds filteredReminders
 * from allReminders and pushes them into the adapter.
 */
package app.chat.share

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.api.ApiRequests
import app.chat.PreferenceStore
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The reminders of one conversation (currentUser is the contact or collab it is about), filtered
 * by All / Upcoming / Due. Tapping a reminder opens its actions; Delete removes its appointment
 * and the reminder itself (DeleteRemindersCoroutine). The list is loaded by
 * FetchRemindersCoroutine when the sheet opens.
 */
class ReminderFragmentBottomSheet(
    val currentUser: EntityJDO,
    val reminderContext: String,
    val reminderStatus: ChatActivity.MessageFilter = ChatActivity.MessageFilter.PENDING
) : BottomSheetDialogFragment() {

    /**
     * Tapping the header follows this declaration order, ALL then UPCOMMING then DUE, so
     * reordering the values changes the cycle.
     */
    enum class ReminderFilter { ALL, UPCOMMING, DUE }

    lateinit var preferences: SharedPreferences
    val prefs: SharedPreferences get() = preferences
    val mAwApi = ApiRequests()
    /**
     * Not assigned in this class; the catch below dismisses it only when it has been initialized.
     */
    lateinit var progressDialog: Dialog

    /** Every reminder loaded for the conversation. */
    val allReminders = ArrayList<ReminderJDO>()
    /** The same list as allReminders, under the name the delete path uses. */
    val reminderList: ArrayList<ReminderJDO> get() = allReminders
    /** The reminders that match the current filter. */
    val filteredReminders = ArrayList<ReminderJDO>()
    /** The rows the adapter shows. */
    val remindersList = ArrayList<ReminderJDO>()
    lateinit var reminderAdapter: ArrayAdapter<ReminderJDO>

    lateinit var mReminderType: TextView
    lateinit var mReminderProgress: View
    lateinit var mReminderEditBottomSheet: BottomSheetDialog
    private lateinit var emptyView: View
    /**
     * Set on each row tap before the actions sheet opens; reading it before any tap throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFutureReminderJdoSelected: ReminderJDO
    var reminderMetaData: HashMap<String, Any> = HashMap()

    /** Setting the filter shows the matching reminders. */
    var reminderFilter: ReminderFilter = ReminderFilter.ALL
        set(value) {
            // The field is stored before showFiltered runs, because showFiltered reads
            // reminderFilter.
            field = value
            showFiltered()
        }

    /**
     * Formats as day, short month name, four-digit year, then 12-hour time with AM or PM, in the
     * device locale.
     */
    private val timeFormat = SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sheet_reminders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferences = PreferenceStore(requireContext()).preferences
        mReminderType = view.findViewById<TextView>(R.id.reminder_type)!!
        mReminderProgress = view.findViewById<View>(R.id.reminder_progress)!!
        emptyView = view.findViewById<View>(R.id.reminder_empty)!!
        // ArrayAdapter keeps remindersList as its backing list, so clear and addAll in
        // showFiltered change remindersList too, and tapped row positions index into it.
        reminderAdapter = ReminderRowAdapter(requireContext(), remindersList)
        val list = view.findViewById<ListView>(R.id.reminder_list)!!
        list.adapter = reminderAdapter
        list.setOnItemClickListener { _, _, position, _ ->
            mFutureReminderJdoSelected = remindersList[position]
            mReminderEditBottomSheet.show()
        }
        mReminderType.setOnClickListener {
            // All -> Upcoming -> Due -> All
            applyFilter(ReminderFilter.values()[(reminderFilter.ordinal + 1) % ReminderFilter.values().size])
        }

        mReminderEditBottomSheet = BottomSheetDialog(requireContext())
        mReminderEditBottomSheet.setContentView(R.layout.sheet_reminder_actions)
        mReminderEditBottomSheet.findViewById<View>(R.id.reminder_delete)?.setOnClickListener {
            // Runs on the main dispatcher in the fragment's lifecycle scope, so it is cancelled
            // when the fragment is destroyed.
            lifecycleScope.launch(Dispatchers.Main) { DeleteRemindersCoroutine(this@ReminderFragmentBottomSheet)() }
        }
        mReminderEditBottomSheet.findViewById<View>(R.id.reminder_actions_cancel)?.setOnClickListener {
            mReminderEditBottomSheet.dismiss()
        }

        lifecycleScope.launch(Dispatchers.Main) {
            try {
                FetchRemindersCoroutine(this@ReminderFragmentBottomSheet).run()
            } catch (e: Exception) {
                e.printStackTrace()
                // On a failed fetch, the progress dialog goes away if it was ever created, and
                // showFiltered still sets the label and the empty view.
                if (this@ReminderFragmentBottomSheet::progressDialog.isInitialized) progressDialog.dismiss()
                showFiltered()
            }
        }
    }

    fun applyFilter(filter: ReminderFilter) {
        reminderFilter = filter
    }

    /** Upcoming: the time is still ahead; Due: it has passed. */
    private fun showFiltered() {
        // The filter setter can run before onViewCreated; until the adapter exists the call does
        // nothing, and the list shows on a later call.
        if (!this::reminderAdapter.isInitialized) return
        // Upcoming and Due are judged against the device clock at this moment, so a reminder whose
        // time passes while the sheet is open stays under Upcoming until the next call.
        val now = System.currentTimeMillis()
        filteredReminders.clear()
        filteredReminders.addAll(allReminders.filter {
            when (reminderFilter) {
                ReminderFilter.ALL -> true
                ReminderFilter.UPCOMMING -> it.time > now
                // A time exactly equal to now counts as Due.
                ReminderFilter.DUE -> it.time <= now
            }
        })
        mReminderType.text = when (reminderFilter) {
            ReminderFilter.ALL -> "All"
            ReminderFilter.UPCOMMING -> "Upcoming"
            ReminderFilter.DUE -> "Due"
        }
        // By default, clear and addAll each notify the adapter, so the list redraws with the new
        // rows.
        reminderAdapter.clear()
        reminderAdapter.addAll(filteredReminders)
        emptyView.visibility = if (filteredReminders.isEmpty()) View.VISIBLE else View.GONE
    }

    /** One row a reminder: its note (or "Reminder") and its time. */
    private inner class ReminderRowAdapter(context: Context, rows: ArrayList<ReminderJDO>) :
        ArrayAdapter<ReminderJDO>(context, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = super.getView(position, convertView, parent)
            val reminder = getItem(position) ?: return row
            row.findViewById<TextView>(android.R.id.text1)?.text = if (reminder.note.isBlank()) "Reminder" else reminder.note.trim()
            // A time of zero or below shows an empty second line instead of a formatted date.
            row.findViewById<TextView>(android.R.id.text2)?.text = if (reminder.time > 0) timeFormat.format(reminder.time) else ""
            return row
        }
    }
}
