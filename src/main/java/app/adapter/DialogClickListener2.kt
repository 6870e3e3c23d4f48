/*
 * Handles two kinds of click chosen by the action code. Code 0 forwards a customer row tap to the
 * CustomerAdapter listener with the row view and its current adapter position. Any other code logs
 * the user out: it starts the login screen, closes every activity in the task with finishAffinity,
 * applies the slide animation and dismisses the dialog.
 */
package app.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import app.chat.ChatHelper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity

class DialogClickListener2 : View.OnClickListener {
    val mAction: Int
    val mData: Any?
    val mAdapter: Any?

    constructor(aAction: Int, pAdapter: Any?, pData: Any?) {
        mAction = aAction
        mAdapter = pAdapter
        mData = pData
    }

    override fun onClick(v: View) {
        when (mAction) {
            0 -> {
                val mCustomerAdapter = mAdapter as CustomerAdapter
                val mHolder = mData as CustomerAdapter.CustomerViewHolder
                // The !! throws if no listener was set on the adapter.
                mCustomerAdapter.listener!!.onItemClick(mHolder.itemView, mHolder.adapterPosition)
            }
            else -> {
                val mActivity = mAdapter as Activity
                val dialog = mData as Dialog
                ChatHelper()
                ChatHelper.logout(mActivity)
                val loginIntent = Intent(mActivity, BrandingLoginActivity::class.java)
                mActivity.startActivity(loginIntent)
                mActivity.finishAffinity()
                mActivity.overridePendingTransition(R.anim.back_down, R.anim.back_up)
                dialog.dismiss()
            }
        }
    }
}
