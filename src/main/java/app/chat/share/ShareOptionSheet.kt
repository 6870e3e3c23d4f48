/*
 * Builds a bottom sheet for sharing an interaction: onCreateDialog binds the views, shows the
 * interaction's title and time, fills up to three recent staff contacts from
 * ShareInteractionPresenter and attaches a click listener to every row. Sharing with a contact
 * goes through shareWithUser, which builds a JSON body and passes it to the presenter while a
 * progress dialog is shown. The email and contact-search actions start other activities and then
 * dismiss the sheet. The preferences, presenter, views and users list are all set in
 * onCreateDialog, so every share or click method depends on that having run first.
 */
package app.chat.share

import app.image.GlideOptions
import app.binding.ContactItemBinding
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.TimeUtils
import app.collab.ShareListener
import app.listeners.ActivityClickListener
import app.listeners.ActionClickListener
import app.listeners.ClickActionRouter
import app.listeners.ContextMenuClickListener
import app.listeners.DispatchClickListener
import app.listeners.NavigationClickListener
import app.listeners.ToolbarClickListener
import contracts.DialogOwner
import contracts.UploadDialogHost
import presenter.MessageFragmentPresenterImpl as MessageFragmentPresenter
import presenter.ShareInteractionPresenter
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactChooserActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.Locale

class ShareOptionSheet(private var activity: FragmentActivity, private var interaction: Interaction, private val listener: ShareListener) : BottomSheetDialogFragment(), UploadDialogHost {

    /**
     * Progress dialog for an in-flight share; assigned by shareWithUser and replaceable through
     * setDialog.
     */
    var progressDialog: Dialog? = null

    /**
     * Part of UploadDialogHost; a null argument clears the stored dialog reference.
     */
    override fun setDialog(dialog: Dialog?) {
        progressDialog = dialog
    }
    private lateinit var bottomSheet: BottomSheetDialog
    /**
     * Set to true in onCreateDialog and used there in the condition that hides the share
     * container.
     */
    private var ready: Boolean = false
    /**
     * Note text for the share; rebuilt on every shareWithUser call and sent both inside the JSON
     * body and as its own argument to the presenter.
     */
    private var message: String = ""
    private val logTag = "ShareOptionSheet"
    private lateinit var presenter: ShareInteractionPresenter
    private lateinit var preferences: SharedPreferences
    private lateinit var commonHelper: ChatHelper
    private lateinit var userOneImage: AvatarView
    private lateinit var userTwoImage: AvatarView
    private lateinit var userThreeImage: AvatarView
    private lateinit var closeButton: AppCompatImageView
    private lateinit var userNameText: LatoTextView
    private lateinit var userOneText: LatoTextView
    private lateinit var userTwoText: LatoTextView
    private lateinit var userThreeText: LatoTextView
    private lateinit var userOneLayout: LinearLayout
    private lateinit var userTwoLayout: LinearLayout
    private lateinit var userThreeLayout: LinearLayout
    private lateinit var searchContactLayout: LinearLayout
    /**
     * Recent staff contacts in presenter order; indexes 0, 1 and 2 match the three contact rows,
     * and any further entries are never shown.
     */
    private var users: ArrayList<EntityJDO> = ArrayList()
    private lateinit var forwardEmailLayout: RelativeLayout
    private lateinit var sendSmsLayout: RelativeLayout
    private lateinit var shareConnectContainer: LinearLayout

    /**
     * With no active, connected network this only shows a toast. Otherwise it builds the JSON
     * request, and only if that succeeded shows a progress dialog and calls the presenter. The
     * keyboard is hidden whenever the network check passes, even when no request was sent.
     */
    private fun shareWithUser(jdo: EntityJDO) {
        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            var body: String? = null
            try {
                message = "Shared message with "
                // Mention token in the form <@id|name> with the name trimmed, e.g. id 42 and name
                // " Ann " give "Shared message with <@42|Ann> ".
                message += "<@" + jdo.id + "|" + jdo.name.trim() + "> "
                val jsonObject = JSONObject()
                // Missing preference values are sent as empty strings.
                jsonObject.put("brandId", preferences.getString("brand_id", ""))
                jsonObject.put("interactionId", interaction.interactionId)
                // Map the interaction's label id to its folder name
                val labelUUID =
                    when (interaction.labelId.lowercase(Locale.getDefault())) {
                        "dd32ec02-3383-4945-a1e8-b1238bdd80ab" -> 0
                        "9bde98a3-b6ab-419b-bae7-06ee85028ead" -> 1
                        "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec" -> 2
                        else -> -1
                    }
                jsonObject.put("isMessageRead", true)
                jsonObject.put("userEmail", preferences.getString("user_login", ""))
                jsonObject.put("decodedNotesString", message)
                // The index from the label-id match becomes a folder name; an unmatched id gives
                // -1 and so null here.
                val labelUUIDString: String? =
                    when (labelUUID) {
                        0 -> "archive"
                        1 -> "inbox"
                        2 -> "trash"
                        else -> null
                    }
                // The label is always sent as a one-element array, e.g. ["inbox"] for the second
                // known label id.
                jsonObject.put(
                    "label",
                    JSONArray(
                        Collections.singleton(
                            labelUUIDString
                        )
                    )
                )
                jsonObject.put("accountNumber", interaction.accountNumber)
                jsonObject.toString()
                body = jsonObject.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A null body means building the JSON threw, so nothing is sent and no progress dialog
            // appears.
            if (body != null) {
                // The dialog text uses the contact's first name, e.g. "Sharing with Ann", and the
                // dialog is kept in progressDialog.
                progressDialog = contracts.DialogOwner.DialogUtils.showProgressDialog(
                    this, "Sharing with " + jdo.firstName, activity
                )
                presenter.shareInteraction(message, interaction, body, jdo)
            }
            ChatHelper.hideKeyboard(getActivity())
        } else {
            showToast(activity, "There is no internet connection")
        }
    }

