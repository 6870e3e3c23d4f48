package labels;

/**
 * Maps the interaction folders' label names ("Inbox", "Archive", "Trash") to the server's label
 * ids and back.
 */
public final class LabelNameResolver {

    private static final String INBOX_ID = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
    private static final String ARCHIVE_ID = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    private static final String TRASH_ID = "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec";

    private LabelNameResolver() {
    }

    /**
     * The label id of a folder name, matched ignoring case, e.g. "archive" gives the archive id.
     * Any other name is returned unchanged.
     */
    public static String toLabelId(String label) {
        if (label == null) return null;
        switch (label.trim().toLowerCase()) {
            case "inbox":
                return INBOX_ID;
            case "archive":
                return ARCHIVE_ID;
            case "trash":
                return TRASH_ID;
            default:
                return label;
        }
    }

    /** The folder name of a label id (any case); an unknown id is returned unchanged. */
    public static String getLabelName(String labelId) {
        if (labelId == null) return null;
        switch (labelId.toLowerCase()) {
            case INBOX_ID:
                return "Inbox";
            case ARCHIVE_ID:
                return "Archive";
            case TRASH_ID:
                return "Trash";
            default:
                return labelId;
        }
    }
}
