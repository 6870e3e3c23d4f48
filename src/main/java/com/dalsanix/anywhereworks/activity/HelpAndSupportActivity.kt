/*
 * Builds the help and support screen and its actions. onCreate restores an optional support user
 * from the "support_recent_user" preference with Jackson. It shows a "Team" header with that
 * user's photo when one is found, and otherwise the brand name and logo. It also attaches click
 * listeners and logs a screen event. The companion functions take the activity and use its
 * analytics tracker and stored support user, so they depend on onCreate having run first.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.ListItemBinding2
import app.chat.AnalyticsTracker
import app.chat.ChatHelper
import app.chat.ChatSupportContactFetcher
import app.chat.PreferenceStore
import app.chat3.ChatSupportManager
import app.listeners.ClickActionRouter
import app.listeners.HelpSupportClickListener
import app.listeners.NavigationClickListener
import app.listeners.ToolbarClickListener
import com.bumptech.glide.Glide
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import java.io.IOException

class HelpAndSupportActivity : AppCompatActivity() {

    private var supportUser:EntityJDO?=null
    lateinit var preferences: SharedPreferences
    private lateinit var analyticsHelper: AnalyticsTracker
    private lateinit var binding: ListItemBinding2

    companion object {
        const val requestCode = 0
        @JvmStatic
        fun dialSupport(activity: HelpAndSupportActivity, number:String) {
                val analyticsHelper = activity.analyticsHelper
                analyticsHelper.sendEvent("Call", "Call", "")
                activity.startActivity(Intent(Intent.ACTION_DIAL,Uri.parse("tel:$number")))
        }
        /**
         * Logs an "Issue Reported" event before opening FeedbackActivity.
         */
        fun reportIssue(activity: HelpAndSupportActivity) {
            val analyticsHelper = activity.analyticsHelper
            analyticsHelper.sendEvent("Issue Reported", "Issue Reported", "")
            activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            activity.overridePendingTransition(R.anim.anim_no_change, 2130772026)
        }
        @JvmStatic
        fun loadTeamPhoto(activity: HelpAndSupportActivity) {
            // Does nothing when no support user was restored. Otherwise it starts a chat from the
            // current user to the user's photoID, named "Team" plus the brand name.
            activity.supportUser?.let {
                    val chatSupportManager = ChatSupportManager.getInstance(activity)
                    val from = ChatSupportContactFetcher(activity).getCurrentUserInfo()
                    val to = it.photoID
                    val chatName = "Team " + activity.resources.getString(R.string.brand_name)
                    chatSupportManager.startChat(
                        from,
                        to,
                        chatName
                    )
                }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListItemBinding2.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        preferences= PreferenceStore(this).getPreferences()

        analyticsHelper=AnalyticsTracker.getInstance(this)

        ChatHelper()
        // The support phone is looked up by "brand_id", with an empty string when none is stored.
        val phone=ChatHelper.getSupportPhone(this,preferences.getString("brand_id",""))
        // A single space is both the default and the marker for no stored user. Stored text that
        // fails to parse as EntityJDO leaves supportUser null through either catch branch.
        supportUser=if(preferences.getString("support_recent_user"," ")!=" ")try{
            ObjectMapper().readValue(preferences.getString("support_recent_user"," "),
                    EntityJDO::class.java)
        }catch (e: IOException){
            e.printStackTrace()
            null
        }catch (e:Exception){
            e.printStackTrace()
            null
        }
        else null


        binding.panel.visibility=View.VISIBLE

        // The header choice follows whether a support user was restored.
        if (supportUser!=null){
            binding.nameText.text = "Team " + resources.getString(R.string.brand_name)
            Glide.with(this)
                    .load(supportUser?.photoID).circleCrop()
                    .into(binding.avatar)
        }
        else{
            binding.nameText.text=resources.getString(R.string.brand_name)
            Glide.with(this)
                    .load(R.drawable.logo)
                    .circleCrop()
                    .into(binding.avatar)
        }

        // The phone found above is handed to the first row's listener.
        binding.firstRow.setOnClickListener(HelpSupportClickListener(this, phone))
        binding.footer.setOnClickListener(ClickActionRouter(this, 3))
        binding.iconView.setOnClickListener(NavigationClickListener(this, 5))
        binding.panel.setOnClickListener(ToolbarClickListener(this, 5))

        // Sent on every onCreate, so recreating the activity logs the event again.
        AnalyticsTracker
                .getInstance(this)
                .sendEvent("Help And Support", "Help And Support", "")
    }
}
