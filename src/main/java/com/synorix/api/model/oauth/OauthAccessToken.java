/*
 * Holds an OAuth token record that Jackson maps to and from JSON, with Lombok generating getters
 * for every field plus equals, hashCode and toString. The type, token_type and access_type values
 * arrive as strings and are turned into enums by the custom setters. The field `expires` is an
 * absolute epoch time in milliseconds, and the expiry checks and the `expires_in` value are all
 * computed from it against the current clock.
 */
package com.synorix.api.model.oauth;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.AccessTokenType;
import com.synorix.api.enums.OauthAccessType;
import com.synorix.api.enums.OauthTokenType;
import com.synorix.api.model.mfa.MFASession;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class OauthAccessToken implements Serializable {
    private static final long serialVersionUID = 7302653010892830945L;
    @JsonProperty("access_token")
    @Setter
    private String accessToken;
    @JsonProperty("id_token")
    @Setter
    private String idToken;
    @JsonProperty("refresh_token")
    @Setter
    private String refreshToken;
    @JsonProperty("type")
    private AccessTokenType type;
    @JsonProperty("token_type")
    private OauthTokenType tokenType;
    /**
     * Absolute expiry instant in epoch milliseconds, compared directly with
     * System.currentTimeMillis().
     */
    @JsonProperty("expires")
    @Setter
    private long expires;
    @JsonProperty("issued_to")
    @Setter
    private String issuedTo;
    @Setter
    @JsonProperty("scopes")
    private Set<String> scopes;
    @JsonProperty("access_type")
    private OauthAccessType accessType;
    @JsonProperty("user_id")
    @Setter
    private String userId;
    @Setter
    @JsonProperty("proj_id")
    private String projId;
    @JsonProperty("sso_token")
    @Setter
    private String ssoToken;
    @Setter
    @JsonProperty("acct_id")
    private String accountId;
    @Setter
    @JsonProperty("acct_ids")
    private Set<String> accountIds;
    @Getter
    @Setter
    @JsonProperty("ok")
    private boolean ok;
    @Setter
    @JsonProperty("data")
    private MFASession data;

    public OauthAccessToken() {
    }

    /**
     * Replaces a generated setter, so JSON strings go through AccessTokenType.fromValue.
     */
    @JsonProperty("type")
    public void setType(String type) {
        this.type = AccessTokenType.fromValue(type);
    }

    @JsonProperty("access_type")
    public void setAccessType(String type) {
        this.accessType = OauthAccessType.getType(type);
    }

    @JsonProperty("scopes")
    public void setScopes(Collection<String> scopes) {
        // A null collection leaves the current scopes unchanged; otherwise a new HashSet is built,
        // which drops duplicates and detaches the field from the caller's collection.
        if (scopes != null)
            this.scopes = new HashSet<>(scopes);
    }

    @JsonProperty("token_type")
    public void setTokenType(String tokenType) {
        this.tokenType = OauthTokenType.getType(tokenType);
    }

    @JsonProperty("expires_in")
    public long getExpiresIn() {
        // Clamps to 0 instead of going negative; otherwise truncates, e.g. 90,500 ms remaining
        // gives 90.
        if (isExpired())
            return 0L;
        else
            return (this.expires - System.currentTimeMillis()) / 1000L;
    }

    @JsonIgnore
    public boolean isExpired() {
        return this.isExpired(0);
    }

    @JsonIgnore
    public boolean isExpired(long seconds) {
        // Adds a margin, so isExpired(60) is true with 30 seconds left; at exactly `expires` the
        // strict comparison still reports not expired.
        return ((long) (seconds * 1000) + System.currentTimeMillis()) > this.expires;
    }
}
