package com.dalsanix.anywhereworks.http;

/**
 * The HTTP verbs an HttpHelper request can carry. HttpHelper.setRequestMethod stores the constant's
 * name, which HttpRequestHelper hands to HttpURLConnection as the verb.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH
}
