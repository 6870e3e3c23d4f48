/*
 * Models a JWT bearer token request. The jwt and expiry type are added on top of what
 * AbstractOauthTokenWithScopeRequest holds, and Jackson drops null fields when writing.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthExpiryType;
import com.synorix.api.enums.OauthGrantType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JwtBearerTokenRequest extends AbstractOauthTokenWithScopeRequest {

    @JsonProperty(value = "jwt")
    private String jwt;

    // Refer to OauthExpiryType for possible values and details
    @JsonProperty(value = "expiry_type")
    private OauthExpiryType expiryType;

    public JwtBearerTokenRequest(){
        super();
        // This is the only constructor, so each new instance starts with the JWT_BEARER grant type
        // and callers only fill in the jwt and expiry type.
        this.setGrantType(OauthGrantType.JWT_BEARER.toString());
    }
}
