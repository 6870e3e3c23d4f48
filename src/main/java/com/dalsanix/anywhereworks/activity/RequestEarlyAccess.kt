/*
 * Hosts EarlyAccessFragment in container_view of the overlay layout and wires the icon to
 * ActivityClickListener with code 12. It plays a slide-down exit animation when it is closed with
 * back.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.ImageOverlayBinding
import app.collab.EarlyAccessFragment
import com.dalsanix.anywhereworks.R
import app.listeners.ActivityClickListener

class RequestEarlyAccess : AppCompatActivity() {
    private lateinit var binding: ImageOverlayBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageOverlayBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        binding.icon.setOnClickListener(ActivityClickListener(this, 12));


        // After recreation the restored fragment is already in the container.
        if (savedInstanceState != null) return
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(R.id.container_view, EarlyAccessFragment())
        ft.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // When back closes the screen, the no_change and exit_down pair replaces the default
        // transition, so the screen appears to drop away.
        overridePendingTransition(R.anim.no_change, R.anim.exit_down);
    }

    companion object {
        const val NONE = 0
    }
}
