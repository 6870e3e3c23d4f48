/*
 * Holds a token request that trades a Google token, adding its fields to the client id, secret and
 * grant type kept in OauthTokenRequest. Jackson writes each field under its snake_case name and
 * skips null ones. The two-argument constructor fixes the grant type to GOOGLE_TOKEN, the
 * three-argument one accepts any, and the no-argument one leaves it null.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;
import com.synorix.api.utils.Utils;

import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoogleTokenRequest extends OauthTokenRequest{

    @JsonProperty(value = "google_token")
    private String googleToken;

    @JsonProperty(value = "scope")
    private String scope;

    @JsonProperty(value = "access_type")
    private String accessType;

    /**
     * Left out of the JSON while false, because NON_DEFAULT skips the boolean's default value.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty(value = "sso_token")
    private boolean ssoToken;

    @JsonProperty(value = "account_id")
    private String accountId;

    public GoogleTokenRequest() {
    }

    public GoogleTokenRequest(String clientId, String clientSecret) {
        super(OauthGrantType.GOOGLE_TOKEN.toString(), clientId, clientSecret);
    }

    public void setScope(String scope){
        this.scope = scope;
    }

    /**
     * Joins the set with a space, so {openid, email} becomes one scope string in whatever order
     * the set iterates.
     */
    public void setScope(Set<String> scopes){
        this.scope = Utils.join(scopes, " ");
    }

    public GoogleTokenRequest(String grantType, String clientId, String clientSecret) {
        super(grantType, clientId, clientSecret);
    }
}
