/*
 * Lets the user write a note for the Interaction passed in the launching intent, with @-mentions
 * of contacts and image attachments, and sends it through AddNotesPresenter. A TextWatcher finds
 * the word before the cursor; when it starts with "@", the contact list is filtered into a mention
 * list. Each chosen mention is stored in userMap, which maps the shown token to a "<@id|name>"
 * form; before sending, these tokens are replaced and mentions no longer in the text are dropped.
 * Without attachments, sendNotes builds the JSON and calls the presenter at once. With
 * attachments, it starts FileUploaderService and waits for the completion broadcast, which builds
 * the JSON with the uploaded ids. The presenter answers through addContacts, addRecentImages and
 * onNotesSaved; onCreate must run first, since it binds every lateinit view and registers the
 * receiver that onDestroy removes.
 */
package com.dalsanix.anywhereworks.activity

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.service.FileUploaderService
import app.adapter.AttachmentAdapter
import app.adapter.EntityAdapter
import app.adapter.ImageGridAdapter
import app.binding.ImageListBinding
import app.chat.AnalyticsTracker
import app.chat.ChatHelper
import app.chat.FileProviderHelper
import app.chat.MessageFormatter
import app.chat.PermissionHelper
import app.chat.PreferenceStore
import app.chat.UserAnalytics
import recycler.ImageItemCallback
import recycler.RecyclerTouchListener
import util.EditTextUtils
import contracts.DialogHost
import contracts.DialogOwner
import presenter.AddNotesPresenter
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This [AddNotesActivity] Class handles responsibility of adding notes to the interaction.
 */
class AddNotesActivity : AppCompatActivity(), DialogHost {

    // Dependencies
    private var permissionHelper: PermissionHelper? = null
    /**
     * Its openCamera result is the path of the capture file, kept in cameraFilePath and read back
     * in onActivityResult once the camera returns.
     */
    private var fileHelper: FileProviderHelper? = null
    /**
     * Logs the file-picker event together with the user details map read from a fresh
     * UserAnalytics.
     */
    private lateinit var mCrashlyticsHelper: UserAnalytics
    /**
     * Created in onCreate after all listeners are set; it reports back through addContacts,
     * addRecentImages and onNotesSaved.
     */
    private lateinit var mPresenter: AddNotesPresenter
    /**
     * Read for the login email and the sender's first and last name; written with the note-added
     * flag when a save succeeds.
     */
    private lateinit var mPreference: SharedPreferences
    /**
     * Adapter of the preview strip, built over attachedFiles itself, so changing that list and
     * notifying is enough. It stays null until the first time updateAttachmentPreview sees at
     * least one file.
     */
    private var mAttachmentAdapter : ImageGridAdapter? = null
    /**
     * Built over filteredContacts on the first filter that finds a match; later filters refill
     * that same list and notify.
     */
    private var mMentionAdapter : EntityAdapter? = null
    /**
     * Adapter of the recent-files strip over recentFiles, created lazily by updateRecentFiles.
     */
    private var recentFilesAdapter: AttachmentAdapter? = null
    /**
     * Set in sendNotes when an upload starts; the receiver updates its progress text and
     * onNotesSaved dismisses its dialog. It is null until the first upload.
     */
    private var uploadDialogHolder: AddNotesDialogListener? = null

    /**
     * Always this activity, assigned at the start of onCreate's setup.
     */
    private lateinit var mContext: AddNotesActivity
    private lateinit var binding: ImageListBinding
    /**
     * Read from the "interacton_intent" extra (the key is spelled as it stands); onCreate fails if
     * it is missing.
     */
    private lateinit var mInteraction: Interaction
    /**
     * Root view whose visible frame is measured on each layout pass to tell whether the soft
     * keyboard is open.
     */
    private lateinit var mActivityRootView: View

    /**
     * Progress dialog for text-only notes, exposed through getDialog/setDialog so
     * DialogOwner.DialogUtils can show and dismiss it for this host.
     */
    private var dialog: Dialog? = null

    /**
     * Full contact list from the presenter; addContacts only appends, so repeated calls add
     * duplicates.
     */
    private val contacts = ArrayList<EntityJDO>()
    /**
     * Contacts matching the current mention search; ListView positions index into this list in
     * selectMention.
     */
    private val filteredContacts = ArrayList<EntityJDO>()
    /**
     * Recent image URIs from the presenter, shown as tappable items in the attachment menu.
     */
    private val recentFiles = ArrayList<String>()
    /**
     * URI strings of the files to upload, in order. It is public because onNotesSaved clears it
     * through the dialog holder's activity reference, and it is passed whole to the upload
     * service.
     */
    val attachedFiles = ArrayList<String>()
    private val userMap = HashMap<String, String>()
    /**
     * Mentioned entities keyed by entity id as set in selectMention; entries are removed when
     * their token no longer appears in the text at send time.
     */
    private val mentionedEntities = HashMap<String, EntityJDO>()

    /**
     * Mentioned entities in selection order, including repeats; removeDeletedMentions keeps only
     * those still in mentionedEntities, and onNotesSaved broadcasts each of them.
     */
    private var mentionedEntityList =  ArrayList<EntityJDO>()