    /**
     * Passes the close event to the ShareListener given to the constructor.
     */
    fun notifyListener() {
        listener.onClose()
    }

    fun showToast(pContext: Context, pToastValue: String) {
        contracts.DialogOwner.DialogUtils.showToast(pContext, pToastValue)
    }

    /**
     * Delegates to DialogUtils.dismissDialog, passing this sheet as the host together with the
     * flag and context.
     */
    fun showProgress(pContext: Context, pShowFlag: Boolean) {
        DialogOwner.DialogUtils.dismissDialog(this, pShowFlag, pContext)
    }

    /**
     * Sets the name text and the avatar. A photo id that is neither null nor the literal string
     * "null" is loaded with Glide. Otherwise the avatar shows one character on a random color: '#'
     * when firstName is numeric, or else the first character of firstName.
     */
    fun bindUser(
        pEntityJDO: EntityJDO,
        pImageView: AvatarView,
        pUserNameTV: LatoTextView
    ) {
        pUserNameTV.text = pEntityJDO.name
        val context = activity
        if (pEntityJDO.photoID != null && "null" != pEntityJDO.photoID) {
            Glide.with(context).load(pEntityJDO.photoID).apply(GlideOptions.avatarOptions()).into(pImageView)
        } else {
            if (ChatHelper.isNumeric(pEntityJDO.firstName)) {
                pImageView.setInitialAndColor('#', ChatHelper.randomColor(context))
            } else {
                pImageView.setInitialAndColor(
                    pEntityJDO.firstName[0],
                    ChatHelper.randomColor(context)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, 2132017492)
    }

    /**
     * Does all of the sheet's setup, so every lateinit field is ready only after this method
     * returns.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(logTag, "onCreateDialog: ")
        bottomSheet = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val itemView = ContactItemBinding.inflate(layoutInflater).root
        userNameText = itemView.findViewById(R.id.user_name)!!
        closeButton = itemView.findViewById(R.id.close_button)!!
        userOneLayout = itemView.findViewById(R.id.user_1_layout)!!
        userTwoLayout = itemView.findViewById(R.id.user_2_layout)!!
        userThreeLayout = itemView.findViewById(R.id.user_3_layout)!!
        searchContactLayout = itemView.findViewById(R.id.search_contact_layout)!!
        userOneImage = itemView.findViewById(R.id.user_1_image)!!
        userTwoImage = itemView.findViewById(R.id.user_2_image)!!
        userThreeImage = itemView.findViewById(R.id.user_3_image)!!
        userOneText = itemView.findViewById(R.id.user_1_text)!!
        userTwoText = itemView.findViewById(R.id.user_2_text)!!
        userThreeText = itemView.findViewById(R.id.user_3_text)!!
        forwardEmailLayout = itemView.findViewById(R.id.forward_email_layout)!!
        sendSmsLayout = itemView.findViewById(R.id.send_sms_layout)!!
        shareConnectContainer = itemView.findViewById(R.id.share_connect_view_container)!!
        preferences = PreferenceStore(activity).getPreferences()
        commonHelper = ChatHelper()
        val source = MessageFragmentPresenter.DEFAULT_OFFSET
        val accountNumber = interaction.accountNumber
        ready = true
        // The SMS row starts hidden; its final visibility is set after the content view is
        // attached.
        sendSmsLayout.visibility = View.GONE
        if (preferences.getBoolean("is_well_received_enable", false) || ready) {
            shareConnectContainer.visibility = View.GONE
        }
        presenter = ShareInteractionPresenter(activity, this)
        // A null result leaves users empty without hiding the container at this point; an empty
        // list hides it.
        val chatUsers = presenter.getRecentStaffContacts()
        if (chatUsers != null) {
            if (chatUsers.isEmpty()) {
                shareConnectContainer.visibility = View.GONE
            } else {
                users.addAll(chatUsers)
            }
        }
        try {
            val title = interaction.title
            var formattedPhoneNumber: String
            // Titles that look like a phone number are shown in US format
            formattedPhoneNumber =
                if (Regex("^(\\+\\d{1,2}\\s?)?1?\\-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$").matches(title))
                    // Formats the title as a US number only when it matches the pattern, e.g. a
                    // plain ten-digit title; any other title is shown unchanged.
                    PhoneNumberUtils.formatNumber(interaction.title, "US")
                else
                    interaction.title
            // Shows the title and the formatted taken time; if anything in this block throws, the
            // agent name is shown instead.
            userNameText.text =
                formattedPhoneNumber + " - " + TimeUtils.formatDate(interaction.takenTime)
        } catch (e: Exception) {
            e.printStackTrace()
            userNameText.text = interaction.agentName
        }
        // Fills the rows in order, e.g. with two contacts rows one and two become visible and row
        // three is left untouched.
        var i = 0
        while (i < 3 && i < users.size) {
            when (i) {
                0 -> {
                    userOneLayout.visibility = View.VISIBLE
                    val jdo = users[i]
                    bindUser(
                        jdo,
                        userOneImage,
                        userOneText
                    )
                }
                1 -> {
                    userTwoLayout.visibility = View.VISIBLE
                    val jdo = users[i]
                    bindUser(
                        jdo,
                        userTwoImage,
                        userTwoText
                    )
                }
                else -> {
                    userThreeLayout.visibility = View.VISIBLE
                    val jdo = users[i]
                    bindUser(
                        jdo,
                        userThreeImage,
                        userThreeText
                    )
                }
            }
            i++
        }
        closeButton.setOnClickListener(ActivityClickListener(this, 15));
        userOneLayout.setOnClickListener(ContextMenuClickListener(this, 11))
        userTwoLayout.setOnClickListener(ActionClickListener(this, 8))
        userThreeLayout.setOnClickListener(DispatchClickListener(this, 12))
        searchContactLayout.setOnClickListener(ClickActionRouter(this, 12))
        forwardEmailLayout.setOnClickListener(NavigationClickListener(this, 15))
        sendSmsLayout.setOnClickListener(ToolbarClickListener(this, 18))
        // The inflated view becomes the dialog's content before the last visibility decision
        // below.
        bottomSheet.setContentView(itemView)
        // Runs last, so it fixes the final visibility of both the share container and the SMS row:
        // both are hidden when is_fhir is set and both are shown otherwise, whatever was set
        // above.
        if (preferences.getBoolean("is_fhir", false)) {
            shareConnectContainer.visibility = View.GONE
            sendSmsLayout.visibility = View.GONE
        } else {
            shareConnectContainer.visibility = View.VISIBLE
            sendSmsLayout.visibility = View.VISIBLE
        }
        return bottomSheet
    }

    /**
     * Shares with users[1], the contact bound to the second row, guarded by the first row's
     * visibility, which onCreateDialog sets whenever users is non-empty.
     */
    fun onUserTwoClick() {
        if (userOneLayout.visibility == View.VISIBLE) {
            shareWithUser(users[1])
        }
    }

    /**
     * Shares with users[2], the contact bound to the third row.
     */
    fun onUserThreeClick() {
        if (userOneLayout.visibility == View.VISIBLE) {
            shareWithUser(users[2])
        }
    }

    /**
     * Shares with users[0], the contact bound to the first row.
     */
    fun onUserOneClick() {
        if (userOneLayout.visibility == View.VISIBLE) {
            shareWithUser(users[0])
        }
    }

    /**
     * Starts the screen through the hosting activity with request code 102, so the result is
     * delivered to that activity and not to this sheet, then dismisses the sheet.
     */
    fun openForwardEmail() {
        activity.startActivityForResult(
            Intent(
                activity,
                ForwardViaEmailActivity::class.java
            )
                .putExtra("interactionID", interaction.interactionId)
                .putExtra("label_id", interaction.labelId)
                .putExtra("customer_name", interaction.customerName),
            102
        )
        dismiss()
    }

    /**
     * Passes the whole interaction under the key interacton_intent, which the receiving screen
     * must read with the same spelling, then dismisses the sheet.
     */
    fun openContactChooser() {
        activity.startActivity(
            Intent(activity, ContactChooserActivity::class.java)
                .putExtra("interacton_intent", interaction)
        )
        dismiss()
    }
}
