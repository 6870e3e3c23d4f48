package html;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Text helpers for HTML-carrying strings (messages, notes, server texts) and small string
 * joins.
 */
public final class HtmlTextHelper {

    private HtmlTextHelper() {
    }

    /** The HTML rendered as styled text, in the legacy mode (API 24 and up). A null html gives empty text. */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Same as fromHtml. */
    public static Spanned toSpanned(String html) {
        return fromHtml(html);
    }

    /** The HTML's visible text, without markup and with entities decoded, e.g. "<b>Hi</b> &amp; bye" gives "Hi & bye". */
    public static String toPlainText(String html) {
        return fromHtml(html).toString();
    }

    /** A server message made fit for a toast: its visible text, trimmed. */
    public static String formatMessage(String message) {
        return toPlainText(message).trim();
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

    /** The brand name as shown to people: its first letter in upper case, e.g. "wellreceived" gives "Wellreceived". */
    public static String getBrand(String brand) {
        if (TextUtils.isEmpty(brand)) return brand;
        return Character.toUpperCase(brand.charAt(0)) + brand.substring(1);
    }

    /** The parts joined in order, null parts as "null". */
    public static String concat(String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
