package app.chat

import android.content.Context

/**
 * Turns a stored file link into the address the app loads it from: links to the app's own files
 * (AW) carry the "file_access_token" and branding files the "branding_file_access_token" fetched at
 * start (NavigationActivity), both as the auth_token query parameter.
 */
class MediaUrlResolver {

    /** Which file store a link belongs to, and so which access token it needs. */
    enum class AttachmentSource {
        AW,
        BRANDING
    }

    companion object {

        /**
         * The link with the source's access token as auth_token; a null link gives "", and an
         * empty one, or one that already carries an auth_token, is returned as it is.
         */
        @JvmStatic
        fun resolve(context: Context, link: String?, source: AttachmentSource): String {
            if (link.isNullOrEmpty() || link.contains("auth_token=")) return link ?: ""
            val key = if (source == AttachmentSource.BRANDING) "branding_file_access_token" else "file_access_token"
            val token = PreferenceStore(context).preferences.getString(key, "") ?: ""
            val separator = if (link.contains("?")) "&" else "?"
            return "$link${separator}auth_token=$token"
        }

        /** Same as [resolve]. */
        @JvmStatic
        fun resolveUrl(context: Context, link: String?, source: AttachmentSource): String = resolve(context, link, source)

        /** Same as [resolve]. */
        @JvmStatic
        fun getMediaUrl(context: Context, link: String?, source: AttachmentSource): String = resolve(context, link, source)
    }
}
