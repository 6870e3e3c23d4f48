/*
 * Mutable description of an HTTP request that UrlFetcher sends. It holds the URL, method, optional
 * payload and content type, headers, and a timeout in seconds.
 */
package com.synorix.api.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class HttpRequest {

    @Getter
    private URL url;
    @Getter
    private byte[] payload;
    @Getter @Setter
    private HttpMethod method;
    @Getter @Setter
    private String contentType;
    /**
     * Null until the first addHeader or setHeaders call, so readers must handle null, as
     * getHeaderValue does.
     */
    @Getter @Setter
    private Map<String, String> headers;
    /**
     * In seconds; UrlFetcher uses 30 when this is zero or negative.
     */
    @Getter @Setter
    private int connectionTimeOut;

    public HttpRequest(String url, HttpMethod method) throws MalformedURLException{
        setUrl(url);
        this.method = method;
    }

    public void setUrl(URL url){
        this.url = url;
    }

    /**
     * An unparseable string throws MalformedURLException before assignment, so the previous URL is
     * kept.
     */
    public void setUrl(String url) throws MalformedURLException{
        this.url = new URL(url);
    }

    public void setPayload(byte[] payload){
        this.payload = payload;
    }

    /**
     * Stores the token as the header value unchanged, so any scheme prefix must already be part of
     * it.
     */
    public void setAuthorization(String token){
        addHeader("Authorization", token);
    }

    public void addHeader(String key, String value){
        if(headers == null){
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    public String getHeaderValue(String key){
        if(headers == null){
            return null;
        }
        return headers.get(key);
    }


}
