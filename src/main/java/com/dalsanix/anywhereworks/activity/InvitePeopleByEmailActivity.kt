/*
 * Collects one or more invitee entries (email, full name and, when the second option is checked, a
 * role and selected accounts) and turns them into a JSON array for the presenter. Each entry is an
 * inflated row stored in emailLayouts together with its own cloned copy of the account list, so
 * account selections are kept per row. The presenter delivers accounts through
 * observeAssetAccounts, and setAccounts sorts them and refills every row's list. The companion
 * functions take the activity explicitly; each of them runs validateEmailEntries before it adds a
 * row or submits. Validation stops at the first failing row, marks the field and puts focus on it.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.InvitePeopleAccountAdapter
import app.binding.ItemDetailBinding
import app.binding.RadioOptionsBinding
import app.chat.ChatHelper
import app.listeners.ActivityClickListener
import app.listeners.CommonActivityClickRouter
import app.listeners.InviteEmailCheckedListener
import app.listeners.InviteEmailEnableListener
import app.listeners.InviteModeHideListener
import app.listeners.InviteModeShowListener
import app.listeners.ToolbarClickListener
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.`object`.AssetAccount
import app.listeners.LiveDataObserver
import androidx.lifecycle.LiveData
import contracts.InvitePeopleByEmailView
import kotlin.jvm.internal.Ref
import contracts.DialogOwner.DialogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import presenter.InvitePeopleByEmailPresenter

class InvitePeopleByEmailActivity : AppCompatActivity(), InvitePeopleByEmailView {

    /**
     * Master account list; rows never share it and only get clones of its items, made in
     * addEmailLayout or setAccounts.
     */
    private var accounts = ArrayList<AssetAccount>()
    private lateinit var context: InvitePeopleByEmailActivity
    private lateinit var commonHelper: ChatHelper
    /**
     * Used both as the next key in emailLayouts and as the row count; the shown code only ever
     * increments it.
     */
    private var emailLayoutCount = 0
    private lateinit var emailLayoutContainer: LinearLayout
    /**
     * Each value is a JSONObject used as a plain holder: the row's LinearLayout under
     * emailLayoutKey and its ArrayList<AssetAccount> under accountListKey. LinkedHashMap keeps
     * insertion order, so validation and submission walk rows in the order they were added.
     */
    private var emailLayouts = LinkedHashMap<Int, JSONObject>()
    private lateinit var presenter: InvitePeopleByEmailPresenter
    private val emailLayoutKey = "email_layout"
    private val accountListKey = "account_list"

    private var dialog: Dialog? = null
    override fun getDialog(): Dialog? {
        return dialog
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    companion object {
        const val DEFAULT_INDEX = 0
        /**
         * A new row is added only when every existing row passes validation, so the user cannot
         * pile up blank or invalid rows.
         */
        @JvmStatic fun addEmailLayoutIfValid(activity: InvitePeopleByEmailActivity) {
            if (activity.validateEmailEntries()) {
                activity.addEmailLayout()
            }
        }

         /**
          * New accounts are appended to whatever the activity already holds, then active accounts
          * with a non-empty title are moved to the front. Their relative order is kept. Example:
          * [A inactive, B active and titled, C active and untitled] becomes [B, A, C].
          */
         @JvmStatic fun setAccounts(activity: InvitePeopleByEmailActivity, newAccounts: List<AssetAccount>) {
            val accounts = activity.accounts

            accounts.addAll(newAccounts)

            val listItemsToMove: ArrayList<AssetAccount> = ArrayList()

            for (i in accounts) {
                if (i.title != null && i.title.isNotEmpty() && i.isActive) {
                    listItemsToMove.add(i)
                }
            }


            accounts.removeAll(listItemsToMove)
            accounts.addAll(0, listItemsToMove)

            // Every existing row gets a fresh set of clones of the sorted list. Its previous
            // selections are dropped because the list is cleared first.
            for (i in activity.emailLayouts) {

                val emailEntryLayout =
                    i.value.get(activity.emailLayoutKey) as LinearLayout

                val multipleListOfAccounts =
                    i.value.get(activity.accountListKey) as ArrayList<AssetAccount>
                multipleListOfAccounts.clear()

                // Cloning per row keeps isSelected independent, so ticking an account in one row
                // does not tick it in another.
                val cloneList = ArrayList<AssetAccount>()
                for(item in accounts){
                    cloneList.add(item.cloneObject())
                }

                multipleListOfAccounts.addAll(cloneList)

                val activeAccountsRecyclerView =
                    emailEntryLayout.findViewById<RecyclerView>(R.id.active_accounts_recycled_view)

                activity.setupAccountList(
                    activeAccountsRecyclerView,
                    multipleListOfAccounts
                )

            }
        }

        @JvmStatic fun submitInvitations(activity: InvitePeopleByEmailActivity) {
            if (activity.validateEmailEntries()) {
                var userObject: JSONObject
                val userList = JSONArray()

                // Becomes true once any row with a non-empty email has the yes radio checked,
                // which makes the row a "member" row.
                var isAccountChecked = false
                var assetAccounts: ArrayList<AssetAccount>
                // Declared outside the row loop, so it holds the selected accounts of every row
                // visited so far, not just the current one.
                val accountNos = ArrayList<AssetAccount>()
                accountNos.clear()

                for (i in activity.emailLayouts) {
                    userObject = JSONObject()
                    val emailEntryLayout =
                        i.value.get(activity.emailLayoutKey) as LinearLayout
                    assetAccounts =
                        i.value.get(activity.accountListKey) as ArrayList<AssetAccount>

                    for (account in assetAccounts) {
                        if (account.isSelected)
                        {
                            val accNo = account.accountNo
                            accountNos.add(account)

                        }
                    }

                    val emailField = emailEntryLayout.findViewById<LatoEditText>(R.id.email_id_edit_text)!!
                    val emailId = emailField.text.toString().trim()
                    if (emailId.isNotEmpty()) {

                        val yesButton = emailEntryLayout.findViewById<View>(R.id.yes_radio_button) as RadioButton
                        val nameField = emailEntryLayout.findViewById<LatoEditText>(R.id.name_edit_text)!!
                        val fullName = nameField.text.toString().trim()
                        var firstName = ""
                        var lastName = ""

                        if (fullName.isNotEmpty()) {
                            // The name is split at the first space only. For "first middle last",
                            // firstName is "first" and lastName is "middle last"; a single word
                            // leaves lastName empty.
                            if (fullName.contains(" ")) {
                                val indexOfSpace = fullName.indexOf(" ")
                                firstName = fullName.substring(0, indexOfSpace)
                                lastName = fullName.substring(indexOfSpace + 1, fullName.length)
                            } else {
                                firstName = fullName
                            }

                        }

                        userObject.put("email", emailId)
                        userObject.put("firstName", firstName)
                        userObject.put("lastName", lastName)

                        // Role and assetNumbers are added only in this mode; otherwise each user
                        // object carries just email, firstName and lastName.
                        if (activity.binding.secondOptionButton.isChecked) {

                            var assetNumbers: JSONArray
                            var role = ""

                            if (yesButton.isChecked) {
                                role = "member"
                                isAccountChecked = true

                                // List equality compares element by element. When the accumulated
                                // selection equals this row's whole list, an empty assetNumbers
                                // array is sent instead of the individual numbers.
                                assetNumbers = if (accountNos == assetAccounts) {
                                    JSONArray()
                                } else {
                                    val formattedAccountNoList: MutableList<String> = ArrayList()
                                    // A selected first entry stands for all accounts, so every other one is sent
                                    if (assetAccounts.isNotEmpty() && assetAccounts[0].isSelected
                                        && assetAccounts[0]
                                            .accountNo.equals("All Accounts", ignoreCase = true)
                                    ) {
                                        for (j in 1 until assetAccounts.size) {
                                            formattedAccountNoList.add(formatAssetNumber(assetAccounts[j]))
                                        }
                                    } else {
                                        for (asset in assetAccounts) {
                                            if (asset.isSelected) {
                                                formattedAccountNoList.add(formatAssetNumber(asset))
                                            }
                                        }
                                    }
                                    JSONArray(formattedAccountNoList)
                                }
                            } else {
                                // A "no" choice makes the user an admin with an empty assetNumbers
                                // array, whatever accounts the row has ticked.
                                role = "admin"
                                assetNumbers = JSONArray()
                            }

                            userObject.put("assetNumbers", assetNumbers)
                            userObject.put("role", role)
                        }

                        userList.put(userObject)
                    }
                }

                var userJson = ""

                // A JSON body is produced unless some row chose "member" while no account was
                // selected in any row. That case turns into the "error" marker and only a toast is
                // shown.
                if (accountNos.isNotEmpty() || !isAccountChecked) {
                    userList.toString()
                    userJson = userList.toString()
                } else {
                    userJson = "error"
                }

                if (userJson.equals("error")) {
                    activity.showToast(activity, "Seems, No Account Found to Invite")
                } else {
                    // The first option's checked state is passed to the presenter as the boolean
                    // flag; the JSON body is the same either way.
                    if (activity.binding.firstOptionButton.isChecked) {
                        activity.presenter.sendInvitation(userJson, true)
                    } else {
                        activity.presenter.sendInvitation(userJson, false)
                    }
                }
            }
        }


        // Long IVR numbers lose their leading digits; everything else is sent unchanged
        private fun formatAssetNumber(asset: AssetAccount): String {
            // The "All Accounts" check uses the trimmed value, but the length test and substring
            // use the untrimmed value.
            val accountNumber = asset.accountNo
            val trimmedAccountNo =
                accountNumber.trim()
            if (!trimmedAccountNo.equals("All Accounts", ignoreCase = true)
                && accountNumber.length > 10
                && asset.type != null && asset.type.equals("ivr", ignoreCase = true)
            ) {
                // The remainder of the length by 10 gives how many leading characters are dropped.
                // A 12-character IVR number loses 2 and keeps 10; a 25-character one loses 5 and
                // keeps 20.
                val toIndex = accountNumber.length % 10
                return accountNumber.substring(toIndex)
            }
            return accountNumber
        }
    }


    /**
     * Rows are checked in order: empty email, email format via ChatHelper.isValidEmail, empty
     * name, duplicate email within this form, then role choice. The first failure sets an error,
     * focuses the field and returns false, so later rows are not checked.
     */
    private fun validateEmailEntries(): Boolean {
        val emails = ArrayList<String>()

        for (entry in emailLayouts) {
            val emailLayout = entry.value.get(emailLayoutKey) as LinearLayout
            val emailField =
                emailLayout
                    .findViewById<LatoEditText>(R.id.email_id_edit_text)
            val nameField =
                emailLayout.findViewById<LatoEditText>(R.id.name_edit_text)
            val emailId =
                emailField.text.toString().trim()
            val fullName =
                nameField.text.toString().trim()


            if (emailId.isEmpty()) {
                emailField.error = "Email should not be Empty"
                emailField.requestFocus()
                return false
            }
            if (emailId.isNotEmpty()) {
                if (!ChatHelper.isValidEmail(emailId)) {
                    emailField.error = "Please Enter a Valid Email"
                    emailField.requestFocus()
                    return false
                }
            }
            if (fullName.isEmpty()) {
                nameField.error = "Name should not be Empty"
                nameField.requestFocus()
                return false
            } else {
                // The email error is cleared only after the name check passes for this row.
                emailField.error = null
            }
            // Duplicates are found by exact, case-sensitive string match against earlier rows'
            // trimmed emails.
            if (emails.contains(emailId)) {
                emailField.error = "Email Already Exist"
                emailField.requestFocus()
                return false
            }
            if (emailId.isNotEmpty()) {
                emails.add(emailId)
            }


            // A role is required only when the second option is checked; the yes and no radios
            // both get the error so either can be seen.
            if (binding.secondOptionButton.isChecked) {
                if (emailId.isNotEmpty()) {
                    val yesRadioButton = emailLayout.findViewById<RadioButton>(R.id.yes_radio_button)!!
                    val noRadioButton = emailLayout.findViewById<RadioButton>(R.id.no_radio_button)!!
                    if (!yesRadioButton.isChecked && !noRadioButton.isChecked) {
                        showToast(context, "Please Select the Role")
                        yesRadioButton.error = "Please Select the Role"
                        noRadioButton.error = "Please Select the Role"
                        return false
                    } else {
                        yesRadioButton.error = null
                        noRadioButton.error = null
                    }
                }
            }

        }
        return true
    }

    private lateinit var binding: RadioOptionsBinding


    /**
     * Inflates a row without attaching it (attachToRoot false), then adds it explicitly. It
     * registers the row under the current count with a cloned account list, wires the yes/no
     * radios to show or hide the role sections, and matches role visibility to the second option.
     */
    fun addEmailLayout() {

        val activeAccList = accounts

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val emailEntryLayout = inflater.inflate(
            R.layout.layout_add_email_entry,
            emailLayoutContainer,
            false
        ) as LinearLayout
        emailLayoutContainer.addView(emailEntryLayout)

        val layoutData = JSONObject()
        val sizeOfList = activeAccList.size

        val cloneList = ArrayList<AssetAccount>()
        for(item in activeAccList){
            cloneList.add(item.cloneObject())
        }
        layoutData.put(emailLayoutKey, emailEntryLayout)
        layoutData.put(accountListKey, cloneList)
        emailLayouts[emailLayoutCount] = layoutData

        val activeAccountsRecyclerView =
            emailEntryLayout.findViewById<View>(R.id.active_accounts_recycled_view) as RecyclerView
        setupAccountList(
            activeAccountsRecyclerView,
            cloneList
        )

        val radioYes: RadioButton = emailEntryLayout.findViewById(R.id.yes_radio_button)!!
        val radioNo: RadioButton = emailEntryLayout.findViewById(R.id.no_radio_button)!!

        val roleSection: LinearLayout = emailEntryLayout.findViewById(R.id.role_section)!!
        val secondRoleSection: LinearLayout = emailEntryLayout.findViewById(R.id.second_role_section)!!
        // The yes and no listeners each get the other radio button and both role sections, wrapped
        // in refs, to switch the row's role UI.
        radioYes.setOnCheckedChangeListener(
            InviteModeShowListener(ref(roleSection), ref(secondRoleSection), ref(radioNo), ref(activeAccountsRecyclerView))
        )

        radioNo.setOnCheckedChangeListener(
            InviteModeHideListener(ref(secondRoleSection), ref(roleSection), ref(radioYes), ref(activeAccountsRecyclerView))
        )

        // New rows follow the same visibility rule that setRoleSectionsVisible applies to existing
        // rows, so all rows match.
        if (binding.secondOptionButton.isChecked) {
            val roleFullLayout = emailEntryLayout.findViewById<View>(R.id.roleFullLayout) as LinearLayout
            roleFullLayout.visibility = View.VISIBLE
        } else {
            val roleFullLayout = emailEntryLayout.findViewById<View>(R.id.roleFullLayout) as LinearLayout
            roleFullLayout.visibility = View.GONE
        }
        emailLayoutCount++
        if (emailLayoutCount == 3) binding.titleText.visibility = View.GONE
    }

    /**
     * Wraps a value in a Ref.ObjectRef because the radio listener constructors take their views in
     * that form.
     */
    private fun <T> ref(value: T) = Ref.ObjectRef<T>().apply { element = value }

    fun showToast(pContext: Context, pToastValue: String) {
        DialogUtils.showToast(pContext, pToastValue)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this@InvitePeopleByEmailActivity.finish()
        // Sets the slide-out animation for the transition that finish() starts.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    private lateinit var headerBinding: ItemDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before addEmailLayout runs, since that method reads
        // binding.secondOptionButton and binding.titleText.
        binding = RadioOptionsBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        headerBinding = binding.headerBinding

        emailLayoutContainer = findViewById<LinearLayout>(R.id.email_layout_container)!!
        context = this
        commonHelper = ChatHelper(this)

        headerBinding.title.text = "Send Email Invitations"
        headerBinding.subtitle.text = "Invite"

        headerBinding.subtitle.setOnClickListener(ToolbarClickListener(this, 7))

        binding.firstOptionButton.setOnCheckedChangeListener(InviteEmailCheckedListener(this))
        binding.secondOptionButton.setOnCheckedChangeListener(InviteEmailEnableListener(this))

        headerBinding.icon.setOnClickListener(CommonActivityClickRouter(this, 4))
        binding.titleText.setOnClickListener(ActivityClickListener(this, 8))


        // The first row is added before the presenter exists, so it starts with the accounts list
        // still empty. Later emissions fill it through setAccounts.
        addEmailLayout()
        presenter = InvitePeopleByEmailPresenter(context, this)
        presenter.fetchAssetAccountList()
        // Both option buttons start hidden, but validation and submission still read their checked
        // state.
        binding.firstOptionButton.visibility = View.GONE
        binding.secondOptionButton.visibility = View.GONE
        binding.secondaryText.visibility =View.GONE
    }


    @Throws(JSONException::class)
    override fun markExistingEmails(existingEmails: ArrayList<String>) {
        for (entry in emailLayouts) {
            val emailLayout = entry.value.get(emailLayoutKey) as LinearLayout
            val emailField =
                emailLayout
                    .findViewById<LatoEditText>(R.id.email_id_edit_text)
            val emailId  =emailField.text.toString().trim()

            if(!existingEmails.contains(emailId))
        {
            emailField.error = "user already exists with given emailId"
        }

        }
    }
    /**
     * The first call for a RecyclerView builds the adapter and layout manager. Later calls hand
     * the new list to the existing adapter through its accounts property instead of creating
     * another adapter.
     */
    fun setupAccountList(v: RecyclerView, activeAccList: ArrayList<AssetAccount>) {


        if (v.adapter == null) {
            val adapter = InvitePeopleAccountAdapter(this, activeAccList)
            v.layoutManager = LinearLayoutManager(this)
            v.adapter = adapter
        } else {
            (v.adapter as InvitePeopleAccountAdapter).accounts = activeAccList
        }
    }

    // Every emission refills the entries' account lists through setAccounts.
    override fun observeAssetAccounts(accounts: LiveData<List<AssetAccount>>) {
        accounts.observe(this, LiveDataObserver(this, 0))
    }

    /**
     * Shows or hides roleFullLayout in every current row; rows added later take the same state
     * from addEmailLayout.
     */
    fun setRoleSectionsVisible(visible: Boolean) {
        for (entry in emailLayouts) {
            val emailLayout = entry.value.get(emailLayoutKey) as LinearLayout
            if (visible) {
                val roleFullLayout = emailLayout.findViewById<View>(R.id.roleFullLayout) as LinearLayout
                roleFullLayout.visibility = View.VISIBLE
            } else {
                val roleFullLayout = emailLayout.findViewById<View>(R.id.roleFullLayout) as LinearLayout
                roleFullLayout.visibility = View.GONE
            }
        }
    }


}
