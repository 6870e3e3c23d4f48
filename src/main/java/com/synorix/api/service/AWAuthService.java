/*
 * Base for the service classes, holding the shared connection settings: live or test mode, auth
 * domain, custom-domain and appspot flags, project and ssl. Each URL helper passes the relevant
 * subset of these flags to Constants, so subclasses read their endpoints from one place.
 */
package com.synorix.api.service;

import com.synorix.api.constants.Constants;
import com.synorix.api.model.JacksonObjectMapper;

import lombok.Getter;
import lombok.NonNull;

@Getter
public abstract class AWAuthService {
    protected final JacksonObjectMapper jacksonObjectMapper = new JacksonObjectMapper();

    protected boolean liveMode = true;
    protected boolean isCustomDomain = false;
    protected boolean useAppspot = false;
    protected boolean ssl = true;
    @NonNull
    protected final String authDomain;
    protected String project;

    protected AWAuthService(String authDomain) {
        this.authDomain = authDomain;
    }

    public AWAuthService(boolean liveMode, @NonNull String authDomain, boolean isCustomDomain, boolean useAppspot, String project, boolean ssl) {
        this.liveMode = liveMode;
        this.authDomain = authDomain;
        this.isCustomDomain = isCustomDomain;
        this.useAppspot = useAppspot;
        this.project = project;
        this.ssl = ssl;
    }

    public String getAppId() {
        return Constants.getAppId(liveMode);
    }

    /**
     * The authorize URL ignores useAppspot, and only the social access token URL below also takes
     * the ssl flag.
     */
    protected String getAuthorizeUrl() {
        return Constants.OAuth.getAuthorizeUrl(liveMode, authDomain, this.isCustomDomain);
    }
    protected String getTokenUrl() {
        return Constants.OAuth.getTokenUrl(liveMode, authDomain, this.isCustomDomain, useAppspot);
    }

    protected String getTokenInfoUrl() {
        return Constants.OAuth.getTokenInfoUrl(liveMode, authDomain, this.isCustomDomain, useAppspot);
    }

    protected String getSocialAccessTokenUrl() {
        return Constants.OAuth.getSocialAccessToken(liveMode, authDomain, this.isCustomDomain, useAppspot, this.ssl);
    }
}
