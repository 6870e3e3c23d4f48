package com.synorix.api.constants;

import config.ApiEndpoints;

/**
 * Endpoints of the FullAuth server. Every one sits on the app's one server setting,
 * ApiEndpoints.BASE_URL, under "auth/{authDomain}/", e.g. BASE_URL + "auth/acme/o/oauth2/v1/token".
 * The live flag only picks the default auth domain and app id; the custom-domain, appspot and ssl
 * flags are accepted for the callers' sake but cannot move a request off that one server.
 */
public final class Constants {

    public static final String LIVE_AUTH_DOMAIN = "live";
    public static final String STAGING_AUTH_DOMAIN = "staging";
    public static final String LIVE_APP_ID = "fullauth-live";
    public static final String STAGING_APP_ID = "fullauth-staging";

    private Constants() {
    }

    public static String getAuthDomain(boolean liveMode) {
        return liveMode ? LIVE_AUTH_DOMAIN : STAGING_AUTH_DOMAIN;
    }

    public static String getAppId(boolean liveMode) {
        return liveMode ? LIVE_APP_ID : STAGING_APP_ID;
    }

    /**
     * Root of one auth domain on the server, ending in "/". A blank domain falls back to the
     * mode's default domain.
     */
    static String getAuthBaseUrl(boolean liveMode, String authDomain) {
        String domain = authDomain == null || authDomain.trim().isEmpty() ? getAuthDomain(liveMode) : authDomain.trim();
        return ApiEndpoints.BASE_URL + "auth/" + domain + "/";
    }

    public static final class OAuth {
        private OAuth() {
        }

        public static String getAuthorizeUrl(boolean liveMode, String authDomain, boolean isCustomDomain) {
            return getAuthBaseUrl(liveMode, authDomain) + "o/oauth2/auth";
        }

        public static String getTokenUrl(boolean liveMode, String authDomain, boolean isCustomDomain, boolean useAppspot) {
            return getAuthBaseUrl(liveMode, authDomain) + "o/oauth2/v1/token";
        }

        public static String getTokenInfoUrl(boolean liveMode, String authDomain, boolean isCustomDomain, boolean useAppspot) {
            return getAuthBaseUrl(liveMode, authDomain) + "o/oauth2/tokeninfo";
        }

        public static String getSocialAccessToken(boolean liveMode, String authDomain, boolean isCustomDomain, boolean useAppspot, boolean ssl) {
            return getAuthBaseUrl(liveMode, authDomain) + "o/oauth2/v1/social/token";
        }

        public static String getSSOSetupUrl(boolean liveMode, String authDomain, boolean isCustomDomain) {
            return getAuthBaseUrl(liveMode, authDomain) + "sso/setup";
        }

        /** The older revoke endpoint: GET with the token in the query. */
        public static String getRevokeTokenUrl(boolean liveMode, String authDomain, boolean isCustomDomain, boolean useAppspot) {
            return getAuthBaseUrl(liveMode, authDomain) + "o/oauth2/revoke";
        }

        /** The revoke endpoint that takes a POST form {token, token_type_hint}. */
        public static String getRevokeTokenV1Url(boolean liveMode, String authDomain, boolean isCustomDomain, boolean useAppspot) {
            return getAuthBaseUrl(liveMode, authDomain) + "o/oauth2/v1/revoke";
        }

        public static String getServiceLoginUrl(boolean liveMode, String authDomain, boolean isCustomDomain) {
            return getAuthBaseUrl(liveMode, authDomain) + "servicelogin";
        }
    }

    /** E-mail OTP endpoints; each is a POST carrying the MFA session token in x-auth-token. */
    public static final class MFA {
        private MFA() {
        }

        public static String getSendEmailOTPEndpoint(boolean liveMode, String authDomain) {
            return getAuthBaseUrl(liveMode, authDomain) + "mfa/email/send";
        }

        public static String getResendEmailOTPEndpoint(boolean liveMode, String authDomain) {
            return getAuthBaseUrl(liveMode, authDomain) + "mfa/email/resend";
        }

        public static String getVerifyEmailOTPEndpoint(boolean liveMode, String authDomain) {
            return getAuthBaseUrl(liveMode, authDomain) + "mfa/email/verify";
        }
    }
}
