/*
 * Background task that posts an empty activity list with the given token through
 * ApiRequests.postActivity. On a successful reply with a data object, it captures a Sentry event
 * when breadcrumbs exist and the is_publish_status_event_enabled preference is on, which is its
 * default.
 */
package app.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.http.HttpHelper;

import io.sentry.IHub;
import io.sentry.Sentry;
import io.sentry.SentryEvent;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiRequests;

final class StatusPublishTask extends AsyncTask {
    final Context context;
    final String token;

    StatusPublishTask(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        try {
            // Both collections are empty, so the request carries the token but no activity
            // entries.
            HttpHelper response = ApiRequests.postActivity(this.context, new JSONArray(), this.token, new ArrayList());
            if (response.isSuccessful()) {
                JSONObject response_json = new JSONObject(response.getResponseData());
                // getJSONObject throws when data is missing or is not an object; the exception
                // lands in the catch and is reported.
                JSONObject data = response_json.getJSONObject("data");
                if (data != null && SentryReporter.getPrefs().getBoolean("is_publish_status_event_enabled", true)) {
                    Collection breadcrumbs = SentryReporter.getSentryHub().getBreadcrumbs();
                    // Only a non-empty breadcrumb list triggers the capture, which goes to the
                    // current Sentry hub.
                    if(breadcrumbs!=null && !breadcrumbs.isEmpty()) {
                        SentryEvent scope = SentryReporter.getSentryHub();
                        IHub breadCrumbsToProcess = Sentry.getCurrentHub();
                        breadCrumbsToProcess.captureEvent(scope);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            return null;
        }
    }
}
