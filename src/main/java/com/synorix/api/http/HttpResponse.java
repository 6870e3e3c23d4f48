/*
 * Holds a fetched response's status code, body text and header lists; isSuccessful counts any 2xx
 * status as success.
 */
package com.synorix.api.http;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class HttpResponse {

    private int statusCode;
    private String responseContent;
    private Map<String, List<String>> headers;

    public boolean isSuccessful(){
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isNotFound(){
        return statusCode == 404;
    }
}