    /**
     * Set true only by the completion broadcast and set false by a text-only send; it makes
     * buildNotesJson read the uploaded file list and onNotesSaved dismiss the upload dialog.
     */
    private var uploadCompleted = false
    /**
     * Set by addRecentImages so later permission grants open the menu instead of fetching images
     * again.
     */
    private var imagesLoaded = false
    /**
     * Mirrors whether the trimmed text is non-empty; it decides the send icon when the last
     * attachment goes away.
     */
    private var hasText = false
    /**
     * Taken from the "is_hippa" extra; when true the right icon is hidden and the watcher skips
     * all mention and paste handling.
     */
    private var isHippa = false
    private var cameraFilePath = ""
    /**
     * Output of buildNotesJson: the trimmed note with each mention token replaced by its encoded
     * form.
     */
    private var decodedNotes = ""
    /**
     * Index of the "@" that starts the mention being typed; it starts at -1, meaning none yet.
     */
    private var mentionStart = DEFAULT_INDEX - 1
    /**
     * End of the text the watcher examined, also starting at -1; selectMention replaces the text
     * between mentionStart and this index.
     */
    private var cursorEnd = DEFAULT_INDEX - 1

    /** This object performs no operation, used as a placeholder callback. */
    class NoOpItemClickListener : ImageItemCallback {
        /**
         * Handed to the RecyclerTouchListener of the preview strip; removal there goes through the
         * adapter's own lambda instead.
         */
        override fun onItemClick(view: View, position: Int) {}
        override fun onItemLongClick(view: View, position: Int) {}
    }
    /** Handles file upload broadcast events. */
    private val mFileUploadReceiver = object : BroadcastReceiver() {
        // Registered through LocalBroadcastManager from onCreate until onDestroy, so it only hears
        // broadcasts sent inside this app process.
        override fun onReceive(context: Context, pIntent: Intent) {
            // An intent without an action is ignored.
            val action = pIntent.action ?: return
            when (action) {
                "action_cwa_file_upload_progress_update" -> {
                    if (uploadDialogHolder != null) {
                        val uploadHolder = uploadDialogHolder!!
                        // Missing extras default to DEFAULT_INDEX, i.e. 0; for example, 2 of 5
                        // done shows "(2/5)".
                        val totalCount = pIntent.getIntExtra("uploading_file_count", DEFAULT_INDEX)
                        val uploadedCount = pIntent.getIntExtra("uploading_completed_count", DEFAULT_INDEX)
                        uploadHolder.textView.text = "(${uploadedCount}/${totalCount})"
                    }
                }

                "action_cwa_file_upload_completed" -> {
                    // Must be set before buildNotesJson so that it parses the uploaded file list
                    // and adds the attachments array.
                    uploadCompleted = true

                    // The note is read from the field again when the upload completes, not taken
                    // from the text given to the service.
                    val textWithoutSpace = mNotesEt.text.toString().trim()
                    // Expected as a JSON array of objects, each with an "id"; a broadcast without
                    // this extra throws here.
                    val uploadedFileList = pIntent.getStringExtra("cwa_uploaded_file_list")!!
                    // Null means building failed; nothing is sent and the upload dialog stays up.
                    val decodedString = buildNotesJson(textWithoutSpace, uploadedFileList)

                    if (decodedString != null) {
                        // decodedNotes is the value buildNotesJson just wrote, so the two calls
                        // must keep this order.
                        mPresenter.addNotes(
                            decodedNotes,
                            mInteraction,
                            decodedString,
                            mentionedEntities,
                            mInteraction.accountNumber
                        )
                    }
                }

                "action_upload_cancelled" -> {
                    // Upload was cancelled, reset the upload dialog state
                    uploadDialogHolder!!.reset()
                }
            }
        }
    }

    fun showToast(pContext: Context, pToastValue: String) { DialogOwner.DialogUtils.showToast(pContext, pToastValue) }

