/*
 * Carries an OAuth error body with standard error fields plus any raw provider response, and
 * Lombok @Data generates its accessors.
 */
package com.synorix.api.model.oauth;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class OauthTokenErrorResponse {
    @JsonProperty("error")
    private String error;
    @JsonProperty("error_description")
    private String errorDesc;
    @JsonProperty("error_uri")
    private String errorUri;
    @JsonProperty("provider_response")
    private Map<String, Object> providerResponse;

    /**
     * Fills only the code and description, leaving the URI and provider response null.
     */
    public OauthTokenErrorResponse(String error, String errorDesc) {
        this.error = error;
        this.errorDesc = errorDesc;
    }
}
