/*
 * Runs one of four click handlers, chosen by the integer action given at construction. The two
 * untyped payloads are cast to whatever that branch expects. Callers must pair each action with
 * matching payload types, because a wrong pairing fails with ClassCastException only when the view
 * is clicked.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import app.chat.CallDialogs
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.PreviewJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import kotlin.jvm.internal.Ref

class ActionClickListener : View.OnClickListener {
    val mAction: Int
    val mData: Any?
    val mAdapter: Any?

    constructor(aAction: Int, pAdapter: Any?, pData: Any?) {
        this.mAction = aAction
        this.mAdapter = pAdapter
        this.mData = pData
    }

    override fun onClick(v: View) {
        when (mAction) {
            0 -> WorkingHourAdapter.toggleMonday(mAdapter as WorkingHourAdapter, mData as WorkingHourAdapter.WorkingHourViewHolder)
            1 -> {
                val mActivity = mAdapter as ChooseAccountAdapter
                val assetAccount = mData as AssetAccount?
                val mConnectivityManager = mActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val mNetworkInfo = mConnectivityManager.activeNetworkInfo
                // The note screen starts only when an active network reports it is connected; a
                // null network info, as when there is no network at all, falls through to the
                // toast.
                if (mNetworkInfo != null && mNetworkInfo.isConnected) {
                    val noteReceptionIntent = Intent(mActivity.context, NoteToReceptionistActivity::class.java)
                            .putExtra("asset_account", assetAccount)
                    mActivity.context.startActivity(noteReceptionIntent)
                } else {
                    CallDialogs.showToast(mActivity.context, "There is no internet connection")
                }
            }
            // Here mAdapter carries the preview reference and mData carries the feed adapter, the
            // reverse of their names, which matches how FeedListAdapter builds this listener.
            2 -> FeedListAdapter.copyUrl(mAdapter as Ref.ObjectRef<PreviewJDO>, mData as FeedListAdapter)
            else -> ReminderAdapter.syncReminder(mAdapter as ReminderAdapter, mData as ReminderJDO)
        }
    }
}