    /**
     * Any result other than RESULT_OK is ignored. Both handled requests append to attachedFiles
     * and then refresh the preview and the menu.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode != RESULT_OK)
            return

        // The camera result intent is not read; the photo is expected at the path saved when
        // capture was launched.
        if (requestCode == CAMERA_CAPTURE_REQUEST) {
            val mPhotoFile = File(cameraFilePath)
            val streamUris = ArrayList<Uri>()
            streamUris.add(Uri.fromFile(mPhotoFile))

            // Tells the media scanner about the new file so that it is immediately available to the user.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            // Media scan request so the new photo shows up for the user at once.
            intent.data = Uri.fromFile(File(cameraFilePath))
            mContext.sendBroadcast(intent)
            attachedFiles.add(Uri.fromFile(mPhotoFile).toString())
            updateAttachmentPreview()
            // openCamera already closed the menu, so updateAttachmentPreview reopens it and this
            // call closes it again. The net result is menu hidden, preview shown and send enabled.
            toggleAttachmentLayout()
            val logManager = AnalyticsTracker.getInstance(mContext)
            logManager.sendEvent("Camera Attached", "Inbound", "")
        } else if (requestCode == FILE_PICKER_REQUEST) {
            try {
                // URIs are collected from three places: the single data URI, every clipData item
                // from multi-select, and an EXTRA_STREAM list. Nothing is de-duplicated here,
                // unlike a tap on a recent file.
                val fileUri: MutableList<Uri?> = ArrayList()
                if (intent?.data != null) {
                    fileUri.add(intent.data)
                }
                if (intent?.clipData != null) {
                    var count = 0
                    // A failing clip item is skipped and the loop goes on to the next one.
                    while (count < intent.clipData!!.itemCount) {
                        try {
                            fileUri.add(intent.clipData!!.getItemAt(count).uri)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        count++
                    }
                }
                val sharedUris = intent?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                if (sharedUris != null) {
                    fileUri.addAll(sharedUris)
                }
                val fileList = ArrayList<String>()
                for (uri in fileUri) {
                    fileList.add(uri.toString())
                }
                attachedFiles.addAll(fileList)
                updateAttachmentPreview()
                toggleAttachmentLayout()
                val userAnalytics = UserAnalytics(mContext)
                val map = userAnalytics.userDetails
                // Logged only after the files are attached; any exception in this block shows the
                // "Unsupported File" toast.
                mCrashlyticsHelper.logEvent("File Picker In Chat", map)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(mContext, "Unsupported File")
            }
        }
    }

    override fun onBackPressed() {
        // The keyboard is hidden first; if the mention list is open, the press only closes it and
        // the activity stays.
        ChatHelper.hideKeyboard(this)
        // Handles back button press - checks and hides mentions layout or exits activity
        if (mMentionLayout.visibility == View.VISIBLE) {
            mMentionLayout.visibility = View.GONE
            return
        }
        super.onBackPressed()
        // Exit slide applied after finishing.
        overridePendingTransition(R.anim.no_animation, R.anim.exit_activity_slide_up)
    }

    // Activity Lifecycle Methods

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The view-binding root becomes the content view, and the plain findViewById calls below
        // look up views inside it.
        binding = ImageListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Find views by ID
        mNotesEt = findViewById(R.id.notes_edit_text_et)!!
        // Each lookup is asserted non-null, so the layout must contain every one of these ids or
        // onCreate throws.
        mAtMentionIV = findViewById(R.id.at_iv)!!
        mAttachmentIV = findViewById(R.id.attachment_iv)!!
        mSendBt = findViewById(R.id.send_bt)!!
        mMentionLV = findViewById(R.id.mentions_list_lv)!!
        mMentionHeader = findViewById(R.id.mentions_header_tv)!!
        mMentionLayout = findViewById(R.id.mentions_layout)!!
        mAttachmentLayout = findViewById(R.id.attachment_layout)!!
        mFileUploadViewCameraTV = findViewById(R.id.menu_item_camera_tv)!!
        mFileUploadViewGalleryTV = findViewById(R.id.menu_item_gallery_tv)!!
        mFileUploadViewRecentRV = findViewById(R.id.menu_item_recent_rv)!!
        mAttachedFilePreviewRV = findViewById(R.id.attachment_preview_rv)!!
        mActivityRootView = findViewById(R.id.root_view)!!
        mFileUploadViewHeaderTV = findViewById(R.id.menu_item_header_tv)!!

        // Initialize variables and helpers
        mContext = this
        // Helpers are created before any click listener can run, since openCamera, openGallery and
        // permission handling dereference them with !!.
        fileHelper = FileProviderHelper(this)
        mCrashlyticsHelper = UserAnalytics(this)
        permissionHelper = PermissionHelper(this)
        val objectMapper = ObjectMapper()
        AnalyticsTracker.getInstance(this)
        // Shared preferences from PreferenceStore, read later for user_login, first_name and
        // last_name.
        mPreference = PreferenceStore(mContext).preferences

        // Get intent data and assert it is not null
        val parcelableInteractionObject = intent.getParcelableExtra<Parcelable>("interacton_intent")
        // A missing interaction extra throws IllegalStateException here and stops the activity.
        checkNotNull(parcelableInteractionObject)
        mInteraction = parcelableInteractionObject as Interaction

        // Check if it's HIPAA related
        isHippa = intent.getBooleanExtra("is_hippa", false)

        // Set right icon visibility based on HIPAA status
        if (isHippa) {
            // When isHippa is true, the right icon in the binding's header is hidden.
            binding.rightIcon.visibility = View.GONE
        }

        // Set up listeners and event handlers
        binding.leftIcon.setOnClickListener { onBackPressed() }

        // Keyboard detection: the keyboard counts as open when the visible frame is more than a
        // quarter shorter than the root. For example, root 2000 px and visible 1200 px gives 800 >
        // 500, so the preview is shown.
        mActivityRootView
            .viewTreeObserver
            .addOnGlobalLayoutListener {
                // Handle keyboard visibility and layout adjustments
                val rect = Rect()
                mActivityRootView.getWindowVisibleDisplayFrame(rect)
                val heightDiff = (mActivityRootView.rootView.height - rect.height()).toDouble()
                if (heightDiff > 0.25 * mActivityRootView.rootView.height) {
                    mAttachedFilePreviewRV.visibility = View.VISIBLE
                } else {
                    // With the keyboard closed, the preview strip stays hidden while the
                    // attachment menu is open. It is set once a pass: showing and then hiding it
                    // asked for a new layout each time, which ran this listener without end.
                    mAttachedFilePreviewRV.visibility =
                        if (mAttachmentLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }

        // Runs on every edit, including the setText calls made inside it and in selectMention, so
        // each rewrite of the field passes through here again.
        mNotesEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                // The whole field is read rather than the changed range s, so every pass
                // re-examines the text up to the cursor.
                val inputText = mNotesEt.text.toString()
                val notesWithoutSpace = inputText.trim()

                if (notesWithoutSpace.isNotEmpty()) {
                    // Handle text input and mention search logic
                    hasText = true

                    // A selection end of 0 is treated as end of text; for "abc" with the caret at
                    // 0, cursorEnd becomes 3.
                    cursorEnd = mNotesEt.selectionEnd
                    cursorEnd = if (cursorEnd == DEFAULT_INDEX) inputText.length else cursorEnd
                    // Only the text before the cursor is examined, so mention detection follows
                    // the caret rather than the end of the text.
                    val inputTextWholeWord = mNotesEt.text.toString()
                        .substring(0, cursorEnd)

                    val lastIndexOfSpace = inputTextWholeWord.lastIndexOf(" ")

                    if (!isHippa) {
                        // A "<" before the cursor is handled as pasted encoded mentions.
                        // MessageFormatter returns "copied_user_map" (token to encoded form) and
                        // "copied_string" (text with shown tokens); the map joins userMap and the
                        // text before the cursor is replaced.
                        if (inputTextWholeWord.contains("<")) {
                            val mentionsJson =
                                MessageFormatter.extractMentionsJson(inputTextWholeWord)
                            if (mentionsJson != null) {
                                try {
                                    val tmpHashmap =
                                        mentionsJson.get("copied_user_map") as HashMap<String, String>
                                    userMap.putAll(tmpHashmap)
                                    val modifiedMsg =
                                        mentionsJson.getString("copied_string")
                                    if (!tmpHashmap.isEmpty()) {
                                        mNotesEt.setText(modifiedMsg + inputText.substring(cursorEnd))
                                    }
                                    // The caret goes right after the rewritten part; the setText
                                    // above triggers this watcher again.
                                    mNotesEt.setSelection(modifiedMsg.length)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        } else if (lastIndexOfSpace < 0 && inputTextWholeWord.contains(" ")) {
                        } else {
                            // The word ending at the cursor. For "hi @jo" with the cursor at 6,
                            // the last space is at 2, so the word is "@jo".
                            val validWord: String = when {
                                lastIndexOfSpace < 0 -> inputTextWholeWord
                                else -> inputTextWholeWord.substring(lastIndexOfSpace + 1)
                            }
                            // Handle '@' mention logic
                            val atCount: String = when {
                                validWord.contains("@") -> validWord
                                else -> ""
                            }
                            when {
                                // Only a word that starts with "@" opens mention search; "hi@"
                                // contains "@" but falls to the hide branch.
                                atCount.startsWith("@") -> {
                                    val lastIndex = inputTextWholeWord.lastIndexOf("@")
                                    mentionStart = lastIndex
                                    // Fetch mentions if valid mention is found
                                    if (mentionStart >= DEFAULT_INDEX && cursorEnd >= mentionStart) {
                                        // For "hi @jo", mentionStart is 3 and cursorEnd is 6, so
                                        // the search text is "jo". A bare "@" gives "", which
                                        // lists every contact.
                                        val textAfterAtSymbol =
                                            mNotesEt.text.toString()
                                                .substring(mentionStart + 1, cursorEnd)
                                        filterMentions(textAfterAtSymbol.trim())
                                    }
                                }
                                else -> {
                                    // Hide mentions layout and show attachments preview
                                    mMentionLayout.visibility = View.GONE
                                    // With no mention in progress, the list closes and the preview
                                    // returns if files are attached.
                                    val noOfAttachment = attachedFiles.size
                                    if (noOfAttachment > DEFAULT_INDEX)
                                        mAttachedFilePreviewRV.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                    // Runs after filterMentions, so this enabled icon replaces the disabled one it
                    // sets; any non-blank text enables send, even when isHippa is true.
                    mSendBt.setImageResource(R.drawable.ic_send_enabled)
                } else {
                    // Reset state when no text is present
                    hasText = false
                    // Clearing the field forgets all mention tokens; mentionedEntities is pruned
                    // later, when a send finds those tokens missing.
                    userMap.clear()
                    // The send icon stays enabled while attachments remain, even with an empty
                    // field.
                    if (attachedFiles.size <= DEFAULT_INDEX)
                        mSendBt.setImageResource(R.drawable.ic_send_disabled)
                    mMentionLayout.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Set click listeners for various elements
        mAtMentionIV.setOnClickListener { onAtMentionClick() }
        // The attachment icon first checks storage permission; the menu opens only once access is
        // granted.
        mAttachmentIV.setOnClickListener { requestStoragePermission() }
        mFileUploadViewCameraTV.setOnClickListener { openCamera() }
        mNotesEt.setOnClickListener {
            mAttachmentLayout.visibility = View.GONE
            if (attachedFiles.size > 0) {
                mAttachedFilePreviewRV.visibility = View.VISIBLE
            }
        }
        mFileUploadViewGalleryTV.setOnClickListener { openGallery() }
        mSendBt.setOnClickListener { sendNotes() }
        // On mention entity selected
        mMentionLV.setOnItemClickListener { _, _, position, _ -> selectMention(position) }
        // The presenter is created after the views and listeners; the fetch results come back
        // through addContacts and addRecentImages.
        mPresenter = AddNotesPresenter(this, this)

        // Fetch initial contact and file data
        mPresenter.fetchContacts()
        mPresenter.fetchImages()

        // Register broadcast receiver
        val localIntentFilter = IntentFilter()
        // The same three actions that the receiver switches on.
        localIntentFilter.addAction("action_cwa_file_upload_progress_update")
        localIntentFilter.addAction("action_cwa_file_upload_completed")
        localIntentFilter.addAction("action_upload_cancelled")
        LocalBroadcastManager.getInstance(mContext)
            .registerReceiver(mFileUploadReceiver, localIntentFilter)
    }

    /**
     * Focuses the field, forces the keyboard open and appends "@" unless the text already ends
     * with it. On an empty field the watcher then sees cursorEnd 1 and the word "@", so
     * filterMentions("") lists every contact under "Contacts".
     */
    fun onAtMentionClick() {
        mNotesEt.requestFocus()
        mNotesEt.isFocusableInTouchMode = true
        mNotesEt.isEnabled
        val inputMethodManager =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        // Append '@' unless the text already ends with it
        val textLength = EditTextUtils.textLength(mNotesEt)
        if (textLength > 0) {
            if (mNotesEt.text.toString()[textLength - 1].toString() != "@") {
                mNotesEt.append("@")
            }
        } else {
            mNotesEt.append("@")
        }
    }

