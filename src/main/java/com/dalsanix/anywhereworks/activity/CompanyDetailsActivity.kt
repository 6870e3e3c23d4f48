/*
 * Shows one company's name, address, first email, first phone and working-hour rows, and lets
 * admin or owner users edit the company and see the edited copy. onCreate inflates the binding,
 * looks up every view, builds a CompanyDetailsPresenter with this activity as its CompanyView and
 * turns on the edit button from the stored role. bindCompany fills the views from a CompanyJDO and
 * keeps that object for startEditActivity. The edit screen gets the company in a bundle, and
 * onActivityResult reads the returned copy from the same keys, clears the content container and
 * binds it again.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import app.binding.PageLayoutBinding2
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.listeners.ActivityClickListener
import app.listeners.DispatchClickListener
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import contracts.CompanyView
import presenter.CompanyDetailsPresenter

class CompanyDetailsActivity : AppCompatActivity(),CompanyView {

	/**
	 * Request code for the edit screen; onActivityResult only rebinds results that carry this
	 * code.
	 */
	private val REQUEST_EDIT_COMPANY = 3001

	/**
	 * Null until showProgress(true) first runs, so showProgress(false) does nothing before that.
	 */
	private var progressDialog: Dialog? = null
	private var isAdmin = false
	/**
	 * Never reset, so view ids keep growing across rebinds: a first bind with three days gives the
	 * extra rows ids 1 and 2, and a rebind with three days gives 3 and 4.
	 */
	private var layoutIdCounter = 0

	private lateinit var backButton: AppCompatImageView
	private lateinit var editButton: AppCompatImageView
	private lateinit var workingHoursLayout : LinearLayout
	private lateinit var nameView : LatoTextView
	private lateinit var emailView : LatoTextView
	private lateinit var addressView : LatoTextView
	private lateinit var phoneView : LatoTextView

	private lateinit var binding : PageLayoutBinding2

	/**
	 * Set by bindCompany; startEditActivity reads it, so calling that before any bind throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var company : CompanyJDO

	companion object{
		const val DEFAULT_FLAG = 0

		// Opens the edit screen only while the edit button is shown
		@JvmStatic
		fun startEditActivity(activity: CompanyDetailsActivity) {
			if (activity.editButton.visibility == View.VISIBLE) {
				val intent = Intent(activity, EditCompanyDetailsActivity::class.java)
				val bundle = Bundle()
				// The company travels as a Serializable under "company_jdo_parcel" inside a bundle
				// under "company_jdo"; onActivityResult expects the result under the same two
				// keys.
				bundle.putSerializable("company_jdo_parcel", activity.company)
				intent.putExtra("company_jdo", bundle)
				activity.startActivityForResult(intent, activity.REQUEST_EDIT_COMPANY)
				activity.overridePendingTransition(R.anim.slide_left, R.anim.stay_right)
			}
		}

		/**
		 * Writes "day-start to end" into the row's org_working_hours text, with both times made
		 * from minute counts by ChatHelper.formatMinutesAsTime; the !! throws if the row has no
		 * such view.
		 */
		private fun bindWorkingHour(workingHourLayout: LinearLayout, workingHour: WorkingHourJDO) {
			val workingHourText = workingHourLayout.findViewById<LatoTextView>(R.id.org_working_hours)!!
			val startTimeFormatted = ChatHelper.formatMinutesAsTime(workingHour.startTime)
			val endTimeFormatted = ChatHelper.formatMinutesAsTime(workingHour.endTime)
			val dayName = workingHour.day
			val displayText = "$dayName-$startTimeFormatted to $endTimeFormatted"
			workingHourText.text = displayText
		}

	}

	/**
	 * Only ever shows the divider; nothing here hides it, so it stays visible across rebinds once
	 * any field has been shown.
	 */
	private fun showDivider() {
		if (binding.divider.visibility == View.GONE) {
			binding.divider.visibility = View.VISIBLE
		}
	}

	/**
	 * The parent is passed only for layout params; attachToRoot is false, so each caller adds the
	 * row to binding.content itself.
	 */
	private fun createWorkingHourView(): LinearLayout {
		val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		return inflater.inflate(R.layout.working_hours_container, workingHoursLayout, false) as LinearLayout
	}

	/**
	 * The first row is reused when one exists, otherwise inflated and added. Every later day
	 * always gets a new row. An empty address, email or phone hides its field; the name is only
	 * ever made visible here, so rebinding with an empty name keeps the earlier text.
	 */
	override fun bindCompany(company: CompanyJDO) {

		// Kept so startEditActivity sends the company that is on screen.
		this.company = company

		company.mWorkingHourList = company.mWorkingHourList
		// Picks between the fixed 24/7 text and the per-day rows below.
		val is24x7 = company.mIs24Bar7Enabled
		// true when the row view was newly inflated and still has to be added
		var isNewLayout = false
		if(!is24x7) {

			val sortedHours = company.mWorkingHoursSortedList

			workingHoursLayout.visibility = View.VISIBLE

			if (sortedHours.isNotEmpty()) {
				// A single day reuses child 0 of workingHoursLayout when present and adds a row
				// only when it had to inflate one.
				if (sortedHours.size == 1) {
					var workingHourLayout = if (workingHoursLayout.childCount >= 1) {
						workingHoursLayout.getChildAt(0) as LinearLayout
					} else {
						isNewLayout = true
						createWorkingHourView()
					}
					bindWorkingHour(workingHourLayout, sortedHours[0])
					if (isNewLayout) {
						binding.content.addView(workingHourLayout)
					}
				} else {
					for (workingHour in sortedHours) {
						// indexOf returns the first equal entry, so a later entry equal to the
						// first also takes the workDay == 0 branch.
						val workDay = sortedHours.indexOf(workingHour)
						val dayOfWeek = workingHour.day

						if (workDay == 0) {
							if (binding.content.childCount >= 1) {
								val workingHourLayout = workingHoursLayout.getChildAt(0) as LinearLayout
								bindWorkingHour(workingHourLayout, workingHour)
							} else {
								val workingHourLayout = createWorkingHourView()
								bindWorkingHour(workingHourLayout, workingHour)
								binding.content.addView(workingHourLayout)
							}
						} else {
							// Every day after the first gets a new row whose id is the incremented
							// counter.
							layoutIdCounter++
							val workingHourLayout = createWorkingHourView()
							workingHourLayout.id = layoutIdCounter
							bindWorkingHour(workingHourLayout, workingHour)
							binding.content.addView(workingHourLayout)
						}
					}
				}
			} else {
				// With no days listed, a single row shows the fixed weekday text.
				val workingHourLayout = if (binding.content.childCount >= 1) {
					workingHoursLayout.getChildAt(0) as LinearLayout
				} else {
					isNewLayout = true
					createWorkingHourView()
				}
				val workingHourText = workingHourLayout.findViewById<LatoTextView>(R.id.org_working_hours)!!
				workingHourText.text = "Weekdays - 8:00 AM to 9:00 Pm"
				if (isNewLayout) {
					binding.content.addView(workingHourLayout)
				}
			}
		}else{
			val workingHourLayout = if (company.mIs24Bar7Enabled) {
				if (binding.content.childCount >= 1) {
					workingHoursLayout.getChildAt(0) as LinearLayout
				} else {
					isNewLayout = true
					createWorkingHourView()
				}
			}else{
				if (binding.content.childCount >= 1) {
					workingHoursLayout.getChildAt(0) as LinearLayout
				} else {
					isNewLayout = true
					createWorkingHourView()
				}
			}
			val workingHourText = workingHourLayout.findViewById<LatoTextView>(R.id.org_working_hours)!!
			// The 24/7 case shows one row with fixed text, reused when content already has a
			// child.
			workingHourText.text = "24/7 - 12:00 AM to 11:59 PM "
			if (isNewLayout) {
				binding.content.addView(workingHourLayout)
			}
		}

		val name = company.mCompanyName
		if(name!=null && name != ""){
			nameView.visibility = View.VISIBLE
			nameView.text = name
			showDivider()
		}

		val address = company.mAddress
		if(address!=null && address != ""){
			addressView.visibility = View.VISIBLE
			addressView.text = address
			showDivider()
		} else {
			addressView.visibility = View.GONE
		}

		// Only the first email is shown; a null or empty list hides the field.
		val emailsAvailable = company.mEmailList!=null && company.mEmailList!!.isNotEmpty()
		if(emailsAvailable){
			emailView.visibility = View.VISIBLE
			emailView.text = company.mEmailList!![0]
			showDivider()
		} else {
			emailView.visibility = View.GONE
		}

		// Only the first phone number is shown; a null or empty list hides the field.
		val phonesAvailable = company.mPhoneNumberList!=null && company.mPhoneNumberList!!.isNotEmpty()
		if(phonesAvailable){
			phoneView.visibility = View.VISIBLE
			phoneView.text = company.mPhoneNumberList!![0]
			showDivider()
		} else {
			phoneView.visibility = View.GONE
		}
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The binding must be set as content before the findViewById calls below, which assign
		// every lateinit view that bindCompany uses.
		binding = PageLayoutBinding2.inflate(layoutInflater)
		setContentView(binding.root)
		// Dark status bar icons, with content laid out behind the status bar.
		window.decorView.systemUiVisibility =View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		backButton = findViewById(R.id.back_button)!!
		val settingsButton = findViewById<AppCompatImageView>(R.id.settings_button)
		editButton = findViewById(R.id.edit_button)!!
		nameView = findViewById(R.id.org_name)!!
		addressView = findViewById(R.id.org_address)!!
		emailView = findViewById(R.id.org_email)!!
		phoneView = findViewById(R.id.org_phone)!!
		workingHoursLayout = findViewById(R.id.all_working_hours)!!
		val avatarView = findViewById<AvatarView>(R.id.avatar)
		val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
		val avatarName = findViewById<LatoTextView>(R.id.avatar_name)
		val address = findViewById<LinearLayout>(R.id.address)
		WorkingHoursFragment()
		// The presenter gets this activity as both context and view; no reference to it is kept
		// here.
		CompanyDetailsPresenter(this, this)
		val sharedPreferences = PreferenceStore(this).getPreferences()
		// The role defaults to an empty string, and the checks ignore case, so "admin", "Admin"
		// and "owner" all set isAdmin.
		val role = sharedPreferences.getString("user_role","")
		if(role != "" && role.equals("ADMIN",true )||role.equals("OWNER",true)){
			this.isAdmin = true
		}
		// Other roles keep the layout's own visibility for the edit button, which is what
		// startEditActivity checks.
		if (isAdmin) {
			editButton.visibility = View.VISIBLE
		}
		backButton.setOnClickListener(ActivityClickListener(this, 3))
		editButton.setOnClickListener(DispatchClickListener(this, 2))
	}


	override fun showErrorMessage(message: String) {
		CallDialogs.showToast(this, message)
	}

	/**
	 * The presenter calls this once loading is over, after both a bound company and an error, so
	 * it ends the loading state (the progress dialog) and leaves the screen open.
	 */
	override fun finishActivity() {
		showProgress(false)
	}

	/**
	 * Each true call makes a new dialog and replaces the field, so false hides only the latest
	 * one.
	 */
	fun showProgress(show : Boolean){
		if(show){
			progressDialog = CallDialogs.showProgressDialog(this,"fetching")
		}else{
			progressDialog?.hide()
		}
	}

	override fun onActivityResult(requestCode : Int,resultCode : Int,data : Intent?){
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled edits, other request codes or a null intent leave the screen as it is.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_COMPANY && data!=null){
			val bundle = data.getBundleExtra("company_jdo")
			if (bundle != null) {
				// The cast throws if the entry is missing or is not a CompanyJDO.
				val company = bundle.getSerializable("company_jdo_parcel") as CompanyJDO
				// Removes the rows bindCompany added to binding.content, so rebinding inflates
				// fresh ones instead of stacking them on the old ones.
				binding.content.removeAllViews()
				bindCompany(company)
			}
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()
		finish()
		// stay_left/slide_right reverses the slide_left/stay_right pair used when this app opens a
		// screen.
		overridePendingTransition(R.anim.stay_left, R.anim.slide_right)
	}
}
