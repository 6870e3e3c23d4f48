/*
 * Hands an asset-account LiveData to the message detail screen by casting the presenter's view to
 * MessageDetailActivityNew and asking it to observe the data.
 */
package presenter

import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.`object`.AssetAccount

class MessageDetailAccountListCollector(
    private val presenter: MessageDetailPresenter,
    private val data: LiveData<List<AssetAccount>>
) {
    fun collect() {
        // The cast throws ClassCastException if the view is any other type.
        val view = presenter.view
        (view as MessageDetailActivityNew).observeAssetAccounts(
            data
        )
    }
}
