/*
 * Holds a token request that trades a Microsoft token, on top of the client id, secret and grant
 * type kept in OauthTokenRequest. Jackson writes snake_case names and drops nulls. The
 * two-argument constructor fixes the grant type to MICROSOFT_TOKEN, while the three-argument one
 * takes any value.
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

/**
 * With callSuper set to false below, equals, hashCode and toString look only at this class's
 * fields, ignoring client id, secret and grant type.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MicrosoftTokenRequest extends OauthTokenRequest{

    @JsonProperty(value = "microsoft_token")
    private String microsoftToken;

    @JsonProperty(value = "scope")
    private String scope;

    @JsonProperty(value = "access_type")
    private String accessType;

    /**
     * Omitted from the JSON unless true, since NON_DEFAULT skips false.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty(value = "sso_token")
    private boolean ssoToken;

    public MicrosoftTokenRequest() {
        super();
    }

    public MicrosoftTokenRequest(String clientId, String clientSecret) {
        super(OauthGrantType.MICROSOFT_TOKEN.toString(), clientId, clientSecret);
    }

    public void setScope(String scope){
        this.scope = scope;
    }

    /**
     * Space-joins the set into the single scope string, so {a, b} gives "a b" or "b a" by
     * iteration order.
     */
    public void setScope(Set<String> scopes){
        this.scope = Utils.join(scopes, " ");
    }

    public MicrosoftTokenRequest(String grantType, String clientId, String clientSecret) {
        super(grantType, clientId, clientSecret);
    }
}
