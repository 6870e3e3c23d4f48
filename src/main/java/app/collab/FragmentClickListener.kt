package app.collab

import android.view.View

/**
 * Click dispatcher for the phone-number screen: kind 1 is the back arrow.
 */
class FragmentClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            1 -> (target as PhoneNumberFragment).onBackClicked()
        }
    }
}
