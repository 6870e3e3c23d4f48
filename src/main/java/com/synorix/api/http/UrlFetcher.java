/*
 * Sends an HttpRequest over an HttpURLConnection instrumented by Firebase Performance and converts
 * the reply into an HttpResponse. makeRequest applies timeouts, merges the SDK user agent into the
 * request headers, and writes any payload for non-GET methods. It then reads the body from the
 * input or error stream and disconnects in a finally block. makeGetRequest wraps a bare GET.
 */
package com.synorix.api.http;

import util.StringBuilderFactory;

import com.synorix.api.constants.SDKInfo;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import lombok.experimental.UtilityClass;

/**
 * A utility for performing an HTTP request to a given URL.
 */
@UtilityClass
public final class UrlFetcher {

  /**
   * Mutates the caller's request: it creates the header map if missing and places the SDK agent
   * after any caller-supplied agent. For example, "MyApp " becomes "MyApp;" followed by the SDK
   * string.
   */
  private static void attachSDKInfo(HttpRequest request){

    if(request.getHeaders() == null){
      request.setHeaders(new HashMap<>());
    }

    String userAgent = request.getHeaders().get("User-Agent");
    String sdkUserAgent = StringBuilderFactory.create(userAgent != null && !userAgent.trim().isEmpty() ? userAgent.trim()+";" : "")
            .append(SDKInfo.getUserAgent())
            .toString();
    request.getHeaders().put("User-Agent", sdkUserAgent);

  }
  /**
   * Performs an HTTP GET request to the specified URL.
   *
   * @param reqUrl URL to fetch.
   * @return The response of the fetched URL.
   * @throws IOException If an I/O error occurs.
   */
  public static HttpResponse makeGetRequest(String reqUrl) throws IOException {
    return makeRequest(new HttpRequest(reqUrl,HttpMethod.GET));
  }

  public static HttpResponse makeRequest(HttpRequest httpRequest) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(httpRequest.getUrl().openConnection());
    connection.setRequestMethod(httpRequest.getMethod().toString());
    // The timeout is in seconds and is used for both connect and read; 0 or below means 30. For
    // example, 10 becomes 10000 ms.
    connection.setConnectTimeout((httpRequest.getConnectionTimeOut() > 0 ? httpRequest.getConnectionTimeOut() : 30) * 1000);
    connection.setReadTimeout((httpRequest.getConnectionTimeOut() > 0 ? httpRequest.getConnectionTimeOut() : 30) * 1000);
    try {

    attachSDKInfo(httpRequest);
    // Redirects are not followed, so a 3xx status is returned as the response itself.
    connection.setInstanceFollowRedirects(false);

    if(httpRequest.getHeaders() != null){
      for(String headerName : httpRequest.getHeaders().keySet()){
         connection.setRequestProperty(headerName,httpRequest.getHeaderValue(headerName));
      }
    }

    // Content-Type is set for every non-GET method even when there is no payload; output is
    // enabled only when there is a payload to write.
    if(httpRequest.getMethod() != HttpMethod.GET){ //GET Request doesn't expect payload
      connection.setRequestProperty("Content-Type",httpRequest.getContentType());
      if(httpRequest.getPayload() != null){
      connection.setDoOutput(true);
      try (OutputStream outputStream = connection.getOutputStream()) {
        outputStream.write(httpRequest.getPayload());
        outputStream.flush();
      }
      }
    }

    StringBuilder builder = new StringBuilder();
    InputStream inputStream = null;
    try {
      // getInputStream throws for error statuses. The error stream is then read so an error body
      // is still captured; if that stream is null the body stays empty.
      inputStream = connection.getInputStream();
    }catch(IOException exception){
      if(connection.getResponseCode() != 200){
        inputStream = connection.getErrorStream();
      }
    }

    if(inputStream != null) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      String tempLine = null;

      try {
        // readLine drops line terminators, so the lines of a multi-line body are joined without
        // separators.
        while ((tempLine = reader.readLine()) != null) {
          builder.append(tempLine);
        }
      } finally {
        reader.close();
      }
    }

    HttpResponse httpResponse = new HttpResponse();
    httpResponse.setStatusCode(connection.getResponseCode());
    httpResponse.setResponseContent(builder.toString());
    httpResponse.setHeaders(connection.getHeaderFields());
    return httpResponse;
    } finally {
      // Runs on every path, including exceptions thrown while writing the payload or reading the
      // body.
      connection.disconnect();
    }
  }
}
