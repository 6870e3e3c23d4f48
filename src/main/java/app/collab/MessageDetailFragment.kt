/*
 * Shows the details of one Interaction: caller and account numbers with a copy sheet, message
 * fields, either a call conclusion or an interaction info list, a paged notes list, a call
 * recording or voicemail player, and a call transcript page in a bottom-sheet WebView. The
 * secondary constructor stores the interaction and listeners, and onCreateView binds every view,
 * builds both bottom sheets and asks the presenter, created with this fragment, to load past
 * interactions, notes and info. Public methods such as onNotesLoaded, addInteractionNotes and
 * setInteractionInfos then fill the lists that back the two adapters. Notes pass from pendingNotes
 * into interactionNotes in batches of five through showPendingNotes. The copy flags decide which
 * number the shared copy sheet copies, and onCreateView must run before any other method because
 * nearly every view field is lateinit.
 */
package app.collab

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer
import com.dalsanix.anywhereworks.customviews.CustomeScrollView
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.customviews.NonScrollListView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote
import com.dalsanix.voiceclientsdk.VoiceClient
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.i18n.phonenumbers.NumberParseException

import contracts.ErrorDialogHost

import app.adapter.InteractionInfoAdapter
import app.adapter.NoteAdapter
import app.chat.AnalyticsTracker
import app.chat.CallDialogs
import app.chat.ChatHelper
import reporting.ErrorReporter
import app.chat.MobileHelper2
import app.chat.PreferenceStore
import app.chat.TimeUtils
import app.chat.UserAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import labels.LabelNameResolver
import listeners.ContactStateListener
import presenter.MessageDetailsPresenter
import presenter.MessageFragmentPresenterImpl as MessageFragmentPresenter
import app.interaction.InteractionRepo
import app.chat.share.ShareOptionSheet
import org.json.JSONException
import org.json.JSONObject

/**
 * Built with the no-argument constructor, mMessageInteraction stays uninitialised, so onCreateView
 * hides the number, recipient, time and recording sections and starts no loads.
 */
class MessageDetailFragment() : Fragment(), ErrorDialogHost, View.OnClickListener {
    /**
     * Set by onNotesLoaded. When showPendingNotes empties pendingNotes and this is true, another
     * fetchPastInteraction is requested.
     */
    private var hasMorePages = false
    private val logTag: String = "MessageDetailFragmentNew"
    lateinit var mFromNumberTitleTv: LatoTextView
    lateinit var mToNumberTitleTV: LatoTextView
    private lateinit var mTimeTakenTitleTv: LatoTextView
    lateinit var callConclusionLayout: View
    /**
     * After showCopyFromNumberSheet or showCopyToNumberSheet at most one of the two flags is true.
     * copyCallNumber reads and then clears them, so a second tap copies nothing until the sheet is
     * opened again.
     */
    private var canCopyFromNumber = false
    private var canCopyToNumber = false

    lateinit var mMessageLV: NonScrollListView
    /**
     * The info list is cleared and refilled in place by setInteractionInfos rather than replaced;
     * once the adapter exists it is only notified.
     */
    private var interactionInfos: ArrayList<InteractionInfo> = ArrayList()
    /**
     * These are the notes on screen, handed to NoteAdapter on the first refresh.
     * addInteractionNotes inserts at the front and showPendingNotes appends, and both skip notes
     * that contains() already finds.
     */
    private var interactionNotes: ArrayList<InteractionNote> = ArrayList()
    /**
     * Notes waiting behind "load more". onNotesLoaded replaces this list with the one it receives,
     * and showPendingNotes removes from it as it moves notes out.
     */
    private var pendingNotes =
        ArrayList<InteractionNote>()
    /**
     * This list only grows: every onNotesLoaded appends to it. openLinkedInteraction searches it
     * by interactionId to find the interaction a note links to.
     */
    private var pastInteractions =
        ArrayList<Interaction>()
    private var noteAdapter: NoteAdapter? = null
    private val dateHelper: TimeUtils =
        TimeUtils()
    lateinit var mCommonHelper: ChatHelper
    lateinit var mMobileHelper: MobileHelper2
    private lateinit var mContentView: LinearLayout

    lateinit var mProgress: ProgressBar

    private lateinit var mNotesContainer: RelativeLayout
    lateinit var mMessagesNotesLV: NonScrollListView
    private lateinit var mLoadMore: LatoTextView
    lateinit var NotesText: LatoTextView
    lateinit var callConcluTitle: LatoTextView
    lateinit var callConcluValue: LatoTextView

    private lateinit var mCopyPhoneNo: LatoTextView

    private lateinit var mCancelSheet: LatoTextView

    private var interactionInfoAdapter: InteractionInfoAdapter? = null
    /**
     * Set only in onCreateView when an interaction is present; setContactVerified reads it to look
     * the contact up.
     */
    private lateinit var mContactID: String
    /**
     * Stays null when customerId is empty or the lookup finds nothing; setContactVerified loads it
     * on demand.
     */
    private var contact: Contact? = null
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker

    private lateinit var mRootView: View
    /**
     * Passed to InteractionInfoAdapter when the info list is first shown.
     */
    private lateinit var mPhoneNumberListener: InteractionInfoAdapter.InteractionListener
    /**
     * Receives note status from updateNoteStatus; while it is null no status is reported.
     */
    private var contactStateListener: ContactStateListener? = null
    lateinit var assetAccountViewPager: LatoTextView
    private lateinit var mPresenter: MessageDetailsPresenter
    lateinit var mScrollView: CustomeScrollView
    private lateinit var mCallTranscriptLayout: LinearLayout
    private lateinit var mCallRecordingParent: LinearLayout
    private lateinit var mCallRecordingPlayer: CustomAudioPlayer

    private var parameters: MutableMap<String, Any> = HashMap()
    lateinit var mPreference: SharedPreferences

