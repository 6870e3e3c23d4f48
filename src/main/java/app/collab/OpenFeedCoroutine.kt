/*
 * Handles the reply for a tapped notification's feed. When "ok" is true, it parses data.feed into
 * a FeedJDO, keeps it on the fragment and opens CommentsActivity with that feed and the
 * notification's type id; otherwise it shows an error toast.
 */
package app.collab

import android.content.Intent
import app.chat.CallDialogs
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.CommentsActivity
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import org.json.JSONObject

fun openFeedCoroutine(response: JSONObject, fragment: AllNotificationFragment, position:Int) {

    if( response.getBoolean("ok"))
    {
        // The feed object is turned back into a string and reparsed by Jackson; a missing "data"
        // or "feed" key throws JSONException.
        fragment.feed = ObjectMapper().readValue(response.getJSONObject("data").getJSONObject("feed").toString(), FeedJDOTypeReference())
        val intent = Intent(fragment.context, CommentsActivity::class.java)
        intent.putExtra("feed_jdo", fragment.feed)
        intent.putExtra("show_feed_action", (fragment.notifications[position] as NotificationJDO).typeId)
        fragment.startActivity(intent)
        // The fragment must still be attached here, since the !! on activity throws otherwise.
        fragment.activity!!.overridePendingTransition(R.anim.slide_bottom_up, R.anim.fade_out)


    }
    else
    {
        CallDialogs.showToast(fragment.appContext, "Something went wrong")
    }
}
