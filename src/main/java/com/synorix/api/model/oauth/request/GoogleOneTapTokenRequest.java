package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;
import com.synorix.api.utils.Utils;

import java.util.Set;

import lombok.Data;

/**
 * Null fields are not written; sso_token is sent only when true, and unknown properties are
 * ignored.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GoogleOneTapTokenRequest extends OauthTokenRequest {

  //id token of the user retrieved from google one tap
  @JsonProperty("google_id_token")
  private String googleIdToken;

  @JsonProperty("google_client_id")
  private String googleClientId;
  
  //oauth scope
  @JsonProperty("scope")
  private String scope;

  //access type
  @JsonProperty("access_type")
  private String accessType;

  //set if this is a single sign-on token (true) or a regular token (false)
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  @JsonProperty("sso_token")
  private boolean ssoToken;

  /**
   * Fixes the grant type to GOOGLE_ID_TOKEN. Callers supply only the client id and secret.
   */
  public GoogleOneTapTokenRequest(String clientId, String clientSecret){
    super(OauthGrantType.GOOGLE_ID_TOKEN.toString(), clientId, clientSecret);
  }

  public GoogleOneTapTokenRequest(String grantType, String clientId, String clientSecret){
    super(grantType, clientId, clientSecret);
  }

  public GoogleOneTapTokenRequest() {
  }

  /**
   * Joins the scopes with single spaces, e.g. {"openid", "email"} becomes "openid email".
   */
  public void setScope(Set<String> scopes) {
    this.scope = Utils.join(scopes, " ");
  }

  public void setScope(String scope) {
    this.scope = scope;
  }
  
}
