/*
 * Caches OAuth access tokens in a TokenCacher in front of a FullAuthOauthService.
 * Token-introspection results are keyed by Utils.md5Hash of the prefixed token, and
 * service-account tokens by Utils.md5Hash of the client id, expiry type and sorted scopes. Both
 * lookup paths read through getTokenFromCache, which evicts entries that isExpired reports as
 * expired for the given timeout. On a miss the helper calls the service and stores the result for
 * a time derived from its expiresIn.
 */
package com.synorix.api.helper;


import com.synorix.api.enums.OauthExpiryType;
import com.synorix.api.model.oauth.OauthAccessToken;
import com.synorix.api.service.FullAuthOauthService;
import com.synorix.api.service.ServiceAccountCredentials;
import com.synorix.api.utils.Preconditions;
import com.synorix.api.utils.Utils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AccessTokenCacheHelper {

  private final TokenCacher cacher;
  private final FullAuthOauthService service;

  public AccessTokenCacheHelper(FullAuthOauthService service, TokenCacher cacher) {
    this.cacher = cacher;
    this.service = service;
    Preconditions.check(service == null, "invalid auth service");
    Preconditions.check(cacher == null, "invalid cacher");
  }

  /**
   * Key for introspected tokens: "_authCache:token:" plus the raw token, passed through
   * Utils.md5Hash.
   */
  private static String generateAccessTokenCacheKey(String accessToken) {
    StringBuilder sb = new StringBuilder("_authCache:");
    sb.append("token:").append(accessToken);
    return Utils.md5Hash(sb.toString());
  }


  private OauthAccessToken generateServerAccessToken(
      ServiceAccountCredentials serviceAccountCredentials, Collection<String> scopes,
      OauthExpiryType expiryType) throws IOException {
    // Builds a JWT from the credentials for the requested scopes and exchanges it with the service
    // for a token of the given expiry type.
    return service.requestAccessTokenWithJWT(serviceAccountCredentials.jwtString(scopes), expiryType);
  }

  /**
   * Keyed by the client id and expiry type too, so one account never gets another's token. Scopes
   * are sorted so the same set in any order shares one entry. For example, client "c" asking
   * short-lived ["b","a"] or ["a","b"] both hash "_authCache:server:c:short:a,b". Duplicate
   * scopes still change the key.
   */
  public static String generateServerTokenCacheKey(
      ServiceAccountCredentials serviceAccountCredentials, Collection<String> scopes,
      OauthExpiryType expiryType) {
    // Copied before sorting so the caller's collection is not reordered.
    List<String> scopesList = new ArrayList<>(scopes);
    Collections.sort(scopesList);
    StringBuilder sb = new StringBuilder("_authCache:");
    sb.append("server:").append(serviceAccountCredentials.getClientId()).append(":")
        .append(expiryType).append(":").append(Utils.join(scopesList, ","));
    return Utils.md5Hash(sb.toString());
  }

  private OauthAccessToken getTokenFromCache(String key, Duration timeout) {
    if (key == null) {
      // A null key is rejected here rather than being passed to the cacher.
      throw new NullPointerException("invalid cache key");
    }

    OauthAccessToken accessToken = (OauthAccessToken) cacher.get(key);
    // An entry that isExpired reports as expired for the timeout, in seconds, is removed and
    // treated as a miss, so the caller fetches a fresh token.
    if ((accessToken != null) && accessToken.isExpired(timeout.getSeconds())) {
      cacher.remove(key);
      accessToken = null;
    }
    return accessToken;
  }

  public OauthAccessToken getAccessTokenInfo(String accessToken) throws IOException {
    if (Utils.isBlank(accessToken)) {
      return null;
    }

    String cacheKey = generateAccessTokenCacheKey(accessToken);
    // Introspected tokens use a fixed five-minute timeout.
    OauthAccessToken tokenInfo = getTokenFromCache(cacheKey, Duration.ofMinutes(5));
    if (tokenInfo != null) {
      return tokenInfo;
    }
    // On a miss the service is queried. A null result is not cached, so later calls ask the
    // service again.
    tokenInfo = service.getTokenInfo(accessToken);
    if (tokenInfo != null) {
      // Cached for the token's lifetime capped at one hour. For example, expiresIn 7200 is stored
      // for 3600 seconds, and expiresIn 600 for 600 seconds.
      cacher.put(cacheKey, tokenInfo, (int) Math.min(tokenInfo.getExpiresIn(), 3600));
    }
    return tokenInfo;
  }

  public OauthAccessToken getServerAccessToken(ServiceAccountCredentials serviceAccountCredentials
      , Collection<String> scopes) throws IOException {
    // Defaults to a short-lived token and a five-minute timeout.
    return getServerAccessToken(serviceAccountCredentials, scopes, OauthExpiryType.SHORT,
        Duration.ofMinutes(5));
  }


  public OauthAccessToken getServerAccessToken(ServiceAccountCredentials serviceAccountCredentials
      , Collection<String> scopes, OauthExpiryType expiryType) throws IOException {
    return getServerAccessToken(serviceAccountCredentials, scopes, expiryType,
        Duration.ofMinutes(5));
  }

  public OauthAccessToken getServerAccessToken(
      ServiceAccountCredentials serviceAccountCredentials, Collection<String> scopes
      , OauthExpiryType expiryType, Duration timeout) throws IOException {

    Preconditions.check(serviceAccountCredentials == null, "invalid credentials ");
    Preconditions.check(expiryType == null, "invalid expiry type ");
    Preconditions.check(Utils.isNullOrEmpty(scopes), "invalid scopes");
    // Null, empty and whitespace-only scopes are rejected before a cache key is built.
    Preconditions.check(scopes.stream().anyMatch(scope -> scope == null || scope.trim().isEmpty()), "invalid"
        + " scopes");

    String cacheKey = generateServerTokenCacheKey(serviceAccountCredentials, scopes, expiryType);
    OauthAccessToken accessToken = getTokenFromCache(cacheKey, timeout);

    if (accessToken != null) {
      return accessToken;
    }
    accessToken = generateServerAccessToken(serviceAccountCredentials, scopes, expiryType);
    // Unlike introspection there is no one-hour cap: the entry lives for the full expiresIn, cast
    // to int.
    int cacheTime = (int) accessToken.getExpiresIn();
    cacher.put(cacheKey, accessToken, cacheTime);
    return accessToken;
  }
}
