/*
 * Immutable holder for one server's settings: name, endpoint, API key, user id, a StatusType kind,
 * region, display label, description and a timeout. The constructor stores each argument as given,
 * with no checks, so any reference field may be null.
 */
package app.session;

import model.StatusType;

public final class ServerConfig {
    public final String name;
    public final String endpoint;
    public final String apiKey;
    public final String userId;
    public final StatusType kind;
    public final String region;
    public final String label;
    public final String description;
    public final int timeoutSeconds;

    public ServerConfig(String name, String endpoint, String apiKey, String userId,
                        StatusType kind, String region, String label, String description,
                        int timeoutSeconds) {
        this.name = name;
        this.endpoint = endpoint;
        this.apiKey = apiKey;
        this.userId = userId;
        this.kind = kind;
        this.region = region;
        this.label = label;
        this.description = description;
        this.timeoutSeconds = timeoutSeconds;
    }
}
