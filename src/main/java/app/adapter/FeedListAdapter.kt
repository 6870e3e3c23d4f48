/*
 * Binds feed posts into rows that show the author's name and photo, a relative time, a formatted
 * body with tappable mentions, a cheer count, an optional link preview and up to three attachment
 * thumbnails. Preview data comes from a map keyed by each post's preview key; it is passed in at
 * construction and read on every bind. Mention taps flow through linkHandler into openProfile,
 * which drops repeat taps within one second using lastClickTime kept on the adapter. Taps on the
 * preview image go through ActionClickListener action 2 back to copyUrl, which puts the preview
 * url on the system clipboard.
 */
package app.adapter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.chat.AnalyticsTracker
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.MediaUrlResolver
import app.chat.MessageFormatter
import app.chat.TimeUtils
import app.collab.CallManager
import app.image.GlideOptions as ImageOptions
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.NavigationToolbar
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.FeedJDO
import com.dalsanix.anywhereworks.`object`.PreviewJDO
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import listeners.MentionListener
import kotlin.jvm.internal.Ref

class FeedListAdapter(mContext: Activity, pFeedsList: java.util.ArrayList<FeedJDO>, pPreviewData: HashMap<String, PreviewJDO>,
                      encryptedPreference: SharedPreferences) : RecyclerView.Adapter<FeedListAdapter.FeedViewHolder>() {
    private var pForumPostsList: List<FeedJDO?>
    private val activity: Activity
    private val dateFormatter: TimeUtils
    private val preferences: SharedPreferences
    private val linkHandler: MentionListener
    private var previewData: Map<String, PreviewJDO>
    private var lastClickTime: Long = 0
    private var textFormatter: MessageFormatter? = null
    /**
     * Glide options used for avatar loads; they show the same outline drawable while loading and
     * on error, and attachment thumbnails load without them.
     */
    private val requestOptions: ImageOptions
    private val clipboard: ClipboardManager?

    init {
        activity = mContext
        preferences = encryptedPreference
        // Built once so every bind reuses the same handler; it calls openProfile with this
        // adapter, which keeps the click-throttle state per adapter.
        linkHandler = MentionListener { type, item -> openProfile(this@FeedListAdapter, type, item) }
        pForumPostsList = pFeedsList
        dateFormatter = TimeUtils(mContext)
        textFormatter = MessageFormatter()
        previewData = pPreviewData
        requestOptions = ImageOptions.newOptions().withDefaults()
                .withPlaceholder(R.drawable.outline_design)
                .withError(R.drawable.outline_design)
        // Fetched once here; copyUrl reads it through the adapter.
        clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun getItemCount(): Int {
        return pForumPostsList.size
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val dataModel = pForumPostsList[position]
        // A null entry in the list throws at the !! here.
        val userJDO: Contact = dataModel!!.userJdo
        holder.nameText.setText(userJDO.getFirstName())
        var mImagePath: String? = userJDO.photoID
        if (mImagePath != null && mImagePath.startsWith("http://")) {
            mImagePath = mImagePath.replace("http://", "https://")
        } else if (mImagePath != null && !mImagePath!!.equals("null", ignoreCase = true) && !mImagePath.startsWith("http")) {
            mImagePath = "https:$mImagePath"
        }
        Glide.with(activity).load(mImagePath).apply(requestOptions).into(holder.photoView)
        val now: Calendar = Calendar.getInstance()
        now.setTime(Date(dateFormatter.currentServerTime().toLong()))
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        val date: Date = Date(dateFormatter.currentServerTime().toLong())
        val eventDate: Calendar = Calendar.getInstance()
        eventDate.setTime(date)
        val createdAt: Long = dataModel.getCreatedAt()
        try {
            // Any exception from formatting is printed, and the time text keeps whatever it held
            // before.
            holder.timeText.setText(TimeUtils.formatRelativeDayTime(createdAt))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // LinkMovementMethod is needed so the clickable spans from formatMessage respond to taps.
        holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance())
        holder.bodyText.setText(MessageFormatter.Companion.formatMessage(activity, dataModel.getContent(), linkHandler))
        // The post's API key is compared, ignoring case, with the one stored in preferences to
        // choose between two icons.
        if (preferences.getString("ADAPTIVEYOU_API_KEY", "").equals(dataModel.getApiKey(), ignoreCase = true)) {
            holder.likeIcon.setImageResource(R.drawable.pensectred)
        } else {
            holder.likeIcon.setImageResource(R.drawable.cheersactivenew)
        }
        val mCheeredList: List<*> = dataModel.getCheeredList()
        val cheeredList: Int = mCheeredList.size
        // A count of zero shows an empty label rather than 0; the icon is the same either way.
        if (cheeredList > 0) {
            holder.likesCountText.setText("" + cheeredList)
            holder.likesIcon.setImageResource(R.drawable.cheers)
        } else {
            holder.likesCountText.setText("")
            holder.likesIcon.setImageResource(R.drawable.cheers)
        }
        // The preview is wrapped in a Ref.ObjectRef so both click listeners below share the same
        // holder object.
        val mPreviewJDO: Ref.ObjectRef<PreviewJDO?> = Ref.ObjectRef<PreviewJDO?>()
        mPreviewJDO.element = previewData[dataModel.getUrlPreview()]
        // The preview shows only when the post has a non-empty preview key and the map has an
        // entry for it; otherwise the whole preview layout is hidden.
        if ((dataModel.getUrlPreview() != "" && mPreviewJDO.element != null)) {
            holder.previewLayout.setVisibility(View.VISIBLE)
            // The title is parsed as HTML, so entities and tags in it render as formatted text.
            holder.previewTitle.setText(Html.fromHtml(mPreviewJDO.element!!.title))
            if (mPreviewJDO.element!!.description != null) {
                // "&nbsp;" and "&nbsp" are replaced before HTML parsing. If the parsed text
                // is blank after trimming, for example "&nbsp&nbsp", the description is hidden.
                val des: String = Html.fromHtml(mPreviewJDO.element!!.description.replace("&nbsp;", " ").replace("&nbsp", " ")).toString()
                val sendDataAs: Boolean
                sendDataAs = des.trim { it <= ' ' }.equals("", ignoreCase = true)
                if (sendDataAs == false) {
                    holder.previewDescription.setVisibility(View.VISIBLE)
                    holder.previewDescription.setText(des)
                } else {
                    holder.previewDescription.setVisibility(View.GONE)
                }
            } else {
                holder.previewDescription.setVisibility(View.GONE)
            }
            holder.previewLayout.setOnClickListener(ActionClickListener5( /* mAction = */3, mPreviewJDO, holder))
            // The reference is passed first and the adapter second, which is the order in which
            // ActionClickListener's action 2 casts them.
            holder.previewImage.setOnClickListener(ActionClickListener( /* mAction = */2, mPreviewJDO, this@FeedListAdapter))
        } else {
            holder.previewLayout.setVisibility(View.GONE)
        }
        val mFeedsAttachmentList: List<*> = dataModel.getAttachmentLinksList()
        if (!mFeedsAttachmentList.isEmpty()) {
            holder.attachmentLayout.setVisibility(View.VISIBLE)
            // All three slots and the "more" label are reset first, because the holder may still
            // carry an earlier post's images.
            holder.attachmentImage1.setVisibility(View.INVISIBLE)
            holder.attachmentImage2.setVisibility(View.INVISIBLE)
            holder.attachmentImage3.setVisibility(View.INVISIBLE)
            holder.moreText.setVisibility(View.INVISIBLE)
            // Only three thumbnails fit. For example, five attachments show three images and "+2
            // more", while two attachments fill the first two slots and leave the third invisible.
            if (mFeedsAttachmentList.size > 3) {
                holder.moreText.setVisibility(View.VISIBLE)
                holder.moreText.setText("+" + (mFeedsAttachmentList.size - 3) + " more")
            } else {
                holder.moreText.setVisibility(View.GONE)
                holder.moreText.setText("")
            }
            // Set images based on number of attachments
            for (i in 0 until minOf(3, mFeedsAttachmentList.size)) {
                // Get corresponding ImageView
                var imageView: AppCompatImageView? = null
                when (i) {
                    0 -> {
                        imageView = holder.attachmentImage1
                        imageView.setVisibility(View.VISIBLE)
                    }
                    1 -> {
                        imageView = holder.attachmentImage2
                        imageView.setVisibility(View.VISIBLE)
                    }
                    2 -> {
                        imageView = holder.attachmentImage3
                        imageView.setVisibility(View.VISIBLE)
                    }
                }
                // Every element must be a FeedsAttachmentJDO or the cast throws. A null link
                // leaves the slot visible but clears any earlier image from it.
                val dp: FeedsAttachmentJDO = mFeedsAttachmentList[i] as FeedsAttachmentJDO
                val link: String? = dp.getLink()
                if (link != null) {
                    if (imageView != null) {
                        // Attachment links are resolved through MediaUrlResolver with the AW
                        // source before loading.
                        Glide.with(activity).load(MediaUrlResolver.Companion.resolve(activity, link, MediaUrlResolver.AttachmentSource.AW)).into(imageView)
                    }
                } else if (imageView != null) {
                    Glide.with(activity).clear(imageView)
                }
            }
        } else {
            holder.attachmentLayout.setVisibility(View.GONE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.row_feeds, parent, false)
        return FeedViewHolder(view)
    }

    /**
     * Declared inner, so each holder keeps a reference to its adapter; it caches the row's views
     * once at creation.
     */
    inner class FeedViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var nameText: TextView
        var timeText: TextView
        var bodyText: TextView
        var likesCountText: TextView
        var photoView: AppCompatImageView
        var likeIcon: AppCompatImageView
        var previewLayout: RelativeLayout
        var previewTitle: TextView
        var previewDescription: TextView
        var previewImage: ImageView
        var attachmentLayout: RelativeLayout
        var likesIcon: AppCompatImageView
        var attachmentImage1: AppCompatImageView
        var attachmentImage2: AppCompatImageView
        var attachmentImage3: AppCompatImageView
        var moreText: TextView

        init {
            nameText = v.findViewById(R.id.user_name)
            timeText = v.findViewById(R.id.message_time)
            bodyText = v.findViewById(R.id.tv_details)
            likesCountText = v.findViewById(R.id.likes_count)
            photoView = v.findViewById(R.id.user_image)
            likeIcon = v.findViewById(R.id.like_button)
            previewLayout = v.findViewById(R.id.previewLayout)
            previewTitle = v.findViewById(R.id.previewTitle)
            previewDescription = v.findViewById(R.id.previewDescription)
            previewImage = v.findViewById(R.id.previewImage)
            likesIcon = v.findViewById(R.id.likes_icon)
            attachmentLayout = v.findViewById(R.id.attachmentLayout)
            attachmentImage1 = v.findViewById(R.id.attachmentImage1)
            attachmentImage2 = v.findViewById(R.id.attachmentImage2)
            attachmentImage3 = v.findViewById(R.id.attachmentImage3)
            moreText = v.findViewById(R.id.moreText)
        }
    }

    companion object {

        /**
         * Method is used to copy url
         */
        fun copyUrl(mPreviewJDO: Ref.ObjectRef<PreviewJDO>, adapter: FeedListAdapter) {
            // Requires the referenced preview and its url to be non-null.
            val mUrl: String = mPreviewJDO.element.url
            val clipData: ClipData = ClipData.newPlainText(
                    "Copied Url",
                    if (mUrl.startsWith("http")) mPreviewJDO.element.url else "https://" + mPreviewJDO.element.url)
            adapter.clipboard!!.setPrimaryClip(clipData)
            CallDialogs.showToast(adapter.activity, "Url copied to clipboard!")
        }

        fun openProfile(adapter: FeedListAdapter, type: String, item: String) {
            val now: Long = System.currentTimeMillis()
            // Taps less than 1000 ms after the last opened profile are ignored; for example, a
            // second tap 600 ms later returns here.
            if (now - adapter.lastClickTime < 1000) {
                return
            }
            val activity: Activity = adapter.activity
            // Sends a View Profile analytics event with the Feed Mention label before opening the
            // profile.
            AnalyticsTracker.getInstance(activity).sendEvent("View Profile", "Feed Mention", "")
            val toolbar: NavigationToolbar? = CallManager.navigationToolbar
            ChatHelper.openMentionProfile(activity, type, item, "StatusFragment", null)
            // The time is recorded only after a profile opens, so ignored taps do not extend the
            // wait.
            adapter.lastClickTime = System.currentTimeMillis()
        }
    }
}