    lateinit var mAccountNumberTV: LatoTextView

    lateinit var mFromNumberTv: LatoTextView
    lateinit var mToNumberTV: LatoTextView
    private lateinit var mMsgRecipentsTv: LatoTextView
    private lateinit var mMsgRecipentsTitleTv: LatoTextView
    private lateinit var mTimeTakenTv: LatoTextView
    lateinit var mContext: Context
    /**
     * Backs the getDialog and setDialog overrides; nothing else in this class assigns it.
     */
    private var dialog: Dialog? = null
    private lateinit var mMessageTakenNameTV: LatoTextView
    private lateinit var mMessageTakenText: LatoTextView
    private lateinit var mCallValidityTV: LatoTextView
    private lateinit var mCallRecorderHeaderTV: LatoTextView
    /**
     * The page the transcript WebView loads at creation and again on every resetTranscriptSheet.
     * loadAudioPlayer expects it to define window.initializeAudioPlayer.
     */
    private val transcriptUrl: String = "https://transcripts.example/transcriptions/webview"

    private lateinit var mCallTranscriptBottomSheetDialog: BottomSheetDialog
    private lateinit var callTranscriptWebview: WebView

    private lateinit var callTranscriptWebViewRootLayout: FrameLayout

    private lateinit var webViewProgressBar: ProgressBar

    /**
     * Behavior of the transcript dialog's design_bottom_sheet frame. It is collapsed at a 25% peek
     * height, and the bridge's playback and summarize messages expand it.
     */
    private lateinit var mBottomSheetBehavior: BottomSheetBehavior<*>

    /**
     * One sheet serves both numbers; the copy flags choose which number its copy row copies.
     */
    private lateinit var mCallTypeSheet: BottomSheetDialog
    private lateinit var mCallViaCarrier: LatoTextView

    private var detailsDialogFragment: ShareOptionSheet? = null

    /**
     * Assigned only when the constructor gets a non-null interaction. copyCallNumber,
     * showDetailsDialog, requestInteractionDetails and loadAudioPlayer read it without checking,
     * so they need a fragment built with an interaction.
     */
    lateinit var mMessageInteraction: Interaction
    /** The interaction shown, or null when the fragment was recreated without one. */
    val interaction: Interaction?
        get() = if (::mMessageInteraction.isInitialized) mMessageInteraction else null
    /**
     * When non-null, passed to InteractionRepo.RepoResolver.resolve at the start of the data
     * section of onCreateView.
     */
    private var repoType: InteractionRepo.RepoType? = null
    /**
     * Put into the presenter's accounts-by-number map by showDetailsDialog, but only when that map
     * is empty.
     */
    private var assetAccount: AssetAccount? = null
    /**
     * Days shown in the recording validity text; 30 gives "Available for 30 days". A value of 0 or
     * below keeps the recording branch of onCreateView from being chosen.
     */
    private var recordingValidityDays: Int = 0

    /**
     * The same activity arrives as both the phone number listener and the contact state listener.
     * The framework recreates fragments through the no-argument constructor, so after such a
     * recreation every field set here is back at its default.
     */
    constructor(
        messageInteraction: Interaction?,
        repoType: InteractionRepo.RepoType?,
        accountModel: AssetAccount?,
        pPhoneNumberListener: MessageDetailActivityNew,
        pCustomScrollViewListener: MessageDetailActivityNew,
        getVoiceRecordingValidityPeriod: Int
    ) : this() {
        if (messageInteraction != null) {
            mMessageInteraction = messageInteraction
        }
        this.repoType = repoType
        mPhoneNumberListener = pPhoneNumberListener
        contactStateListener = pCustomScrollViewListener
        assetAccount = accountModel
        recordingValidityDays = getVoiceRecordingValidityPeriod
    }

    /**
     * Does nothing while the fragment is detached. Otherwise it puts the text on the clipboard as
     * a plain-text clip, shows a toast and closes the copy sheet.
     */
    private fun copyToClipboard(textToCopy: String?) {
        if (activity != null) {
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", textToCopy)
            clipboard.setPrimaryClip(clip)
            CallDialogs.showToast(requireContext(), "Copied to Clipboard")
            mCallTypeSheet.dismiss()
        }
    }

    /**
     * Runs from the dialog's dismiss listener and from the bridge's close message. Loading
     * about:blank first stops the current page before the sheet is closed and its layout is
     * restored.
     */
    fun resetTranscriptSheet() {
        callTranscriptWebview.loadUrl("about:blank")
        mCallTranscriptBottomSheetDialog.dismiss()

        // A) Update peekHeight every time to maintain 25% of screen.
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        // The display is 2400 px tall, so the peek is 600 px. The behavior is put back to
        // collapsed because the bridge's expand messages may have left it at STATE_EXPANDED.
        mBottomSheetBehavior.peekHeight = (screenHeight * 0.25).toInt()

        // B) Force bottom sheet back to collapsed.
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        // C) Resize the WebView to WRAP_CONTENT again.
        val params = callTranscriptWebview.layoutParams
        // Undoes the MATCH_PARENT height set by the bridge when the sheet expands.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        callTranscriptWebview.layoutParams = params
        // Load the transcript page again.
        callTranscriptWebview.loadUrl(transcriptUrl)
    }

    /**
     * The sheet is shared, so the flags record that its copy row should copy the caller number.
     */
    fun showCopyFromNumberSheet() {
        mCallTypeSheet.show()
        canCopyToNumber = false
        canCopyFromNumber = true
    }

    /**
     * The sheet is shared, so the flags record that its copy row should copy the account number.
     */
    fun showCopyToNumberSheet() {
        mCallTypeSheet.show()
        canCopyFromNumber = false
        canCopyToNumber = true
    }

