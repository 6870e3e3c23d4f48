/*
 * Shows a bottom sheet that shares one existing chat message, plus an optional note with
 * @mentions, with contacts the user picks. onCreateView binds the preview: a Glide thumbnail for
 * image file transfers, the file name for other file transfers, and formatted text for other
 * types. It also ties the note's TextWatcher to the mention list and launches
 * FetchRecentContactsCoroutine on this sheet's IO scope. Recipients are toggled in the list
 * (toggleUserSelection) or returned from ContactListActivity (onActivityResult), and both paths
 * keep selectedUsers and the title text in step. A mention shows as "@Name" in the note, while
 * copiedUserMap keeps its "<@id|Name>" token; sendMessage puts the tokens back before creating
 * chat messages for each recipient.
 */
package app.chat.share

import app.adapter.ContactListAdapter
import app.adapter.EntityAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactListActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.ChatThreadBinding
import app.binding.ListViewBinding
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.MediaUrlResolver
import app.chat.MessageFormatter
import app.chat.SentryReporter
import html.HtmlTextHelper
import app.listeners.ActivityCallbackListener
import org.json.JSONException
import org.json.JSONObject
import app.util.HeaderUtils
import app.viewmodel.ShareChatViewModel
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * mContext is used for helpers, preferences, Glide, system services and the picker intent;
 * mMessageJDO is the object being shared, and sendMessage writes the typed note into it.
 */
