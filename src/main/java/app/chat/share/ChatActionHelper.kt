/*
 * Shows one conversation's pending reminders in a bottom sheet and lets the user act on one of
 * them. onViewCreated finds the views, hands the reminders list to ReminderAdapter, wires the
 * click listeners and builds a second sheet for the actions, then loadReminders fetches the list
 * off the main thread. ReminderAdapter reports a tapped row through handlePendingReminder, which
 * stores it in pendingReminder; the companion's static handlers then open the chat, open the
 * message, ask before cancelling or clear the choice, all reading that shared field.
 * cancelPendingReminder watches ReminderHelper's statusResult and removes the row only on a
 * matching success.
 */
package app.chat.share

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ReminderAdapter
import app.api.ApiRequests
import app.chat.CallDialogs
import app.chat.PreferenceStore
import app.chat.ReminderHelper
import app.listeners.ActionClickRouter
import app.listeners.ActivityClickListener
import app.listeners.ActivityClickRouter
import app.listeners.CommonActivityClickRouter
import app.listeners.ContextMenuClickListener
import app.listeners.MultiActionDialogListener
import app.listeners.ToolbarClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The reminders sent in one conversation (entity), in item_sent_reminder rows (ReminderAdapter).
 * Tapping a pending reminder opens its actions: open it in the chat, view its inbox message, or
 * cancel it (after a confirmation); the sheet closes from its header, and a failed load can be
 * retried.
 */
