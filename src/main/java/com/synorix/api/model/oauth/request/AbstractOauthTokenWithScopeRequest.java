/*
 * Holds the scope and access_type fields that several OAuth token requests share, on top of what
 * OauthTokenRequest carries, for Jackson to write as JSON with null fields left out and unknown
 * input fields ignored. Scope can be given as a set, passed to Utils.join with a space separator,
 * or as a ready string. Access type can be given as an enum, which funnels into the string setter.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthAccessType;
import com.synorix.api.utils.Utils;

import java.util.Set;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AbstractOauthTokenWithScopeRequest extends OauthTokenRequest {

  @JsonProperty("scope")
  private String scope;
  @JsonProperty("access_type")
  private String accessType;

  public AbstractOauthTokenWithScopeRequest(String grantType, String clientId, String clientSecret) {
    super(grantType, clientId, clientSecret);
  }

  public AbstractOauthTokenWithScopeRequest() {
  }

  public void setScope(Set<String> scopes) {
    this.scope = Utils.join(scopes, " ");
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  /**
   * A null enum stays null, so NON_NULL keeps access_type out of the JSON; otherwise the enum's
   * toString() text is stored.
   */
  public void setAccessType(OauthAccessType accessType) {
    this.setAccessType(accessType == null ? null : accessType.toString());
  }

  public void setAccessType(String accessType) {
    this.accessType = accessType;
  }
  
}
