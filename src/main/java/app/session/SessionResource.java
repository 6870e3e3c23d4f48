package app.session;

/** The resource a session State holds (StateView.getResource). */
public interface SessionResource {
}
