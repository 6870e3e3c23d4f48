package text;

/**
 * Turns the HTML entities of a stored chat message back into the characters typed, for the edit
 * box: the named ones the chat escapes (amp, lt, gt, quot, apos, nbsp) and numeric ones (decimal or
 * hex). Anything else is kept as written.
 */
public final class HtmlDecoder {
    public static final HtmlDecoder INSTANCE = new HtmlDecoder();

    private HtmlDecoder() {
    }

    public String decode(String html) {
        if (html == null || html.indexOf('&') < 0) {
            return html == null ? "" : html;
        }
        StringBuilder out = new StringBuilder(html.length());
        int i = 0;
        while (i < html.length()) {
            char c = html.charAt(i);
            int end = c == '&' ? html.indexOf(';', i) : -1;
            if (end > i + 1 && end - i <= 10) {
                String decoded = entity(html.substring(i + 1, end));
                if (decoded != null) {
                    out.append(decoded);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return "\u00a0";
            default:
                break;
        }
        if (name.length() > 1 && name.charAt(0) == '#') {
            try {
                boolean hex = name.charAt(1) == 'x' || name.charAt(1) == 'X';
                int codePoint = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
                if (Character.isValidCodePoint(codePoint)) {
                    return new String(Character.toChars(codePoint));
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
