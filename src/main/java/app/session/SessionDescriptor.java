package app.session;

/** What describes a session in a State. */
public interface SessionDescriptor {
}
