/*
 * Applies a page reply to the fragment. A Boolean true in "result" refreshes the list and scrolls
 * back to the last visible position, the string "empty" marks the last page, and anything else
 * shows an error toast.
 */
package app.collab

import app.chat.CallDialogs
import org.json.JSONObject

fun fetchNotificationResultCoroutine(response: JSONObject, fragment:AllNotificationFragment) {

    if( response.get("result") == true)
    {
        fragment.isLastPage =  false
        fragment.updateAdapter()
        fragment.recyclerView.scrollToPosition(fragment.lastVisiblePosition)
    }
    else if( response.get("result") == "empty")
    {
        fragment.isLastPage = true
    }
    else
    {
        CallDialogs.showToast(fragment.appContext, "Something went wrong")
    }
}
