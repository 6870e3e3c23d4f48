/*
 * Token request with scope whose grant type is fixed to the service-auth-token value by the
 * two-argument constructor; authToken is filled in separately through its setter.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceAuthTokenRequest extends AbstractOauthTokenWithScopeRequest {
    @JsonProperty("auth_token")
    private String authToken;

    /**
     * The no-argument form leaves the grant type unset.
     */
    public ServiceAuthTokenRequest() {
    }

    public ServiceAuthTokenRequest(String clientId, String scope) {
        super(OauthGrantType.SERVICE_AUTH_TOKEN.toString(), clientId, scope);
    }
}
