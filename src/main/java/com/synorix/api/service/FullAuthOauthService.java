/*
 * Builds OAuth authorization and SSO setup URLs, and exchanges many kinds of credentials for
 * access tokens against the auth server chosen by the inherited domain settings. Each client
 * setting is fixed at construction, usually through the nested builder. Before anything is built
 * or sent, the URL and grant methods check the settings and arguments they need and throw
 * IllegalArgumentException on a bad one. Every grant fills a request object and passes it to
 * makeTokenRequest, which posts it as a form and hands the reply to tokenResponseHandler, where
 * checkErrorResponse turns any status other than 200 into a TokenResponseException. Short
 * overloads fill in defaults such as ONLINE access, SHORT expiry, no SSO flag and no account id,
 * then delegate, so each grant's checks sit in a single method.
 */
package com.synorix.api.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.synorix.api.constants.Constants;
import com.synorix.api.enums.OauthAccessType;
import com.synorix.api.enums.OauthApprovalPrompt;
import com.synorix.api.enums.OauthExpiryType;
import com.synorix.api.enums.OauthResponseType;
import com.synorix.api.enums.OauthTokenTypeHint;
import com.synorix.api.exception.MFAException;
import com.synorix.api.exception.TokenResponseException;
import com.synorix.api.http.HttpMethod;
import com.synorix.api.http.HttpRequest;
import com.synorix.api.http.HttpResponse;
import com.synorix.api.http.UrlFetcher;
import com.synorix.api.model.mfa.MFASession;
import com.synorix.api.model.oauth.OauthAccessToken;
import com.synorix.api.model.oauth.OauthTokenErrorResponse;
import com.synorix.api.model.oauth.request.AppleTokenRequest;
import com.synorix.api.model.oauth.request.AuthCodeTokenRequest;
import com.synorix.api.model.oauth.request.ClioTokenRequest;
import com.synorix.api.model.oauth.request.FacebookTokenRequest;
import com.synorix.api.model.oauth.request.GoogleOneTapTokenRequest;
import com.synorix.api.model.oauth.request.GoogleTokenRequest;
import com.synorix.api.model.oauth.request.JwtBearerTokenRequest;
import com.synorix.api.model.oauth.request.MicrosoftTokenRequest;
import com.synorix.api.model.oauth.request.OauthTokenRequest;
import com.synorix.api.model.oauth.request.RefreshTokenRequest;
import com.synorix.api.model.oauth.request.ResourceOwnerTokenRequest;
import com.synorix.api.model.oauth.request.RevokeTokenRequest;
import com.synorix.api.model.oauth.request.ServiceAuthTokenRequest;
import com.synorix.api.model.oauth.request.SocialAccessTokenRequest;
import com.synorix.api.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * All fields are final and exposed through Lombok-generated getters. liveMode, authDomain,
 * isCustomDomain, project and jacksonObjectMapper come from AWAuthService and are read directly by
 * the methods below.
 */
@Getter
@ToString
public class FullAuthOauthService extends AWAuthService {

  /**
   * Charset name for URLEncoder.encode(String, String), an overload that declares
   * UnsupportedEncodingException; that is why buildURLWithParams catches it.
   */
  public static final String UTF_8_ENCODING = "UTF-8";
  /**
   * Read only by generateAuthorizationUrl, which rejects null; the token grants never use it.
   */
  private final OauthResponseType responseType;
  /**
   * generateAuthorizationUrl needs only clientId, while every grant built from these two fields
   * needs both and rejects a blank secret.
   */
  private final String clientId;
  private final String clientSecret;
  /**
   * Stored as passed in. A builder-made service always has a non-null, unmodifiable set here. Only
   * the authorization URL reads it, because each grant takes its own scopes argument.
   */
  private final Set<String> scopes;
  /**
   * Required by both generateAuthorizationUrl and requestAccessTokenForCode; the code exchange
   * sends this same value again alongside the code.
   */
  private final String redirectUri;
  private final String state;
  /**
   * Only the authorization URL reads this field; grant methods take an accessType parameter of the
   * same name that shadows it.
   */
  private final OauthAccessType accessType;
  private final OauthApprovalPrompt approvalPrompt;
  private final OauthApprovalPrompt socialPrompt;

  /**
   * No argument is checked here. A missing setting surfaces only when a method that needs it runs:
   * a blank clientSecret passes construction and fails at the first grant call.
   */
  public FullAuthOauthService(
      boolean liveMode,
      String authDomain,
      boolean isCustomDomain,
      boolean isUseAppspot,
      boolean toggleSsl,
      String project,
      OauthResponseType responseType,
      String clientId,
      String clientSecret,
      Set<String> scopes,
      String redirectUri,
      String state,
      OauthAccessType accessType,
      OauthApprovalPrompt approvalPrompt,
      OauthApprovalPrompt socialPrompt) {
    // The superclass takes project before the SSL flag, the reverse of this constructor's
    // parameter order, so toggleSsl moves to the last argument.
    super(liveMode, authDomain, isCustomDomain, isUseAppspot, project, toggleSsl);
    this.responseType = responseType;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.scopes = scopes;
    this.redirectUri = redirectUri;
    this.state = state;
    this.accessType = accessType;
    this.approvalPrompt = approvalPrompt;
    this.socialPrompt = socialPrompt;
  }

