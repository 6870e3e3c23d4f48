/*
 * Re-sends each stored failed HTTP request once in a single pass. Requests answered with 200 or
 * 201 are dropped from the list, and the rest are saved back to FailedRequestStore.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;

import app.chat.FailedRequestStore;
import app.chat.SentryReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RetryHttpRequestService extends IntentService
{
  public RetryHttpRequestService()
  {
    super("RetryHttpRequestService");
  }

  protected void onHandleIntent(@Nullable Intent intent)
  {
    FailedRequestStore failedRequestStore = new FailedRequestStore();
    List<HttpHelper> failedRequests = failedRequestStore.getFailedRequests();

    // A null or empty list means nothing is sent and nothing is saved.
    if(failedRequests != null && failedRequests.size() != 0) {
      List<HttpHelper> removableRequests = new ArrayList<>();
      for(HttpHelper httpHelper : failedRequests) {
        HttpHelper response;
        try {
          response  = HttpRequestHelper.sendRequest(httpHelper);
          // Any other status keeps the request for a later run; an IOException is reported and the
          // request is kept.
          if(response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
            removableRequests.add(response);
          }
        }
        catch (IOException ioException) {
          //Sentry Exception Implementation
          SentryReporter.SentryEvents.captureException(ioException);
          ioException.printStackTrace();
        }
      }

      failedRequests.removeAll(removableRequests);
      failedRequestStore.saveFailedRequests(failedRequests);
    }
  }
}