    /**
     * Android 13 and later ask for READ_MEDIA_IMAGES; older versions ask for
     * WRITE_EXTERNAL_STORAGE.
     */
    fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onStoragePermissionResult(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            onStoragePermissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Toggles the menu first (closing it when open), then needs a connected network and camera
     * permission. If permission must still be granted, capture starts from
     * onRequestPermissionsResult instead.
     */
    fun openCamera() {
        toggleAttachmentLayout()
        val activeNetworkInfo =
            (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            if (permissionHelper!!.requestPermission(PERMISSION_CAMERA_REQUEST, Manifest.permission.CAMERA)) {
                cameraFilePath = fileHelper!!.openCamera(CAMERA_CAPTURE_REQUEST)
            }
        } else {
            showToast(mContext, "There is no internet connection")
        }
    }

    /**
     * Same network and version checks as openCamera, leading to the image picker through
     * openFilePicker.
     */
    fun openGallery() {
        toggleAttachmentLayout()
        val activeNetworkInfo =
            (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                openFilePicker(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                openFilePicker(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } else {
            showToast(mContext, "There is no internet connection")
        }
    }

    /**
     * Needs a connected network. With attachments it starts the upload and waits for the receiver;
     * otherwise non-blank text is sent directly. Blank text with no files does nothing and shows
     * no toast.
     */
    fun sendNotes() {
        val activeNetworkInfo =
            (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            if (attachedFiles.size > 0) {
                if (attachedFiles.size > 0) {
                    mAttachedFilePreviewRV.visibility = View.VISIBLE
                    // Show upload progress dialog
                    val uploadDialog = Dialog(mContext)
                    // Transparent, untitled, non-cancelable dialog; the user cannot dismiss it, so
                    // only reset or onNotesSaved changes it.
                    uploadDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
                    uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    uploadDialog.setContentView(2131558783)
                    uploadDialog.setCancelable(false)
                    uploadDialog.setCanceledOnTouchOutside(false)
                    val progressTv = uploadDialog.findViewById<TextView>(2131363658)!!
                    // "(1/N)" is shown until the first progress broadcast; for 3 files that is
                    // "(1/3)".
                    progressTv.text = "(1/${attachedFiles.size})"
                    uploadDialog.show()
                    uploadDialogHolder = AddNotesDialogListener(progressTv, uploadDialog, this)

                    // Upload attachments through the file uploader service
                    val uploadIntent = Intent(mContext, FileUploaderService::class.java)
                    // The list is handed over as is; it is only cleared after a successful save.
                    uploadIntent.putStringArrayListExtra("file_uris", attachedFiles)
                    uploadIntent.putExtra("is_aw_file", "uploading_cwa_file")
                    uploadIntent.putExtra("is_customer", false)
                    var notes = mNotesEt.text.toString()
                    for (key in userMap.keys.sortedByDescending { it.length }) {
                        val value = userMap[key]
                        // Same encoding as buildNotesJson: each display token is replaced by
                        // its "<@id|name>" form, and its entity is dropped if the token no
                        // longer appears. Longer keys go first and each key is matched literally.
                        val replaced = notes.replace(key, value!!)
                        // Longer keys first matters: with "@Ann" and "@Ann Lee", replacing "@Ann"
                        // first would leave "<@7|Ann> Lee". The id is the text between index 2 and
                        // "|", so "<@7|Ann>" gives "7".
                        if (notes == replaced) {
                            mentionedEntities.remove(value.substring(2, value.indexOf("|")))
                        }
                        notes = replaced
                    }
                    removeDeletedMentions()
                    uploadIntent.putExtra("interaction", mInteraction)
                    // The encoded text goes to the service; the completion handler re-encodes from
                    // the field on its own through buildNotesJson.
                    uploadIntent.putExtra("interaction_notes", notes)
                    uploadIntent.putExtra(
                        "sender_name",
                        "${mPreference.getString("first_name", "")} ${mPreference.getString("last_name", "")}"
                    )
                    // The service reports back through the three local broadcast actions handled
                    // by mFileUploadReceiver.
                    startService(uploadIntent)
                } else {
                    showToast(mContext, "Oops! Unable to upload images")
                }
            } else if (mNotesEt.text.toString().trim().isNotEmpty()) {
                // Cleared so buildNotesJson skips the uploaded-file parsing and onNotesSaved does
                // not touch the upload dialog.
                uploadCompleted = false
                val notesJson = buildNotesJson(mNotesEt.text.toString().trim(), "")
                if (notesJson != null) {
                    dialog = DialogOwner.DialogUtils.showProgressDialog(this, "Adding your note", mContext)
                    mPresenter.addNotes(
                        decodedNotes,
                        mInteraction,
                        notesJson,
                        mentionedEntities,
                        mInteraction.accountNumber
                    )
                }
            }
        } else {
            showToast(mContext, "There is no internet connection")
        }
    }

    fun selectMention(position: Int) {
        val entity = filteredContacts[position]
        if (entity != null) {
            mMentionLayout.visibility = View.GONE
            val inputText = mNotesEt.text.toString()
            val mentionText = "@" + entity.name.trim()
            val textBeforeMention = inputText.substring(0, mentionStart)
            val textAfterMention = inputText.substring(cursorEnd)
            val newText = textBeforeMention + mentionText + textAfterMention
            // COLLAB entities are encoded as "<@c:id|name>", all others as "<@id|name>".
            val prefix = if (entity.type == EntityJDO.EntityType.COLLAB) "<@c:" else "<@"
            userMap[mentionText] = "$prefix${entity.id}|${entity.name.trim()}>"
            mNotesEt.setText("$newText ")
            mNotesEt.setSelection(mentionText.length + mentionStart + 1)
            // The map holds one entry per id, but the list gets a new entry each time, even for
            // the same entity.
            mentionedEntities[entity.id] = entity
            mentionedEntityList.add(entity)
        }
    }

    fun removeAttachment(position: Int) {
        // Remove the attachment at the given position
        if (attachedFiles.remove(attachedFiles[position]) && attachedFiles.size == 0) {
            // When the last file is removed the strip is hidden, and send is disabled unless there
            // is text.
            mAttachedFilePreviewRV.visibility = View.GONE
            if (!hasText) {
                mSendBt.setImageResource(R.drawable.ic_send_disabled)
            }
        }
        mAttachmentAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Unregisters the receiver registered in onCreate.
        super.onDestroy()

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFileUploadReceiver)
    }

    // Permission Handling

    override fun onRequestPermissionsResult(
        i: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Each branch stops at the first denied result; the camera, storage and audio branches
        // also show the rationale for the first permission requested.
        super.onRequestPermissionsResult(i, permissions, grantResults)

        // Handle camera permissions result
        if (i == PERMISSION_CAMERA_REQUEST) {
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permissionHelper?.showPermissionRationale(permissions[0])
                    return
                }
            }
            // Camera permission granted: capture starts now, and its path is saved for
            // onActivityResult.
            cameraFilePath = fileHelper?.openCamera(CAMERA_CAPTURE_REQUEST)!!
        }
        // Handle storage permission result
        else if (i == PERMISSION_STORAGE_REQUEST) {
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permissionHelper?.showPermissionRationale(permissions[0])
                    return
                }
            }

