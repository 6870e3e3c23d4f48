/*
 * Shows a single button row titled "Invite People", passes taps on its icon and on its button to
 * two click listeners, and plays a hold and slide-out animation when backing out.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import app.binding.ButtonRowBinding
import app.listeners.ClickActionRouter
import app.listeners.NavigationClickListener

class InviteFlowResponseActivity : AppCompatActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is set right after the back step so it applies to this screen's
        // closing.
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_hied_parent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ButtonRowBinding.inflate(layoutInflater).apply {
            setContentView(root)
            labelText.text = "Invite People"

            iconImage.setOnClickListener(
                ClickActionRouter(this@InviteFlowResponseActivity, 4)
            )

            actionButton.setOnClickListener(
                NavigationClickListener(this@InviteFlowResponseActivity, 7)
            )
        }
    }

    companion object {
        const val NONE = 0
    }
}
