/*
 * Four request verbs; HttpHelper stores the chosen constant's name as its method string.
 */
package com.dalsanix.voiceclientsdk.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
