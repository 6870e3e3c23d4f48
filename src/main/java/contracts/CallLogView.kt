package contracts

import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO

/**
 * What a customer call-log screen shows while its presenter loads the call history.
 */
interface CallLogView {
    fun refresh()

    fun showProgress(show: Boolean)

    fun showRefreshing(refreshing: Boolean)

    fun showCallHistory(u: MutableList<CallHistoryJDO>)
}
