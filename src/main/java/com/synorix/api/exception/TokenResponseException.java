/*
 * IOException raised when a token request fails, optionally holding the parsed
 * OauthTokenErrorResponse, whose text is appended to the message.
 */
package com.synorix.api.exception;

import com.synorix.api.model.oauth.OauthTokenErrorResponse;

import java.io.IOException;
import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode(callSuper = false)
public class TokenResponseException extends IOException implements Serializable {

  private static final long serialVersionUID = 866954854218974798L;
  @Getter private final OauthTokenErrorResponse errorResponse;

  public TokenResponseException(String message) {
    this(message, null);
  }

  public TokenResponseException(String message, Throwable cause) {
    super(message, cause);
    this.errorResponse = null;
  }

  public TokenResponseException(OauthTokenErrorResponse response) {
    // The base message is the response's error description, or null when no response is given.
    super(response != null ? response.getErrorDesc() : null);
    this.errorResponse = response;
  }

  @Override
  public String getMessage() {
    // When there is no error response the suffix is empty. A null base message prints as "null",
    // giving "null. \n Error Response : ".
    return super.getMessage() + ". \n Error Response : " + (getErrorResponse() != null ? getErrorResponse()
        .toString() : "");
  }

  @Override
  public String toString() {
    // Uses super.getMessage() so the appended error-response text is not repeated next to the
    // errorResponse field.
    return "TokenResponseException(message=" + super.getMessage() + ", errorResponse=" + getErrorResponse() + ")";
  }
}
