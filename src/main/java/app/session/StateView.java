/*
 * Read-only view of a session state's flags and resource, implemented by State.
 */
package app.session;

public interface StateView {
    FlagPair getFlags();
    SessionResource getResource();
}
