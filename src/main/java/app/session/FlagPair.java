/*
 * Immutable pair of active and visible flags, returned by StateView.getFlags.
 */
package app.session;

public final class FlagPair {
    public final boolean active;
    public final boolean visible;

    public FlagPair(boolean active, boolean visible) {
        this.active = active;
        this.visible = visible;
    }
}