    /**
     * Copies whichever number the last show call chose and then clears that flag. For the account
     * number, 4155550100 becomes +14155550100, while +14155550100 is copied unchanged. The caller
     * number is only trimmed.
     */
    fun copyCallNumber() {
        if (canCopyFromNumber) {
            val fromNumber = mMessageInteraction.callerId
            copyToClipboard(fromNumber.trim())
            canCopyFromNumber = false
        } else if (canCopyToNumber) {
            val toNumber = mMessageInteraction.accountNumber.trim()
            // Only numbers without the country code get the "+1" prefix
            copyToClipboard(if (toNumber.startsWith("+1")) toNumber else "+1" + toNumber)
            canCopyToNumber = false
        }else{
            // Reached when the copy row is tapped with neither flag set; nothing is copied.
            canCopyFromNumber = false
            canCopyToNumber = false
        }
    }

    /**
     * The sheet's callback reloads the notes on the main dispatcher and dismisses the sheet. When
     * the fragment has no activity the field becomes null and nothing is shown.
     */
    fun showDetailsDialog() {
        val activity: FragmentActivity? = activity
        detailsDialogFragment = activity?.let {
            ShareOptionSheet(it, mMessageInteraction) {
                lifecycleScope.launch(Dispatchers.Main) { requestInteractionDetails() }
                detailsDialogFragment?.dismiss()
            }
        }

        assetAccount?.let {
            // The map is seeded only when empty, keyed by accountNo, so an already filled map is
            // left as it is.
            if (MessageFragmentPresenter.getAccountsByNumber().isEmpty()) {
                MessageFragmentPresenter.getAccountsByNumber().put(it.accountNo, it)
            }
        }
        // The `!!` holds here because detailsDialogFragment is non-null whenever activity was
        // non-null above.
        activity?.supportFragmentManager?.let { detailsDialogFragment!!.show(it, logTag) }
    }

    /**
     * Maps player action strings to calls on the recording player. "forward" passes false and
     * "backward" passes true to seekBy, and unknown strings are ignored.
     */
    fun handleAudioAction(action: String) {
        when (action) {
            // Player state updates need no action
            "prepared", "paused", "playing" -> {}
            "forward" -> mCallRecordingPlayer.seekBy(false)
            "play" -> {
                // Starting playback is the only action that also sends an analytics event.
                mCallRecordingPlayer.play()
                AnalyticsTracker.getInstance(mContext).sendEvent("Call Recording", "Played", "")
            }
            "stop" -> mCallRecordingPlayer.releasePlayer()
            "pause" -> mCallRecordingPlayer.pause()
            "backward" -> mCallRecordingPlayer.seekBy(true)
        }
    }

    /**
     * Asks the presenter for this interaction's notes again; the share sheet's callback uses it.
     */
    fun requestInteractionDetails() {
        mPresenter.loadInteractionNotes(mMessageInteraction)
    }

