/*
 * Base for the token request types. It holds client id, secret and grant type, and subclasses set
 * the grant type through the protected constructor.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.utils.Utils;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OauthTokenRequest {
    @JsonProperty(value = "client_id")
    private String clientId;

    @JsonProperty(value = "client_secret")
    private String clientSecret;

    @JsonProperty(value = "grant_type")
    private String grantType;

    public OauthTokenRequest() {
    }

    /**
     * Protected, so the grant type is chosen by a subclass or this package. The public no-argument
     * constructor leaves all three fields null for Jackson or setters to fill.
     */
    protected OauthTokenRequest(String grantType, String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.grantType = grantType;
    }

    /**
     * Passes this object, whatever its subclass, to Utils.toFormParams and returns the string it
     * builds.
     */
    public String toFormParams(){
       return Utils.toFormParams(this);
    }
}
