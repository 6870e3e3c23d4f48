package app.integration;

/**
 * The id this app is listed under in an account's integrations; the sync parser reads the brand
 * id from the integration entry with this appId.
 */
public final class IntegrationConfig {
    private IntegrationConfig() {
    }

    public static final String APP_ID = "com.dalsanix.anywhereworks";
}