class ChatActionHelper(
    val entity: EntityJDO,
    val reminderContext: String
) : BottomSheetDialogFragment() {

    /**
     * Set in onViewCreated; loadReminders reads the access token and account id from it, so it
     * must not run before then.
     */
    lateinit var preferences: SharedPreferences
    /**
     * The same list object is handed to ReminderAdapter and is then only changed in place, each
     * change followed by a notify call on the adapter.
     */
    private val reminders = ArrayList<ReminderJDO>()
    private lateinit var adapter: ReminderAdapter
    private lateinit var progress: View
    private lateinit var emptyText: TextView
    private lateinit var retryButton: View
    private lateinit var actionsSheet: BottomSheetDialog
    /** The pending reminder whose actions are open. */
    private var pendingReminder: ReminderJDO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sheet_sent_reminders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferences = PreferenceStore(requireContext()).preferences
        // The !! turns a view id missing from the layout into a crash here rather than a later
        // lateinit error.
        progress = view.findViewById(R.id.sent_reminders_progress)!!
        emptyText = view.findViewById(R.id.sent_reminders_empty)!!
        retryButton = view.findViewById(R.id.sent_reminders_retry)!!
        adapter = ReminderAdapter(requireActivity(), reminders, entity, this)
        val list = view.findViewById<RecyclerView>(R.id.sent_reminders_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        view.findViewById<View>(R.id.sent_reminders_close)!!.setOnClickListener(ContextMenuClickListener(this, 10))
        retryButton.setOnClickListener(ActivityClickRouter(this, 17))

        actionsSheet = BottomSheetDialog(requireContext())
        actionsSheet.setContentView(R.layout.sheet_sent_reminder_actions)
        actionsSheet.findViewById<View>(R.id.reminder_action_open_chat)?.setOnClickListener(ActionClickRouter(this, 11))
        actionsSheet.findViewById<View>(R.id.reminder_action_view_message)?.setOnClickListener(ActivityClickListener(this, 14))
        actionsSheet.findViewById<View>(R.id.reminder_action_cancel_reminder)?.setOnClickListener(CommonActivityClickRouter(this, 8))
        actionsSheet.findViewById<View>(R.id.reminder_action_close)?.setOnClickListener(ToolbarClickListener(this, 16))

        // Runs last because loadReminders touches progress, emptyText, retryButton and adapter,
        // all of which are assigned above.
        loadReminders()
    }

    /** Loads the conversation's pending reminders. */
    private fun loadReminders() {
        // The views are reset first so that a retry after a failure hides the old error text and
        // retry button while loading.
        progress.visibility = View.VISIBLE
        emptyText.visibility = View.GONE
        retryButton.visibility = View.GONE
        lifecycleScope.launch {
            // The request and the JSON parsing run on the IO dispatcher; the block yields null on
            // a non-200 answer or on any exception, and the views below are touched only after it
            // returns.
            val loaded = withContext(Dispatchers.IO) {
                try {
                    val response = ApiRequests.getAccountMessages(
                        preferences.getString("fullAuth_accessToken", ""),
                        preferences.getString("account_id", ""),
                        ChatActivity.MessageFilter.PENDING,
                        reminderContext,
                        entity.id
                    )
                    if (response.responseStatusCode == 200) {
                        // Expects a body shaped as {"data": {"reminders": [...]}}; a missing key
                        // throws a JSONException, which the catch turns into null and so into the
                        // retry state.
                        val data = JSONObject(response.responseData).getJSONObject("data")
                        ObjectMapper().readValue(data.getJSONArray("reminders").toString(),
                            object : TypeReference<List<ReminderJDO>>() {})
                    } else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            progress.visibility = View.GONE
            // null marks a failed load, as distinct from an empty list, which shows "No reminders"
            // through showEmptyIfNeeded instead.
            if (loaded == null) {
                emptyText.text = "Could not load the reminders"
                emptyText.visibility = View.VISIBLE
                retryButton.visibility = View.VISIBLE
                return@launch
            }
            // The list is replaced rather than appended to, so a retry never doubles the rows.
            reminders.clear()
            reminders.addAll(loaded)
            adapter.notifyDataSetChanged()
            showEmptyIfNeeded()
        }
    }

    private fun showEmptyIfNeeded() {
        emptyText.text = "No reminders"
        emptyText.visibility = if (reminders.isEmpty()) View.VISIBLE else View.GONE
    }

    /** ReminderAdapter hands over a tapped PENDING reminder: its actions open. */
    fun handlePendingReminder(position: Int) {
        // Each tap overwrites the choice; the actions sheet opens only if it is not already
        // showing, so a second tap just retargets it.
        pendingReminder = reminders[position]
        if (!actionsSheet.isShowing) actionsSheet.show()
    }

    /** Cancels the chosen reminder on the server and drops it from the list. */
    private fun cancelPendingReminder() {
        // Nothing happens when no reminder is chosen or when ReminderHelper.obtain gives null.
        val reminder = pendingReminder ?: return
        val helper = ReminderHelper.obtain(requireContext()) ?: return
        // LiveData hands a new observer its latest stored value at once, which may belong to an
        // earlier request; this is why each result is checked against this reminder's id.
        helper.statusResult.observe(viewLifecycleOwner) { result ->
            // Only the answer for this reminder counts.
            if (result.containsValue(reminder.id)) {
                // Every observer this view owner has on statusResult is removed once the matching
                // answer arrives, so later results do not run this block again.
                helper.statusResult.removeObservers(viewLifecycleOwner)
                // A result keyed by true counts as success. For example, a map of true to this
                // reminder's id removes its row, while any other matching map only shows the
                // failure toast.
                if (result.containsKey(true)) {
                    val index = reminders.indexOf(reminder)
                    // indexOf gives -1 when no equal element remains, for instance after a reload
                    // replaced the list; the removal is then skipped, but the empty state and the
                    // toast still update.
                    if (index >= 0) {
                        reminders.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                    showEmptyIfNeeded()
                    CallDialogs.showToast(requireContext(), "Reminder cancelled")
                } else {
                    CallDialogs.showToast(requireContext(), "Something went wrong")
                }
            }
        }
        helper.deleteReminderById(reminder.id, reminder.id)
    }

    /**
     * These are static entry points that take the fragment as an argument; because they are in the
     * companion, they can read its private pendingReminder and actionsSheet.
     */
    companion object {

        /** Header close: the sheet closes. */
        @JvmStatic
        fun handleClick(helper: ChatActionHelper) {
            helper.dismiss()
        }

        /** Retry after a failed load. */
        @JvmStatic
        fun handleAction(helper: ChatActionHelper) = helper.loadReminders()

        /** Opens the chat at the chosen reminder. */
        @JvmStatic
        fun handleForwardClick(helper: ChatActionHelper) {
            // Returns early when onActionClick has already cleared the choice.
            val reminder = helper.pendingReminder ?: return
            helper.actionsSheet.dismiss()
            val intent = Intent(helper.requireActivity(), ChatActivity::class.java)
            intent.putExtra("entity", helper.entity)
            // The receiving screen must read the id under this exact key.
            intent.putExtra("remainder_id", reminder.id)
            helper.startActivity(intent)
            // Both sheets are closed: the actions sheet before the activity starts, and this
            // fragment after it.
            helper.dismiss()
        }

        /** Opens the inbox message a customer reminder was set on. */
        @JvmStatic
        fun handleViewClick(helper: ChatActionHelper) {
            val reminder = helper.pendingReminder ?: return
            helper.actionsSheet.dismiss()
            ReminderHelper.obtain(helper.requireContext())
            ReminderHelper.openMessageDetail(reminder)
        }

        /** Asks before cancelling the chosen reminder. */
        @JvmStatic
        fun handleChatAction(helper: ChatActionHelper) {
            // pendingReminder stays set while the dialog is open, so a confirmed cancel still
            // knows its target; answering No leaves it set as well.
            helper.actionsSheet.dismiss()
            AlertDialog.Builder(helper.requireContext())
                .setMessage("Cancel this reminder?")
                .setPositiveButton("Yes", MultiActionDialogListener(helper, 2))
                .setNegativeButton("No", null)
                .show()
        }

        /** The cancel was confirmed. */
        @JvmStatic
        fun handleDialogClick(helper: ChatActionHelper) = helper.cancelPendingReminder()

        /** Closes the actions of the chosen reminder. */
        @JvmStatic
        fun onActionClick(helper: ChatActionHelper) {
            // Clearing the choice makes handleForwardClick, handleViewClick and
            // cancelPendingReminder return early until a new row is tapped.
            helper.pendingReminder = null
            helper.actionsSheet.dismiss()
        }
    }
}
