/*
 * Carries the JSON result of an MFA step: success flag, message or error, code, token, continue
 * URL and an optional OAuth access token, ignoring unknown JSON fields.
 */
package com.synorix.api.model.mfa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.model.oauth.OauthAccessToken;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MFAResponse {
	/**
	 * Primitive, so it stays false when the JSON omits ok.
	 */
	@JsonProperty("ok")
	private boolean ok;
	
	@JsonProperty("msg")
	private String msg;
	
	@JsonProperty("mfaCode")
	private String mfaCode;
	
	@JsonProperty("token")
	private String token;
	
	@JsonProperty("error")
	private String error;
	
	@JsonProperty("continueUrl")
	private String continueUrl;
	
	@JsonProperty("oauthAccessToken")
	private OauthAccessToken oauthAccessToken;
}