class ShareChatMessageSheet(val mContext: Context, private val mMessageJDO: ChatMessageJDO) :
    BottomSheetDialogFragment() {

    private lateinit var mImagePreview: AppCompatImageView
    private lateinit var mBinding: ChatThreadBinding
    private lateinit var mMentionHeader: LatoTextView
    private lateinit var mMentionLV: ListView
    private lateinit var mentionAdapter: EntityAdapter
    internal lateinit var mCommonHelper: ChatHelper
    internal lateinit var mPreference: SharedPreferences
    /**
     * Stays null until refreshMentionList first runs; toggleUserSelection and onActivityResult
     * dereference it with !!, so they need that call to have happened first.
     */
    private var recyclerAdapter: ContactListAdapter? = null
    private lateinit var mNameTV: LatoTextView
    private lateinit var mNoteTv: LatoEditText
    private lateinit var mRecyclerViewClickListener: ActivityCallbackListener
    internal lateinit var mViewModel: ShareChatViewModel

    // mention
    internal val allUsers = ArrayList<EntityJDO>()
    /**
     * This same list instance is handed to EntityAdapter, so filterUsers refills it in place and
     * only notifies the adapter.
     */
    internal val filteredUsers = ArrayList<EntityJDO>()
    /**
     * cursorStart is the index of the "@" that begins the mention being typed, and cursorEnd is
     * the caret position; insertMention replaces the text between them, and both stay -1 until the
     * first text change.
     */
    private var cursorStart = -1
    private var cursorEnd = -1
    private val copiedUserMap = HashMap<String, String>()

    /**
     * Entries are taken from allUsers, so a user's selected flag and its membership here are kept
     * in step.
     */
    internal val selectedUsers = ArrayList<EntityJDO>()

    /**
     * onActivityResult handles a result only when its code matches this value.
     */
    private var requestCode = 1001 // Any unique number

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.chat_thread,
            container,
            false
        )
        // The mention list layout is the first child of inputPanel, so it is bound on its own to
        // reach its list and header.
        val mentionBinding: ListViewBinding =
            ListViewBinding.bind(mBinding.inputPanel.getChildAt(0))
        mMentionLV = mentionBinding.listView
        mMentionHeader = mentionBinding.headerText
        mNameTV = mBinding.timeText
        mNoteTv = mBinding.messageInput
        mImagePreview = mBinding.sendIcon

        mCommonHelper = ChatHelper(mContext)
        mPreference = HeaderUtils.getPreferences(mContext)

        mViewModel = ViewModelProvider(this)[ShareChatViewModel::class.java]

        mBinding.titleText.movementMethod = ScrollingMovementMethod()

        // The lookup by senderId may return null, so the name line below uses safe calls.
        var senderName = mViewModel.getUserById(mMessageJDO.senderId)

        mBinding.setMessage(mMessageJDO)

        mNameTV.text = "${senderName?.firstName} ${senderName?.lastName}"

        // File transfers show the file name, with a 100x100 thumbnail only when the file is an
        // image; all other types show the formatted message text.
        if (mMessageJDO.type == resources.getString(R.string.file_transfer)) {
            if (mMessageJDO.fileJDO != null) {

                if (mMessageJDO.fileJDO.fileType == resources.getString(R.string.image)) {
                    mImagePreview.visibility = View.VISIBLE
                    val glideRequest = Glide.with(mContext)
                        .load(
                            MediaUrlResolver.resolve(
                                mContext,
                                mMessageJDO.fileJDO.fileLink,
                                MediaUrlResolver.AttachmentSource.AW
                            )
                        )
                        .listener(object : RequestListener<Drawable> {
                            // Returning true tells Glide the listener has handled the result, so
                            // Glide does not set the target itself; the drawable is applied
                            // manually on the line below.
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                mImagePreview.setImageDrawable(resource)
                                return true
                            }

                            // Returning true here also stops Glide from applying any error
                            // drawable to the target; the failure is only logged.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                                ): Boolean {
                                Log.d("ShareChatMessageSheet", "onLoadFailed $e")
                                return true
                            }
                        })

                    // override(100, 100) makes Glide decode the image at that pixel size before it
                    // is placed in the preview.
                    glideRequest.override(100, 100).into(mImagePreview)
                } else {
                    mImagePreview.visibility = View.GONE
                }

                mBinding.statusText.text = mMessageJDO.fileJDO.fileName
            }
        } else {
            mImagePreview.visibility = View.GONE
            mBinding.statusText.text = MessageFormatter.formatMessage(
                mContext,
                mMessageJDO.message,
                null
            )
        }


        // iconView sends the share, composerPanel opens the contact picker, and replyText only
        // hides the keyboard.
        mBinding.iconView.setOnClickListener {
            sendMessage()
        }


        mBinding.composerPanel.setOnClickListener {
            openContactPicker()
        }


        mBinding.replyText.setOnClickListener {
            hideKeyboard()
        }

        mNoteTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Looks only at the word before the caret. Example: "hi @jo" with the caret at 6 gives
            // a last space at 2, the word "@jo", cursorStart 3 and the query "jo". For "hi jo" the
            // word has no "@", so the list is hidden.
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                val mentionSymbol = "@"
                cursorEnd = mNoteTv.selectionEnd
                val fullText = mNoteTv.text.toString()
                // Cutting at selectionEnd means text after the caret never affects the mention
                // query.
                val fullString = fullText.substring(0, cursorEnd)
                val lastAngularIndex = fullString.lastIndexOf(" ")

                // Text that begins with "<" is handled as encoded content: its mentions JSON
                // replaces copiedUserMap completely. A JSONException is only printed and leaves
                // the map as it was.
                if (fullString.startsWith("<")) {
                    val mentionsJson = MessageFormatter.extractMentionsJson(fullString)
                    try {
                        val userMap = mentionsJson.get("copied_user_map") as HashMap<String, String>
                        copiedUserMap.clear()
                        copiedUserMap.putAll(userMap)
                        mentionsJson.getString("copied_string")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else if (lastAngularIndex >= 0 || !fullString.startsWith(" ")) {

                    // A start of 0 is used when the text before the caret has no space, so a
                    // mention at the very beginning is still found.
                    val lastSubstring =
                        fullString.substring(if (lastAngularIndex >= 0) lastAngularIndex + 1 else 0)

                    val _query =
                        if (lastSubstring.startsWith(mentionSymbol)) lastSubstring else ""
                    val mentionWithSymbolEndingIndex = _query.lastIndexOf(mentionSymbol)

                    if (mentionWithSymbolEndingIndex < 0) {
                        showNoteMode()
                        return
                    }
                    cursorStart = fullString.lastIndexOf(mentionSymbol)


                    // Stops when no "@" lies before the caret, so the substring below always gets
                    // a valid range.
                    if (cursorStart < 0 || cursorStart > cursorEnd) {
                        return
                    }

                    // The query is the text between the "@" and the caret, trimmed, so "@ jo"
                    // searches for "jo".
                    val query =
                        mNoteTv.text.toString().substring(cursorStart + 1, cursorEnd).trim()

                    filterUsers(query)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The position indexes filteredUsers, the list the mention adapter shows.
        mMentionLV.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            insertMention(i)
        }

        mMentionLV.setOnTouchListener(ParentTouchListener())

        // The job runs on the IO dispatcher and is cancelled in onDestroyView together with any
        // other children of scope.
        scope.launch {
            FetchRecentContactsCoroutine(this@ShareChatMessageSheet).run()
        }

        return mBinding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog a BottomSheetDialogFragment creates is a BottomSheetDialog, so this cast
        // reaches its behavior.
        val bottomSheet = (dialog as BottomSheetDialog).behavior

        bottomSheet.setSkipCollapsed(true)
        // 3 is BottomSheetBehavior.STATE_EXPANDED, so together with skipCollapsed the sheet opens
        // fully expanded and has no half-height state.
        bottomSheet.setState(3)
        // refreshMentionList passes this lateinit listener to ContactListAdapter, so the adapter
        // must not be built before this line runs.
        mRecyclerViewClickListener = ActivityCallbackListener(this, 3)
        mBinding.replyInput.setOnClickListener {
            dismiss()
        }

    }

    override fun onDestroyView() {
        // cancelChildren stops jobs launched in scope but leaves the scope usable. The file-access
        // job in sendMessage uses its own CoroutineScope and is not cancelled here.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    fun insertMention(position: Int) {
        val contact = filteredUsers[position]
        showNoteMode()
        val fullText = mNoteTv.text.toString()
        val name = "@${contact.name.trim()}"

        // Relies on cursorStart and cursorEnd from the latest onTextChanged, which are the bounds
        // of the query the list was filtered with.
        val beforeMention = fullText.substring(0, cursorStart)
        val afterMention = fullText.substring(cursorEnd)
        var cipher = "<@"
        if (contact.type == EntityJDO.EntityType.COLLAB) {
            cipher = cipher.plus("c:")
        }

        cipher = cipher.plus(contact.id).plus("|").plus(contact.name.trim()).plus(">")

        val newInnerText = beforeMention + name + afterMention

        copiedUserMap[name] = cipher

        // The trailing space ends the mention word, so the next keystroke does not continue the
        // "@" query.
        mNoteTv.setText("$newInnerText ")
        mNoteTv.setSelection(cursorStart + name.length + 1)
    }

    /**
     * Matches are case-insensitive name prefixes, using Locale.ROOT so results do not depend on
     * the device language; "jo" matches "John" and "joan" but not "Ajo". An empty query matches
     * everyone, and the header then reads "Recents".
     */
    private fun filterUsers(query: String) {
        filteredUsers.clear()

        filteredUsers.addAll(allUsers.filter {
            it.name.lowercase(Locale.ROOT).startsWith(query.lowercase(Locale.ROOT))
        })

        if (filteredUsers.size == allUsers.size) {
            mMentionHeader.text = "Recents"
        } else {
            mMentionHeader.text = "Matches"
        }

        if (filteredUsers.size > 0) {
            // The adapter is created once over filteredUsers; after that, only the highlight text
            // changes before the notify call.
            if (::mentionAdapter.isInitialized) {
                mentionAdapter.setHighlightText(query)
                mentionAdapter.notifyDataSetChanged()
            } else {
                mentionAdapter = EntityAdapter(mContext, filteredUsers)
                mentionAdapter.setHighlightText(query)
                mMentionLV.adapter = mentionAdapter
            }

            // inputPanel holds the mention list and footerPanel holds the normal controls, so
            // exactly one of them is shown; showNoteMode switches back.
            mBinding.inputPanel.visibility = View.VISIBLE
            mBinding.footerPanel.visibility = View.GONE
        } else {
            showNoteMode()
        }
    }

    // --------- Mode Control ----------
    private fun showNoteMode() {
        mBinding.inputPanel.visibility = View.GONE
        mBinding.footerPanel.visibility = View.VISIBLE
    }

    /**
     * The current selection goes out under "selected_user_list" inside "bundle_detail", the same
     * keys that onActivityResult reads the result from.
     */
    fun openContactPicker() {
        val intent = Intent(mContext, ContactListActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelableArrayList("selected_user_list", selectedUsers)
        intent.putExtra("bundle_detail", bundle)
        // Starting the activity from the fragment sends the result to this fragment's
        // onActivityResult with the code set above.
        startActivityForResult(intent, requestCode)
    }

    fun sendMessage() {
        val message = mMessageJDO
        val userMap = copiedUserMap
        val recipients = selectedUsers
        val context = mContext
        val noteView = mNoteTv
        // The note is stored on the shared message object before anything else, so the loop below
        // reads it from there.
        message.setNote(noteView.text.toString())


        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // With no active, connected network only a toast is shown; nothing is sent and the sheet
        // stays open.
        if (networkInfo == null || !networkInfo.isConnected) {
            CallDialogs.showToast(
                context,
                "There is no internet connection"
            )
        } else {


            // For file transfers the message body is JSON; it gets a "from" name and a summary
            // line, and file access for the recipients is updated off the main thread.
            if (message.type == "file-transfer") {

                val chatMessageObj = JSONObject(message.message)
                // Missing name preferences fall back to "", so "Ann" and "Lee" give "Ann Lee", and
                // a missing last name gives "Ann ".
                var senderName = mPreference.getString("first_name", "") + " "
                senderName += mPreference.getString("last_name", "")
                chatMessageObj.put("from", senderName)
                chatMessageObj.put(
                    "chatMessageObjStr",
                    "$senderName has sent a file : ${chatMessageObj.getString("fileName")}"
                )

                if (chatMessageObj.has("fileId")) {

                    val messageObjStr: String = chatMessageObj.toString()

                    val fileId =
                        chatMessageObj.getString("fileId")

                    // This scope is not tied to the fragment, so the update keeps running after
                    // the sheet is dismissed.
                    CoroutineScope(Dispatchers.IO).launch {
                        UpdateFileAccessCoroutine(
                            this@ShareChatMessageSheet,
                            fileId,
                            recipients,
                            messageObjStr
                        ).run()
                    }


                } else {
                    // A missing fileId is only reported; the recipient loop below still runs and
                    // sends the note.
                    SentryReporter.captureException(
                        Exception("File Id is not available")
                    )
                }


            }


            // Each recipient gets the original text as its own chat message, except for file
            // transfers, and then the note as a second message when the note is not blank.
            recipients.forEach { recipient ->

                if (message.type != "file-transfer") {

                    if (!message.message.isNullOrEmpty() && !message.message.isBlank()) {
                        mCommonHelper.createMessage(
                            context,
                            message.message,
                            recipient,
                            "chat",
                            null, null, null
                        )
                    }

                }

                if (!message.note.isNullOrEmpty() && !message.note.isBlank()) {
                    var note = message.note
                    // Longer names go first so a longer mention is not broken by a shorter one.
                    // Example: with "@Jo" and "@Jo Ann" both mapped, "hi @Jo Ann" becomes "hi
                    // <@2|Jo Ann>" and not "hi <@1|Jo> Ann". Pattern.quote makes characters such
                    // as "." in names match literally.
                    userMap.entries.sortedByDescending { it.key.length }.forEach { (name, cipher) ->
                        note = Regex(Pattern.quote(name)).replace(
                            note,
                            cipher
                        )
                    }
                    mCommonHelper.createMessage(
                        context,
                        note,
                        recipient,
                        "chat",
                        null, null, null
                    )

                }
            }

            // The success toast and dismiss run once the network check passes, even when
            // selectedUsers is empty and nothing was created.
            CallDialogs.showToast(
                context,
                "Shared Successfully"
            )
            dismiss()
        }
    }


    /**
     * Builds the ContactListAdapter over allUsers on the first call and only notifies it on later
     * calls, so the list keeps a single adapter.
     */
    internal fun refreshMentionList() {
        if (recyclerAdapter == null) {
            recyclerAdapter =
                ContactListAdapter(mContext, allUsers, mRecyclerViewClickListener, false)
            mBinding.messageList.adapter = recyclerAdapter
        } else {
            recyclerAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * The position indexes allUsers; the user's selected flag is flipped and the same object is
     * added to or removed from selectedUsers, then the row, the title and the binding are
     * refreshed.
     */
    fun toggleUserSelection(position: Int) {
        val user = allUsers[position]
        user.setSelected(!user.isSelected())
        allUsers[position] = user
        if (user.isSelected()) {
            selectedUsers.add(user)
        } else {
            selectedUsers.remove(user)
        }
        recyclerAdapter!!.notifyItemChanged(position)
        updateSelectedNames()
        mBinding.setItems(selectedUsers)

    }

    /**
     * With two or more recipients, each name is appended through HtmlTextHelper.concat with ""
     * before the first and ", " before each later one, using firstName or else name. One recipient
     * shows firstName or getName(), and none leaves the title empty.
     */
    private fun updateSelectedNames() {
        val selectedNames = StringBuilder()
        if (selectedUsers.size > 1) {
            for ((i, user) in selectedUsers.withIndex()) {
                if (user.firstName == null) {
                    if (i == 0) selectedNames.append(
                        HtmlTextHelper.concat(
                            arrayOf("", user.name)
                        )
                    )
                    else selectedNames.append(
                        HtmlTextHelper.concat(
                            arrayOf(
                                ", ",
                                user.name
                            )
                        )
                    )
                } else {
                    if (i == 0) selectedNames.append(
                        HtmlTextHelper.concat(
                            arrayOf(
                                "",
                                user.firstName
                            )
                        )
                    )
                    else selectedNames.append(
                        HtmlTextHelper.concat(
                            arrayOf(
                                ", ",
                                user.firstName
                            )
                        )
                    )
                }

            }
        } else if (selectedUsers.size == 1) {
            selectedNames.append(selectedUsers[0].firstName ?: selectedUsers[0].getName())
        }
        mBinding.titleText.text = selectedNames.toString()
    }

    fun hideKeyboard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The note field's window token is used, so this works whenever the field is attached,
        // even if it does not have focus.
        imm.hideSoftInputFromWindow(mNoteTv.windowToken, 0)
    }

    /**
     * Each returned contact must already exist in allUsers, since the lookup uses !!. Its selected
     * flag from the picker is copied across, and selectedUsers gains or loses it to match. An
     * empty result leaves everything unchanged.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            val contacts: ArrayList<EntityJDO> =
                data!!.getBundleExtra("bundle_detail")!!
                    .getSerializable("selected_user_list") as ArrayList<EntityJDO>

            if (contacts.isEmpty()) {
                return
            }

            for (i in contacts.size - 1 downTo 0) {

                val user: EntityJDO =
                    allUsers.firstOrNull { it.id == contacts[i].id }!!
                user.setSelected(contacts[i].isSelected())

                // The same flag is also written through the entry held in selectedUsers, so both
                // lists agree before the add or remove below.
                if (selectedUsers.contains(user)) {
                    val index = selectedUsers.indexOf(user)
                    selectedUsers[index].setSelected(user.isSelected())
                }
                if (user.isSelected()) {
                    if (!selectedUsers.contains(user)) selectedUsers.add(user)
                } else {
                    selectedUsers.remove(user)
                }
                recyclerAdapter!!.notifyItemChanged(allUsers.indexOf(user))

            }
            updateSelectedNames()

            mBinding.setItems(selectedUsers)
        }
    }

    // Keeps the parent sheet from taking over touch gestures meant for the mention list
    class ParentTouchListener : View.OnTouchListener {
        /**
         * requestDisallowInterceptTouchEvent stops the parent from intercepting the rest of this
         * gesture, and passing the event to the view's own onTouchEvent keeps the list scrolling
         * and clicking; returning true consumes the event.
         */
        override fun onTouch(
            view: View?,
            motionEvent: MotionEvent?,
        ): Boolean {

            view!!.parent.requestDisallowInterceptTouchEvent(true)
            view.onTouchEvent(motionEvent)
            return true
        }
    }

    /**
     * This property initializer runs when the object is constructed, so scope already exists when
     * onCreateView launches into it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
}