  /**
   * Rebuilds baseUrl with a new query made from params. Any query already on baseUrl is dropped,
   * because the URI is recreated with a null query. Keys and values are form-encoded by
   * URLEncoder, so a space becomes '+': with entries a="x y", b=null, c=5 in that iteration order
   * the result is base?a=x+y&c=5. The order of parameters follows the map's own iteration order.
   */
  private String buildURLWithParams(String baseUrl, Map<String, Object> params) {
    try {
      URI sourceUri = new URI(baseUrl);
      StringBuilder queryParams = new StringBuilder();
      Function<? super Object, ? extends String> mapper = Objects::toString;
      for (Entry<String, Object> param : params.entrySet()) {
        // Non-null values are turned into strings with Objects.toString, so numbers and enums are
        // sent in their toString form.
        Optional<String> paramValue = Optional.ofNullable(param.getValue()).map(mapper);
        // skip null parameters
        if (!paramValue.isPresent()) {
          continue;
        }
        String query =
            URLEncoder.encode(param.getKey(), UTF_8_ENCODING)
                + "="
                + URLEncoder.encode(paramValue.get(), UTF_8_ENCODING);
        // The separator is written only once something is already in the builder, so skipped null
        // entries never leave a leading or doubled '&'.
        if (!queryParams.toString().isEmpty()) {
          queryParams.append("&");
        }
        queryParams.append(query);
      }
      // The query is already encoded, so it is appended as is, and '?' always goes in. When every
      // value is null, the result ends with a bare '?'.
      String fragment = sourceUri.getRawFragment();
      // The five-argument URI constructor keeps only scheme, authority and path; the raw fragment
      // captured above is re-attached after the new query.
      return new URI(
              sourceUri.getScheme(),
              sourceUri.getAuthority(),
              sourceUri.getPath(),
              null,
              null)
          .toString()
          + "?"
          + queryParams
          + (fragment == null ? "" : "#" + fragment);
    } catch (UnsupportedEncodingException | URISyntaxException e) {
      // Both checked exceptions are wrapped in IllegalStateException, so a malformed baseUrl
      // escapes makeSocialAccessTokenRequest past its TokenResponseException and IOException
      // handlers.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Same as builder(true), so the live-mode auth domain is preselected.
   */
  public static FullAuthOauthServiceBuilder builder() {
    return builder(true);
  }

  /**
   * Shared check of the client-level settings. requireSecret is false only for the authorization
   * URL, where the secret is never written. Each failure throws IllegalArgumentException before
   * any request object exists.
   */
  private void defaultClientParamCheck(boolean requireSecret) {
    if (Utils.isBlank(authDomain)) {
      throw new IllegalArgumentException("invalid auth domain");
    }
    if (Utils.isBlank(clientId)) {
      throw new IllegalArgumentException("invalid clientId");
    }
    if (requireSecret && Utils.isBlank(clientSecret)) {
      throw new IllegalArgumentException("invalid client secret");
    }
  }

  /**
   * Variant of tokenResponseHandler for the social endpoint. A 404 maps to an empty Optional
   * instead of an error, success is judged by isSuccessful rather than an exact 200, and a body
   * Jackson cannot parse becomes a TokenResponseException carrying the cause.
   */
  private Optional<OauthAccessToken> handleSocialAccessTokenRequest(HttpResponse response)
      throws TokenResponseException {
    // Checked first so that a 404 returns empty, even though the next branch treats any
    // unsuccessful status as an error.
    if (response.isNotFound()) return Optional.empty();
    if (!response.isSuccessful()) {
      OauthTokenErrorResponse error =
          Utils.safeConvertJson(response.getResponseContent(), OauthTokenErrorResponse.class);
      // When the error body is not the expected JSON, a placeholder with code json_exception
      // carries the raw body instead, so the caller still sees what the server sent.
      if (error == null) {
        error = new OauthTokenErrorResponse("json_exception", response.getResponseContent());
      }
      throw new TokenResponseException(error);
    }
    try {
      return Optional.of(
          jacksonObjectMapper.readValue(response.getResponseContent(), OauthAccessToken.class));
    } catch (JsonProcessingException e) {
      throw new TokenResponseException("Failed to process json response", e);
    }
  }

  /**
   * Only status 200 passes; any other status, including other 2xx codes, throws the server's
   * parsed error or the json_exception placeholder holding the raw body. Both revoke methods and
   * tokenResponseHandler rely on it.
   */
  public void checkErrorResponse(HttpResponse response) throws TokenResponseException {
    if (response.getStatusCode() != 200) {
      OauthTokenErrorResponse error =
          Utils.safeConvertJson(response.getResponseContent(), OauthTokenErrorResponse.class);
      if (error == null) {
        error = new OauthTokenErrorResponse("json_exception", response.getResponseContent());
      }
      throw new TokenResponseException(error);
    }
  }

  /**
   * Generate authorization url given configured parameters
   *
   * @return String url
   * @throws IllegalArgumentException
   */
  public String generateAuthorizationUrl() {
    // 1. verify parameters
    defaultClientParamCheck(false);
    // Beyond the client checks, responseType and redirectUri are required here. project, scopes,
    // state and the three enum settings are optional and are appended only when non-null.
    if (responseType == null) {
      throw new IllegalArgumentException("invalid response type");
    }
    if (Utils.isBlank(redirectUri)) {
      throw new IllegalArgumentException("invalid redirectUri");
    }
    // 2. build authorization url
    StringBuilder builder = new StringBuilder(getAuthorizeUrl());
    // redirect_uri, project, scope and state are encoded below. clientId is appended as given, so
    // it must already be URL-safe.
    builder.append("?response_type=" + responseType.toString());
    builder.append("&client_id=" + clientId);
    builder.append("&redirect_uri=" + Utils.utf8Encode(redirectUri));
    if (project != null) {
      builder.append("&project=" + Utils.utf8Encode(project));
    }
    // A builder-made service always has a non-null scopes set, so scope= is written even when no
    // scope was added. Scopes are joined with spaces before encoding: {read, write} becomes the
    // encoded form of "read write".
    if (scopes != null) {
      builder.append("&scope=" + Utils.utf8Encode(Utils.join(scopes, " ")));
    }
    if (state != null) {
      builder.append("&state=" + Utils.utf8Encode(state));
    }
    // Enum values go in through toString without encoding.
    if (accessType != null) {
      builder.append("&access_type=" + accessType.toString());
    }
    if (approvalPrompt != null) {
      builder.append("&approval_prompt=" + approvalPrompt.toString());
    }
    if (socialPrompt != null) {
      builder.append("&social_prompt=" + socialPrompt.toString());
    }
    return builder.toString();
  }

  /**
   * Generate sso setup url for sso token and continue url
   *
   * @param ssoToken SSO token (Required)
   * @param continueUrl Continue url (Required)
   * @param domains Set of allowed domains (Optional)
   * @return String url
   * @throws IllegalArgumentException
   */
  public String generateSsoSetupUrl(String ssoToken, String continueUrl, Set<String> domains) {
    // Needs only the auth domain and the two arguments; client id and secret play no part in this
    // URL.
    if (Utils.isBlank(authDomain)) {
      throw new IllegalArgumentException("invalid auth domain");
    }
    if (Utils.isBlank(continueUrl)) {
      throw new IllegalArgumentException("invalid continue url");
    }
    if (Utils.isBlank(ssoToken)) {
      throw new IllegalArgumentException("invalid sso token");
    }
    // liveMode, authDomain and isCustomDomain pick the endpoint; unlike the revoke URLs,
    // isUseAppspot is not passed.
    String authEndpoint = Constants.OAuth.getSSOSetupUrl(liveMode, authDomain, isCustomDomain);
    StringBuilder builder = new StringBuilder(authEndpoint);
    // The token becomes a path segment and continueUrl an encoded query value. The token is not
    // encoded here.
    builder.append('/').append(ssoToken).append("?continue=").append(Utils.utf8Encode(continueUrl));
    // Null or empty domains add no parameter. Otherwise the domains are joined with commas and
    // appended without utf8Encode, so {a.com} gives &domains=a.com.
    if (domains != null && !domains.isEmpty()) {
      builder.append("&domains=").append(Utils.join(domains, ","));
    }
    return builder.toString();
  }

  /**
   * Looks up the details of an access token with a GET on the token-info URL. A blank accessToken
   * throws TokenResponseException, whereas a blank domain throws IllegalArgumentException.
   */
  public OauthAccessToken getTokenInfo(String accessToken) throws TokenResponseException {
    // 1. verify parameters
    if (Utils.isBlank(authDomain)) {
      throw new IllegalArgumentException("invalid auth domain");
    }
    if (Utils.isBlank(accessToken)) {
      throw new TokenResponseException("invalid access token");
    }
    try {
      HttpRequest request = new HttpRequest(getTokenInfoUrl(), HttpMethod.GET);
      // The token travels in the Authorization header under the access_token scheme, not Bearer as
      // in the social request.
      request.addHeader("Authorization", "access_token " + accessToken);
      HttpResponse response = UrlFetcher.makeRequest(request);
      OauthAccessToken token = tokenResponseHandler(response);
      // The token passed in is written onto the parsed result, overwriting whatever the response
      // body supplied for that field.
      token.setAccessToken(accessToken);
      return token;
    } catch (TokenResponseException e) {
      throw e;
    } catch (IOException e) {
      throw new TokenResponseException("IOException: " + e.getMessage(), e);
    }
  }

  /**
   * Sends the request's properties as query parameters on a GET to the social access token URL,
   * with accessToken as a Bearer header. Null-valued properties are left out of the URL, and a 404
   * yields Optional.empty() rather than an exception. No argument is validated here.
   */
  public Optional<OauthAccessToken> makeSocialAccessTokenRequest(
      String accessToken, SocialAccessTokenRequest request) throws TokenResponseException {
    try {
      String requestUrl =
          buildURLWithParams(getSocialAccessTokenUrl(), Utils.toPropertyMap(request));
      HttpRequest httpRequest = new HttpRequest(requestUrl, HttpMethod.GET);
      httpRequest.addHeader("Authorization", "Bearer " + accessToken);
      HttpResponse response = UrlFetcher.makeRequest(httpRequest);
      return handleSocialAccessTokenRequest(response);
    } catch (TokenResponseException e) {
      throw e;
    } catch (IOException e) {
      throw new TokenResponseException(e.getMessage(), e);
    }
  }

  /**
   * Common sink for every grant. The request renders its own form body, which is posted as UTF-8
   * to getTokenUrl(), and the reply goes through tokenResponseHandler. This method does no
   * validation, so the calling grant's checks are the only ones applied.
   */
  public OauthAccessToken makeTokenRequest(OauthTokenRequest request) throws TokenResponseException {
    try {
      String formData = request.toFormParams();
      HttpRequest httpRequest = new HttpRequest(getTokenUrl(), HttpMethod.POST);
      httpRequest.setContentType("application/x-www-form-urlencoded");
      httpRequest.setPayload(formData.getBytes(StandardCharsets.UTF_8));
      HttpResponse response = UrlFetcher.makeRequest(httpRequest);
      return tokenResponseHandler(response);
    } catch (TokenResponseException e) {
      throw e;
    } catch (IOException e) {
      throw new TokenResponseException(e.getMessage(), e);
    }
  }

  /**
   * Defaults to the SHORT expiry type.
   */
  public OauthAccessToken refreshAccessToken(String refreshToken) throws TokenResponseException {
    return refreshAccessToken(refreshToken, OauthExpiryType.SHORT);
  }

  /**
   * Defaults to ONLINE access; the four-argument form then adds ssoToken=false.
   */
  public OauthAccessToken requestAccessTokenForAppleToken(
      String appleIdToken, String appleClientId, Set<String> scopes) throws TokenResponseException {
    return requestAccessTokenForAppleToken(
        appleIdToken, appleClientId, scopes, OauthAccessType.ONLINE);
  }

  public OauthAccessToken requestAccessTokenForClioToken(String clioToken, Set<String> scopes)
      throws TokenResponseException {
    return requestAccessTokenForClioToken(clioToken, scopes, OauthAccessType.ONLINE);
  }

  /**
   * Exchanges an authorization code for tokens. Unlike generateAuthorizationUrl it requires the
   * client secret, and it sends the configured redirectUri with the code.
   */
  public OauthAccessToken requestAccessTokenForCode(String code) throws TokenResponseException {
    // 1. Check parameters
    defaultClientParamCheck(true);
    if (Utils.isBlank(redirectUri)) {
      throw new IllegalArgumentException("invalid redirectUri");
    }
    if (Utils.isBlank(code)) {
      throw new IllegalArgumentException("invalid oauth code");
    }
    // 2. Get token object using auth code
    AuthCodeTokenRequest request = new AuthCodeTokenRequest(clientId, clientSecret);
    request.setCode(code);
    request.setRedirectUri(redirectUri);
    return makeTokenRequest(request);
  }

  public OauthAccessToken requestAccessTokenForFacebookToken(
      String facebookToken, Set<String> scopes) throws TokenResponseException {
    return requestAccessTokenForFacebookToken(facebookToken, scopes, OauthAccessType.ONLINE);
  }

  /**
   * Defaults to ONLINE access and isSso=false, going straight to the five-argument form.
   */
  public OauthAccessToken requestAccessTokenForGoogleOneTapToken(
      String googleClientId, String googleIdToken, Set<String> scopes)
      throws TokenResponseException {
    return requestAccessTokenForGoogleOneTapToken(
        googleClientId, googleIdToken, scopes, OauthAccessType.ONLINE, false);
  }

  public OauthAccessToken requestAccessTokenForGoogleToken(String googleToken, Set<String> scopes)
      throws TokenResponseException {
    return requestAccessTokenForGoogleToken(googleToken, scopes, OauthAccessType.ONLINE);
  }

  public OauthAccessToken requestAccessTokenForMicrosoftToken(
      String microsoftToken, Set<String> scopes) throws TokenResponseException {
    return requestAccessTokenForMicrosoftToken(microsoftToken, scopes, OauthAccessType.ONLINE);
  }

  /**
   * Defaults to ONLINE access and no account id; the (String) cast binds the call to the overload
   * whose last parameter is the account id.
   */
  public OauthAccessToken requestAccessTokenForResourceCredentials(
      String username, String password, Set<String> scopes)
      throws TokenResponseException, MFAException {
    return requestAccessTokenForResourceCredentials(
        username, password, scopes, OauthAccessType.ONLINE, (String) null);
  }

  /**
   * Has no shorter overload, so the caller must pass accessType; null is rejected as in the other
   * grants.
   */
  public OauthAccessToken requestAccessTokenForServiceAuthToken(
      String family, Set<String> scopes, OauthAccessType accessType) throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(family)) {
      throw new IllegalArgumentException("invalid serivce auth token");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException("invalid accessType, must be either ONLINE or OFFLINE");
    }
    ServiceAuthTokenRequest request = new ServiceAuthTokenRequest(clientId, clientSecret);
    // The family argument becomes the request's auth token.
    request.setAuthToken(family);
    request.setScope(scopes);
    request.setAccessType(accessType);
    return makeTokenRequest(request);
  }

