/*
 * Immutable snapshot that pairs a timestamp and a session descriptor with the resource and flags
 * exposed through StateView. The getters return the stored references as they are.
 */
package app.session;

public final class State implements StateView {
    public final long timestamp;
    public final SessionDescriptor descriptor;
    public final SessionResource resource;
    public final FlagPair flags;

    public State(long timestamp, SessionDescriptor descriptor, SessionResource resource, FlagPair flags) {
        this.timestamp = timestamp;
        this.descriptor = descriptor;
        this.resource = resource;
        this.flags = flags;
    }

    @Override public FlagPair getFlags() {
        return flags;
    }

    @Override public SessionResource getResource() {
        return resource;
    }
}
