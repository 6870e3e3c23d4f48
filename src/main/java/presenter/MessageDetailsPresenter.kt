/*
 * Builds the detail screen for one interaction and pushes the results to a MessageDetailFragment.
 * Info rows come from the local info database plus rows made from the interaction's own fields.
 * Notes come from the local note database. Past interactions for the same customer come from the
 * server, or from the local interaction store when the server does not answer 200.
 * fetchPastInteraction must be called before loadInteractionNotes, because it assigns mResult,
 * which the notes coroutine awaits. Everything runs in one Main-thread scope, and cancel() stops
 * all of it.
 */
package presenter

import android.content.Context
import android.text.TextUtils
import app.api.InteractionApi
import app.chat.SentryReporter
import app.chat.ChatHelper
import app.chat.sync.InteractionParser
import app.collab.MessageDetailFragment
import app.util.HeaderUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MessageDetailsPresenter(private val context: Context, private val view: MessageDetailFragment) {

    /**
     * Database and network work moves to Dispatchers.IO through withContext or async, so view
     * callbacks always run on Main. After cancel(), any coroutine launched here is cancelled right
     * away.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val preferences = HeaderUtils.getPreferences(context)
    internal var interactionInfos = ArrayList<InteractionInfo>()
    internal val interactionNotes = ArrayList<InteractionNote>()
    internal var noteDb: InteractionNoteDatabase
    internal var interactionDb: InteractionDao
    internal var infoDb: InteractionInfoDatabase
    internal var pastInteractions: MutableList<Interaction> = mutableListOf()
    private var apiClient: InteractionApi
    private var phoneFormatter: ChatHelper

    init {
        noteDb = InteractionNoteDatabase(context)
        interactionDb = InteractionDao(context)
        infoDb = InteractionInfoDatabase(context)
        apiClient = InteractionApi()
        phoneFormatter = ChatHelper()
    }

    /**
     * Assigned in fetchPastInteraction and awaited in loadInteractionNotes, so the fragment
     * receives past interactions before the local notes.
     */
    lateinit var mResult: Deferred<Unit>

    // Paging cursor returned by the server for the next page of past interactions
    private var nextPage: Long = 0

    fun loadInteractionInfo(interaction: Interaction) {
        scope.launch {
            withContext(Dispatchers.IO) {
                if (interaction.interactionType != Interaction.InteractionType.VOICE_MAIL) {
                    // Stored info rows are loaded off the main thread before the derived rows are
                    // built. Voicemails have none.
                    interactionInfos.addAll(infoDb.getInteractionInfo(interaction.interactionId) as ArrayList<InteractionInfo>)
                }
            }
            // Call Type and Phone Number rows are inserted at index 0, ahead of the database rows.
            // With database rows [A, B], the list becomes [Call Type, Phone Number, A, B], and any
            // Annotation or Type row then goes after B.
            val finalList = ArrayList<InteractionInfo>()
            if (interaction.interactionType != Interaction.InteractionType.VOICE_MAIL) {
                if (!TextUtils.isEmpty(interaction.callType)) {
                    val callTypeItem = InteractionInfo()
                    callTypeItem.title = "Call Type"
                    callTypeItem.value = interaction.callType
                    finalList.add(callTypeItem)
                }
                // The phone row needs both a title and a number, and it is skipped when the title
                // is "N/A" in any letter case.
                if (!TextUtils.isEmpty(interaction.title) && !TextUtils.isEmpty(interaction.customerPhoneNumber)
                        && !interaction.title.equals("N/A", true)) {
                    val item = InteractionInfo()
                    item.title = "Phone Number"
                    var formattedNumber: String = interaction.customerPhoneNumber!!
                    // If formatting throws, the raw customer number is kept.
                    try {
                        formattedNumber = ChatHelper.formatPhoneNumber(context, formattedNumber)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    item.value = interaction.title
                    item.number = formattedNumber
                    finalList.add(item)
                }
                if (finalList.size > 0)
                    interactionInfos.addAll(0, finalList)

                // Notes that are only whitespace produce no Annotation row.
                if (interaction.agentNotes != null && !TextUtils.isEmpty(interaction.agentNotes?.trim())) {
                    val notesInfo = InteractionInfo()
                    notesInfo.title = "Annotation"
                    notesInfo.value = interaction.agentNotes
                    interactionInfos.add(notesInfo)
                }

                // A non-voicemail interaction can still carry a voicemail: recording is off and a
                // voicemail URL is present.
                if (!interaction.isRecordEnabled && !TextUtils.isEmpty(interaction.voiceMailUrl)) {
                    val typeItem = InteractionInfo()
                    typeItem.title = "Type"
                    typeItem.value = "VOICEMAIL"
                    interactionInfos.add(typeItem)
                }
            } else {
                // Voicemails get only the Type and Duration rows, with no database rows and no
                // phone row.
                val typeInfo = InteractionInfo()
                typeInfo.title = "Type"
                typeInfo.value = "VOICEMAIL"
                interactionInfos.add(typeInfo)

                val durationInfo = InteractionInfo()
                durationInfo.title = "Duration"
                durationInfo.value = interaction.voiceMailDuration
                interactionInfos.add(durationInfo)
            }

            view.setInteractionInfos(interactionInfos)
        }
    }

    fun loadInteractionNotes(interaction: Interaction) {
        // The list is cleared synchronously, before the coroutine starts.
        interactionNotes.clear()
        scope.launch {
            withContext(Dispatchers.IO) {
                interactionNotes.addAll(noteDb.getNotes(interaction.interactionId) as ArrayList<InteractionNote>)
            }

            // Waits until the past interactions have been fetched
            mResult.await()
            // This runs after onNotesLoaded, because the async block only completes once its
            // Main-thread callback returns.
            view.addInteractionNotes(interactionNotes)
        }
    }

    fun fetchPastInteraction(interaction: Interaction) {
        // A missing preference reads as an empty string and is passed to the API unchanged.
        val accessToken = preferences.getString("fullAuth_accessToken", "")
        val accountId = preferences.getString("asset_account_id", "")
        var pastList: List<Interaction> = ArrayList()
        val pastNotes = ArrayList<InteractionNote>()
        var isNext = false

        // The Deferred is stored so loadInteractionNotes can wait for this load to finish.
        mResult = scope.async(Dispatchers.IO) {
            try {
                val helper = InteractionApi.fetchCustomerHistory(accessToken, accountId, interaction.customerId, nextPage);

                // On a non-200 status, the customer's history comes from the local interaction
                // store instead. If an exception is thrown, pastInteractions keeps whatever it
                // held before.
                if (helper.responseStatusCode == 200) {
                    val mapper = ObjectMapper()
                    val responseInteractions = InteractionParser.parseInteractions(helper.responseData)
                    pastList = responseInteractions.interactionList

                    val params = JSONObject(helper.responseData)
                    // The cursor is read from the "next" key of the "params" object. If that key
                    // is absent, isNext stays false and nextPage keeps its old value.
                    if (params.get("params").let { it as JSONObject }.has("next")) {
                        isNext = true
                        nextPage = params.getJSONObject("params").getLong("next")
                    }
                    pastInteractions = pastList as MutableList<Interaction>;
                } else {
                    pastInteractions = interactionDb.getInteractionsByCustomerId(interaction.customerId) as MutableList<Interaction>
                }
            } catch (e: Exception) {
                SentryReporter.reportException(e)
                e.printStackTrace()
            }

            // The interaction being shown is removed so it does not appear in its own history.
            pastInteractions.remove(interaction)
            // Each past interaction becomes a note of type "interaction", with the agent name as
            // its title and the subtitle as its text.
            for (pastInteraction in pastInteractions) {
                val pastNote = InteractionNote()
                pastNote.id = pastInteraction.interactionId
                pastNote.title = pastInteraction.agentName
                pastNote.savedDate = pastInteraction.savedTime
                pastNote.text = pastInteraction.subTitle
                pastNote.type = "interaction"
                pastNotes.add(pastNote)
            }

            // Back on Main for the view call, before the Deferred completes.
            withContext(Dispatchers.Main) {
                view.onNotesLoaded(pastNotes, pastInteractions, isNext)
            }
        };
    }

    /** Cancels the loads still running, so none reaches the fragment once its view is destroyed. */
    fun cancel() {
        scope.cancel()
    }

}