  /**
   * Defaults to the SHORT expiry type.
   */
  public OauthAccessToken requestAccessTokenWithJWT(String jwt) throws TokenResponseException {
    return requestAccessTokenWithJWT(jwt, OauthExpiryType.SHORT);
  }

  /**
   * GET form of revocation that puts the token in the query string of the revoke URL. It returns
   * true whenever no exception was thrown and never returns false.
   */
  @Deprecated
  public boolean revokeAccessToken(String accessToken) throws TokenResponseException {
    // 1. verify parameters
    if (Utils.isBlank(authDomain)) {
      throw new IllegalArgumentException("invalid auth domain");
    }
    if (Utils.isBlank(accessToken)) {
      throw new TokenResponseException("invalid access token");
    }
    // 2. make revocation request
    String requestUrl =
        Constants.OAuth.getRevokeTokenUrl(
                liveMode, authDomain, isCustomDomain, isUseAppspot())
            + "?token="
            + accessToken;
    // checkErrorResponse throws on any status other than 200, which is the only way this method
    // reports a failed revocation.
    try {
      checkErrorResponse(UrlFetcher.makeGetRequest(requestUrl));
    } catch (TokenResponseException e) {
      throw e;
    } catch (IOException e) {
      throw new TokenResponseException(e.getMessage(), e);
    }
    return true;
  }

