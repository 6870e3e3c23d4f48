package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;
import com.synorix.api.utils.Utils;

import java.util.Set;

import lombok.Data;

/**
 * Null fields are not written, and unknown JSON properties are ignored when reading.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClioTokenRequest extends OauthTokenRequest {

  //access token of the user retrieved from Clio
  @JsonProperty("clio_token")
  private String clioToken;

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

  //clio account id
  @JsonProperty("account_id")
  private String accountId;

  /**
   * Fixes the grant type to CLIO_TOKEN, so callers pass only the client credentials.
   */
  public ClioTokenRequest(String clientId, String clientSecret){
    super(OauthGrantType.CLIO_TOKEN.toString(), clientId, clientSecret);
  }

  public ClioTokenRequest(String grantType, String clientId, String clientSecret){
    super(grantType, clientId, clientSecret);
  }

  public ClioTokenRequest() {
  }

  /**
   * Scopes are sent as one space-separated string in the set's iteration order.
   */
  public void setScope(Set<String> scopes) {
    this.scope = Utils.join(scopes, " ");
  }

  public void setScope(String scope) {
    this.scope = scope;
  }
  
}
