/*
 * Maps OAuth grant-type strings to enum constants and back. toString returns the wire string each
 * constant was built with, and getGrantType parses a string, returning null for null or
 * unrecognised input.
 */
package com.synorix.api.enums;

public enum OauthGrantType {

    AUTHORIZATION_CODE("authorization_code"),
    IMPLICIT("implicit"),
    RESOURCE_OWNER_CREDENTIAL("password"),
    JWT_BEARER("urn:ietf:params:oauth:grant-type:jwt-bearer"),
    REFRESH_TOKEN("refresh_token"),
    GOOGLE_TOKEN("google_token"),
    GOOGLE_ID_TOKEN("google_id_token"),
    FACEBOOK_TOKEN("facebook_token"),
    MICROSOFT_TOKEN("microsoft_token"),
    APPLE_TOKEN("apple_token"),
    CLIO_TOKEN("clio_token"),
    SERVICE_AUTH_TOKEN("service_auth_token");

    private final String type;

    OauthGrantType(String type) {
        this.type = type;
    }

    public static OauthGrantType getGrantType(String type) {
        if (type == null) {
            return null;
        }

        // JWT_BEARER and RESOURCE_OWNER_CREDENTIAL are matched on their wire strings first,
        // because their constant names differ from those strings; for example, "password" yields
        // RESOURCE_OWNER_CREDENTIAL.
        if (type.equalsIgnoreCase(JWT_BEARER.toString())) {
            return JWT_BEARER;
        }

        if (type.equalsIgnoreCase(RESOURCE_OWNER_CREDENTIAL.toString())) {
            return RESOURCE_OWNER_CREDENTIAL;
        }

        // Other values are matched by constant name after upper-casing and trimming, so "
        // refresh_token" finds REFRESH_TOKEN. Any lookup failure falls through to null.
        try {
            return Enum.valueOf(OauthGrantType.class, type.toUpperCase().trim());
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public String toString() {
        return type;
    }
}
