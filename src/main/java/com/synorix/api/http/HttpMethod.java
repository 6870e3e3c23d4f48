package com.synorix.api.http;

/**
 * The HTTP verbs of the auth client. UrlFetcher sends toString(), the constant's name, as the verb.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH
}
