package app.chat

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import listeners.MentionListener
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Formats message text for display. Mentions travel inside the text as tokens, "<@id|Name>" for a
 * person and "<@c:id|Name>" for a collab; on screen and in the compose box each shows as "@Name".
 */
class MessageFormatter {

    companion object {
        private val MENTION_TOKEN: Pattern = Pattern.compile("<@(c:)?([^|<>]+)\\|([^<>]*)>")

        /** Key under which [parseMentions] returns the text with its tokens shown as "@Name". */
        const val MENTION_TEXT_KEY = "copied_string"

        /** Text emoticons shown as emoji when they stand as a word of their own. */
        @JvmField
        val emoticonIcons: Map<String, String> = linkedMapOf(
            ":)" to "\uD83D\uDE42", ":-)" to "\uD83D\uDE42",
            ":D" to "\uD83D\uDE00", ":-D" to "\uD83D\uDE00",
            ";)" to "\uD83D\uDE09", ";-)" to "\uD83D\uDE09",
            ":(" to "\uD83D\uDE41", ":-(" to "\uD83D\uDE41",
            ":P" to "\uD83D\uDE1B", ":-P" to "\uD83D\uDE1B",
            ":O" to "\uD83D\uDE2E", ":-O" to "\uD83D\uDE2E",
            "<3" to "\u2764\uFE0F"
        )

        /**
         * The message with every mention token shown as a bold "@Name". A tap on a person's
         * mention reports ("mention", id) to the listener and one on a collab's
         * ("stream_mention", id); with a null listener taps do nothing. HTML entities are decoded
         * and emoticons shown as emoji. A null message gives empty text.
         */
        @JvmStatic
        fun formatMessage(context: Context, message: String?, listener: MentionListener?): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            if (message == null) return builder
            val matcher = MENTION_TOKEN.matcher(message)
            var last = 0
            while (matcher.find()) {
                builder.append(plainText(message.substring(last, matcher.start())))
                val start = builder.length
                builder.append("@").append(matcher.group(3)!!.trim())
                val id = matcher.group(2)!!
                val span: ClickableSpan = if (matcher.group(1) != null) {
                    MentionSpan(listener, id, Typeface.DEFAULT_BOLD)
                } else {
                    PersonMentionSpan(listener, id)
                }
                builder.setSpan(span, start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                last = matcher.end()
            }
            builder.append(plainText(message.substring(last)))
            return builder
        }

        /**
         * The text with its mention tokens shown as "@Name" ("copied_string") and the map from
         * each "@Name" back to its token ("copied_user_map", a HashMap<String, String>), so that
         * text copied or edited can be tagged again on send. Text without tokens gives itself
         * and an empty map.
         */
        @JvmStatic
        fun extractMentionsJson(text: String): JSONObject {
            val userMap = HashMap<String, String>()
            val plain = replaceTokens(text, userMap)
            val result = JSONObject()
            result.put("copied_user_map", userMap)
            result.put("copied_string", plain)
            return result
        }

        /**
         * The map of [extractMentionsJson] with the text shown as "@Name" added under
         * [MENTION_TEXT_KEY].
         */
        @JvmStatic
        fun parseMentions(text: String): HashMap<String, String> {
            val userMap = HashMap<String, String>()
            val plain = replaceTokens(text, userMap)
            userMap[MENTION_TEXT_KEY] = plain
            return userMap
        }

        /**
         * The text with every occurrence of query, ignoring case, drawn in color. An empty query
         * leaves the text as it is.
         */
        @JvmStatic
        fun highlightText(color: Int, text: String?, query: String?): CharSequence {
            if (text == null) return ""
            if (query.isNullOrEmpty()) return text
            val spannable = SpannableString(text)
            val lowerText = text.lowercase()
            val lowerQuery = query.lowercase()
            var index = lowerText.indexOf(lowerQuery)
            while (index >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(color), index, index + lowerQuery.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                index = lowerText.indexOf(lowerQuery, index + lowerQuery.length)
            }
            return spannable
        }

        private fun replaceTokens(text: String, userMap: HashMap<String, String>): String {
            val matcher = MENTION_TOKEN.matcher(text)
            val plain = StringBuffer()
            while (matcher.find()) {
                val name = "@" + matcher.group(3)!!.trim()
                userMap[name] = matcher.group()
                matcher.appendReplacement(plain, java.util.regex.Matcher.quoteReplacement(name))
            }
            matcher.appendTail(plain)
            return plain.toString()
        }

        private fun plainText(text: String): String {
            val decoded = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&")
            if (emoticonIcons.keys.none { decoded.contains(it) }) return decoded
            return decoded.split(" ").joinToString(" ") { word -> emoticonIcons[word] ?: word }
        }
    }

    /** A person's mention: bold, no underline, and a tap reports ("mention", id). */
    private class PersonMentionSpan(val listener: MentionListener?, val mentionId: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onMentionClick("mention", mentionId)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.typeface = Typeface.DEFAULT_BOLD
        }
    }
}
