/*
 * Builds the "more" menu screen. onCreateView inflates the layout, reads stored preferences and
 * the default business number to decide which rows show, and sends row taps either to activities
 * started here or to MoreMenuPresenter. Profile data arrives through updateProfileViews, which
 * caches the EntityJDO and contact methods that onClick, loadContacts and editProfile read later,
 * so it has to run before any of those. Changes come back two ways: onActivityResult handles a
 * saved profile, and a local broadcast receiver applies profile and location updates from
 * onCreateView until onDestroy. Both paths rebind through bindEntity and setMobileNumber.
 */
package com.dalsanix.anywhereworks.fragment

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.sync.ContactConverter
import app.listeners.ActivityClickRouter
import app.listeners.ToolbarClickListener
import profile.ProfileType
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.voiceclientsdk.VoiceClient
import presenter.MoreMenuPresenter
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide

class MoreFragment : Fragment(), View.OnClickListener {
    private lateinit var mBillingTV: LatoTextView
    private lateinit var mDirectoryTV: LatoTextView
    private lateinit var mHelpTV: LatoTextView
    private lateinit var mNotesToReceptionist: LatoTextView
    private lateinit var mReferAFriend: LatoTextView
    private lateinit var mLogOut: LatoTextView
    private lateinit var mVersionNoTV: LatoTextView
    private lateinit var mBillingDivider: View
    private lateinit var mNotesToReceptionistDivider: View
    private lateinit var mInvitePeopleView: View
    private lateinit var mBusinessLineLayout: RelativeLayout
    private lateinit var mPreference: SharedPreferences
    /**
     * Set once in onCreateView from the voice client's default business number; it decides whether
     * the business-line row is shown.
     */
    private var hasBusinessLine = false
    private var businessNumber: String? = ""
    private lateinit var mContactMethods: List<ContactMethod>
    private lateinit var mEntityJDO: EntityJDO
    /**
     * Written only by updateProfileViews; bindEntity passes it back through unchanged and
     * editProfile sends it as is_admin.
     */
    private var isAdmin = false

    private val companyDetailsRequestCode = 2001
    private val viewProfileRequestCode = 2002  // Request code for ViewProfileActivity
    private lateinit var mInflateView: View
    /**
     * Assigned in onAttach; any read before that throws UninitializedPropertyAccessException,
     * which is why the repository and preferences below are built lazily.
     */
    lateinit var mContext: Context
    private lateinit var mPresenterInstance: MoreMenuPresenter
    private lateinit var mProfileIV: AvatarView
    private lateinit var mProfileEditIV: RelativeLayout
    private lateinit var mNameTV: LatoTextView
    private lateinit var mProfileHeaderView: RelativeLayout
    private lateinit var mLocationTV: LatoTextView
    private lateinit var mRoleTV: LatoTextView
    private lateinit var mEmailTV: LatoTextView
    private lateinit var mBsLineTV: LatoTextView
    private lateinit var mMobileNoTV: LatoTextView
    private lateinit var mNotificationTV: LatoTextView
    private lateinit var mInviteTV: LatoTextView
    private lateinit var mCompanyDetailTV: LatoTextView
    private lateinit var mCompanyDetailDivider: View


    /**
     * Lazy so the repository is created on first use in fetchContactMethods, after onAttach has
     * set mContext.
     */
    private val profileRepository: com.dalsanix.anywhereworks.repository.ViewProfileRepository by lazy {
        createViewProfileRepository()
    }

    private fun createViewProfileRepository(): com.dalsanix.anywhereworks.repository.ViewProfileRepository {
        val application = mContext.applicationContext as Application
        return com.dalsanix.anywhereworks.repository.ViewProfileRepository(application)
    }

