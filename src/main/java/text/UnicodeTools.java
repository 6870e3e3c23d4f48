package text;

import java.text.Normalizer;

/**
 * Brings text from the server (messages, file names, link previews, file JSON) to one Unicode form,
 * so that the same characters sent precomposed or as base letter plus combining marks show and
 * compare alike.
 */
public final class UnicodeTools {
    /** Canonical composition (NFC), the form the chat views expect. */
    public static final UnicodeTools normalizer = new UnicodeTools(Normalizer.Form.NFC);

    private final Normalizer.Form form;

    private UnicodeTools(Normalizer.Form form) {
        this.form = form;
    }

    /** null stays null. */
    public String normalize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.isNormalized(text, form) ? text : Normalizer.normalize(text, form);
    }
}