            // On Android 13 and later, a storage grant leads to an audio permission request, and
            // the menu is handled only when that result arrives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_MEDIA_AUDIO),
                    PERMISSION_AUDIO_REQUEST
                )
                return
            }
            // With images not yet fetched, this only fetches them and the menu stays closed;
            // otherwise the menu is toggled.
            if (!imagesLoaded) {
                mPresenter.fetchImages()
            }
            else{
                toggleAttachmentLayout()
            }
        }
        // Handle audio permission result
        else if (i == PERMISSION_AUDIO_REQUEST) {
            // Same handling as the storage branch once audio access is granted.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    permissionHelper?.showPermissionRationale(permissions[0])
                    return
                }
            }
            if (!imagesLoaded) {
                mPresenter.fetchImages()
            }
            else{
                toggleAttachmentLayout()
            }
        }
        // Handle file permission result
        else if (i == PERMISSION_FILE_REQUEST) {
            // A denial here returns with no rationale. A grant opens a chooser for any file type
            // under FILE_SELECT_REQUEST.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    return
                }
            }

            // Open file picker if permissions granted
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            try {
                startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_REQUEST
                )
            } catch (ex: ActivityNotFoundException) {
                showToast(mContext, "Unable to upload")
            }
        }
    }

    companion object {
        /**
         * Serves both as a zero count (size > DEFAULT_INDEX) and as the base for the -1 starting
         * values of mentionStart and cursorEnd.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * DialogHost accessor that DialogOwner.DialogUtils uses to reach the progress dialog.
     */
    override fun getDialog(): Dialog? {
         return dialog
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    // Hide progress dialog
    fun hideProgressDialog(
        pContext: Context,
        pCancellable: Boolean
    ) {
        // Both parameters are ignored; DialogUtils receives this activity as the host and false.
        DialogOwner.DialogUtils.dismissDialog(this, false, pContext)
    }

    /**
     * On success it records the update in preferences, clears a finished upload, broadcasts each
     * mentioned entity and finishes with RESULT_OK. On failure it resets a finished upload's
     * dialog and shows a toast; the progress dialog is hidden either way.
     */
    fun onNotesSaved(saved: Boolean) {
        if (saved) {
            // Mark note as added and store in preferences
            mPreference.edit().putBoolean("is_note_added", true)
                .putString("LOCALLY_UPDATED_INTERACTION_ID", mInteraction.interactionId).apply()

            // Only the attachment path has an upload dialog to dismiss; text-only saves skip this.
            if (uploadCompleted) {
                val dialogListener = uploadDialogHolder
                val dialog: Dialog = dialogListener!!.dialog
                dialog.dismiss()

                // Clear attached files and reset UI
                val activity: AddNotesActivity = dialogListener.activity
                // The holder's activity is this same instance, as passed in sendNotes.
                activity.attachedFiles.clear()
                activity.updateRecentFiles()
                activity.mNotesEt.setText("")
            }

            // Iterates over a copy; each remaining mention is announced on the app-wide local
            // broadcast as "recently_viewed_entity".
            for (entity in mentionedEntityList.toList()) {
                // Send a local broadcast with the recently viewed entity
                val localBroadcastIntent = Intent("recently_viewed_entity")
                val bundle = Bundle()
                bundle.putParcelable("entity", entity)
                localBroadcastIntent.putExtra("bundle_detail", bundle)
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(localBroadcastIntent)
            }

             // Hide keyboard and show a success toast

             ChatHelper.hideKeyboard(this)
             // Execution continues after finish(), so hideProgressDialog below still runs.
             showToast(mContext, "Added notes Successfully")
             setResult(RESULT_OK)
             finish()
        } else {
            if (uploadCompleted) {
                uploadDialogHolder!!.reset()
            }
            showToast(mContext, "Something went wrong")
        }
        // Dismisses the text-only progress dialog on both outcomes.
        hideProgressDialog(mContext, false)
    }

    /**
     * Only stores the list and sets the flag; the recent strip itself is built by
     * updateRecentFiles.
     */
    fun addRecentImages(pImageList: List<String>) {
        imagesLoaded = true
        recentFiles.addAll(pImageList)
    }

    /**
     * Appends without de-duplication.
     */
    fun addContacts(pContactList: List<EntityJDO>) {
        contacts.addAll(pContactList)
    }

    /**
     * Flips the attachment menu. Closing it shows the preview and enables send if files are
     * attached, or disables send if there is neither text nor files. Opening it hides the
     * keyboard, the mention list and the preview.
     */
    fun toggleAttachmentLayout() {
        if (mAttachmentLayout.visibility == View.VISIBLE) {
            mAttachmentLayout.visibility = View.GONE
            if (attachedFiles.size > 0) {
                mAttachedFilePreviewRV.visibility = View.VISIBLE
                mSendBt.setImageResource(R.drawable.ic_send_enabled)
            }
            else if (!hasText) {
                mSendBt.setImageResource(R.drawable.ic_send_disabled)
            }
        }
        else {
            ChatHelper.hideKeyboard(this)
            mAttachmentLayout.visibility = View.VISIBLE
            mMentionLayout.visibility = View.GONE
            mAttachedFilePreviewRV.visibility = View.GONE
        }
    }

    /**
     * The adapter is built only on the first call that finds files; later calls just notify. With
     * files present it always toggles the menu, so the menu's state decides the outcome.
     */
    fun updateAttachmentPreview() {
        if (mAttachmentAdapter == null) {
            if (attachedFiles.size > 0) {
                val linearLayoutManager = LinearLayoutManager(
                    mContext, LinearLayoutManager.HORIZONTAL, false
                )
                mAttachmentAdapter = ImageGridAdapter(
                    mContext, attachedFiles
                ) { _, position -> removeAttachment(position) }
                mAttachedFilePreviewRV.layoutManager = linearLayoutManager
                mAttachedFilePreviewRV.adapter = mAttachmentAdapter
                val callback = NoOpItemClickListener()
                val itemDecoration = RecyclerTouchListener(
                    mContext, mAttachedFilePreviewRV, callback
                )
                mAttachedFilePreviewRV.addOnItemTouchListener(itemDecoration)
            }
        }
        else {
            mAttachmentAdapter!!.notifyDataSetChanged()
        }
        if (attachedFiles.size > 0) {
            mAttachedFilePreviewRV.visibility = View.VISIBLE
            toggleAttachmentLayout()
        }
        else {
            mAttachedFilePreviewRV.visibility = View.GONE
        }
    }

    /**
     * Built once: if recentFiles is empty at the first call, the header and strip are hidden and
     * the adapter stays null. After the adapter exists, calls only notify it.
     */
    fun updateRecentFiles() {
        if (recentFilesAdapter == null) {
            if (recentFiles.size > 0) {
                mFileUploadViewHeaderTV.visibility = View.VISIBLE
                mFileUploadViewRecentRV.visibility = View.VISIBLE
                val linearLayoutManager = LinearLayoutManager(
                    mContext, LinearLayoutManager.HORIZONTAL, false
                )
                recentFilesAdapter = AttachmentAdapter(mContext, recentFiles
                )
                mFileUploadViewRecentRV.layoutManager = linearLayoutManager
                mFileUploadViewRecentRV.adapter = recentFilesAdapter
                mFileUploadViewRecentRV.addOnItemTouchListener(
                    RecyclerTouchListener(
                        mContext,
                        mFileUploadViewRecentRV,
                        object : ImageItemCallback {
                            override fun onItemClick(view: View, position: Int) {
                                    // A tap attaches the recent file unless its URI string is
                                    // already attached, then scrolls the preview to the new last
                                    // item.
                                    val selectedItem = recentFiles[position]
                                    // Duplicate prevention
                                    if (!attachedFiles.contains(selectedItem)) {
                                        attachedFiles.add(selectedItem)
                                        updateAttachmentPreview()
                                        mAttachedFilePreviewRV.smoothScrollToPosition(
                                            attachedFiles.size - 1
                                        )
                                    }
                                    else {
                                        showToast(mContext, "This image is selected already ")
                                    }
                            }

                            override fun onItemLongClick(view: View, position: Int) {

                            }
                        }
                    )
                )
            }
            else {
                mFileUploadViewHeaderTV.visibility = View.GONE
                mFileUploadViewRecentRV.visibility = View.GONE
            }
        }
        else {
            recentFilesAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Case-insensitive substring match using Locale.ROOT. The header reads "Contacts" when every
     * contact matches (e.g. an empty search) and "Matches" otherwise.
     */
    fun filterMentions(pSearchText: String) {
        filteredContacts.clear()

        for (contact in contacts) {
            if (contact.name.lowercase(Locale.ROOT).contains(
                pSearchText.lowercase(Locale.ROOT),
                false
            )
            ) {
                filteredContacts.add(contact)
            }
        }
        if (filteredContacts.size == contacts.size) {
            mMentionHeader.text = "Contacts"
        }
        else {
            mMentionHeader.text = "Matches"
        }

        // With matches the list is shown and the preview hidden; with none the list closes and the
        // preview returns if files exist.
        if (filteredContacts.size > 0) {
            if (mMentionAdapter != null) {
                mMentionAdapter!!.setHighlightText(pSearchText)
                (mMentionAdapter!! as BaseAdapter).notifyDataSetChanged()
            } else {
                mMentionAdapter = EntityAdapter(
                    mContext, filteredContacts
                )
                mMentionAdapter!!.setHighlightText(pSearchText)
                mMentionLV.adapter = mMentionAdapter
            }
            mMentionLayout.visibility = View.VISIBLE
            mAttachedFilePreviewRV.visibility = View.GONE
            mSendBt.setImageResource(R.drawable.ic_send_disabled)
        }
        else {
            mMentionLayout.visibility = View.GONE
            if (attachedFiles.size > 0) mAttachedFilePreviewRV.visibility = View.VISIBLE
        }
    }

    private fun onStoragePermissionResult(s: String) {
        // Only when requestPermission returns true is the menu opened here; otherwise the storage
        // branch of onRequestPermissionsResult continues.
        if (permissionHelper!!.requestPermission(
                PERMISSION_STORAGE_REQUEST , s
            )) {
            if (!imagesLoaded) {
                mPresenter.fetchImages()
            }
            toggleAttachmentLayout()
        }
    }

    /**
     * Turns the trimmed note noteText into the request JSON and, as a side effect, leaves the
     * mention-encoded text in decodedNotes for the caller to pass to addNotes. uploadedFileList is
     * read only when uploadCompleted is set: it must be a JSON array of objects, each with an "id".
     * Any exception gives null.
     */
    private fun buildNotesJson(noteText: String, uploadedFileList: String): String? {
        var notes = noteText
        try {
            this.decodedNotes = notes
            // Longest tokens first, so a short name that is a prefix of a longer one cannot break
            // the longer token.
            val iterator: Iterator<String> = userMap.keys.sortedByDescending { it.length }.iterator()
            var token: String
            while (iterator.hasNext()) {
                token = iterator.next()
                val replaceTokenWithValue: String = userMap[token]!!
                // A mention whose token no longer appears in the text is dropped
                if (notes == decodedNotes.replace(token, replaceTokenWithValue)
                        .also { decodedNotes = it }
                ) {
                    // Example: "hi @Ann" with {"@Ann": "<@7|Ann>"} becomes "hi <@7|Ann>" and is
                    // kept. If the user deleted "@Ann", the text is unchanged and id "7" is
                    // removed.
                    mentionedEntities.remove(
                        replaceTokenWithValue.substring(
                            2, replaceTokenWithValue.indexOf("|")
                        )
                    )
                }
                notes = decodedNotes
            }
            // Keeps the entity list in line with the pruned map before onNotesSaved broadcasts
            // from it.
            removeDeletedMentions()
            // Request body: messageKey and interactionId from the interaction, the user_login
            // preference as userEmail, and the encoded note text.
            val jsonObject = JSONObject()
            jsonObject.put("messageKey", mInteraction.messageKey)
            jsonObject.put("interactionId", mInteraction.interactionId)
            jsonObject.put("userEmail", mPreference.getString("user_login", ""))
            jsonObject.put("decodedNotesString", decodedNotes)
            if (uploadCompleted) {
                // An item without "id" or a string that is not valid JSON throws, and the method
                // returns null.
                val customerAttachmentsArray = JSONArray(uploadedFileList)
                val attachmentsArray = JSONArray()
                val count = customerAttachmentsArray.length()
                var index = 0
                while (index < count) {
                    val eachObj = customerAttachmentsArray.getJSONObject(index)
                    attachmentsArray.put(eachObj.getString("id"))
                    index++
                }
                // An empty uploaded list resets the upload dialog but still returns JSON, without
                // an attachments key.
                if (customerAttachmentsArray.length() > 0) {
                    jsonObject.put("attachments", attachmentsArray)
                } else {
                    uploadDialogHolder!!.reset()
                }
            }
            jsonObject.toString()
            return jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun openFilePicker(s: String) {
        // Image-only picker with multi-select and read-URI grant; results come back in
        // onActivityResult under FILE_PICKER_REQUEST.
        if (permissionHelper!!.requestPermission(PERMISSION_STORAGE_REQUEST, s)) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            try {
                startActivityForResult(
                    Intent.createChooser(intent, "Choose file picker"),
                    FILE_PICKER_REQUEST
                )
            } catch (ex: ActivityNotFoundException) {
                showToast(mContext, "Unable to upload")
            }
        }
    }

    /**
     * Builds a new list holding, in order, the entities whose id is still a key of
     * mentionedEntities.
     */
    private fun removeDeletedMentions() {
        mentionedEntityList = ArrayList(mentionedEntityList.filter {
            mentionedEntities[it.id] != null })
    }

    // Variables
    private lateinit var mNotesEt: LatoEditText
    /**
     * Bound in onCreate; touching any of these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAtMentionIV: AppCompatImageView
    private lateinit var mAttachmentIV: AppCompatImageView
    private lateinit var mSendBt: AppCompatImageView
    private lateinit var mMentionLV: ListView
    private lateinit var mMentionHeader: LatoTextView
    private lateinit var mMentionLayout: LinearLayout
    private lateinit var mAttachmentLayout: RelativeLayout
    private lateinit var mFileUploadViewCameraTV: LatoTextView
    private lateinit var mFileUploadViewGalleryTV: LatoTextView
    private lateinit var mFileUploadViewRecentRV: RecyclerView
    /**
     * Public, unlike the other views; the keyboard listener, the watcher and the attachment
     * methods all change its visibility.
     */
    lateinit var mAttachedFilePreviewRV: RecyclerView
    private lateinit var mFileUploadViewHeaderTV: LatoTextView

    // permission request
    private val PERMISSION_STORAGE_REQUEST = 1003
    /**
     * Each request code has its own value, and the branches in onRequestPermissionsResult and
     * onActivityResult match on these exact values.
     */
    private val PERMISSION_AUDIO_REQUEST = 1015
    private val PERMISSION_CAMERA_REQUEST = 1004
    private val PERMISSION_FILE_REQUEST = 1005
    private val CAMERA_CAPTURE_REQUEST = 1006
    private val FILE_SELECT_REQUEST = 1007
    private val FILE_PICKER_REQUEST = 1008
}