  /**
   * Revokes a token by posting it, with its type hint, as a form body to the v1 revoke URL. A
   * blank domain throws IllegalArgumentException, while a blank token or null hint throws
   * TokenResponseException. As with revokeAccessToken, failure is signalled only by an exception.
   */
  public boolean revokeToken(String token, OauthTokenTypeHint hint)
      throws TokenResponseException {
    // 1. verify parameters
    if (Utils.isBlank(authDomain)) {
      throw new IllegalArgumentException("invalid auth domain");
    }
    if (Utils.isBlank(token)) {
      throw new TokenResponseException("invalid access token");
    }
    if (hint == null) {
      throw new TokenResponseException("invalid token type hint");
    }
    // 2. make revocation request
    String requestUrl =
        Constants.OAuth.getRevokeTokenV1Url(
            liveMode, authDomain, isCustomDomain, isUseAppspot());
    try {
      RevokeTokenRequest request = new RevokeTokenRequest(token, hint);
      String formData = request.toFormParams();
      HttpRequest httpRequest = new HttpRequest(requestUrl, HttpMethod.POST);
      httpRequest.setContentType("application/x-www-form-urlencoded");
      httpRequest.setPayload(formData.getBytes(StandardCharsets.UTF_8));
      checkErrorResponse(UrlFetcher.makeRequest(httpRequest));
    } catch (TokenResponseException e) {
      throw e;
    } catch (IOException e) {
      throw new TokenResponseException(e.getMessage(), e);
    }
    return true;
  }

