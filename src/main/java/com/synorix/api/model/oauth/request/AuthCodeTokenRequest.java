/*
 * Request body for the authorization-code grant. It adds the code and redirect URI to the
 * OauthTokenRequest fields. Grant type comes from AUTHORIZATION_CODE in the two-argument
 * constructor, or from the caller in the three-argument one.
 */
package com.synorix.api.model.oauth.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.synorix.api.enums.OauthGrantType;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthCodeTokenRequest extends OauthTokenRequest {

  @JsonProperty("code")
  private String code;

  @JsonProperty("redirect_uri")
  private String redirectUri;

  public AuthCodeTokenRequest(String clientId, String clientSecret){
    super(OauthGrantType.AUTHORIZATION_CODE.toString(), clientId, clientSecret);
  }

  public AuthCodeTokenRequest(String grantType, String clientId, String clientSecret){
    super(grantType, clientId, clientSecret);
  }

  /**
   * Leaves code and redirectUri null, so NON_NULL omits them until they are set.
   */
  public AuthCodeTokenRequest() {
  }
  
}