    /**
     * Accepts results only from the profile screens, and only when they report a successful
     * update; any other result, or a null intent, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Objects.toString(data)

        if (data == null) {
            return
        }

        // 111 is the request code editProfile uses, and viewProfileRequestCode is the one onClick
        // uses.
        if (resultCode == Activity.RESULT_OK && (requestCode == 111 || requestCode == viewProfileRequestCode)) {
            if (data.getBooleanExtra("is_profile_updated_successfully", false)) {
                val entityObj = data.getBundleExtra("entity")
                // Once the success flag is true, a missing "entity" bundle throws here; a missing
                // entity_jdo inside it only skips the update.
                val pEntityJDO = entityObj!!.get("entity_jdo") as EntityJDO?
                if (pEntityJDO != null) {
                    // The chat-support update runs on an IO coroutine, and the UI rebinds right
                    // away without waiting for it.
                    CoroutineScope(Dispatchers.IO).launch {
                        UpdateChatSupportContactCoroutine(this@MoreFragment, pEntityJDO).run()
                    }
                    bindEntity(pEntityJDO)

                    // Null contact methods pass an empty string, which setMobileNumber treats as
                    // "hide the row".
                    if (pEntityJDO.getContactMethods() != null) {
                        val formattedPrimaryPhone =
                            ChatHelper.getFormattedPrimaryPhone(
                                mContext,
                                pEntityJDO.getContactMethods()
                            )
                        setMobileNumber(formattedPrimaryPhone)
                    } else {
                        setMobileNumber("")
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onClick(v: View) {
        when (v.id) {
            // All three header views open the read-only profile with the cached entity, and its
            // result returns to onActivityResult under viewProfileRequestCode.
            R.id.profileIV, R.id.mNameTV, R.id.profileHeaderView -> {
                val intent = Intent(mContext, ViewProfileActivity::class.java)
                val mBundle = Bundle()
                mBundle.putParcelable("entity_jdo", mEntityJDO)
                mBundle.putString("source_activity", "ChatActivity")
                intent.putExtra("bundle_detail", mBundle)
                startActivityForResult(intent, viewProfileRequestCode)

                (mContext as Activity).overridePendingTransition(
                    R.anim.enter_from_right, R.anim.ext_remain
                )
            }
            // Started through the host activity with no result expected, so nothing comes back to
            // this fragment.
            R.id.inviteTV -> {
                activity?.let {
                    val intent = Intent(mContext, InvitePeopleByEmailActivity::class.java)
                    it.startActivity(intent)
                }
                (mContext as Activity).overridePendingTransition(
                    R.anim.enter_from_right, R.anim.ext_remain
                )
            }
            R.id.directoryTV -> {
                val directoryIntent = Intent(mContext, DirectoryActivity::class.java)
                startActivity(directoryIntent)
                (mContext as Activity).overridePendingTransition(
                    R.anim.enter_from_right,
                    R.anim.ext_remain
                )
            }
            // These rows hold no logic here and hand the action to the presenter built in
            // onCreateView.
            R.id.billingTV -> mPresenterInstance.openBilling()
            R.id.helpTV -> mPresenterInstance.openHelpAndSupport()
            R.id.notificationTV -> mPresenterInstance.openNotificationPreferences()
            R.id.mLogOut -> mPresenterInstance.confirmLogout()
            R.id.mReferAFriend -> {
                mPresenterInstance.referFriend()
            }
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mInflateView = inflater.inflate(R.layout.fragment_more_menu, container, false)
        val mToolbar = mInflateView.findViewById<AppCompatImageView>(R.id.toolbar)
        mProfileIV = mInflateView.findViewById(R.id.profileIV)!!
        mProfileEditIV = mInflateView.findViewById(R.id.profileEditLayout)!!
        mProfileHeaderView = mInflateView.findViewById(R.id.profileHeaderView)!!
        mNameTV = mInflateView.findViewById(R.id.mNameTV)!!
        mProfileHeaderView = mInflateView.findViewById(R.id.profileHeaderView)!!
        mLocationTV = mInflateView.findViewById(R.id.mLocationTV)!!
        mRoleTV = mInflateView.findViewById(R.id.mRoleTV)!!
        mEmailTV = mInflateView.findViewById(R.id.mEmailTV)!!
        mBsLineTV = mInflateView.findViewById(R.id.bsLineTV)!!
        mMobileNoTV = mInflateView.findViewById(R.id.mMobileNoTV)!!
        val mAccountSettingLabelTV: LatoTextView =
            mInflateView.findViewById(R.id.accountSettingLabelTV)!!
        mNotificationTV = mInflateView.findViewById(R.id.notificationTV)!!
        mInviteTV = mInflateView.findViewById(R.id.inviteTV)!!
        val mMoreTV: LatoTextView = mInflateView.findViewById(R.id.moreTV)!!
        mCompanyDetailTV = mInflateView.findViewById(R.id.companyDetailTV)!!
        mCompanyDetailDivider = mInflateView.findViewById(R.id.companyDetailDivider)!!
        mBillingTV = mInflateView.findViewById(R.id.billingTV)!!
        mDirectoryTV = mInflateView.findViewById(R.id.directoryTV)!!
        mReferAFriend = mInflateView.findViewById(R.id.mReferAFriend)!!
        mHelpTV = mInflateView.findViewById(R.id.helpTV)!!
        mLogOut = mInflateView.findViewById(R.id.mLogOut)!!
        mReferAFriend = mInflateView.findViewById(R.id.mReferAFriend)!!
        mVersionNoTV = mInflateView.findViewById(R.id.mVersionNoTV)!!
        mNotesToReceptionist = mInflateView.findViewById(R.id.notesToReceptionistTV)!!
        mBillingDivider = mInflateView.findViewById(R.id.billingDivider)!!
        mInvitePeopleView = mInflateView.findViewById(R.id.invitePeopleView)!!

        mNotesToReceptionistDivider =
            mInflateView.findViewById(R.id.notesToReceptionistDivider)!!

        mBusinessLineLayout = mInflateView.findViewById(R.id.businessLineLayout)!!
        val mBusinessLineTV: LatoTextView = mInflateView.findViewById(R.id.businessLineTV)!!

        // The same PreferenceStore call also backs preferencesLazy, so both read the same stored
        // preferences.
        mPreference = createPreferences()

        mNotesToReceptionist.visibility = View.VISIBLE
        mNotesToReceptionistDivider.visibility = View.VISIBLE

        // If getDefaultBusinessNumber throws, the error is only printed and hasBusinessLine keeps
        // its earlier value, false on first creation, so the row below is hidden.
        try {
            businessNumber =
                VoiceClient.client().getDefaultBusinessNumber(mContext)
            // Example: null gives false, "   " trims to length 0 and gives false, and any number
            // with a non-blank character gives true and is then formatted for display.
            hasBusinessLine = (businessNumber != null) && businessNumber!!.trim().length > 0

            if (hasBusinessLine) {
                businessNumber = ChatHelper.formatPhoneNumber(mContext, businessNumber)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The refer row is only ever switched on here; when the flag is false or missing, the
        // layout's own visibility applies.
        if (mPreference!!.getBoolean("is_refer_a_friend_enabled", false)) {
            mReferAFriend.setVisibility(View.VISIBLE)
        }

        if (hasBusinessLine == true) {
            mBusinessLineLayout.setVisibility(View.VISIBLE)
            mBsLineTV.setText(businessNumber)
        } else {
            mBusinessLineLayout.setVisibility(View.GONE)
        }

        mProfileEditIV.setOnClickListener(MoreFragmentClickListener(this))

            // A missing user_role key yields MEMBER, which falls to the else branch below.
            val mEmployeeType = mPreference!!.getString("user_role", "MEMBER")

            // Kotlin groups this as (non-empty and ADMIN) or OWNER, with both names compared
            // case-insensitively, so "admin" and "Owner" both take the first branch.
            if ((mEmployeeType != "") &&
                mEmployeeType.equals(
                    "ADMIN",
                    ignoreCase = true
                ) || mEmployeeType.equals("OWNER", ignoreCase = true)
            ) {
                // For admin and owner roles the invite row appears only when its flag is set; the
                // billing and company-detail rows keep the layout's visibility.
                if (mPreference!!.getBoolean("is_invite_people_enabled", false)) {
                    mInviteTV.setVisibility(View.VISIBLE)
                    mInvitePeopleView.setVisibility(View.VISIBLE)
                }
        } else {
            mInviteTV.setVisibility(View.GONE)
            mInvitePeopleView.setVisibility(View.GONE)
            mBillingTV.setVisibility(View.GONE)
            mBillingDivider.setVisibility(View.GONE)
            mCompanyDetailTV.setVisibility(View.GONE)
            mCompanyDetailDivider.setVisibility(View.GONE)
        }

        // onClick, the receiver's geo_data branch and onDestroy all use this instance, so it must
        // exist before any of them run.
        mPresenterInstance = MoreMenuPresenter(mContext, this)

        mDirectoryTV.setOnClickListener(this)
        mBillingTV.setOnClickListener(this)
        mHelpTV.setOnClickListener(this)
        mNotificationTV.setOnClickListener(this)
        mLogOut.setOnClickListener(this)
        mReferAFriend.setOnClickListener(this)
        mProfileIV.setOnClickListener(this)
        mNameTV.setOnClickListener(this)
        mProfileHeaderView.setOnClickListener(this)

        mInviteTV.setOnClickListener(this)

        mNameTV.setOnClickListener(this)
        mProfileIV.setOnClickListener(this)
        mProfileHeaderView.setOnClickListener(this)
        // Company details and notes to receptionist do not go through onClick; each has its own
        // listener object built with this fragment and an int code.
        mCompanyDetailTV.setOnClickListener(
            ToolbarClickListener(
                this,
                22
            )
        )

        mNotesToReceptionist.setOnClickListener(
            ActivityClickRouter(
                this,
                21
            )
        )
        // These two action strings are the only ones mProfileUpdateReceiver handles; broadcasts
        // with any other action are ignored there.
        val filter = IntentFilter().apply {
            addAction("contact_profile_update")
            addAction("geo_data")
        }
        // LocalBroadcastManager delivers only broadcasts sent through it inside this process, and
        // the registration holds until onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
            mProfileUpdateReceiver,
            filter
        )

        return mInflateView
    }

    /**
     * Tears down in reverse: presenter cleanup first, then the receiver registered in
     * onCreateView, so both rely on onCreateView having run.
     */
    override fun onDestroy() {
        mPresenterInstance.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mProfileUpdateReceiver)
        super.onDestroy()
    }

    /**
     * Created with the fragment itself, so the same receiver instance is registered and later
     * unregistered.
     */
    private val mProfileUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or action ends handling at once.
            val action = intent?.action ?: return
            when (action) {
                "contact_profile_update" -> {
                    // A "contact_profile_update" broadcast without an "entity" bundle throws here;
                    // a bundle without entity_jdo is just ignored.
                    val bundle = intent.getBundleExtra("entity")!!
                    // Only an update whose ID matches the cached entity's is applied, so
                    // broadcasts about other contacts leave this screen unchanged.
                    val entity = bundle.get("entity_jdo") as EntityJDO? ?: return

                    // Check if this update is for the current user
                    if (entity.getID() == mEntityJDO.getID()) {
                        // Update the UI
                        bindEntity(entity)

                        // Update phone number display
                        if (entity.contactMethods != null) {
                            val formattedPrimaryPhone =
                                ChatHelper.getFormattedPrimaryPhone(
                                    mContext,
                                    entity.contactMethods
                                )
                            setMobileNumber(formattedPrimaryPhone)
                        } else {
                            setMobileNumber("")
                        }
                    }
                }
                "geo_data" -> {
                    // A missing or blank location, such as "  ", is skipped; otherwise the cached
                    // entity is updated too, so later profile and edit intents carry the new
                    // location.
                    intent.getStringExtra("geo_data_location")?.let { location ->
                        if (location.trim().equals("", ignoreCase = true)) {
                            return@let
                        }
                        // Update the entity's geo data
                        mEntityJDO.setGeoData(location)

                        // Update UI with the address formatted by the presenter
                        val formattedAddress = mPresenterInstance.formatLocation(location)
                        setLocationAddress(formattedAddress)
                    }
                }
            }
        }
    }


    fun setLocationAddress(pAddress: String) {
        mLocationTV.setText(pAddress)
    }

    /**
     * Caches the entity, its contact methods and the admin flag, then fills the header. Only
     * mNameTV is guarded, so the other views must already be inflated by onCreateView.
     */
    fun updateProfileViews(pEntityJDO: EntityJDO, pIsAdmin: Boolean) {
        mEntityJDO = pEntityJDO
        if (::mNameTV.isInitialized) {
            mNameTV.setText(pEntityJDO.getName())
        }
        // This list is the fallback in loadContacts and the source of the email, phone and
        // email_list extras in editProfile.
        mContactMethods = pEntityJDO.getContactMethods()
        mEntityJDO = pEntityJDO
        isAdmin = pIsAdmin

        // Null or empty email hides the row instead of showing blank text; the role row below
        // follows the same rule.
        if ((pEntityJDO.getEmailID() != null) &&
            (pEntityJDO.getEmailID()!!.length > 0)
        ) {
            mEmailTV.setText(pEntityJDO.getEmailID())
        } else {
            mEmailTV.visibility = View.GONE
        }
        if ((pEntityJDO.getCustomerTitle() != null) &&
            (pEntityJDO.getCustomerTitle()!!.length > 0)
        ) {
            mRoleTV.setText(pEntityJDO.getCustomerTitle())
        } else {
            mRoleTV.visibility = View.GONE
        }

        // One drawable resource serves as the placeholder, the error image and the fallback when
        // there is no photo, always cropped to a circle.
        val options = RequestOptions().circleCrop()
            .placeholder(2131231731)
            .error(2131231731)

        // Both null and empty photo IDs load that drawable directly rather than asking Glide to
        // fetch a URL.
        if ((pEntityJDO.getPhotoID() != null) && (pEntityJDO.getPhotoID() != "")) {
            Glide.with(mContext).load(pEntityJDO.getPhotoID())
                .apply(options)
                .into(mProfileIV)
        } else {
            Glide.with(mContext)
                .load(2131231731)
                .apply(options)
                .into(mProfileIV)
        }
    }

    /**
     * Rebinds the header from a new entity by setting the cached entity and name, then running the
     * full updateProfileViews pass.
     */
    private fun bindEntity(pEntityJDO: EntityJDO) {
        mEntityJDO = pEntityJDO
        Objects.toString(mEntityJDO.getContactMethods())

        if (::mNameTV.isInitialized) {
            mNameTV.setText(mEntityJDO.getName())
        }
        // Passes the current flag, so a rebind keeps isAdmin and later edit intents carry
        // is_admin as it was before.
        updateProfileViews(pEntityJDO, isAdmin)
    }


    /**
     * Example: "" hides the mobile row, and any non-empty string shows it with that text.
     */
    fun setMobileNumber(pPhoneNumber: String) {
        if (pPhoneNumber.length > 0) {
            mMobileNoTV.visibility = View.VISIBLE
            mMobileNoTV.setText(pPhoneNumber)
        } else {
            mMobileNoTV.visibility = View.GONE
        }
    }

    /**
     * Shows a fixed version string set in code, not one read from the installed package.
     */
    fun showVersionNumber() {
        mVersionNoTV.setText("1.0.0.20260114")
    }

    /**
     * Needs updateProfileViews to have run first, since mEntityJDO and mContactMethods are
     * lateinit. The fetch runs on the caller's dispatcher, and then the editor opens on the main
     * thread.
     */
    suspend fun loadContacts() {
        val contactId = mEntityJDO.getID()
        val source = fetchContactMethods(contactId)
        // A null result from the repository keeps the cached list; a non-null one, even empty,
        // replaces it and is written back into the entity before editing.
        val methods = source ?: mContactMethods
        mContactMethods = methods
        mEntityJDO.setContactMethods(mContactMethods)

        // editProfile starts an activity and reads mRoleTV, so it is moved onto the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            editProfile()
        }
    }

    /**
     * Packs the cached entity, admin flag, displayed role and contact lists into extras for
     * EditProfileActivity.
     */
    private fun editProfile() {
            val intent = Intent(mContext, EditProfileActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("entity_jdo", mEntityJDO)
            intent.putExtras(bundle)
            intent.putExtra("is_admin", isAdmin)
            intent.putExtra("profile_type", ProfileType.STAFF)
            intent.putExtra("contactId", mEntityJDO.getID())
            // The designation is taken from what the role view currently shows, not from the
            // entity.
            intent.putExtra("current_user_designation", mRoleTV.getText().toString())
            intent.putStringArrayListExtra(
                "current_user_email",
                ChatHelper.collectEmails(mContactMethods)
            )
            intent.putStringArrayListExtra(
                "current_user_phone_no",
                ArrayList(ChatHelper.collectPhones(mContactMethods))
            )
            // The whole contact method list goes under email_list without filtering, unlike the
            // email and phone string lists above.
            intent.putParcelableArrayListExtra("email_list", ArrayList(mContactMethods))
            // Started through the host activity with request code 111, the same code
            // onActivityResult accepts.
            activity?.startActivityForResult(intent, 111)
            (mContext as Activity?)!!.overridePendingTransition(
                R.anim.enter_from_right,
                R.anim.ext_remain
            )

    }

    /**
     * Opens company details only when a network is connected; otherwise it shows a toast and
     * starts nothing.
     */
    fun openCompanyDetailsIfOnline() {
        val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        // activeNetworkInfo is null when there is no active network, which counts as offline here.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            // Device is online, start CompanyDetailsActivity
            val intent = Intent(mContext, CompanyDetailsActivity::class.java)
            // onActivityResult does not accept companyDetailsRequestCode, so this screen's result
            // changes nothing here.
            startActivityForResult(intent, companyDetailsRequestCode)
            (mContext as Activity?)!!.overridePendingTransition(
                R.anim.enter_from_right,
                R.anim.ext_remain
            )
        } else {
            CallDialogs.showToast(mContext, "There is no internet connection")
        }
    }

    fun openChooseAssetAccount() {
        val intent = Intent(mContext, ChooseAssetAccountActivity::class.java)
        startActivity(intent)
    }

    /**
     * Each call makes a new PreferenceStore over mContext, so it needs onAttach to have run first.
     */
    private fun createPreferences(): SharedPreferences {
        return PreferenceStore(mContext).getPreferences()
    }

    /**
     * Reads the access token from preferences under fullAuth_accessToken and asks the repository
     * for this contact's details.
     */
    private suspend fun fetchContactMethods(contactId: String): List<ContactMethod>? {
        val contacts = profileRepository.fetchContactDetails(
            contactId,
            preferencesLazy.getString("fullAuth_accessToken", "")!!
        )
        // A null response gives null, which loadContacts treats as "keep the cached contact
        // methods".
        return contacts?.let { ContactConverter.toContactMethods(it) }
    }

    /**
     * Built on first use in fetchContactMethods, after onAttach, instead of reusing mPreference
     * from onCreateView.
     */
    private val preferencesLazy: SharedPreferences by lazy {
        createPreferences()
    }
}
