/*
 * Holds the token and optional type hint for a revocation call; serialization skips null fields,
 * and toFormParams hands the whole object to Utils for form encoding.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthTokenTypeHint;
import com.synorix.api.utils.Utils;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RevokeTokenRequest {
    @JsonProperty("token")
    private String token;

    /**
     * Serialized under the key token_type_hint; a null hint is left out.
     */
    @JsonProperty("token_type_hint")
    private OauthTokenTypeHint tokenType;



    public RevokeTokenRequest(String token, OauthTokenTypeHint tokenType) {
        this.token = token;
        this.tokenType = tokenType;
    }

    public String toFormParams() {
        return Utils.toFormParams(this);
    }

}
