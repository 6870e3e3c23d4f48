/*
 * Adds a contact id and social provider to the inherited token request, and overrides toFormParams
 * to hand this subclass instance to Utils.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.synorix.api.enums.SocialProvider;
import com.synorix.api.utils.Utils;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocialAccessTokenRequest extends OauthTokenRequest {
    private String contactId;
    private SocialProvider provider;

    @Override
    public String toFormParams() {
        return Utils.toFormParams(this);
    }
}
