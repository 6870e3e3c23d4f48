/*
 * Turns one JSON contact record into a ContactCollection holding that single Contact and the
 * ContactMethods listed under linkedContactMethods. parseContact reads required fields with
 * getString, turns missing optional text fields into empty strings, and stamps each method with
 * the contact's id. A JSONException is reported to Sentry and printed instead of escaping, so the
 * caller gets back whatever was filled in before the failure.
 */
package com.dalsanix.voiceclientsdk.helpers;

import com.dalsanix.voiceclientsdk.jdos.Contact;
import com.dalsanix.voiceclientsdk.jdos.ContactCollection;
import com.dalsanix.voiceclientsdk.jdos.ContactMethod;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {

    public ApiHelper() {
    }

    /**
     * The contact and the method list are created before the try, so the return below still runs
     * after a parse error. Example: if photoID is missing, getString throws there, and the result
     * holds a contact with id, names, title, status and login set but an empty method list.
     */
    public ContactCollection parseContact(String results, String agentId, String timeZone) {
        Contact contact = new Contact();
        ArrayList<ContactMethod> contactMethods = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(results);
            contact.setId(jsonObject.getString("id"));
            contact.setFirstName(jsonObject.getString("firstName"));
            // A lastName that is absent or is the literal text null becomes an empty string; the
            // same rule covers title and login below.
            if ((!jsonObject.has("lastName")) || jsonObject.getString("lastName").equalsIgnoreCase(null) || jsonObject.getString("lastName").equalsIgnoreCase("null")) {
                contact.setLastName("");
            } else {
                contact.setLastName(jsonObject.getString("lastName"));
            }
            if ((!jsonObject.has("title")) || jsonObject.getString("title").equalsIgnoreCase(null) || jsonObject.getString("title").equalsIgnoreCase("null")) {
                contact.setTitle("");
            } else {
                contact.setTitle(jsonObject.getString("title"));
            }
            // A true deleted flag maps to DELETED and false to ACTIVE; a missing deleted key
            // throws and ends parsing here.
            contact.setStatus(jsonObject.getBoolean("deleted") ? "DELETED" : "ACTIVE");
            if ((!jsonObject.has("login")) || jsonObject.getString("login").equalsIgnoreCase(null) || jsonObject.getString("login").equalsIgnoreCase("null")) {
                contact.setLogin("");
            } else {
                contact.setLogin(jsonObject.getString("login"));
            }
            contact.setPhotoID(jsonObject.getString("photoID"));
            contact.setAccountId(jsonObject.getString("accountID"));
            contact.setUserType(agentId);
            JSONArray jsonContactMethod = jsonObject.getJSONArray("linkedContactMethods");
            for (int i = 0; i < jsonContactMethod.length(); i++) {
                ContactMethod contactMethod = new ContactMethod();
                JSONObject contactMethodObject = jsonContactMethod.getJSONObject(i);
                contactMethod.setId(contactMethodObject.getString("id"));
                // Each method is linked to its parent through the id read above and starts as not
                // deleted, whatever the JSON holds.
                contactMethod.setContactId(contact.getId());
                contactMethod.setType(contactMethodObject.getString("type"));
                contactMethod.setTitle(contactMethodObject.getString("title"));
                contactMethod.setValue(contactMethodObject.getString("value"));
                contactMethod.setDeleted(false);
                contactMethod.setTypeId(contactMethodObject.getString("typeID"));
                contactMethods.add(contactMethod);
            }
        } catch (JSONException e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        return new ContactCollection(Collections.singletonList(contact), contactMethods);
    }

}
