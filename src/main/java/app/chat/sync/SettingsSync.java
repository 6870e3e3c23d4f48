/*
 * Copies conversation preferences from a server response into the SharedPreferences given by
 * HeaderUtils. applyResponse parses the response and, when "ok" is true, passes data.prefs to
 * applyPrefs. Any exception, including a missing "ok" key, is reported and swallowed. applyPrefs
 * writes muted_streams and global_settings with commit, which saves synchronously.
 */
package app.chat.sync;

import app.util.HeaderUtils;

import android.content.Context;
import android.content.SharedPreferences;

import app.chat.SentryReporter;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsSync {
	// conversation settings, such as whether it's muted

	SharedPreferences prefs;

	public SettingsSync(Context context) {
		prefs = HeaderUtils.getPreferences(context);
	}

	public final void applyResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("ok"))
				applyPrefs(json.getJSONObject("data").getJSONObject("prefs"));
		} catch (JSONException e) {
			int logcode = SentryReporter.defaultCode;
			SentryReporter.SentryEvents.captureException(e);
			e.printStackTrace();
		} catch (Exception e){
			int logcode = SentryReporter.defaultCode;
			SentryReporter.SentryEvents.captureException(e);
			e.printStackTrace();
		}
	}

	/**
	 * muted_streams is removed when data.muteCollabs is absent, so a reply without it clears
	 * earlier mutes. global_settings falls back to "ALL" when "type" is missing.
	 */
	public final void applyPrefs(final JSONObject prefsJson) throws JSONException {
		if (prefsJson.has("data") && prefsJson.getJSONObject("data").has("muteCollabs")) {
			prefs.edit().putString("muted_streams", prefsJson.getJSONObject("data").getString("muteCollabs")).commit();
		} else {
			prefs.edit().remove("muted_streams").commit();
		}

		if (prefsJson.has("type")) {
			prefs.edit().putString("global_settings", prefsJson.getString("type")).commit();

			prefsJson.getString("type");

		} else {
			prefs.edit().putString("global_settings", "ALL").commit();
		}
	}
}
