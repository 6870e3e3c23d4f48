package com.synorix.api.helper;

/**
 * A cache the caller supplies to AccessTokenCacheHelper (in memory, memcache, ...). Values are
 * OauthAccessToken objects kept for at most the given number of seconds.
 */
public interface TokenCacher {
    Object get(String key);

    void put(String key, Object value, int expirySeconds);

    void remove(String key);
}
