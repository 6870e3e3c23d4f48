/*
 * Holds a refresh-token request: the refresh token and an expiry type, here a plain string, added
 * to the client fields of OauthTokenRequest. The two-argument constructor fixes the grant type to
 * REFRESH_TOKEN.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Because callSuper is false, two requests with the same refresh token and expiry type are equal
 * even if their client id or grant type differ.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RefreshTokenRequest extends OauthTokenRequest {

    @JsonProperty(value = "refresh_token")
    private String refreshToken;

    @JsonProperty(value = "expiry_type")
    private String expiryType;

    public RefreshTokenRequest() {
    }

    public RefreshTokenRequest(String clientId, String clientSecret) {
        super(OauthGrantType.REFRESH_TOKEN.toString(), clientId, clientSecret);
    }

    public RefreshTokenRequest(String grantType, String clientId, String clientSecret) {
        super(grantType, clientId, clientSecret);
    }
}
