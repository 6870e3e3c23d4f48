/*
 * Holds general and notification settings as two org.json objects, both null until set; the
 * getters return the stored objects themselves, so edits to them show through.
 */
package com.dalsanix.anywhereworks.object;

import org.json.JSONObject;

public class SettingsJDO {

    JSONObject General;
    JSONObject Notification;

    public JSONObject getGeneral() {
        return General;
    }

    public JSONObject getNotification() {
        return Notification;
    }

    public void setGeneral(JSONObject general) {
        General = general;
    }

    public void setNotification(JSONObject notification) {
        Notification = notification;
    }
}
