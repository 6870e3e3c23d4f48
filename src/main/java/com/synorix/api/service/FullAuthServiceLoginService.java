/*
 * Builds the service-login URL that sends a user to the auth domain with a service and a continue
 * address. Callers get a builder from builder(), which presets live mode and the matching auth
 * domain from Constants, then call generateAuthorizationUrl once the fields are set.
 */
package com.synorix.api.service;

import com.synorix.api.constants.Constants;
import com.synorix.api.utils.Utils;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class FullAuthServiceLoginService extends AWAuthService {
    private String service;
    private String continueUrl;
    private String state;

    private Set<String> domains;

    /**
     * An empty builderMethodName stops Lombok from generating its own static builder(), leaving
     * the two factories below; ssl is passed to the base as true.
     */
    @Builder(builderMethodName = "")
    public FullAuthServiceLoginService(
            boolean liveMode, String authDomain,
            boolean isCustomDomain, boolean useAppspot,
            String project,
            String service, String continueUrl, String state,
            Set<String> domains
    ) {
        super(liveMode, authDomain, isCustomDomain, useAppspot, project, true);
        this.service = service;
        this.continueUrl = continueUrl;
        this.state = state;
        this.domains = domains;
    }

    public static FullAuthServiceLoginServiceBuilder builder()
    {
        return builder(true);
    }

    public static FullAuthServiceLoginServiceBuilder builder(boolean liveMode)
    {
        return new FullAuthServiceLoginServiceBuilder()
                .liveMode(liveMode)
                .authDomain(Constants.getAuthDomain(liveMode));
    }

    /**
     * Throws IllegalArgumentException if authDomain, service or continueUrl is null; project,
     * state and domains are optional and appended only when present.
     */
    public String generateAuthorizationUrl() {
        String tAuthDomain = this.authDomain;
        if(tAuthDomain == null) {
            throw new IllegalArgumentException("invalid authDomain");
        }

        if(this.service == null) {
            throw new IllegalArgumentException("invalid service");
        }

        if(this.continueUrl == null) {
            throw new IllegalArgumentException("invalid continueUrl");
        }

        String path = Constants.OAuth.getServiceLoginUrl(
                liveMode, tAuthDomain, this.isCustomDomain
        );

        // All query values are passed through utf8Encode.
        StringBuilder sb = new StringBuilder(path);
        sb.append("?service="+ Utils.utf8Encode(this.service));
        sb.append("&continue="+ Utils.utf8Encode(this.continueUrl));

        if (this.project != null) {
            sb.append("&project="+ Utils.utf8Encode(project));
        }

        if (this.state != null) {
            sb.append("&state="+ Utils.utf8Encode(state));
        }

        // An empty set counts as absent; otherwise the domains are joined with commas in the set's
        // iteration order and then encoded, so {a.com, b.com} becomes one domains value.
        if (this.domains != null && !this.domains.isEmpty()) {
            sb.append("&domains="+ Utils.utf8Encode(Utils.join(this.domains, ",")));
        }

        return sb.toString();
    }


}
