/*
 * Shows a contact's avatar and name and offers a bottom sheet that opens either a new collab with
 * that contact or the collabs they share. onCreate reads the EntityJDO from the intent, hides the
 * title and divider for customers and attaches listener objects to the icon, title and container.
 * showBottomSheet builds the sheet from commonCollabBinding on its first call and reuses it after
 * that. openCreateCollab and openCommonCollab pass the same entity on under the keys this screen
 * reads, then dismiss the sheet.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.binding.AvatarBaseBinding
import app.binding.CommonCollabBinding
import app.image.GlideOptions
import app.listeners.ActivityClickRouter
import app.listeners.ActionClickListener
import app.listeners.ClickActionRouter
import app.listeners.NavigationClickListener
import app.listeners.ToolbarClickListener
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContactInfoActivity : AppCompatActivity() {
	/**
	 * Set to this in onCreate; showBottomSheet builds the dialog with it.
	 */
	lateinit var context: ContactInfoActivity
	private lateinit var entityJdo: EntityJDO
	/**
	 * Stays null until showBottomSheet runs; the open methods use !!, so they throw if the sheet
	 * was never shown.
	 */
	private var bottomSheetDialog: BottomSheetDialog? = null

	private lateinit var binding: AvatarBaseBinding

	/**
	 * Gives the companion and listeners access to the private binding.
	 */
	val Binding: AvatarBaseBinding
		get() = binding

	lateinit var commonCollabBinding: CommonCollabBinding

	/**
	 * Reading this before entityJdo is set throws UninitializedPropertyAccessException.
	 */
	val Entity: EntityJDO
		get() = entityJdo

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = DataBindingUtil.setContentView(this, R.layout.activity_contact_info)
		// Inflated here but only attached as the sheet's content when the sheet is first built.
		commonCollabBinding = CommonCollabBinding.inflate(layoutInflater)
		context = this
		Binding.icon.setOnClickListener(ActionClickListener(this, 2))
		// Without this extra entityJdo stays unset and the userType check below throws, so the
		// screen needs the bundle.
		if (intent.extras != null && intent.hasExtra("bundle_detail")) {
			val `bundle` = intent.getBundleExtra("bundle_detail")
			entityJdo = `bundle`!!.getParcelable("entity_jdo")!!
		}
		// Customers get no title or divider; the title still gets its listener, but it is hidden.
		if (Entity.userType == EntityJDO.ContactType.CUSTOMER) {
			Binding.title.visibility = View.GONE
			Binding.divider.visibility = View.GONE
		}
		Binding.title.setOnClickListener(
			ClickActionRouter(
				this,
				1
			)
		)
		Binding.container.setOnClickListener(
			NavigationClickListener(
				this,
				4
			)
		)
		// Both a null photoID and the literal string "null" skip loading and leave the layout's
		// default avatar.
		if (Entity.photoID != null &&
			"null" != Entity.photoID
		) {
			Glide.with(this)
				.load(Entity.photoID)
				.apply(GlideOptions.avatarOptions())
				.into(Binding.avatar)
		}
		Binding.subtitle.text = Entity.name
	}

	companion object {
		fun showBottomSheet(contactInfoActivity: ContactInfoActivity) {
			// The sheet, its text and its listeners are set up once; later calls only show it
			// again.
			if (contactInfoActivity.bottomSheetDialog == null) {
				val context: Context = contactInfoActivity.context
				contactInfoActivity.bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialog)
				contactInfoActivity.bottomSheetDialog!!.setContentView(contactInfoActivity.commonCollabBinding.root)
				// A null firstName makes this read "Create collab with null", because Kotlin
				// string concatenation writes null as "null".
				contactInfoActivity.commonCollabBinding.createCollabText.text =
					"Create collab with " + contactInfoActivity.Entity.firstName
				contactInfoActivity.commonCollabBinding.createCollabText.setOnClickListener(
					ToolbarClickListener(
						contactInfoActivity,
						3
					)
				)
				contactInfoActivity.commonCollabBinding.commonCollabText.setOnClickListener(
					ActivityClickRouter(
						contactInfoActivity,
						5
					)
				)
			}
			contactInfoActivity.bottomSheetDialog!!.show()
		}

		@JvmStatic
		fun openCreateCollab(contactInfoActivity: ContactInfoActivity) {
			// Uses the same "bundle_detail"/"entity_jdo" keys that this screen reads in onCreate.
			val intent = Intent(contactInfoActivity, CreateCollabActivity::class.java)
			val bundle = Bundle()
			bundle.putParcelable("entity_jdo", contactInfoActivity.Entity)
			intent.putExtra("bundle_detail", bundle)
			contactInfoActivity.startActivity(intent)
			contactInfoActivity.overridePendingTransition(R.anim.slide_left, R.anim.stay_right)
			contactInfoActivity.bottomSheetDialog!!.dismiss()
		}

		@JvmStatic
		fun openCommonCollab(contactInfoActivity: ContactInfoActivity) {
			val intent = Intent(contactInfoActivity, CommonCollabActivity::class.java)
			val bundle = Bundle()
			bundle.putParcelable("entity_jdo", contactInfoActivity.Entity)
			intent.putExtra("bundle_detail", bundle)
			contactInfoActivity.startActivity(intent)
			contactInfoActivity.overridePendingTransition(R.anim.slide_left, R.anim.stay_right)
			contactInfoActivity.bottomSheetDialog!!.dismiss()
		}
	}
}
