/*
 * Serializable user record holding an id, email and account ids, with accessors and equality
 * generated by Lombok.
 */
package com.synorix.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

@Data
public class IdentityUser implements Serializable {
	private static final long serialVersionUID = 787896972838336143L;

	private String id;

	private String email;

	/**
	 * Bound to the JSON name acct_ids.
	 */
	@JsonProperty("acct_ids")
	private String acctIds;

	@JsonProperty("acct_id")
	private String acctId;
}
