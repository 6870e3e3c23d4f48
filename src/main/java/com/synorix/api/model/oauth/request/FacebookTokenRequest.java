package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;
import com.synorix.api.utils.Utils;

import java.util.Set;

import lombok.Data;

/**
 * Null fields are not written; sso_token appears only when true because of NON_DEFAULT.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FacebookTokenRequest extends OauthTokenRequest {

  //access token of the user retrieved from Facebook
  @JsonProperty("facebook_token")
  private String facebookToken;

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

  //facebook account id
  @JsonProperty("account_id")
  private String accountId;

  /**
   * Fixes the grant type to FACEBOOK_TOKEN. Use the three-argument constructor for another grant
   * type.
   */
  public FacebookTokenRequest(String clientId, String clientSecret){
    super(OauthGrantType.FACEBOOK_TOKEN.toString(), clientId, clientSecret);
  }

  public FacebookTokenRequest(String grantType, String clientId, String clientSecret){
    super(grantType, clientId, clientSecret);
  }

  public FacebookTokenRequest() {
  }

  /**
   * Space-joined in set order, e.g. {"email", "public_profile"} becomes "email public_profile".
   */
  public void setScope(Set<String> scopes) {
    this.scope = Utils.join(scopes, " ");
  }

  public void setScope(String scope) {
    this.scope = scope;
  }
  
}
