/*
 * Pairs a numeric code with its owning JpegDirectoryBase, which supplies the name, code name and
 * description text.
 */
package app.text;

public final class ErrorInfo
{
    private final int code;
    private final JpegDirectoryBase owner;

    public ErrorInfo(int code, JpegDirectoryBase owner) {
        this.code = code;
        this.owner = owner;
    }

    public final String getDescription() {
        return this.owner.descriptor.getDescription(this.code);
    }

    public final int getCode() {
        return this.code;
    }

    @Override
    public final String toString() {
        String description = this.getDescription();
        if (description == null) {
            // When the descriptor has no description, the owner's raw string for the code is used,
            // with a note appended.
            description = this.owner.getString(this.code) + " (unable to formulate description)";
        }
        // The result has the form "[owner name] code name - description".
        return "[" + this.owner.getName() + "] " + this.owner.getCodeName(this.code) + " - " + description;
    }
}