    /**
     * Only the load-more view is handled; every other view id falls through.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.loadMoreView -> showPendingNotes()
        }
    }

    /**
     * Views are bound and both sheets built before the data loads start. The number and recording
     * sections are filled after the loads are requested. The transcript page is loaded here, ahead
     * of any tap, so it exists when loadAudioPlayer later injects its start call.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        mRootView = inflater.inflate(R.layout.fragment_message_detail_new, container, false)
        mContext = requireContext()
        mCommonHelper = ChatHelper()
        mMobileHelper = MobileHelper2()
        // The presenter is given this fragment, so its results come back through this fragment's
        // public methods.
        mPresenter = MessageDetailsPresenter(mContext, this)
        val userAnalytics: UserAnalytics =
            UserAnalytics(mContext)
        val parentLayout: RelativeLayout =
            mRootView.findViewById<View>(R.id.parentLayout) as RelativeLayout
        mMessageLV = mRootView.findViewById<View>(R.id.messagesListView) as NonScrollListView
        // The `!!` lookups require the layout to contain these ids; a missing view throws here.
        callConclusionLayout = mRootView.findViewById(R.id.viewLlCallConclusion)!!
        callConcluTitle = callConclusionLayout.findViewById(R.id.viewTvCallConclusionTitle)!!
        callConcluValue = callConclusionLayout.findViewById(R.id.viewTvCallConclusionValue)!!
        mCallValidityTV = mRootView.findViewById(R.id.callValidityText)!!
        assetAccountViewPager = mRootView.findViewById<View>(R.id.assetAccountViewPager) as LatoTextView
        mMessagesNotesLV =
            mRootView.findViewById<View>(R.id.messagesNotesListView) as NonScrollListView
        NotesText = mRootView.findViewById<View>(R.id.notesTextView) as LatoTextView
        mCallRecorderHeaderTV =
            mRootView.findViewById<View>(R.id.callRecordingPlayerHeader) as LatoTextView
        mScrollView = mRootView.findViewById(R.id.scrollView)!!
        mContentView = mRootView.findViewById(R.id.viewLlOverlay)!!
        mProgress = mRootView.findViewById(R.id.viewPb)!!
        mNotesContainer =
            mRootView.findViewById<View>(R.id.llNotesListContainer) as RelativeLayout
        mLoadMore = mRootView.findViewById<View>(R.id.loadMoreView) as LatoTextView
        mCallTranscriptLayout =
            mRootView.findViewById<View>(R.id.llCallRecordingTranscript) as LinearLayout

        // Create the bottom sheet dialog
        mCallTranscriptBottomSheetDialog = BottomSheetDialog(
            mContext,
            R.style.CustomBottomSheetDialogTheme
        )

        // Inflate the bottom-sheet layout
        mCallTranscriptBottomSheetDialog.setContentView(R.layout.webview_bottom_sheet)

        // Reference views
        callTranscriptWebview = mCallTranscriptBottomSheetDialog.findViewById(R.id.webview)!!
        // These lookups work only after setContentView has put the bottom-sheet layout into the
        // dialog.
        callTranscriptWebViewRootLayout = mCallTranscriptBottomSheetDialog.findViewById(R.id.rootLayout)!!
        webViewProgressBar = mCallTranscriptBottomSheetDialog.findViewById(R.id.progressBar2)!!

        // Underlying dialog FrameLayout
        val frameLayout = mCallTranscriptBottomSheetDialog.findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )!!

        // Access BottomSheetBehavior
        mBottomSheetBehavior = BottomSheetBehavior.from(frameLayout)

        // Make bottom sheet full screen height
        frameLayout.layoutParams.height = Resources.getSystem().displayMetrics.heightPixels
        // The frame has just been given the full display height, so the sheet can cover the whole
        // screen when expanded while showing only the peek when collapsed.
        mBottomSheetBehavior.disableShapeAnimations()

        // Set initial peek height (25% of screen).
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        // A 2000 px display gives a 500 px peek; the sheet starts collapsed.
        mBottomSheetBehavior.peekHeight = (screenHeight * 0.25).toInt()
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        // Adjust WebView layout
        val params = callTranscriptWebview.layoutParams
        // WRAP_CONTENT lets the WebView take only its content's height until the bridge sets
        // MATCH_PARENT.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        callTranscriptWebview.layoutParams = params

        // Enable JavaScript & DOM storage
        callTranscriptWebview.settings.javaScriptEnabled = true
        // JavaScript must be on for evaluateJavascript in loadAudioPlayer and for the page to call
        // the AndroidShareHandler bridge. With LOAD_NO_CACHE every load fetches the page again.
        callTranscriptWebview.settings.domStorageEnabled = true
        callTranscriptWebview.settings.setNeedInitialFocus(false)
        callTranscriptWebview.isVerticalScrollBarEnabled = false
        callTranscriptWebview.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // JavaScript bridge
        callTranscriptWebview.addJavascriptInterface(WebShareBridge(), "AndroidShareHandler")

        // WebView behavior
        callTranscriptWebview.webViewClient = TranscriptWebViewClient()

        // Load the initial page
        callTranscriptWebview.loadUrl(transcriptUrl)

        // The map from getUserDetails is cast to a mutable map; the cast is unchecked.
        val analyticsHelper2: UserAnalytics =
            UserAnalytics(mContext)
        parameters = analyticsHelper2.getUserDetails() as MutableMap<String, Any>

        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(mContext)
        mPreference = PreferenceStore(mContext).getPreferences()

        // Call type bottom sheet
        mCallTypeSheet = BottomSheetDialog(requireActivity(),R.style.CustomBottomSheetDialogTheme)
        // Of the copy sheet's rows, only the copy-phone row and the cancel row are used; the
        // carrier row is hidden below.
        mCallTypeSheet.setContentView(R.layout.dialog_copy_calltype)
        mCallViaCarrier = mCallTypeSheet.findViewById(R.id.copyFromNumberView)!!
        mCopyPhoneNo = mCallTypeSheet.findViewById(R.id.copyPhoneNoLatoTextView)!!
        mCancelSheet = mCallTypeSheet.findViewById(R.id.cancelLatoTextView)!!
        mCallViaCarrier.visibility = View.GONE
        mCancelSheet.visibility = View.VISIBLE

        // Cancel sheet button click
        mCancelSheet.setOnClickListener { dismissCallTypeSheet() }
        // The repo is resolved before any presenter load is requested below.
        repoType?.let { InteractionRepo.RepoResolver.resolve(it) }
        // The content is shown at once; no loading state is kept for the presenter's requests.
        mProgress.visibility = View.GONE
        mContentView.visibility = View.VISIBLE
        // Everything that needs the interaction runs only when the constructor received one.
        if (::mMessageInteraction.isInitialized) {
            mGoogleAnalyticsHelper.sendEvent(
                MESSAGE_DETAIL_VIEWED,
                LabelNameResolver.getLabelName(
                    mMessageInteraction.labelId
                ),
                mMessageInteraction.interactionId
            )
            mContactID = mMessageInteraction.customerId
            val firstResponseTime: Long = mMessageInteraction.answeredTime
            val myClass: Class<*> = mMessageInteraction.time.javaClass
            // An empty customerId skips the local contact lookup, leaving contact null.
            if (mContactID != "") {
                val mContactDao =
                    ContactDao(mContext)
                contact = mContactDao.getContactById(mContactID)
            }

            // Past interactions and notes are requested for every interaction, concluded or not.
            mPresenter.fetchPastInteraction(mMessageInteraction)
            mPresenter.loadInteractionNotes(mMessageInteraction)

            // A concluded call shows the conclusion row and hides the info list without loading
            // it. Otherwise the info list is loaded only with a network connection; without one a
            // toast appears and the list stays empty.
            if (mMessageInteraction.isCallConcluded) {
                callConclusionLayout.visibility = View.VISIBLE
                callConcluTitle.setText(R.string.txt_subtitle_call_conclusion)
                callConcluValue.text = mMessageInteraction.callConclusionStatus
                mMessageLV.visibility = View.GONE
            } else {
                callConclusionLayout.visibility = View.GONE
                mMessageLV.visibility = View.VISIBLE
                if (mMobileHelper.isNetworkConnected(mContext)) {
                    mPresenter.loadInteractionInfo(mMessageInteraction)
                } else {
                    CallDialogs.showToast(mContext, "There is no internet connection")
                }
            }
        }
        // Taps on load more reach onClick, which moves the next batch of pending notes.
        mLoadMore.setOnClickListener(this)
        // The clicked position indexes interactionNotes, the list the note adapter shows.
        mMessagesNotesLV.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                openLinkedInteraction(position)
            }
        // Only the three listed exceptions are caught and printed; any other exception leaves
        // onCreateView.
        try {
            VoiceClient.client().getDefaultBusinessNumber(getActivity())
        } catch (e: SetupNotDoneException) {
            e.printStackTrace()
        } catch (e: NotAValidUserException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val messageLayout: LinearLayout = mRootView.findViewById(R.id.messageLayout)!!

        mMessageTakenNameTV = mRootView.findViewById(R.id.messageTakenName)!!
        mMessageTakenText = mRootView.findViewById(R.id.messageTaken)!!

        // Voice call recorder player
        mCallRecordingPlayer = mRootView.findViewById(R.id.callRecordingPlayer)!!
        mCallRecordingParent = mRootView.findViewById<View>(R.id.callRecordingParent) as LinearLayout

        mAccountNumberTV = mRootView.findViewById<View>(R.id.accountNumberText) as LatoTextView
        mFromNumberTv = mRootView.findViewById<View>(R.id.fromNumberText) as LatoTextView
        mFromNumberTitleTv = mRootView.findViewById<View>(R.id.fromNumberTitleText) as LatoTextView
        mToNumberTV = mRootView.findViewById<View>(R.id.toNumberText) as LatoTextView
        mToNumberTitleTV = mRootView.findViewById<View>(R.id.toNumberTitleText) as LatoTextView
        mMsgRecipentsTv = mRootView.findViewById<View>(R.id.msgRecipientsText) as LatoTextView
        mMsgRecipentsTitleTv =
            mRootView.findViewById<View>(R.id.msgRecipientsTitleText) as LatoTextView
        mTimeTakenTitleTv = mRootView.findViewById<View>(R.id.timeTakenTitleText) as LatoTextView
        mTimeTakenTv = mRootView.findViewById<View>(R.id.timeTakenText) as LatoTextView
        // A missing or blank caller number hides both its title and its value. A formatting
        // failure of any kind does the same and clears the copy flag.
        val fromNumber = if (::mMessageInteraction.isInitialized) mMessageInteraction.callerId else null
        if (::mMessageInteraction.isInitialized && fromNumber != null && !fromNumber.isBlank()) {
            try {
                val phoneNumber =
                    mMessageInteraction.callerId.trim()
                val formattedResult = ChatHelper.formatPhoneNumber(activity, phoneNumber)
                mFromNumberTv.text = formattedResult
            } catch (e: Exception) {
                e.printStackTrace()
                canCopyFromNumber = false
                mFromNumberTitleTv.visibility = View.GONE
                mFromNumberTv.visibility = View.GONE
            }
        }else{
            canCopyFromNumber = false
            mFromNumberTitleTv.visibility = View.GONE
            mFromNumberTv.visibility = View.GONE
        }

        // The long-press listener is attached even when the caller number is hidden.
        mFromNumberTv.setOnLongClickListener {
            showCopyFromNumberSheet()
            true
        }
        // The account number gets "+1" in front before formatting unless it already starts with
        // it, so 4155550100 is formatted as +14155550100.
        val toNumber =
            if (::mMessageInteraction.isInitialized) mMessageInteraction.accountNumber else null
        if (::mMessageInteraction.isInitialized && toNumber != null && !toNumber.isBlank()) {
            var formattedToNumber = ""
            formattedToNumber = if (mMessageInteraction
                    .accountNumber.trim().startsWith("+1")
            ) {
                val phoneNumber =
                    mMessageInteraction.accountNumber.trim()
                ChatHelper.formatPhoneNumber(activity, phoneNumber)
            } else {
                // On the prefixed branch a NumberParseException yields an empty string; the title
                // and value views stay visible.
                try {
                    val phoneNumber =
                        "+1" + mMessageInteraction.accountNumber.trim()
                    ChatHelper.formatPhoneNumber(activity, phoneNumber)
                } catch (e: NumberParseException) {
                    e.printStackTrace()
                    ""
                }
            }
            mToNumberTV.text = formattedToNumber
        }else{
            // A missing or blank account number hides its title and value.
            canCopyToNumber = false
            mToNumberTitleTV.visibility = View.GONE
            mToNumberTV.visibility = View.GONE
        }
        mToNumberTV.setOnLongClickListener {
            showCopyToNumberSheet()
            true
        }
        // The copy row copies whichever number the last long press selected.
        mCopyPhoneNo.setOnClickListener { copyCallNumber() }

        if(::mMessageInteraction.isInitialized){
            mAccountNumberTV.text = mMessageInteraction.accountNumber
            mMessageTakenNameTV.text = mMessageInteraction.agentName
            // Recipients count only when the address is non-null and still non-empty after
            // trimming spaces and control characters. Otherwise both recipient views are hidden.
            val hasRecipients =
                mMessageInteraction.deliveryAddress != null && !TextUtils.isEmpty(mMessageInteraction.deliveryAddress.trim { it <= ' ' })
            if (!hasRecipients) {
                mMsgRecipentsTv.visibility = View.GONE
                mMsgRecipentsTitleTv.visibility = View.GONE
            } else {
                mMsgRecipentsTv.text = mMessageInteraction.deliveryAddress
            }
            // A null taken time, or one of zero or less, hides both time views instead of
            // formatting a value.
            if (mMessageInteraction.takenTime != null && mMessageInteraction.takenTime > 0) {
                mTimeTakenTv.setText(
                    TimeUtils.formatTime(
                        mMessageInteraction.takenTime
                    )
                )
            } else {
                mTimeTakenTv.visibility = View.GONE
                mTimeTakenTitleTv.visibility = View.GONE
            }
        }

        // Exactly one branch applies. A recording needs recording enabled and more than zero
        // validity days. A voicemail needs a non-empty URL with recording disabled. All other
        // cases hide the player block, including recording enabled with 0 days.
        if (::mMessageInteraction.isInitialized && mMessageInteraction.isRecordEnabled &&
            recordingValidityDays > 0
        ) {
            mCallRecordingParent.visibility = View.VISIBLE
            mCallRecorderHeaderTV.text = "Call Recording"
            mCallValidityTV.text ="Available for " + recordingValidityDays + " days"
            mMessageTakenNameTV.visibility = View.VISIBLE
            mMessageTakenText.visibility = View.VISIBLE
            // Check if call transcript is enabled
            val isCallTranscriptEnabled = mPreference.getBoolean("is_call_transcript_enabled", false)
            // The transcript row replaces the plain player only when both preference flags are
            // true; otherwise the player is given the connection id, voicemail URL and title.
            val isCallTranscriptEnabledInRC = mPreference.getBoolean("is_call_transcript_enabled_in_rc", false)
            Log.i("CallTransLog", "onCreateView: $isCallTranscriptEnabled  $isCallTranscriptEnabledInRC")
            if(isCallTranscriptEnabled && isCallTranscriptEnabledInRC) {
                mCallRecordingPlayer.visibility = View.GONE
                mCallTranscriptLayout.visibility = View.VISIBLE
            }else {

                mCallTranscriptLayout.visibility = View.GONE
                mCallRecordingPlayer.visibility = View.VISIBLE
                mCallRecordingPlayer.setInteractionDetails(
                    mMessageInteraction.connectionId,
                    mMessageInteraction.voiceMailUrl,
                    mMessageInteraction.title
                )
            }
        } else if (::mMessageInteraction.isInitialized && !TextUtils.isEmpty(mMessageInteraction.voiceMailUrl)
            && !mMessageInteraction.isRecordEnabled
        ) {
            // In the voicemail case there is no validity line and no "message taken" fields.
            mCallRecordingParent.visibility = View.VISIBLE
            mCallValidityTV.visibility = View.GONE
            mCallRecorderHeaderTV.text = "Voice Mail"
            mMessageTakenNameTV.visibility = View.GONE
            mMessageTakenText.visibility = View.GONE
            var voicemailUrl: String = mMessageInteraction.voiceMailUrl
            val twilioBaseUrl = "https://api.twilio.com"
            // URLs outside api.twilio.com that do not carry it yet get the stored branding access
            // token appended as auth_token. The interaction's own URL is overwritten with that form, so anything
            // reading voiceMailUrl afterwards sees the token.
            if (!voicemailUrl.startsWith(twilioBaseUrl) && !voicemailUrl.contains("?auth_token=")) {
                voicemailUrl = mMessageInteraction.voiceMailUrl + "?auth_token=" + mPreference.getString(
                    "branding_file_access_token",
                    ""
                )
                mMessageInteraction.voiceMailUrl = voicemailUrl
            }
            // The player receives the voicemail URL, including any token appended just above.
            mCallRecordingPlayer.setVoicemailUri(
                mMessageInteraction.voiceMailUrl,
                mMessageInteraction.title
            )
        } else {
            // No recording and no voicemail: the whole player block is hidden.
            mCallRecordingParent.visibility = View.GONE
        }
        // Tapping the transcript row opens the sheet and starts the delayed player setup.
        mCallTranscriptLayout.setOnClickListener { showCallTranscript() }

        // Every dismissal, whether by swipe, back or resetTranscriptSheet, restores the sheet
        // layout and reloads the transcript page.
        mCallTranscriptBottomSheetDialog.setOnDismissListener { resetTranscriptSheet() }
        return mRootView
    }

    /**
     * Bridge registered as "AndroidShareHandler"; the page calls share(...) with a JSON string.
     */
    inner class WebShareBridge {
        @JavascriptInterface
        fun share(data: String) {
            Log.i("CallTransLog", "AndroidShareHandler: $data")
            try {
                // Data that is not valid JSON throws JSONException, which is logged and reported
                // below.
                val jsonObject = JSONObject(data)
                // A message without "type", or with a type not listed below, is ignored.
                if (jsonObject.has("type")) {
                    val type = jsonObject.getString("type")
                    if (type != null) {
                        when (type) {
                            "inbox-click-summarize",
                            "inbox_play_call_recording",
                            "playback_rate_button_click" -> {
                                // Run UI updates on the main thread
                                requireActivity().runOnUiThread {
                                    // Let the sheet take the full height
                                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                                    // The three playback and summarize messages expand the sheet
                                    // and let the WebView fill it.
                                    val params = callTranscriptWebview.layoutParams
                                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                                    callTranscriptWebview.layoutParams = params
                                }
                            }

                            "call_recording_close_click" -> {
                                // Run UI updates on the main thread
                                requireActivity().runOnUiThread { resetTranscriptSheet() }
                            }

                            "share_report_click" -> {
                                // A report click sends both an exception and a named event to the
                                // error reporter before the toast is shown.
                                ErrorReporter.ErrorEvents.captureException(Exception("CallTranscriptIssue"))
                                ErrorReporter.ErrorEvents.captureEvent(
                                    ErrorReporter.ErrorEvents.createEvent(
                                        "CallTranscriptIssue",
                                        "Call Transcript Report Click",
                                        "CallTranscript"
                                    )
                                )
                                Toast.makeText(mContext, "Issue reported successfully.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }}
            } catch (e: JSONException) {
                Log.e("CallTransLog", "Invalid JSON: $data", e)
                ErrorReporter.ErrorEvents.captureException(e)
            } catch (e: Exception) {
                // Also catches the IllegalStateException that requireActivity throws when the
                // fragment is no longer attached.
                ErrorReporter.ErrorEvents.captureException(e)
            }
        }

    }
    /**
     * Receives load errors of the transcript page without acting on them.
     */
    inner class TranscriptWebViewClient : WebViewClient() {

        /**
         * Load errors are left unhandled, so the sheet shows whatever the WebView displays for a
         * failed page.
         */
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
        }
    }
    /**
     * The presenter's loads are cancelled, lists are emptied and adapters dropped so the next view
     * builds fresh adapters. The recording player is released along with its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is cancelled first, ahead of the lists it would fill being emptied.
        mPresenter.cancel()
        interactionInfos.clear()
        interactionNotes.clear()
        noteAdapter = null
        interactionInfoAdapter = null
        mCallRecordingPlayer.releasePlayer()
        // The listener is removed before dismiss so that closing the sheet does not run
        // resetTranscriptSheet against a WebView about to be destroyed.
        mCallTranscriptBottomSheetDialog.setOnDismissListener(null)
        mCallTranscriptBottomSheetDialog.dismiss()
        mCallTypeSheet.dismiss()
        // The WebView is destroyed last, after both sheets are closed.
        callTranscriptWebview.destroy()
    }

    /**
     * These overrides return and store the single dialog field.
     */
    override fun getDialog(): Dialog? {
        return dialog
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Loads the contact by mContactID when none is held, which needs an interaction to have set
     * that id and a stored contact to exist. The info adapter is then redrawn so the verified
     * state shows.
     */
    fun setContactVerified(verified: Boolean) {
        if (contact == null) {
            val mContactDao =
                ContactDao(mContext)
            contact = mContactDao.getContactById(mContactID)
        }
        contact!!.setContactIsVerifiedOrNot(verified)
        if (interactionInfoAdapter != null) {
            interactionInfoAdapter!!.notifyDataSetChanged()
        }
    }

    fun addInteractionNotes(pInteractionNotesLocal: ArrayList<InteractionNote>) {
        // An empty batch moves the next pending notes instead, and showPendingNotes does its own
        // refresh.
        if (pInteractionNotesLocal.isEmpty()) {
            showPendingNotes()
            return
        } else {
            var i = 0
            val len = pInteractionNotesLocal.size
            // Each new note is inserted at its own index i, so the incoming order ends up at the
            // front: [A,B] plus [C,D] gives [C,D,A,B]. With [A,C] arriving, A is skipped and C
            // goes to index 1, giving [A,C,B].
            while (i < len) {
                if (!interactionNotes.contains(pInteractionNotesLocal[i])) {
                    interactionNotes.add(i, pInteractionNotesLocal[i])
                }
                i++
            }
        }
        refreshNotesList()
    }
    /**
     * Reports to the listener whether this interaction has no notes and whether its title is "N/A"
     * in any case. This happens only for interactions whose accountId equals the stored asset
     * account id and only when a listener is present.
     */
    fun updateNoteStatus() {
        if (mMessageInteraction.accountId == mPreference.getString(ASSET_ACCOUNT_ID, "")
            && ::mMessageInteraction.isInitialized
            && contactStateListener != null
        ) {
            // The second argument is true only when no notes are shown.
            if (interactionNotes.size == 0) {
                contactStateListener!!.onNoteStatusChanged(
                    mMessageInteraction.interactionId,
                    true,
                    !TextUtils.isEmpty(mMessageInteraction.title) && mMessageInteraction.title.equals(
                        "N/A",
                        true
                    )
                )
            } else {
                contactStateListener!!.onNoteStatusChanged(
                    mMessageInteraction.interactionId,
                    false,
                    !TextUtils.isEmpty(mMessageInteraction.title) && mMessageInteraction.title.equals(
                        "N/A",
                        true
                    )
                )
            }
        }
    }

    /**
     * The pending list itself is held, not copied, so showPendingNotes later removes from the
     * caller's list. No notes are displayed here; load more becomes visible when any are pending.
     */
    fun onNotesLoaded(
        notes: ArrayList<InteractionNote>,
        pPastInteractionList: List<Interaction>,
        mHasMorePages: Boolean
    ) {
        hasMorePages = mHasMorePages
        pendingNotes = notes
        // Past interactions accumulate across calls, so openLinkedInteraction can find
        // interactions from earlier pages.
        pastInteractions.addAll(pPastInteractionList)
        if (pendingNotes.size > 0) {
            mLoadMore.visibility = View.VISIBLE
        } else {
            mLoadMore.visibility = View.GONE
        }
    }

    /**
     * Both branches toggle the three note views and then report note status. The adapter is built
     * once from interactionNotes and afterwards only notified.
     */
    private fun refreshNotesList() {
        val notes = interactionNotes
        if (notes.size == 0) {
            mNotesContainer.visibility = View.GONE
            mMessagesNotesLV.visibility = View.GONE
            NotesText.visibility = View.GONE
            updateNoteStatus()
        } else {
            mNotesContainer.visibility = View.VISIBLE
            mMessagesNotesLV.visibility = View.VISIBLE
            NotesText.visibility = View.VISIBLE
            updateNoteStatus()
        }
        if (noteAdapter == null) {
            // mContext must be an Activity for this cast to succeed.
            val activity = mContext as Activity
            var systemUsername = mPreference.getString(USER_LOGIN, "")
            if (ChatHelper.isValidEmail(systemUsername)) {
                val email = systemUsername!!.trim { it <= ' ' }
                systemUsername =
                    ChatHelper.capitalizeWords(
                        email.substring(0, email.indexOf("@")).replace(".", " ")
                    )
            }
            noteAdapter = NoteAdapter(activity, notes)
            mMessagesNotesLV.adapter = noteAdapter
        } else {
            noteAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Moves at most five notes per call from pendingNotes into interactionNotes. With 12 pending,
     * the first call moves 5 and leaves 7, the second leaves 2, and the third moves 2. Only when
     * the list empties is hasMorePages checked, to fetch more and set load-more visibility.
     */
    fun showPendingNotes() {
        if (!pendingNotes.isEmpty()) {
            var i = 0
            do {
                // After five moves this returns early, leaving the rest pending and load more
                // unchanged.
                if (i == 5) {
                    refreshNotesList()
                    return
                }
                i++
                if (!interactionNotes.contains(pendingNotes[0])) {
                    interactionNotes.add(pendingNotes[0])
                }
                // Each note is removed from the front whether or not it was a duplicate, so
                // repeated notes are still consumed.
                pendingNotes.remove(pendingNotes[0])
            } while (!pendingNotes.isEmpty())

            // Load more stays visible while another page is being fetched.
            if (hasMorePages) {
                mPresenter.fetchPastInteraction(mMessageInteraction)
                mLoadMore.visibility = View.VISIBLE
            } else {
                mLoadMore.visibility = View.GONE
            }
        }
        refreshNotesList()
    }

    /**
     * Scrolls to the top coordinate of the notes container or the info list.
     */
    fun scrollToSection(isNotesSection: Boolean) {
        if (isNotesSection) {
            mScrollView.smoothScrollTo(0, mNotesContainer.top)
        } else {
            mScrollView.smoothScrollTo(0, mMessageLV.top)
        }
    }

    /**
     * The contact is passed to the adapter only when the adapter is first created; later calls
     * just notify it.
     */
    fun setInteractionInfos(pInteractionInfos: ArrayList<InteractionInfo>) {
        interactionInfos.clear()
        interactionInfos.addAll(pInteractionInfos)

        if (interactionInfoAdapter == null) {
            interactionInfoAdapter = InteractionInfoAdapter(
                mContext,
                interactionInfos,
                mPhoneNumberListener,
                contact
            )
            mMessageLV.adapter = interactionInfoAdapter
        } else {
            interactionInfoAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Returns the live list the adapter shows, not a copy.
     */
    fun getInteractionInfos(): ArrayList<InteractionInfo> {
        return interactionInfos
    }

    /**
     * Opens the note's linked interaction in a new MessageDetailActivityNew, but only for notes of
     * type "interaction" that point to a different interaction. The position must be a valid index
     * into interactionNotes.
     */
    fun openLinkedInteraction(position: Int) {
        if (::mMessageInteraction.isInitialized && interactionNotes[position].type == "interaction" && mMessageInteraction.interactionId != interactionNotes[position].id) {
            val interactionFilters = Intent(
                mContext,
                MessageDetailActivityNew::class.java
            )
            // If no past interaction matches the note's id, an empty Interaction() is sent; when
            // several match, the last one wins.
            var linkedInteraction = Interaction()
            for (cntr in pastInteractions) {
                if (cntr.interactionId == interactionNotes[position].id) {
                    linkedInteraction = cntr
                }
            }
            val options = Bundle()
            options.putParcelable("message_detail_intent", linkedInteraction)
            interactionFilters.putExtra("bundle_detail", options)
            interactionFilters.putExtra(
                "show_single_interaction", true
            )
            // NEW_TASK with CLEAR_TOP, followed by a left-slide animation on the current activity.
            interactionFilters.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(interactionFilters)
            (mContext as Activity).overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }
    }

    /**
     * The copy flags are left as they are; the next show call or copy resets them.
     */
    fun dismissCallTypeSheet() {
        //simply dismiss the sheet without copying anything
        mCallTypeSheet.dismiss()
    }
    /**
     * A spinner shows in place of the page content, and after 3200 ms loadAudioPlayer reveals the
     * page and starts the player. The delayed call runs on the Looper of the thread that calls
     * this method.
     */
    fun showCallTranscript() {
        callTranscriptWebViewRootLayout.visibility = View.GONE
        webViewProgressBar.visibility = View.VISIBLE

        // Show the bottom sheet
        mCallTranscriptBottomSheetDialog.show()

        // Defer loading by a small delay
        Handler().postDelayed({
            loadAudioPlayer()
        }, 3200L)
    }

    fun loadAudioPlayer() {

        callTranscriptWebViewRootLayout.visibility = View.VISIBLE
        webViewProgressBar.visibility = View.GONE
        // A preference missing its value falls back to an empty string, and role defaults to
        // "MEMBER".
        val authToken = mPreference.getString(FULL_AUTH_ACCESS_TOKEN, "")
        val connectionId =  mMessageInteraction.connectionId
        val brandId = mPreference.getString(BRAND_ID_KEY, "")
        val savedTime =  mMessageInteraction.takenTime
        val isAddOnEnabled = mPreference.getBoolean("is_call_transcript_enabled_in_rc", false)
        val role = mPreference.getString("user_role", "MEMBER")
        val uniquePin = mPreference.getString(ASSET_ACCOUNT_ID, "")
        // Values are written as quoted JSON strings so they cannot break out of the script
        fun jsString(value: Any?): String = JSONObject.quote(value.toString())
        // Each value goes in as a JSON string literal, so a false add-on flag becomes "false", a
        // null preference becomes "null", and the saved time is sent as text.
        val js = "window.initializeAudioPlayer({accessToken: " + jsString(authToken) +
                ", connectionId: " + jsString(connectionId) +
                ", brandId: " + jsString(brandId) +
                ", messageSavedTime: " + jsString(savedTime) +
                ", onShareReportClick: () => { Android.onShareReportClick() }, access: " + jsString(role) +
                ", mode: \"live\", uniquePin: " + jsString(uniquePin) +
                ", addOnEnabled: " + jsString(isAddOnEnabled) + "})"
        // The access token stays out of the log
        Log.i("CallTransLog", "loadAudioPlayer: connectionId: $connectionId")
        // The page must already define window.initializeAudioPlayer; no result callback is used.
        callTranscriptWebview.evaluateJavascript(js, null)
    }

    /**
     * The event name sent when a detail is viewed, plus the preference keys this fragment reads.
     */
    companion object {
        private const val MESSAGE_DETAIL_VIEWED: String = "Message Viewed"
        private const val ASSET_ACCOUNT_ID: String = "asset_account_id"
        private const val USER_LOGIN: String = "user_login"
        private const val BRAND_ID_KEY: String = "brand_id"
        private const val FULL_AUTH_ACCESS_TOKEN: String = "fullAuth_accessToken"
    }
}
