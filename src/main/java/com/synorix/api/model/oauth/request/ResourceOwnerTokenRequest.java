/*
 * Holds a resource-owner credential token request: username and password plus scope, access type,
 * SSO flag and account id, added to the client fields of OauthTokenRequest. Jackson writes
 * snake_case names and skips nulls. The two-argument constructor fixes the grant type to
 * RESOURCE_OWNER_CREDENTIAL, and the no-argument one leaves it null.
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
public class ResourceOwnerTokenRequest extends OauthTokenRequest{

    @JsonProperty(value = "username")
    private String username;

    @JsonProperty(value = "password")
    private String password;

    @JsonProperty(value = "scope")
    private String scope;

    @JsonProperty(value = "access_type")
    private String accessType;

    /**
     * Dropped from the JSON while false through NON_DEFAULT.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty(value = "sso_token")
    private boolean ssoToken;

    @JsonProperty(value = "account_id")
    private String accountId;


    public ResourceOwnerTokenRequest() {
    }

    public ResourceOwnerTokenRequest(String clientId, String clientSecret) {
        super(OauthGrantType.RESOURCE_OWNER_CREDENTIAL.toString(), clientId, clientSecret);
    }

    public ResourceOwnerTokenRequest(String grantType, String clientId, String clientSecret) {
        super(grantType, clientId, clientSecret);
    }

    /**
     * Declared by hand beside the Set overload, so Lombok generates no setScope of its own.
     */
    public void setScope(String scope){
        this.scope = scope;
    }

    /**
     * Joins the scopes with a space, so {read, write} becomes one string such as "read write".
     */
    public void setScope(Set<String> scopes){
        this.scope = Utils.join(scopes, " ");
    }
}
