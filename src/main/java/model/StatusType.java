package model;

/** The kind of server in an app.session.ServerConfig. */
public interface StatusType {
}
