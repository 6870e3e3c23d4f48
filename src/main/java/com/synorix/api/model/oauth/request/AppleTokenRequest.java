/*
 * Request body for trading an Apple ID token, plus the Apple client id, for this API's token, with
 * optional scope, access type and an SSO flag. The two-argument constructor fixes the grant type
 * to APPLE_TOKEN, and the three-argument one lets the caller choose it. Null fields are left out
 * of the JSON.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;
import com.synorix.api.utils.Utils;

import java.util.Set;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppleTokenRequest extends OauthTokenRequest {

  @JsonProperty("apple_id_token")
  private String appleIdToken;

  @JsonProperty("apple_client_id")
  private String appleClientId;

  @JsonProperty("scope")
  private String scope;

  @JsonProperty("access_type")
  private String accessType;

  /**
   * On a primitive boolean, NON_DEFAULT writes sso_token only when it is true, because false is
   * the default.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @JsonProperty("sso_token")
  private boolean ssoToken;

  public AppleTokenRequest(String clientId, String clientSecret){
    super(OauthGrantType.APPLE_TOKEN.toString(), clientId, clientSecret);
  }

  public AppleTokenRequest(String grantType, String clientId, String clientSecret){
    super(grantType, clientId, clientSecret);
  }

  public AppleTokenRequest() {
  }

  /**
   * Unlike the abstract scope request, access type here has only the Lombok-generated string
   * setter.
   */
  public void setScope(Set<String> scopes) {
    this.scope = Utils.join(scopes, " ");
  }

  public void setScope(String scope) {
    this.scope = scope;
  }
  
}