  /**
   * Turns a token endpoint reply into an OauthAccessToken. A non-200 status first throws the
   * parsed server error, and then the body is read with Jackson. A body of JSON null makes
   * readValue return null, which is rejected. That IllegalArgumentException, like any parse
   * exception, is caught by the broad handler below and rethrown as a TokenResponseException with
   * the raw body in its message.
   */
  public OauthAccessToken tokenResponseHandler(HttpResponse response)
      throws TokenResponseException {
    checkErrorResponse(response);
    try {
      OauthAccessToken oauthTokenResponse =
          jacksonObjectMapper.readValue(response.getResponseContent(), OauthAccessToken.class);
      if (oauthTokenResponse == null) {
        throw new IllegalArgumentException("invalid json content from full auth");
      }
      return oauthTokenResponse;
    } catch (Exception exception) {
      throw new TokenResponseException(
          exception.getMessage()
              + ". \n Got "
              + response.getResponseContent()
              + " \n response content: "
              + response.getResponseContent());
    }
  }

  /**
   * Presets liveMode and the matching default auth domain from Constants. Both can still be
   * overridden through the builder's setters, but changing liveMode later does not change the auth
   * domain already set.
   */
  public static FullAuthOauthServiceBuilder builder(boolean liveMode) {
    return new FullAuthOauthServiceBuilder()
        .liveMode(liveMode)
        .authDomain(Constants.getAuthDomain(liveMode));
  }

