package com.synorix.api.constants;

/**
 * Name and version of this auth client, sent by UrlFetcher in every request's User-Agent.
 */
public final class SDKInfo {
    public static final String NAME = "fullauth-java-client";
    public static final String VERSION = "1.0.0";

    private SDKInfo() {
    }

    /** For example "fullauth-java-client/1.0.0 (Java 17.0.2)". */
    public static String getUserAgent() {
        return NAME + "/" + VERSION + " (Java " + System.getProperty("java.version", "unknown") + ")";
    }
}
