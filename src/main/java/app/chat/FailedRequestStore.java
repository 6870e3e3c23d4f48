/*
 * Persists HttpHelper requests as one JSON list under http_failed_requests in the package-named
 * preferences. Adding and removing each read the whole list, change it in memory and write it all
 * back through saveFailedRequests.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

public final class FailedRequestStore {
    SharedPreferences prefs;

    public FailedRequestStore() {
        Context context = AWApplication.appContext;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public final void addFailedRequest(HttpHelper request) {
        List<HttpHelper> failedRequests = this.getFailedRequests();
        // null means the stored JSON could not be read; a fresh list then overwrites it on save.
        if (failedRequests == null) {
            failedRequests = new ArrayList<>();
        }
        failedRequests.add(request);
        this.saveFailedRequests(failedRequests);
    }

    public final List<HttpHelper> getFailedRequests() {
        // A missing key reads as an empty JSON array, so the result is an empty list; unreadable
        // JSON is reported and gives null.
        String json = this.prefs.getString("http_failed_requests", "[]");
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(json, new FailedRequestTypeRef());
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
            return null;
        }
    }

    public final void removeFailedRequest(HttpHelper request) {
        List<HttpHelper> failedRequests = this.getFailedRequests();
        if (failedRequests != null) {
            // remove relies on HttpHelper equality and drops only the first equal entry; a null
            // list is passed on to the save as it is.
            failedRequests.remove(request);
        }
        this.saveFailedRequests(failedRequests);
    }

    public final void saveFailedRequests(List<HttpHelper> requests) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(requests);
            // commit writes synchronously before the method returns.
            this.prefs.edit().putString("http_failed_requests", json).commit();
        } catch (JsonProcessingException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
    }
}