  /**
   * Full refresh form: it needs client id and secret, a non-blank refresh token and an expiry
   * type, which is sent as its toString value.
   */
  public OauthAccessToken refreshAccessToken(String refreshToken, OauthExpiryType expayType)
      throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(refreshToken)) {
      throw new IllegalArgumentException("invalid refresh token");
    }
    if (expayType == null) {
      throw new IllegalArgumentException("invalid expiry type");
    }
    RefreshTokenRequest request = new RefreshTokenRequest(clientId, clientSecret);
    request.setRefreshToken(refreshToken);
    request.setExpiryType(expayType.toString());
    return makeTokenRequest(request);
  }

  /**
   * Adds ssoToken=false and delegates to the five-argument form, which holds the checks.
   */
  public OauthAccessToken requestAccessTokenForAppleToken(
      String appleIdToken,
      String appleClientId,
      Set<String> scopes,
      OauthAccessType accessType)
      throws TokenResponseException {
    return requestAccessTokenForAppleToken(appleIdToken, appleClientId, scopes, accessType, false);
  }

  /**
   * Adds ssoToken=false; the four-argument form then adds a null account id.
   */
  public OauthAccessToken requestAccessTokenForClioToken(
      String clioToken, Set<String> scopes, OauthAccessType accessType)
      throws TokenResponseException {
    return requestAccessTokenForClioToken(clioToken, scopes, accessType, false);
  }

  /**
   * Adds ssoToken=false and no account id.
   */
  public OauthAccessToken requestAccessTokenForFacebookToken(
      String facebookToken, Set<String> scopes, OauthAccessType accessType)
      throws TokenResponseException {
    return requestAccessTokenForFacebookToken(facebookToken, scopes, accessType, false, null);
  }

  /**
   * Both googleClientId and googleIdToken are required, along with non-empty scopes and an access
   * type. This grant has no account id variant, and isSso sets the request's SSO flag.
   */
  public OauthAccessToken requestAccessTokenForGoogleOneTapToken(
      String googleClientId,
      String googleIdToken,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean isSso)
      throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(googleClientId)) {
      throw new IllegalArgumentException("invalid google AccessToken");
    }
    if (Utils.isBlank(googleIdToken)) {
      throw new IllegalArgumentException("invalid googleIdToken");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException(
          "invalid accessType, must be either ONLINE or OFFLINE ");
    }
    GoogleOneTapTokenRequest request = new GoogleOneTapTokenRequest(clientId, clientSecret);
    request.setGoogleClientId(googleClientId);
    request.setGoogleIdToken(googleIdToken);
    request.setScope(scopes);
    request.setAccessType(accessType.toString());
    request.setSsoToken(isSso);
    return makeTokenRequest(request);
  }

  public OauthAccessToken requestAccessTokenForGoogleToken(
      String googleToken, Set<String> scopes, OauthAccessType accessType)
      throws TokenResponseException {
    return requestAccessTokenForGoogleToken(googleToken, scopes, accessType, false, null);
  }

  public OauthAccessToken requestAccessTokenForMicrosoftToken(
      String microsoftToken, Set<String> scopes, OauthAccessType accessType)
      throws TokenResponseException {
    return requestAccessTokenForMicrosoftToken(microsoftToken, scopes, accessType, false);
  }

  /**
   * Resource-owner form with an account id, ONLINE access and no SSO flag.
   */
  public OauthAccessToken requestAccessTokenForResourceCredentials(
      String username, String password, Set<String> scopes, String accountId)
      throws TokenResponseException, MFAException {
    return requestAccessTokenForResourceCredentials(
        username, password, scopes, OauthAccessType.ONLINE, accountId);
  }

  /**
   * The JWT bearer request carries no client id or secret, so only the auth domain and a non-blank
   * jwt are checked. The expiry type goes in as the enum itself, not as its string form as in
   * refreshAccessToken.
   */
  public OauthAccessToken requestAccessTokenWithJWT(String jwt, OauthExpiryType expayType)
      throws TokenResponseException {
    if (Utils.isBlank(authDomain)) {
      throw new IllegalArgumentException("invalid auth domain");
    }
    if (Utils.isBlank(jwt)) {
      throw new IllegalArgumentException("invalid jwt");
    }
    JwtBearerTokenRequest request = new JwtBearerTokenRequest();
    request.setJwt(jwt);
    request.setExpiryType(expayType);
    return makeTokenRequest(request);
  }

  /**
   * Full form of requestAccessTokenForAppleToken. Besides the client credentials it needs the ID
   * token, the provider client id, at least one scope and an access type, and it has no account id
   * variant.
   */
  public OauthAccessToken requestAccessTokenForAppleToken(
      String appleIdToken,
      String appleClientId,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean ssoToken)
      throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(appleIdToken)) {
      throw new IllegalArgumentException("invalid apple Id Token");
    }
    if (Utils.isBlank(appleClientId)) {
      throw new IllegalArgumentException("invalid apple client Id");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException(
          "invalid accessType, must be either ONLINE or OFFLINE");
    }
    AppleTokenRequest request = new AppleTokenRequest(clientId, clientSecret);
    request.setAppleIdToken(appleIdToken);
    request.setAppleClientId(appleClientId);
    request.setScope(scopes);
    request.setAccessType(accessType.toString());
    request.setSsoToken(ssoToken);
    return makeTokenRequest(request);
  }

  /**
   * Passes a null account id, so setAccountId is never called in the full form.
   */
  public OauthAccessToken requestAccessTokenForClioToken(
      String clioToken, Set<String> scopes, OauthAccessType accessType, boolean ssoToken)
      throws TokenResponseException {
    return requestAccessTokenForClioToken(clioToken, scopes, accessType, ssoToken, null);
  }

  public OauthAccessToken requestAccessTokenForFacebookToken(
      String facebookToken,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean ssoToken)
      throws TokenResponseException {
    return requestAccessTokenForFacebookToken(facebookToken, scopes, accessType, ssoToken, null);
  }

  public OauthAccessToken requestAccessTokenForGoogleToken(
      String googleToken, Set<String> scopes, OauthAccessType accessType, boolean ssoToken)
      throws TokenResponseException {
    return requestAccessTokenForGoogleToken(googleToken, scopes, accessType, ssoToken, null);
  }

  /**
   * Full form of requestAccessTokenForMicrosoftToken, with no account id variant. It needs a
   * non-blank provider token, non-empty scopes and a non-null accessType.
   */
  public OauthAccessToken requestAccessTokenForMicrosoftToken(
      String microsoftToken, Set<String> scopes, OauthAccessType accessType, boolean ssoToken)
      throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(microsoftToken)) {
      throw new IllegalArgumentException("invalid microsoft AccessToken");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException("invalid accessType, must be either ONLINE or OFFLINE");
    }
    MicrosoftTokenRequest request = new MicrosoftTokenRequest(clientId, clientSecret);
    request.setMicrosoftToken(microsoftToken);
    request.setScope(scopes);
    request.setAccessType(accessType.toString());
    request.setSsoToken(ssoToken);
    return makeTokenRequest(request);
  }

  public OauthAccessToken requestAccessTokenForResourceCredentials(
      String username, String password, Set<String> scopes, OauthAccessType accessType)
      throws TokenResponseException, MFAException {
    return requestAccessTokenForResourceCredentials(
        username, password, scopes, accessType, false, null);
  }

  /**
   * Full form that every shorter requestAccessTokenForClioToken overload ends in.
   */
  public OauthAccessToken requestAccessTokenForClioToken(
      String clioToken,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean ssoToken,
      String accountId)
      throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(clioToken)) {
      throw new IllegalArgumentException("invalid clio Token");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException("invalid accessType, must be either ONLINE or OFFLINE");
    }
    ClioTokenRequest request = new ClioTokenRequest(clientId, clientSecret);
    request.setClioToken(clioToken);
    request.setScope(scopes);
    request.setAccessType(accessType.toString());
    request.setSsoToken(ssoToken);
    // A null or empty account id leaves setAccountId uncalled, so the request keeps its own
    // default for that field.
    if (!Utils.isNullOrEmpty(accountId)) {
      request.setAccountId(accountId);
    }
    return makeTokenRequest(request);
  }

  /**
   * Full form that every shorter requestAccessTokenForFacebookToken overload ends in; the account
   * id is set only when non-empty.
   */
  public OauthAccessToken requestAccessTokenForFacebookToken(
      String facebookToken,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean ssoToken,
      String accountId)
      throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(facebookToken)) {
      throw new IllegalArgumentException("invalid facebook AccessToken");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException("invalid accessType, must be either ONLINE or OFFLINE");
    }
    FacebookTokenRequest request = new FacebookTokenRequest(clientId, clientSecret);
    request.setFacebookToken(facebookToken);
    request.setScope(scopes);
    request.setAccessType(accessType.toString());
    request.setSsoToken(ssoToken);
    if (!Utils.isNullOrEmpty(accountId)) {
      request.setAccountId(accountId);
    }
    return makeTokenRequest(request);
  }

  /**
   * Full form that every shorter requestAccessTokenForGoogleToken overload ends in; the account id
   * is set only when non-empty.
   */
  public OauthAccessToken requestAccessTokenForGoogleToken(
      String googleToken,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean ssoToken,
      String accountId)
      throws TokenResponseException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(googleToken)) {
      throw new IllegalArgumentException("invalid google AccessToken");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException(
          "invalid accessType, must be either ONLINE or OFFLINE ");
    }
    GoogleTokenRequest request = new GoogleTokenRequest(clientId, clientSecret);
    request.setGoogleToken(googleToken);
    request.setScope(scopes);
    request.setAccessType(accessType.toString());
    request.setSsoToken(ssoToken);
    if (!Utils.isNullOrEmpty(accountId)) {
      request.setAccountId(accountId);
    }
    return makeTokenRequest(request);
  }

  /**
   * Resource-owner form with an explicit access type and account id, and the SSO flag false.
   */
  public OauthAccessToken requestAccessTokenForResourceCredentials(
      String username,
      String password,
      Set<String> scopes,
      OauthAccessType accessType,
      String accountId)
      throws TokenResponseException, MFAException {
    return requestAccessTokenForResourceCredentials(
        username, password, scopes, accessType, false, accountId);
  }

  /**
   * Resource-owner form with the SSO flag and no account id.
   */
  public OauthAccessToken requestAccessTokenForResourceCredentials(
      String username,
      String password,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean ssoToken)
      throws TokenResponseException, MFAException {
    return requestAccessTokenForResourceCredentials(
        username, password, scopes, accessType, ssoToken, null);
  }

  /**
   * Password grant that every resource-owner overload ends in. Besides the client checks it needs
   * username, password, at least one scope and an access type. A successful reply can still demand
   * a second factor, which this method reports by throwing MFAException instead of returning.
   */
  public OauthAccessToken requestAccessTokenForResourceCredentials(
      String username,
      String password,
      Set<String> scopes,
      OauthAccessType accessType,
      boolean ssoToken,
      String accountId)
      throws TokenResponseException, MFAException {
    defaultClientParamCheck(true);
    if (Utils.isBlank(username)) {
      throw new IllegalArgumentException("invalid username");
    }
    if (Utils.isBlank(password)) {
      throw new IllegalArgumentException("invalid password");
    }
    if (Utils.isNullOrEmpty(scopes)) {
      throw new IllegalArgumentException("invalid scopes, must have at least one scope");
    }
    if (accessType == null) {
      throw new IllegalArgumentException(
          "invalid accessType, must be either ONLINE or OFFLINE ");
    }
    ResourceOwnerTokenRequest request = new ResourceOwnerTokenRequest(clientId, clientSecret);
    request.setUsername(username);
    request.setPassword(password);
    request.setScope(scopes);
    request.setAccessType(accessType.toString());
    request.setSsoToken(ssoToken);
    if (!Utils.isNullOrEmpty(accountId)) {
      request.setAccountId(accountId);
    }
    OauthAccessToken tokenObj = makeTokenRequest(request);
    // A reply whose data marks MFA as enabled is not a finished login. Its session token, enabled
    // flag, available types and code are copied into an MFASession and thrown, so the caller never
    // receives tokenObj in that case. With no data, or with MFA off, the token is returned as is.
    if (tokenObj.getData() != null && tokenObj.getData().isMFAEnabled()) {
      MFASession mfaSession =
          new MFASession(
              tokenObj.getData().getMfaSessionToken(),
              tokenObj.getData().isMFAEnabled(),
              tokenObj.getData().getAvailableMFATypes(),
              tokenObj.getData().getMfaCode());
      throw new MFAException(mfaSession);
    }
    return tokenObj;
  }

  /**
   * Passes an empty domain set, so no domains parameter is added.
   */
  public String generateSsoSetupUrl(String ssoToken, String continueUrl) {
    return generateSsoSetupUrl(ssoToken, continueUrl, new HashSet<String>());
  }

  /**
   * Lombok builder with fluent setters named after each field, plus hand-written scope methods.
   * Its constructor is package-private, so code outside the package gets one through
   * FullAuthOauthService.builder. build leaves the builder's state intact, so the builder can be
   * reused, and later changes do not reach services already built.
   */
  @NoArgsConstructor(access = AccessLevel.PACKAGE)
  @Setter
  @Accessors(fluent = true)
  @ToString
  public static class FullAuthOauthServiceBuilder {

    private boolean liveMode;
    private String authDomain;
    private boolean isCustomDomain;
    private boolean useAppspot;
    private boolean ssl;
    private String project;
    private OauthResponseType responseType;
    private String clientId;
    private String clientSecret;
    /**
     * Kept as a mutable list so scope can append to it; repeats are allowed here and collapse in
     * build.
     */
    private ArrayList<String> scopes;
    private String redirectUri;
    private String state;
    private OauthAccessType accessType;
    private OauthApprovalPrompt approvalPrompt;
    private OauthApprovalPrompt socialPrompt;

    /**
     * Turns the collected list into the service's scope set, which is unmodifiable in every
     * branch, then passes each field to the constructor.
     */
    public FullAuthOauthService build() {
      Set<String> scopes;
      // A null list counts as zero scopes, so a service built without any scope call gets an empty
      // set, never null.
      switch (this.scopes == null ? 0 : this.scopes.size()) {
        case 0:
          scopes = Collections.emptySet();
          break;
        case 1:
          // Exactly one scope becomes an immutable singleton; a null element added through
          // scope(null) is kept as is.
          scopes = Collections.singleton(this.scopes.get(0));
          break;
        default:
          // Initial capacity is sized so that addAll never grows the table at the default load
          // factor: 6 scopes give 6 + 1 + 1 = 8, and 8 * 0.75 = 6. Sizes of 2^30 and above fall
          // back to Integer.MAX_VALUE.
          Set<String> scopeSet =
              new LinkedHashSet<>(
                  (this.scopes.size() < 1073741824
                      ? this.scopes.size() + 1 + (this.scopes.size() - 3) / 3
                      : Integer.MAX_VALUE));
          scopeSet.addAll(this.scopes);
          // LinkedHashSet keeps the first position of each scope and drops repeats, so [read,
          // write, read] becomes [read, write]. The wrapper blocks changes through the service's
          // getter.
          scopes = Collections.unmodifiableSet(scopeSet);
      }
      return new FullAuthOauthService(
          this.liveMode,
          this.authDomain,
          this.isCustomDomain,
          this.useAppspot,
          this.ssl,
          this.project,
          this.responseType,
          this.clientId,
          this.clientSecret,
          scopes,
          this.redirectUri,
          this.state,
          this.accessType,
          this.approvalPrompt,
          this.socialPrompt);
    }

    /**
     * Empties the list but keeps it, so a later build yields the empty set.
     */
    public FullAuthOauthServiceBuilder clearScopes() {
      if (this.scopes != null) {
        this.scopes.clear();
      }
      return this;
    }

    /**
     * Appends one scope and creates the list on first use; duplicates and null are accepted here
     * and settled in build.
     */
    public FullAuthOauthServiceBuilder scope(String scope) {
      if (this.scopes == null) {
        this.scopes = new ArrayList<>();
      }
      this.scopes.add(scope);
      return this;
    }

    /**
     * Appends each element of the given collection in its iteration order; a null collection
     * throws NullPointerException instead of being ignored.
     */
    public FullAuthOauthServiceBuilder scopes(Collection<? extends String> scopes) {
      if (scopes == null) {
        throw new NullPointerException("scopes cannot be null");
      }
      if (this.scopes == null) {
        this.scopes = new ArrayList<>();
      }
      this.scopes.addAll(scopes);
      return this;
    }
  }
}
