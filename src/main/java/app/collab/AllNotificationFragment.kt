/*
 * Shows the user's notifications in a paged list and opens the feed each one points to.
 * onCreateView loads the first page by calling fetchNotificationPage on an IO coroutine with the
 * current time as the cutoff. A scroll listener asks for the next page, keyed on the last item's
 * createdAt, once the list is scrolled to its end. Fetched items go into the shared notifications
 * list, which updateAdapter hands to one NotificationAdapter on its first call and only refreshes
 * afterwards. openNotification, given a list position, marks the item read and loads its feed in
 * parallel coroutines, then openFeed starts FileViewerActivity or FeedActivity. The loading flag
 * keeps scroll-triggered fetches from overlapping.
 */
package app.collab

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.FeedActivity
import com.dalsanix.anywhereworks.activity.FileViewerActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FeedJDO
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import app.adapter.NotificationAdapter
import callbacks.ActionCallback
import app.listeners.ActionClickRouter
import app.listeners.CommonActivityClickRouter
import app.api.ApiRequests
import app.chat.CallDialogs
import app.chat.MobileHelper2
import app.chat.SentryReporter
import app.util.HeaderUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Calendar
import com.bumptech.glide.request.RequestOptions

class AllNotificationFragment(mContext: Context, mActionName: String) : Fragment() {
    lateinit var recyclerView: RecyclerView
    /**
     * Every network call, dialog, toast, adapter and intent here uses this constructor Context,
     * not the context the fragment is later attached to.
     */
    private val ctx = mContext
    private val prefs: SharedPreferences = HeaderUtils.getPreferences(mContext)
    /**
     * Live list shared with the adapter and returned as is by getNotifications; pages are appended
     * at its end, and its last element's createdAt is the cursor for the next page.
     */
    val notifications = ArrayList<NotificationJDO>()
    private val database = ContactDao(mContext)
    private val networkHelper = MobileHelper2()
    /**
     * Shown by openNotification only for an unread notification; fetchFeedById and openFeed
     * dismiss it through ?., so a notification that was already read and never showed a dialog
     * causes no error.
     */
    var progressDialog: Dialog? = null
    /**
     * Replaced by openFeed each time a notification's feed is opened.
     */
    var feed = FeedJDO()
    var adapter: NotificationAdapter? = null
    private lateinit var recyclerClickListener: ActionCallback
    var lastVisiblePosition: Int = 0
    /**
     * Set true by the scroll handler and inside fetchNotificationPage, and cleared on the main
     * thread after each fetch whatever its result, so a second page request cannot start while one
     * is running.
     */
    private var loading: Boolean = false
    /** Set once a page comes back empty: there is nothing older to load. */
    var isLastPage: Boolean = false
    private lateinit var backButton: AppCompatImageView
    private lateinit var markAllRead: LatoTextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.fragment_all_notification, container, false
            )
        recyclerView = view.findViewById(R.id.notification_recycler_all)!!
        backButton = view.findViewById(R.id.back_button_notification)!!
        markAllRead = view.findViewById(R.id.mark_all_read)!!
        val options = RequestOptions().circleCrop()
            .placeholder(R.drawable.ic_anywhr_icon_white).error(R.drawable.ic_anywhr_icon_white)
        backButton.setOnClickListener(ActionClickRouter(this, 12))
        markAllRead.setOnClickListener(CommonActivityClickRouter(this, 10))
        if (networkHelper.isNetworkConnected(ctx)) {
            // Milliseconds since the epoch as text, so the first request asks for notifications
            // dated before the current moment.
            val dateFilter = Calendar.getInstance().timeInMillis.toString()
            CoroutineScope(Dispatchers.Main).launch {
                val fetchingResult = withContext(Dispatchers.IO) {
                    fetchNotificationPage(this@AllNotificationFragment, dateFilter)
                }
                // The result is true only when a non-empty page arrived; "empty" and false both
                // differ from true, so those cases skip the refresh.
                if (fetchingResult.get("result") == true) {
                    updateAdapter()
                }
                loading = false
            }
        } else {
            CallDialogs.showToast(ctx, "There is no internet connection")
        }

        // Assigned synchronously here, before the coroutine launched above can resume on the main
        // thread, so updateAdapter finds it initialized when that coroutine calls it.
        recyclerClickListener = ActionCallback(
            this, 4
        )
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastVisiblePosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Fetches only once the very last item is visible; with 20 items, a last
                    // visible position of 19 triggers a request using notifications[19].createdAt
                    // as the cutoff.
                    if ((notifications.size - 1) == lastVisiblePosition && !loading) {
                        val dateFilter =
                            notifications[notifications.size - 1].createdAt.toString()
                        loading = true
                        CoroutineScope(Dispatchers.Main).launch {
                            val fetchingResult = withContext(Dispatchers.IO) {
                                fetchNotificationPage(this@AllNotificationFragment, dateFilter)
                            }
                            if (fetchingResult.get("result") == true) {
                                updateAdapter()
                            }
                            loading = false
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

        })
        return view
    }

    companion object {

        /**
         * Starts two independent IO coroutines, one marking the item read and one loading its
         * feed, with no ordering between them; the toast path does neither.
         */
        fun openNotification(instance: AllNotificationFragment, position: Int) {
            val mContext = instance.ctx
            if (instance.networkHelper.isNetworkConnected(mContext)) {
                val notification = instance.notifications
                if (!instance.notifications[position].read) {
                    instance.progressDialog =
                        CallDialogs.showProgressDialog(mContext, "Loading content..")
                    CoroutineScope(Dispatchers.IO).launch {
                        // The read flag becomes markNotifRead's return value, so a failed or
                        // rejected request leaves it false.
                        instance.notifications[position].read = markNotifRead(instance, notification[position].id)
                    }
                }
                CoroutineScope(Dispatchers.IO).launch {
                    fetchFeedById(instance, notification[position].typeId, position)
                }

            } else {
                CallDialogs.showToast(mContext, "There is no internet connection")
            }
        }

        /**
         * Runs on the IO dispatcher and switches to the main thread for every UI step, both
         * opening the feed and dismissing the dialog on a non-200 answer.
         */
        private suspend fun fetchFeedById(instance: AllNotificationFragment, feedId: String, position: Int) {
            val fetchingResult =
                ApiRequests.fetchById(
                    instance.prefs.getString("fullAuth_accessToken", ""),
                    if (feedId.contains("/")) {
                        // Only the part before the first slash is sent as the ID, so a typeId of
                        // "abc/123" requests feed "abc".
                        feedId.split("/")[0]
                    } else {
                        feedId
                    }
                )
            if (fetchingResult.responseStatusCode == 200) {
                val response = JSONObject(fetchingResult.responseData)
                withContext(Dispatchers.Main) {
                    openFeed(response, instance, position)
                }
            } else {
                withContext(Dispatchers.Main) {
                    instance.progressDialog?.dismiss()
                }
            }
        }

        /**
         * Parses data.feed into FeedJDO, fills both possible intents, then starts one of them; it
         * must run on the main thread since it dismisses a dialog and starts an activity.
         */
        private fun openFeed(response: JSONObject, instance: AllNotificationFragment, position:Int) {
            instance.progressDialog?.dismiss()
            instance.feed = ObjectMapper().readValue(
                response.getJSONObject("data")
                    .getJSONObject("feed").toString(),
                object : TypeReference<FeedJDO>() {}
            )
            val intent = Intent(instance.ctx, FeedActivity::class.java)
            // A contact stored locally for the notification's sender replaces the contact carried
            // by the feed; when none is found the feed's own contactEntity is kept.
            val contactEntity: EntityJDO? =
                instance.database.getEntityById(instance.notifications[position].srcUserId)
            if (contactEntity != null) {
                instance.feed.contactEntity = contactEntity
            }
            val fileViewerIntent = Intent(instance.ctx, FileViewerActivity::class.java)
            val entity = instance.feed.contactEntity
            // Name choice: first and last name when the entity has a non-blank last name, else the
            // entity's name, else the feed user's first name; a null part is rendered as the text
            // "null" by the string templates below.
            val senderName = if (entity != null
                && !entity.lastName.isBlank()
            ) {
                "${instance.feed.contactEntity?.firstName} ${instance.feed.contactEntity?.lastName}"
            } else if (instance.feed.contactEntity != null) {
                instance.feed.contactEntity?.name
            } else {
                instance.feed.userJdo?.firstName
            }
            // Wrapped in parentheses only when it comes from the contact entity; the fallback from
            // the feed user is unwrapped, so "Ann" with phone 555 gives "Ann (555)" from a
            // contact.
            val senderNumber = if (entity != null
                && !entity.phone.isNullOrBlank()
            ) {
                "(${instance.feed.contactEntity?.phone})"
            } else {
                instance.feed.userJdo?.phone
            }
            intent.putExtra("id", response.getJSONObject("data").getJSONObject("feed")
                .getString("_id"))
            intent.putExtra(
                "type",
                response.getJSONObject("data").getJSONObject("feed")
                    .getString("feedType"))
            fileViewerIntent.putExtra(
                "type",
                response.getJSONObject("data").getJSONObject("feed")
                    .getString("feedType"))
            intent.putExtra(
                "userName",
                "$senderName $senderNumber"
            )
            intent.putExtra("color", instance.feed.userColor)
            fileViewerIntent.putExtra("color", instance.feed.userColor)
            intent.putExtra(
                "userInitials",
                instance.feed.userInitials)
            fileViewerIntent.putExtra(
                "userInitials",
                instance.feed.userInitials)
            fileViewerIntent.putExtra(
                "userName",
                "$senderName $senderNumber"
            )
            // The file viewer extras read extension, title and size for every feed, so getString
            // and getInt throw JSONException when any of those keys is missing, even for feeds
            // that end up in FeedActivity.
            fileViewerIntent.putExtra(
                "extension",
                response.getJSONObject("data").getJSONObject("feed")
                    .getString("extension"))
            fileViewerIntent.putExtra(
                "fileName",
                response.getJSONObject("data").getJSONObject("feed")
                    .getString("title")
            )
            fileViewerIntent.putExtra(
                "fileSize",
                response.getJSONObject("data").getJSONObject("feed")
                    .getInt("size")
            )
            fileViewerIntent.putExtra(
                "fileType",
                response.getJSONObject("data").getJSONObject("feed")
                    .getString("feedType")
            )
            fileViewerIntent.putExtra(
                "id",
                response.getJSONObject("data").getJSONObject("feed")
                    .getString("_id")
            )
            fileViewerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            // && binds tighter than ||, so the test reads image, or video, or a PDF whose
            // extension is neither doc nor docx; a feedType of "application/pdf" with extension
            // "docx" opens FeedActivity.
            if (response
                    .getJSONObject("data")
                    .getJSONObject("feed")
                    .getString("feedType")
                    .equals("image")
                || response.getJSONObject("data").getJSONObject("feed")
                    .getString("feedType")
                    .equals(
                        "video"
                    )
                || response.getJSONObject("data").getJSONObject("feed")
                    .getString("feedType")
                    .equals(
                        "application/pdf"
                    ) && !response.getJSONObject("data").getJSONObject("feed")
                    .getString(
                        "extension"
                    ).equals("doc")
                && !response.getJSONObject("data").getJSONObject("feed")
                    .getString(
                        "extension"
                    ).equals("docx")
            ) {
                instance.ctx.startActivity(fileViewerIntent)
            } else {
                instance.ctx.startActivity(intent)
            }
        }

        /**
         * Blocking call meant for a background thread: returns true only on a 200 answer whose ok
         * field is true, and false on any other answer or on an exception, which is reported and
         * printed.
         */
        fun markNotifRead(instance: AllNotificationFragment, notifId: String): Boolean {
            val notifications = instance.notifications
            try {
                val fetchingResult =
                    ApiRequests.markAsRead(
                        instance.prefs.getString("fullAuth_accessToken", ""),
                        notifId
                    )
                if (fetchingResult.responseStatusCode == 200) {
                    val response = JSONObject(fetchingResult.responseData)
                    if (response.get("ok") == true) {
                        val updatedNotification =
                            ObjectMapper().readValue<NotificationJDO>(
                                response.getJSONObject("data")
                                    .getJSONObject("notification").toString(),
                                object : TypeReference<NotificationJDO>() {})
                        // contains and indexOf match by NotificationJDO equality, and when an
                        // equal item is found only its read flag is copied from the server's copy.
                        if (notifications.contains(updatedNotification)) {
                            val index = notifications.indexOf(updatedNotification)
                            notifications[index].read = updatedNotification.read
                        }
                        return true
                    }
                }
            } catch (ex: Exception) {
                SentryReporter.captureException(ex)
                ex.printStackTrace()
            }
            return false
        }

        @JvmStatic
        fun loadNotifications(instance: AllNotificationFragment) {
            val mContext = instance.ctx
            if (instance.networkHelper.isNetworkConnected(mContext)) {
                CoroutineScope(Dispatchers.IO).launch {
                    if (checkConnectivity(instance)) {
                        for (notification in instance.notifications) {
                            notification.read = true
                        }
                        withContext(Dispatchers.Main) {
                            instance.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            } else {
                CallDialogs.showToast(mContext, "There is no internet connection")
            }

        }

        // Sends the current time as "maxDate" and reports whether the server answered ok
        fun checkConnectivity(instance: AllNotificationFragment): Boolean {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("maxDate", Calendar.getInstance().timeInMillis)
                val responseObj = ApiRequests.updateSettings(
                    instance.prefs.getString("fullAuth_accessToken", ""),
                    jsonObject.toString()
                )
                if (responseObj.responseStatusCode == 200 &&
                    JSONObject(responseObj.responseData)
                        .get("ok") == true
                ) {
                    return true
                }
            } catch (ex: Exception) {
                // Any exception from the request or from parsing its body is reported, printed and
                // turned into the false returned below.
                SentryReporter.captureException(ex)
                ex.printStackTrace()
            }
            return false
        }

        /**
         * Returns the fragment's own list, so changes made by the caller show up in the adapter.
         */
        fun getNotifications(instance: AllNotificationFragment): ArrayList<NotificationJDO> {
            return instance.notifications
        }

        /**
         * Runs on an IO thread and returns {"result": true} for a non-empty page, "empty" for an
         * empty one and false for a non-200 status; parsing errors are not caught here.
         */
        fun fetchNotificationPage(instance: AllNotificationFragment, mDateFilter: String) : JSONObject{
            instance.loading = true
            val jsonObject = JSONObject()
            val fetchingResult =
            ApiRequests.getMessagesBefore(instance.prefs.getString("fullAuth_accessToken", ""), mDateFilter)
            if (fetchingResult.responseStatusCode == 200) {
                val mResponseObj =
                    JSONObject(fetchingResult.responseData)
                val notificationList = ObjectMapper().readValue(
                    mResponseObj
                        .getJSONObject("data")
                        .get("notifications").toString(),
                    object : TypeReference<ArrayList<NotificationJDO>>() {})

                if (notificationList.isNotEmpty()) {
                    // Blocks this IO thread until the main thread has appended the page and
                    // refreshed the adapter, so the list the adapter reads is only changed on the
                    // main thread.
                    runBlocking(Dispatchers.Main) {
                        instance.notifications.addAll(notificationList)
                        instance.adapter?.notifyDataSetChanged()
                    }
                    // Photo IDs are filled in after the objects were already added, so the same
                    // list items change and show up when updateAdapter refreshes the list after
                    // this returns true.
                    for (notif in notificationList) {
                        val contact = instance.database.getEntityById(notif.srcUserId)
                        // A contact with no photo ID, or one that is empty after trimming, leaves
                        // the notification with photoId set to "".
                        if ((contact != null && contact.photoID != null
                                    && !contact.photoID.trim().equals(
                                "",
                                true
                            ))
                        ) {
                            notif.photoId = contact.photoID
                        } else {
                            notif.photoId = ""
                        }
                    }
                    jsonObject.put("result", true)
                    return jsonObject
                } else {
                    jsonObject.put("result", "empty")
                    return jsonObject
                }
            } else {
                jsonObject.put("result", false)
                return jsonObject
            }
        }
    }

    /**
     * The first call builds the adapter around the shared notifications list and gives the
     * RecyclerView a LinearLayoutManager; later calls only call notifyDataSetChanged.
     */
    fun updateAdapter() {
        val network = this.ctx
        if (this.adapter == null) {
            this.adapter =
                NotificationAdapter(
                    network,
                    this.notifications,
                    this.recyclerClickListener
                )
            val lLayoutManager =
                LinearLayoutManager(network)
            this.recyclerView.setLayoutManager(lLayoutManager)
            this.recyclerView.setAdapter(this.adapter)
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Exposes the constructor context that the fragment uses everywhere.
     */
    val appContext: Context
        get() = this.ctx
}
