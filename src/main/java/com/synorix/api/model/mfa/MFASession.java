/*
 * Serializable MFA session state holding a session token, an enabled flag, the allowed MFA types
 * and a code, built either empty for JSON binding or fully through the four-argument constructor.
 */
package com.synorix.api.model.mfa;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.MFATypes;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MFASession implements Serializable {
	private static final long serialVersionUID = -6832283509697708870L;

	@JsonProperty("token")
	private String mfaSessionToken;
	
	@JsonProperty("isMFAEnabled")
	private boolean isMFAEnabled;
	
	@JsonProperty("availableMFATypes")
	private Set<MFATypes> availableMFATypes;
	
	@JsonProperty("mfaCode")
	private String mfaCode;
	
	/**
	 * Keeps the given set reference itself, so later changes to the caller's set show here.
	 */
	public MFASession(String mfaSessionToken, boolean isMFAEnabled, Set<MFATypes> availableMFATypes, String mfaCode) {
		this.mfaSessionToken = mfaSessionToken;
		this.isMFAEnabled = isMFAEnabled;
		this.availableMFATypes = availableMFATypes;
		this.mfaCode = mfaCode;
	}
}
