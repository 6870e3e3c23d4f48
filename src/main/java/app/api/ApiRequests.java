/*
 * Builds and sends the app's HTTP calls to its backend, one static method per endpoint, and in a
 * few cases also stores the result locally. Most methods follow the same steps: join an
 * ApiEndpoints base with ids and query parameters, pick the HTTP method, attach a bearer token
 * (usually through createAuthHeaders), set an optional JSON body, and hand the HttpHelper to
 * HttpRequestHelper.sendRequest. Methods given a Context read the token from PreferenceStore under
 * "fullAuth_accessToken", and the account id under "account_id", both defaulting to an empty
 * string. loadCustomer, fetchStream, fetchContact and syncContacts go further: they check the
 * response for status 200 and "ok": true, parse the "data" object, save it through a DAO and read
 * it back. Failures are handled in one of three ways: passed up as IOException, or caught and
 * reported to SentryReporter and turned into null or false, or caught and answered with the unsent
 * request object.
 */
package app.api;

import config.ApiEndpoints;

import reporting.CrashReporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.sync.SyncDataParser;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.RoleDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.dalsanix.anywhereworks.service.UploadIndexSetter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields and keeps no state of its own, so calls share only the stored preferences
 * they read.
 */
public final class ApiRequests {

    /**
     * Builds GET CUSTOMER_API_URL/{accountID}/customer?since={since}, and adds the page parameters
     * only when a cursor is given. For example, since 0 with cursor "a b" gives
     * "...customer?since=0&cursor=a+b&limit=30", while a null cursor gives "...customer?since=0"
     * with no limit.
     */
    public static HttpHelper getCustomersSince(long since, String accountID, String accessToken, String cursorId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.CUSTOMER_API_URL + "/" + accountID + "/customer?";
        url = url + "since=" + since;

        if (cursorId != null) {
            // URLEncoder form-encodes the cursor, turning spaces into "+" and reserved characters
            // into %XX escapes. Its UnsupportedEncodingException is a subclass of IOException, so
            // the method's throws clause already covers it.
            String token = URLEncoder.encode(cursorId, StandardCharsets.UTF_8.toString());
            url = url + "&cursor=" + token + "&limit=30";
        }
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Fetches the bots of the given account
     *
     * @param accountID   ID of the account
     * @param accessToken Authorisation token
     * @return HTTP response with the list of bots
     */
    public static HttpHelper getBots(String accessToken, String accountID) throws IOException {
        // Sends GET ACCOUNT_API_URL/{accountID}/bot. The token is the first argument and the
        // account id the second, the reverse of the order in the doc comment above.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountID + "/bot";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * fetches the customer for the given UUID
     *
     * @param context Application context
     * @param ID      customer ID
     * @return customer details
     */
    @Nullable
    public static EntityJDO loadCustomer(Context context, String ID) {

        HttpHelper helper;
        try {
            // The token and account id come from stored preferences, so this only works after they
            // have been saved. A missing key becomes an empty string, not null.
            final PreferenceStore preferenceStore = new PreferenceStore(context);
            final SharedPreferences sharedPreferences = preferenceStore.getPreferences();
            // Sends a batch lookup with no cursor and a one-element id list, so the request body
            // is a JSON array holding just this ID.
            helper = ApiRequests.getCustomersByIds(sharedPreferences.getString("fullAuth_accessToken", ""),
                    sharedPreferences.getString("account_id", ""), null, Collections.singletonList(ID));

            // Both 200 and 201 count as success. Any other status returns null at once, without
            // reading the body.
            if (helper.getResponseStatusCode() == 200 || helper.getResponseStatusCode() == 201) {
                try {
                    JSONObject jsonObject = new JSONObject(helper.getResponseData());
                    // getBoolean throws JSONException when "ok" is missing or not a boolean. The
                    // inner catch handles that, and the method then returns null.
                    if (jsonObject.getBoolean("ok")) {
                        // Save the contact in DB with matching UUID
                        final SyncDataParser syncDataParser = new SyncDataParser();
                        // Passes the raw "customers" array on as a JSON string marked as CUSTOMER
                        // contacts. The entity is then read back from the database instead of
                        // being built from the response, so the saved row is the one returned.
                        syncDataParser.saveContacts(jsonObject.getJSONObject("data").getJSONArray("customers").toString(),
                                EntityJDO.ContactType.CUSTOMER, context, false);

                        // If getEntityById returns null, the next line throws
                        // NullPointerException. The inner catch reports it, and control falls
                        // through to the final return null.
                        final EntityJDO entity = new ContactDao(context).getEntityById(ID);
                        // Contact methods are kept in a separate table and are attached here by
                        // the entity's ID, so the returned entity carries them.
                        entity.setContactMethods(new ContactMethodDao(context).getContactMethods(entity.getID()));
                        return entity;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Catches every exception from parsing, saving or reading back, including
                    // runtime ones. It reports them and then leaves the try, so the method ends at
                    // the final return null.
                    SentryReporter.Companion.captureException(e);
                    e.printStackTrace();
                }
            } else {
                return null;
            }

        } catch (IOException e) {
            // Handles only the IOException thrown while sending the batch request. Parsing errors
            // are handled by the inner catch.
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }

        // Reached only after one of the catches. Every success path returns earlier with the
        // loaded entity.
        return null;

    }

    /**
     * Retrieves the item with the given ID
     *
     * @param jwtToken , the JWTToken for authenticating the request
     * @param id       , the id of the item to retrieve
     * @return HTTP response
     * @throws Exception
     */
    public static HttpHelper fetchById(String jwtToken, String id) throws Exception {

        // Builds the same two headers as createAuthHeaders, but inline, and sends GET
        // ACTIVITY_URL/{id}.
        HttpHelper httpHelper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + jwtToken);
        httpHelper.setHeaders(headers);
        String url = ApiEndpoints.ACTIVITY_URL + "/" + id;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Adds a comment to the feed item with the given ID
     *
     * @param jwtToken JWT to authenticate the request
     * @param feedId   ID of the feed item, on the same base as fetchById
     * @param payload  comment JSON payload
     * @return HTTP response carrying the saved comment under data.comment
     */
    public static HttpHelper postComment(String jwtToken, String feedId, String payload) throws IOException {
        // Sends POST ACTIVITY_URL/{feedId}/comment with the caller's payload as the body,
        // unchanged.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.ACTIVITY_URL + "/" + feedId + "/comment");
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(createAuthHeaders(jwtToken));
        httpHelper.setPayload(payload);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Sends POST to APPOINTMENT_URL with a JSON body built here. There are five keys, and
     * isRecurring is always false.
     */
    public static HttpHelper createAppointment(String accountId, String hostId, String brandId, Long startsAt, String jwtToken) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.APPOINTMENT_URL);
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headers = createAuthHeaders(jwtToken);
        httpHelper.setHeaders(headers);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hostId", hostId);
        jsonObject.put("accountId", accountId);
        jsonObject.put("brandId", brandId);
        // startsAt is a boxed Long, so the Object overload of put is chosen. org.json drops a key
        // whose value is null, so a null startsAt, or a null id above, is simply left out of the
        // body.
        jsonObject.put("startsAt", startsAt);
        jsonObject.put("isRecurring", false);
        httpHelper.setPayload(jsonObject.toString());
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Fetches the items changed since the given timestamp
     *
     * @param since       timestamp from which to fetch items
     * @param accessToken JWT to authenticate the request
     * @return HTTP response
     */
    public static HttpHelper getItemsSince(long since, String accessToken) throws IOException {
        // Sends GET SYNC_ITEMS_URL?since={since}. For example, since 1700 gives "...?since=1700".
        HttpHelper httpHelper = new HttpHelper();
        String string = ApiEndpoints.SYNC_ITEMS_URL;
        string += "?since=" + since;
        httpHelper.setURL(string);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Uses the same endpoint as getItemsSince, but passes the cursor in place of a timestamp. The
     * cursor is not URL-encoded here, unlike in getCustomersSince.
     */
    public static HttpHelper getItemsByCursor(String accessToken, String cursorId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String string = ApiEndpoints.SYNC_ITEMS_URL;
        string += "?cursor=" + cursorId;
        httpHelper.setURL(string);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Returns a new map on each call, so callers can add or replace entries without affecting
     * other requests. The raw HashMap type is why callers can assign it to HashMap<String,
     * String>. An empty token gives the header value "Bearer " with nothing after it.
     */
    private static HashMap createAuthHeaders(String accessToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * GET call to get the account information
     *
     * @return HTTP response with the account information
     */
    public static HttpHelper getAccountInfo(String accessToken) throws IOException {
        // Sends GET ACCOUNT_INFO_URL. The account comes only from the token, since no id is put in
        // the URL.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.ACCOUNT_INFO_URL);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * GET call to get the initial configs
     *
     * @param context Application Context
     * @return HTTP response with the initial configs
     */
    public static HttpHelper getInitialConfig(SplashActivity context) {
        // Reads the token from the splash activity's preferences instead of taking it as an
        // argument, so it must be saved before this is called.
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        final SharedPreferences sharedPreferences = preferenceStore.getPreferences();
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.INITIAL_CONFIG_URL);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + sharedPreferences.getString("fullAuth_accessToken", ""));
        httpHelper.setHeaders(headers);
        // An IOException is reported and swallowed, and the request object is returned in place of
        // a response. Callers therefore get no exception and must check its status or data to see
        // whether the call worked.
        try {
            return HttpRequestHelper.sendRequest(httpHelper);
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
            return httpHelper;
        }
    }

    @Nullable
    public static EntityJDO fetchStream(Context context, String streamId) {

        String url;
        // Builds GET ACCOUNT_API_URL/{account_id}/stream/{streamId}, taking the account id and
        // token from stored preferences.
        final SharedPreferences sharedPreferences = new PreferenceStore(context).getPreferences();
        final String accountId = sharedPreferences.getString("account_id", "");
        url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/stream/" + streamId;

        HttpHelper httpHelper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + sharedPreferences.getString("fullAuth_accessToken", ""));
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setURL(url);

        try {
            HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);
            // Needs both status 200 and a non-null body. Any other status goes to the last branch,
            // which logs and returns null.
            if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {

                JSONObject jsonObject = new JSONObject(response.getResponseData());

                if (jsonObject.getBoolean("ok")) {
                    // Stays null unless the stream block below saved a stream. The final return
                    // uses this to decide between the DAO lookup and null.
                    StreamDao sDao = null;

                    if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("stream")) {
                        final ObjectMapper objectMapper = new ObjectMapper();
                        final StreamJDO newStream = objectMapper.readValue(jsonObject.getJSONObject("data").getJSONObject("stream").toString(), StreamJDO.class);
                        // The stream counts as a guest stream only when "acctMembers" exists and
                        // has more than one key. For example, two members give true, while one
                        // member or a missing field gives false. If "acctMembers" is not a JSON
                        // object, getJSONObject throws JSONException, which is caught below.
                        newStream.setGuestStream((jsonObject.getJSONObject("data").getJSONObject("stream").has("acctMembers")
                                && jsonObject.getJSONObject("data").getJSONObject("stream").getJSONObject("acctMembers").length() > 1));
                        ArrayList<StreamJDO> tempStreams = new ArrayList<>();
                        tempStreams.add(newStream);
                        sDao = new StreamDao(context);
                        // Saves the stream as a one-element list, since the DAO takes a list.
                        sDao.saveStreams(tempStreams);

                    }
                    // The role is saved on its own whenever it is present. Even so, a response
                    // holding a role but no stream still returns null.
                    if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("role")) {
                        jsonObject.toString();
                        final ObjectMapper objectMapper = new ObjectMapper();
                        final RoleJDONew role = objectMapper.readValue(jsonObject.getJSONObject("data").getJSONObject("role").toString(), RoleJDONew.class);
                        ArrayList<RoleJDONew> roleJDOS = new ArrayList<>();
                        roleJDOS.add(role);
                        RoleDao roleDao = new RoleDao(context);
                        roleDao.insertRoles(roleJDOS);

                    }
                    if (sDao != null) {
                        // Returns what the DAO finds for streamId after the save, not the object
                        // parsed from the response.
                        return sDao.getStreamByGroupId(streamId);
                    } else {
                        return null;
                    }

                } else {
                    String crashLog = "Custom crash - Contact is missing, Requested url  : " + response.getURL().replace("https://", "") + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                    CrashReporter meow = CrashReporter.getInstance();
                    meow.log(crashLog);

                    return null;
                }

            } else {
                // Handles a non-200 status or a null body, logging the same message format as the
                // "ok": false branch.
                String crashLog = "Custom crash - Contact is missing, Requested url  : " + response.getURL().replace("https://", "") + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                CrashReporter meow = CrashReporter.getInstance();
                meow.log(crashLog);

                return null;
            }
        } catch (FileNotFoundException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }


        // Reached only after one of the three catches has reported the error.
        return null;
    }

    /**
     * Paginated to fetch the public streams
     *
     * @param accessToken JWTToken
     * @param accountID   ID of the account
     * @param publicFlag  public/private stream flag
     * @return HTTP response
     */
    public static HttpHelper getPublicStreams(String accessToken, String accountID, String cursorID, boolean publicFlag) throws IOException {
        // Always asks for active streams, 30 per page, with public=true or public=false. A null or
        // blank cursor is left out, so "  " asks for the first page.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountID + "/stream?public=" + publicFlag + "&status=active&limit=30";
        if (cursorID != null && !cursorID.trim().equalsIgnoreCase("")) {
            url = url + "&cursor=" + cursorID;
        }
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Same filters as getPublicStreams, but keyed by a since timestamp, with no cursor. For
     * example, since 0 gives "...stream?public=true&status=active&limit=30&since=0".
     */
    public static HttpHelper getPublicStreamsSince(long since, String accessToken, String accountID, boolean publicFlag) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountID + "/stream?public=" + publicFlag + "&status=active&limit=30&since=" + since;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Retrieves the account settings
     *
     * @return HTTP response containing the settings
     */
    public static HttpHelper getAccountSettings(String accessToken) throws IOException {
        // Sends GET ACCOUNT_SETTINGS_URL with the standard auth headers.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.ACCOUNT_SETTINGS_URL);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Fire the API call to batch create items
     *
     * @param context       Application context
     * @param payload       Items in JSON payload
     * @return HTTP response
     */
    public static HttpHelper postBatch(Context context, JSONArray payload) throws IOException {
        // Reads the token from stored preferences. The body is the JSONArray's string form.
        final SharedPreferences sharedPreferences = new PreferenceStore(context).getPreferences();
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.BATCH_URL);
        httpHelper.setHeaders(createAuthHeaders(sharedPreferences.getString("fullAuth_accessToken", "")));
        httpHelper.setPayload(payload.toString());
        // The content type is set both here and in the header map from createAuthHeaders.
        httpHelper.setContentType("application/json");
        httpHelper.setRequestMethod(HttpMethod.POST);
        return HttpRequestHelper.sendRequest(httpHelper);

    }

    /**
     * This method will fetch the contacts for the given UUID
     *
     * @param context   Application context
     * @param contactId UUID of the contact
     * @return the entity JDO
     */
    @Nullable
    public static EntityJDO fetchContact(Context context, String contactId) {

        String url;
        // Builds GET USER_URL/{contactId} with the stored token. No account id is used in the
        // path.
        final SharedPreferences sharedPreferences = new PreferenceStore(context).getPreferences();
        url = ApiEndpoints.USER_URL + "/" + contactId;
        HttpHelper httpHelper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + sharedPreferences.getString("fullAuth_accessToken", ""));
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setURL(url);
        try {

            HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);

            // Needs status 200 and a body. Otherwise the last branch logs the URL and status, and
            // the method returns null.
            if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {
                JSONObject jsonObject = new JSONObject(response.getResponseData());
                if (jsonObject.getBoolean("ok")) {
                    final ObjectMapper objectMapper = new ObjectMapper();
                    final ArrayList<Contact> contacts = new ArrayList<>();
                    final Contact contact = objectMapper.readValue(jsonObject.getJSONObject("data").getJSONObject("user").toString(), Contact.class);
                    // Picks the contact type in this order: a "bot" flag of true gives BOT;
                    // otherwise a match between the stored account id and the contact's trimmed
                    // accountId gives STAFF; anything else gives GUEST. For example, stored "acc1"
                    // against " acc1 " gives STAFF, because only the contact's side is trimmed. A
                    // missing "bot" field throws JSONException, which is caught below.
                    if (jsonObject.getJSONObject("data").getJSONObject("user").getBoolean("bot")) {
                        contact.setUserType(EntityJDO.ContactType.BOT);
                    } else if (sharedPreferences.getString("account_id", "").equals(contact.getAccountId().trim())) {
                        contact.setUserType(EntityJDO.ContactType.STAFF);
                    } else {
                        contact.setUserType(EntityJDO.ContactType.GUEST);
                    }
                    contacts.add(contact);
                    ContactDao contactDao = new ContactDao(context);
                    // Inserts the contact and then reads it back by contactId, so the caller gets
                    // the stored entity.
                    contactDao.insertContacts(contacts);
                    return contactDao.getEntityById(contactId);
                } else {
                    // Logs when the server answers 200 but "ok" is false. Execution then falls
                    // through to the final return null.
                    String crashLog = "Custom crash - Contact is missing, Requested url  : " + response.getURL().replace("https://", "") + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                    CrashReporter meow = CrashReporter.getInstance();
                    meow.log(crashLog);
                }
            } else {
                String crashLog = "Custom crash - Contact is missing, Requested Contact id   : " + response.getURL().replace("https://", "") + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                CrashReporter meow = CrashReporter.getInstance();
                meow.log(crashLog);
            }
        } catch (IOException e) {
            // Jackson parse errors are IOExceptions, so they also end here and make the method
            // return null.
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static HttpHelper getMyRole(String accessToken) throws IOException {

        // Sends GET ACCOUNT_API_URL/role/me. The caller is identified only by the token, since the
        // path holds no account id.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL + "/role/me";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Paginated to fetch the active users of the account
     *
     * @param accessToken JWTToken
     * @param accountId   ID of the account
     * @param cursorId    cursor of the next page, may be null or blank
     * @return HTTP response
     */
    public static HttpHelper getUsers(String accessToken, String accountId, String cursorId) throws IOException {
        // Always asks for active users, 30 per page. A null or whitespace-only cursor is left out,
        // so the first page is requested.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/user?status=active&limit=30";
        if (cursorId != null && !cursorId.trim().equalsIgnoreCase("")) {
            url = url + "&cursor=" + cursorId;
        }
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Fetches the users changed since the given timestamp, or the next page when a cursor is given
     *
     * @param since         timestamp from which the users are fetched
     * @param accessToken   JWT to authenticate the request
     * @param cursorId      cursor can be empty string
     * @param accountId Account id
     */
    public static HttpHelper getUsersSince(long since, String accessToken, String accountId, String cursorId) throws IOException {
        // Sends either the cursor or the since value, never both, and asks for 100 users per page.
        // An empty cursor gives "user?limit=100&since=1000" for since 1000. Any non-empty cursor,
        // even whitespace, is sent as "cursor=...", and since is then ignored. A null cursor
        // throws NullPointerException at isEmpty.
        HttpHelper httpHelper = new HttpHelper();
        String params = "";
        if (cursorId.isEmpty()) {
            params = "since=" + since;
        } else {
            params = "cursor=" + cursorId;
        }
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/user?limit=100&" + params;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper getItem(String accessToken, String itemId) throws Exception {

        // Adds no slash between ITEM_URL and the id, so any separator comes from ITEM_URL itself.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ITEM_URL;
        url = url + itemId;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     *
     * @param accessToken JWT
     * @param Id Account / User ID
     * @param isAccount boolean representing whether the ID corresponds to an account or user
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper getAccountOrUser(String accessToken, String Id, boolean isAccount) throws IOException {
        // The flag chooses both the type value and the name of the id parameter. For example, true
        // with Id "A" gives "ACCOUNT_OR_USER_URL?type=account&accountId=A", and false gives
        // "?type=user&userId=A".
        HttpHelper httpHelper = new HttpHelper();
        String url;
        url = ApiEndpoints.ACCOUNT_OR_USER_URL;
        if (isAccount) {
            url = url + "?type=account&accountId=";
        } else {
            url = url + "?type=user&userId=";
        }

        url = url + Id;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Submits the item with the given ID
     *
     * @param context App context
     * @param itemId Id of the item
     * @return HTTP response
     */
    public static HttpHelper submitItem(Context context, String itemId) throws IOException{
        // Sends POST SUBMIT_ITEM_URL/{itemId} with no body, using the stored token.
        HttpHelper httpHelper = new HttpHelper();
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        final SharedPreferences sharedPreferences = preferenceStore.getPreferences();
        final String accessToken = sharedPreferences.getString("fullAuth_accessToken", "");
        final String url = ApiEndpoints.SUBMIT_ITEM_URL + "/" + itemId;

        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Deletes the given item
     *
     * @param context App context
     * @param itemId  The ID of the item to delete
     * @return HTTP response
     * @throws IOException
     */
    public static HttpHelper deleteItem(Context context, String itemId) throws IOException {
        // Sends DELETE DELETE_ITEM_URL/{itemId} with the stored token and returns the response as
        // received.
        HttpHelper httpHelper = new HttpHelper();
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        final SharedPreferences sharedPreferences = preferenceStore.getPreferences();
        final String accessToken = sharedPreferences.getString("fullAuth_accessToken", "");
        final String url = ApiEndpoints.DELETE_ITEM_URL + "/" + itemId;

        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        final HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);
        final int code = response.getResponseStatusCode();
        final String data = response.getResponseData();
        return response;
    }

    /**
     * Request to enroll a new account
     *
     * @param accessToken JWT
     * @param Id          AccountID
     * @param payload     JSONPayload
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper signUpAccount(String accessToken, String Id, String payload, String brandId) throws IOException {
        // Adds no slash between BASE_URL and "signup/account/", so BASE_URL must supply it. For
        // example, Id "a1" with brand "b1" gives BASE_URL + "signup/account/a1" + SIGNUP_PATH +
        // "?brandId=b1".
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.BASE_URL + "signup/account/" + Id + ApiEndpoints.SIGNUP_PATH + "?brandId=" + brandId;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Invites members by e-mail to the given account
     *
     * @param accessToken JWT
     * @param accountId   ID of the account the members join
     * @param payload     JSON payload with the "emails" to invite
     * @param brandId     brand the invitations are sent under
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper inviteMembers(String accessToken, String accountId, String payload, String brandId) throws IOException {
        // Uses ACCOUNTS_URL rather than ACCOUNT_API_URL. Sends POST
        // {ACCOUNTS_URL}/{accountId}/add/member?brandId={brandId} with the caller's payload.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNTS_URL + "/" + accountId + "/add/member?brandId=" + brandId;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Removes the user from the stream
     *
     * @param accountId ID of the account
     * @param streamId  ID of the stream
     * @return HTTP response
     * @throws IOException
     */
    public static HttpHelper leaveStream(String accessToken, String accountId, String streamId) throws IOException {
        // Sends PUT .../stream/{streamId}/leave with no body. The token decides which user leaves.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/stream/" + streamId + "/leave";

        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API call to update the settings with the given JSONPayload
     *
     * @param accessToken Authorization token
     * @param payload     JSON Payload
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper updateSettings(String accessToken, String payload) throws IOException {
        // Sends PUT UPDATE_SETTINGS_URL with the caller's JSON payload as the body.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.UPDATE_SETTINGS_URL;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }


    /**
     * Add user/users to the group
     *
     * @param payload , the payload containing the users and streams
     * @throws IOException
     */

    public static HttpHelper addUserToStream(String payload, String accessToken, String accountId, String streamId) throws IOException {
        // The payload comes first in the parameter list. Sends PUT
        // ACCOUNT_API_URL/{accountId}/stream/{streamId}/user/add with that body.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/stream/" + streamId + "/user/add";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        httpHelper.setPayload(payload);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * PUT call to move the reminder
     *
     * @param accessToken Authorization token
     * @param payload     JSONPayload, sent only when not empty
     * @param reminderId  ID of the reminder
     * @param moveType    Move Type, appended to the URL
     * @return HTTPResponse
     * @throws Exception
     */
    public static HttpHelper moveReminder(String accessToken, String payload, String reminderId, String moveType) throws Exception {
        // Checks its arguments in a fixed order: a null token or reminder id throws
        // NullPointerException, and a blank one throws RuntimeException. A blank moveType throws
        // RuntimeException, while a null moveType fails at trim with NullPointerException.
        if (accessToken == null) {
            throw new NullPointerException("AccessToken id should not be null");
        }
        if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken id should not be empty");
        }
        if (reminderId == null) {
            throw new NullPointerException("Reminder id should not be null");
        }
        if (reminderId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Reminder id should not be empty");
        }
        if (moveType.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Reminder move type should not be empty");
        }
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.REMINDER_UPDATE_URL;
        // For reminder "R" and move type "M" the URL is REMINDER_UPDATE_URL + "R/M".
        url = url + reminderId + "/" + moveType;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        // An empty payload means no body is sent. A null payload throws NullPointerException here.
        if (!payload.isEmpty()) {
            httpHelper.setPayload(payload);
        }
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Sends a request to the given path of the user's activity URL
     *
     * @param url     path appended after the user ID
     * @param authId  Account/ User authorization ID
     * @param method  Method of the request
     * @param userId  ID of the user
     * @param payload Request payload
     */
    public static HttpHelper sendRequest(String url, String authId,
                                         HttpMethod method, String userId, String payload) throws IOException {

        // The path is joined without a separator, so it should start with "/". For example, userId
        // "u1" and path "/feed" give ACTIVITY_URL/u1/feed. authId is used as the bearer token, and
        // the payload is set even when it is null.
        HttpHelper httpHelper = new HttpHelper();
        url = ApiEndpoints.ACTIVITY_URL + "/" + userId + url;
        httpHelper.setURL(url);
        HashMap<String, String> headers = createAuthHeaders(authId);
        httpHelper.setHeaders(headers);
        httpHelper.setRequestMethod(method);
        httpHelper.setPayload(payload);

        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Marks the message as read
     *
     * @param messageId Message's attached ID
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper markAsRead(String accessToken, String messageId) throws IOException {
        // Sends PUT MESSAGE_URL/{messageId}/read with no body.
        HttpHelper httpHelper = new HttpHelper();

        String url = ApiEndpoints.MESSAGE_URL;
        url = url + "/" + messageId + "/" + "read";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API call to delete the contact with the give UUID
     *
     * @param context The app context
     * @param entity  EntityJDO
     * @return HTTP Response, null if the entity is incomplete
     * @throws IOException
     */
    public static HttpHelper deleteContact(Context context, EntityJDO entity) throws IOException {
        // Reads the token from stored preferences. Nothing is sent, and null is returned, unless
        // the entity, its type and its ID are all non-null.
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        final SharedPreferences sharedPreferences = preferenceStore.getPreferences();
        final String accessToken = sharedPreferences.getString("fullAuth_accessToken", "");
        HttpHelper httpHelper = new HttpHelper();
        if (entity != null && entity.getType() != null && entity.getID() != null) {
            String url = ApiEndpoints.CONTACT_URL + "/" + entity.getType() + "/" + entity.getID();
            // The path segment depends on the user type. A CUSTOMER user type uses its own
            // getValue(). Any other user type, or a null one, falls back to getType().getValue().
            // For example, a CUSTOMER entity "c1" gives CONTACT_URL/{CUSTOMER value}/c1.
            if (entity.getUserType() != null) {
                if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                    url = ApiEndpoints.CONTACT_URL + "/" + entity.getUserType().getValue() + "/" + entity.getID();
                } else {
                    url = ApiEndpoints.CONTACT_URL + "/" + entity.getType().getValue() + "/" + entity.getID();
                }
            } else {
                url = ApiEndpoints.CONTACT_URL + "/" + entity.getType().getValue() + "/" + entity.getID();
            }

            httpHelper.setURL(url);
            HashMap<String, String> header = createAuthHeaders(accessToken);
            header.put("Authorization", "Bearer " + accessToken);
            header.put("Content-Type", "application/json");
            httpHelper.setHeaders(header);
            httpHelper.setRequestMethod(HttpMethod.DELETE);
            // Sends the DELETE and returns the response unchanged.
            final HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);

            return response;
        } else {
            return null;
        }

    }

    /**
     * This method sync the contacts for the given contact UUID
     *
     * @param contactIds id of the contact
     * @param foreground FragMentActivity instance
     * @return true, if the contact got synced, else false
     */
    public static boolean syncContacts(ArrayList contactIds, FragmentActivity foreground) {

        try {

            // Turns the raw id list into a JSON array. The array is posted as the body to
            // ACCOUNT_API_URL/{account_id}/user/id/batch.
            final JSONArray jsonArray = new JSONArray(contactIds);
            final PreferenceStore preferenceStore = new PreferenceStore(foreground);
            final SharedPreferences sharedPreferences = preferenceStore.getPreferences();
            final String accountID = sharedPreferences.getString("account_id", "");
            final String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountID + "/user/id/batch";
            final HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + sharedPreferences.getString("fullAuth_accessToken", ""));
            headers.put("Content-Type", "application/json");
            final HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(url);
            httpHelper.setHeaders(headers);
            httpHelper.setRequestMethod(HttpMethod.POST);
            httpHelper.setPayload(jsonArray.toString());
            final HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);

            // Returns true only if all of these hold: status 200, "ok" true, and a non-empty
            // "users" array whose entries all parse and are inserted. An empty array gives false,
            // even though the call worked.
            if (response.getResponseStatusCode() == 200) {
                JSONObject json = new JSONObject(response.getResponseData());
                if (json.getBoolean("ok")) {

                    final ObjectMapper objectMapper = new ObjectMapper();
                    final JSONArray contacts = json.getJSONObject("data").getJSONArray("users");
                    final ArrayList parsedContacts = new ArrayList();
                    if (contacts.length() > 0) {
                        for (int i = 0; i < contacts.length(); i++) {
                            // Each element is turned back into a string and mapped to Contact. One
                            // malformed entry throws an IOException, which is caught below, so
                            // nothing is inserted and false is returned.
                            parsedContacts.add(objectMapper.readValue(contacts.getJSONObject(i).toString(), Contact.class));
                        }
                        final ContactDao con = new ContactDao(foreground);
                        // Inserts the contacts exactly as parsed, without the BOT, STAFF or GUEST
                        // classification that fetchContact applies.
                        con.insertContacts(parsedContacts);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (IOException e) {
            // Covers both network errors and Jackson parse errors. Either way the method ends at
            // return false.
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }


        return false;
    }

    public static HttpHelper postData(String accessToken, String userID, String governedBy) throws IOException {

        HttpHelper httpHelper = new HttpHelper();
        // Builds POST ACTIVITY_URL/{userID}{USER_ACTIVITY_PATH}. The header map holds only
        // Authorization, and the content type is passed through setContentType.
        String url = ApiEndpoints.ACTIVITY_URL + "/" + userID + ApiEndpoints.USER_ACTIVITY_PATH;
        httpHelper.setURL(url);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headers);
        httpHelper.setContentType("application/json");
        httpHelper.setHeaders(headers);
        httpHelper.setContentType("application/json");
        httpHelper.setRequestMethod(HttpMethod.POST);
        // Despite the name, governedBy is sent as the request body, unchanged.
        httpHelper.setPayload(governedBy);

        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Marks the message as pinned
     *
     * @param messageId   Id of the message
     * @param accountId   Id of the account
     * @param action      "pin" to pin, anything else to unpin
     * @param accessToken Authorisation token
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper setMessagePinned(String accountId, String messageId, String accessToken, String action, ChatMessageJDO chatMessageJDO, String context) throws IOException, RuntimeException {

        // Checks account id, token and message id in that order, throwing NullPointerException for
        // null and RuntimeException for blank values. action and chatMessageJDO are not checked,
        // so a null in either fails later with NullPointerException.
        if (accountId == null) {
            throw new NullPointerException("Account id should not be null");
        }
        if (accountId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Account id should not be empty");
        }
        if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        }
        if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        }
        if (messageId == null) {
            throw new NullPointerException("Message id should not be null");
        }
        if (messageId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Message id should not be empty");
        }

        // Only "pin", in any case, chooses mark/pin. Every other action value chooses unmark/pin.
        String markAction = "mark/pin";
        if (action.equalsIgnoreCase("pin")) {
            markAction = "mark/pin";
        } else {
            markAction = "unmark/pin";
        }

        // Non-SMS messages use this URL with the caller's context. For example, message "m1",
        // action "unpin" and context "STREAM" give .../chat/message/m1/unmark/pin?context=STREAM.
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/chat/message/" + messageId + "/" + markAction + "?" + "context=" + context;
        // For SMS the context is fixed to CUSTOMER. The pin path puts the action text in as given,
        // so "PIN" gives "/mark/PIN".
        String unReadSmsUrl = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/chat/message/" + messageId + "/mark/" + action + "?" + "context=" + "CUSTOMER";
        String readSmsUrl = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/chat/message/" + messageId + "/unmark/pin?" + "context=" + "CUSTOMER";


        HttpHelper httpHelper = new HttpHelper();

        // The type check ignores case, so "SMS" and "sms" both take the fixed-context URLs.
        if (chatMessageJDO.getType().equalsIgnoreCase("sms")) {

            if (action.equalsIgnoreCase("pin")) {
                httpHelper.setURL(unReadSmsUrl);
            } else {
                httpHelper.setURL(readSmsUrl);
            }

        } else {
            httpHelper.setURL(url);
        }


        // Pinning is a POST, and every other action is a PUT. The choice depends on the same test
        // as the URL.
        if (action.equalsIgnoreCase("pin")) {
            httpHelper.setRequestMethod(HttpMethod.POST);
        } else {
            httpHelper.setRequestMethod(HttpMethod.PUT);
        }

        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }


    public static HttpHelper updateAppointment(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Sends PATCH to the schedule events path with the caller's payload. createEvent posts to
        // the same base and path, and deleteAppointment sends DELETE there.
        httpHelper.setURL(ApiEndpoints.SCHEDULE_BASE_URL + "/schedule/v1/events");
        httpHelper.setPayload(payload);
        httpHelper.setRequestMethod(HttpMethod.PATCH);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Reads the token from stored preferences and builds the activity body here, instead of taking
     * a payload.
     */
    public static HttpHelper postActivity(Context context, JSONArray mentionIds, String content, ArrayList attachmentsLinks) {
        final SharedPreferences sharedPreferences = new PreferenceStore(context).getPreferences();
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            // attachmentLinks and mentionedUsers are added only when they are non-empty. For
            // example, no attachments and one mention give
            // {"content":...,"type":"activity","mentionedUsers":[...]}. A null list throws
            // NullPointerException.
            if (attachmentsLinks.size() > 0) {
                json.put("attachmentLinks", new JSONArray(attachmentsLinks));
            }
            json.put("type", "activity");
            if (mentionIds.length() > 0) {
                json.put("mentionedUsers", mentionIds);
            }
        } catch (JSONException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }

        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACTIVITY_URL;
        httpHelper.setURL(url);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + sharedPreferences.getString("fullAuth_accessToken", ""));
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        httpHelper.setContentType("application/json");
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(json.toString());
        // An IOException is reported and the request object is returned in place of a response, so
        // callers must check its status rather than expect an exception.
        try {
            return HttpRequestHelper.sendRequest(httpHelper);
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        return httpHelper;
    }


    /**
     * Posts the given payload for the user
     */
    public static HttpHelper postToUser(String accessToken, String userID, String payload) throws IOException {

        HttpHelper httpHelper = new HttpHelper();
        // Sends POST CUSTOMER_API_URL/{userID}{USER_POST_PATH} with the caller's payload as the
        // body.
        String url = ApiEndpoints.CUSTOMER_API_URL + "/" + userID + ApiEndpoints.USER_POST_PATH;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        httpHelper.setPayload(payload);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API call to unregister this device
     *
     * @param context     The app context
     * @param accessToken Authorization token
     */
    public static void unregisterDevice(Context context, String accessToken) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        // The device id comes from ChatHelper and forms the last path segment of the DELETE.
        httpHelper.setURL(ApiEndpoints.DEVICE_URL + "/" + ChatHelper.getDeviceId(context));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        // The response is not kept. Because the method returns void and swallows IOException,
        // callers cannot tell whether unregistering succeeded.
        try {
            HttpRequestHelper.sendRequest(httpHelper);
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
    }

    public static HttpHelper createCustomer(String accountId, String payload, String accessToken) throws IOException {

        HttpHelper httpHelper = new HttpHelper();
        // Adds no slash between CUSTOMER_CREATE_URL and the account id. For example, "a1" gives
        // CUSTOMER_CREATE_URL + "a1/customer".
        String url = ApiEndpoints.CUSTOMER_CREATE_URL + accountId;
        url = url + "/customer";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);

    }


    public static HttpHelper deleteResource(String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.RESOURCE_URL;
        // Sends DELETE RESOURCE_URL/{accountId}/{streamId}. The response is returned unchanged.
        url = url + "/" + accountId + "/" + streamId;
        httpHelper.setURL(url);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        final HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);
        return response;
    }

    /**
     * Deletes the given messages of the account
     *
     * @throws IOException
     * @throws JSONException
     */

    public static HttpHelper deleteMessages(String accessToken, String accountId, ArrayList messageIds) throws IOException, JSONException {

        // Checks token and account id for null (NullPointerException) and blank (RuntimeException)
        // before anything is built.
        if (accessToken == null) {
            throw new NullPointerException("Accesstoken id should not null");
        }
        if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Acctoken id should not be empty");
        }
        if (accountId == null) {
            throw new NullPointerException("Account id should not be null");
        }
        if (accountId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Account id should not be empty");
        }
        // Only a non-empty id list passes. An empty list throws RuntimeException, and a null list
        // throws NullPointerException at size().
        if (messageIds.size() > 0) {

        } else {
            throw new RuntimeException("Delete message id should not be size 0");
        }
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL;
        url = url + "/" + accountId + "/chat";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        httpHelper.setHeaders(createAuthHeaders(accessToken));
        messageIds.toString();
        // The ids go as a JSON array in the body of a DELETE to ACCOUNT_API_URL/{accountId}/chat,
        // not in the URL.
        JSONArray ids = new JSONArray(messageIds);
        httpHelper.setPayload(ids.toString());
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper sendMessage(String accessToken, String accountID, String conversationID, String type, String message) throws IOException, JSONException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL;
        url = url + "/" + accountID + "/chat/";
        // The type picks the chat kind in the path. For example, type "stream" and conversation
        // "c1" give .../chat/stream/c1/message.
        url = url + type + "/" + conversationID + "/message";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        JSONObject msgPayLoad = new JSONObject();
        // The body is {"msg": message}. A null message is dropped by org.json, which leaves "{}".
        msgPayLoad.put("msg", message);
        httpHelper.setPayload(msgPayLoad.toString());
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API call to delete the appointment with the given UUID
     *
     * @param accessToken JWTToken for authorising the request
     * @param eventKey    The UUID of the appointment
     * @return HttpHelper object
     * @throws IOException
     */
    public static HttpHelper deleteAppointment(String eventKey, String accessToken) throws IOException {
        // The event key goes in the query next to action=EVENT, and the DELETE has no body. The
        // parameter order is eventKey first, then token.
        String url = ApiEndpoints.SCHEDULE_BASE_URL + "/schedule/v1/events?key=" + eventKey + "&action=EVENT";
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        httpHelper.setHeaders(createAuthHeaders(accessToken));
        return HttpRequestHelper.sendRequest(httpHelper);
    }


    /**
     * API call to create item
     *
     * @param accessToken Authorisation token
     * @param payload     The JSON payload
     * @return HTTP response
     * @throws IOException
     */
    public static HttpHelper createItem(String payload, String accessToken) throws IOException {

        // Sends POST CREATE_ITEM_URL with the caller's payload as the body.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.CREATE_ITEM_URL;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API call to update the stream with given JSONPayload
     *
     * @param streamId StreamID
     * @param accountId Id of the account
     * @param payload  JSON Payload
     * @throws IOException
     */
    public static HttpHelper updateStream(String payload, String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Sends PUT ACCOUNT_API_URL/{accountId}/stream/{streamId} with the caller's payload. The
        // payload is the first parameter.
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/stream/" + streamId;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        httpHelper.setPayload(payload);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * POST call to create a scheduled event
     *
     * @param payload     Object JSONPAyload
     * @param accessToken JWT token for authorizing the request
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper createScheduleEvent(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Uses EVENT_SERVER_URL, while createEvent and updateAppointment use SCHEDULE_BASE_URL for
        // the same /schedule/v1/events path.
        String url = ApiEndpoints.EVENT_SERVER_URL + "/schedule/v1/events";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API call to get the list of integration
     *
     * @param accessToken JWTToken to authorize the request
     * @param accountId   ID of the account
     */
    public static HttpHelper getIntegrations(String accessToken, String accountId) {
        HttpHelper httpHelper = new HttpHelper();
        // The type query parameter is a fixed literal. The account id forms part of the path.
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/apps/integration/me?type=aw+tools";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        // An IOException is reported and the request object is returned in place of a response.
        try {
            return HttpRequestHelper.sendRequest(httpHelper);
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        return httpHelper;
    }

    /**
     * API call to create the event
     *
     * @param payload     Schedule JDO JSON payload
     * @param accessToken JWT token
     * @return HTTPResponse
     * @throws IOException
     */
    public static HttpHelper createEvent(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Sends POST SCHEDULE_BASE_URL/schedule/v1/events with the caller's payload.
        String url = ApiEndpoints.SCHEDULE_BASE_URL + "/schedule/v1/events";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API to get the account's list of customers
     */
    public static HttpHelper getCustomers(String accessToken, String accountId, String cursorId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.CUSTOMER_API_URL + "/" + accountId + "/customer";
        // Only a null cursor is left out. An empty string still adds "?cursor=", and no limit is
        // sent.
        String param = cursorId == null ? "" : "?cursor=" + cursorId;
        url = url + param;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * API call made to start the session
     *
     * @param userID      User ID of the chat
     * @param accessToken Authorization token
     * @return HTTP response
     */
    public static HttpHelper startSession(String accessToken, String userID) {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.SESSION_URL;
        // Adds no separator between SESSION_URL and the user id.
        url = url + userID;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        // The POST has an explicitly null body.
        String payload = null;
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        // An IOException is reported and the request object is returned in place of a response.
        try {
            return HttpRequestHelper.sendRequest(httpHelper);
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        return httpHelper;
    }

    /**
     * Fires a request to fetch the customers in the given account
     *
     * @param AccountId account Id
     * @return HTTP response
     */
    public static HttpHelper getCustomersByIds(String accessToken, String AccountId, String cursor, List customerIds) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // A null or empty account id gives an empty URL rather than an exception. For example,
        // "a1" gives CUSTOMER_API_URL/a1/customer/id/batch.
        String url = AccountId == null ? "" : AccountId.equals("") ? ""
                        : ApiEndpoints.CUSTOMER_API_URL + "/" + AccountId + "/customer/id/batch";
        // A cursor adds both the cursor and limit=30. With a null cursor, neither parameter is
        // added.
        url = cursor == null ? url : url + "?cursor=" + cursor + "&limit=30";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        // The ids are posted as a JSON array body. For example, ["c1"] for the single-id call made
        // by loadCustomer.
        JSONArray json = new JSONArray(customerIds);
        httpHelper.setPayload(json.toString());
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Fires a request to update the given customer
     *
     * @param AccountId account Id
     * @return HTTP response
     */
    public static HttpHelper updateCustomer(String AccountId, String payload, String accessToken, String customerId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Uses ACCOUNT_API_URL rather than CUSTOMER_API_URL. Sends PUT
        // .../{AccountId}/customer/{customerId} with the caller's payload.
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + AccountId + "/customer/";
        url = url + customerId;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Retrieves the inbox, paginated by the given cursor
     */
    public static HttpHelper getInbox(Context context, String cursorid) throws IOException {

        String url = ApiEndpoints.INBOX_URL;
        // A null cursor asks for INBOX_URL unchanged. Any other value, even an empty one, adds
        // "?cursor=".
        url = (cursorid == null ? url : (url + "?cursor=" + cursorid));
        HttpHelper httpHelper = new HttpHelper();
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        final SharedPreferences preferences = preferenceStore.getPreferences();
        final String accessToken = preferences.getString("fullAuth_accessToken", "");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Type", "application/json");
        httpHelper.setURL(url);
        httpHelper.setHeaders(headers);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);
        return response;

    }

    /**
     * API to update the access of the given files
     *
     * @param accessToken JWT Authorization token
     * @param fileIds     List of file IDs
     * @param access_type Access type of the files
     * @param users       List of users to give access
     * @param streams     List of streams to give access
     * @return Http Response
     * @throws IOException
     * @throws JSONException
     */
    public static HttpHelper updateFileAccess(String accessToken, List fileIds, String access_type, ArrayList users, ArrayList streams) throws IOException, JSONException {

        HttpHelper httpHelper = new HttpHelper();
        final String url = ApiEndpoints.FILE_ACCESS_URL;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        // Only Authorization goes in the header map. The JSON content type is passed through
        // setContentType instead.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headers);
        httpHelper.setContentType("application/json");
        final JSONObject targetObject = new JSONObject();
        targetObject.put("access_type", access_type);
        targetObject.put("fileIds", new JSONArray(fileIds));
        // users and streams are added only when they are non-empty. For example, users ["u1"] with
        // no streams gives {"access_type":...,"fileIds":[...],"users":["u1"]}. A null list throws
        // NullPointerException.
        if (users.size() > 0) {
            targetObject.put("users", new JSONArray(users));
        }
        if (streams.size() > 0) {
            targetObject.put("streams", new JSONArray(streams));
        }
        httpHelper.setPayload(targetObject.toString());
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper postBulk(Context context, JSONArray array) throws IOException {

        // Reads the token from stored preferences and posts the array's string form to BULK_URL.
        String url = ApiEndpoints.BULK_URL;
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        final SharedPreferences preferences = preferenceStore.getPreferences();
        final String accessToken = preferences.getString("fullAuth_accessToken", "");

        HttpHelper httpHelper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Type", "application/json");
        httpHelper.setURL(url);
        httpHelper.setPayload(array.toString());
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(headers);
        HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);
        return response;

    }


    /**
     * API call to change the password
     *
     * @param userName    Name of the logged in user
     * @param accountId   ID of the account
     * @param accessToken JWT to authorise the user
     * @param payload     JSON Payload
     * @return HTTP Response
     */
    public static HttpHelper changePassword(String accountId, String userName, String accessToken, String payload) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.PASSWORD_BASE_URL;
        // Adds no separator between PASSWORD_BASE_URL and the account id. For example, "a1" and
        // user "u" give PASSWORD_BASE_URL + "a1/user/u/pwd/update".
        url = url + accountId + "/user/" + userName;
        url = url + "/pwd/update";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        httpHelper.setPayload(payload);
        return HttpRequestHelper.sendRequest(httpHelper);
    }


    /**
     * POST call to send an action for the given target
     *
     * @param accessToken JWT to authenticate the request
     * @param targetId    ID of the target
     * @param payload     Action JSON payload
     * @return HTTP response
     * @throws IOException
     */
    public static HttpHelper postAction(String accessToken, String targetId, String payload) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACTION_URL;
        // Builds ACTION_URL/{targetId}{ACTION_PATH}, so ACTION_PATH must carry its own leading
        // separator.
        url = url + "/" + targetId + ApiEndpoints.ACTION_PATH;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        httpHelper.setPayload(payload);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * PUT call to update the reminder, DELETE when the payload is empty
     *
     * @param payload     JSONPayload of the reminder
     * @param reminderId  ID of the reminder
     * @param accessToken Authorization token
     * @return HTTPResponse
     * @throws Exception
     */
    public static HttpHelper updateReminder(String reminderId, String payload, String accessToken) throws Exception {

        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.REMINDER_UPDATE_URL;
        // The reminder id is appended straight to REMINDER_UPDATE_URL, the same base moveReminder
        // uses.
        url = url + reminderId;
        httpHelper.setURL(url);
        // An empty payload turns the call into a DELETE with no body, and anything else is a PUT
        // carrying the payload. A null payload throws NullPointerException.
        if (payload.isEmpty()) {
            httpHelper.setRequestMethod(HttpMethod.DELETE);
        } else {
            httpHelper.setRequestMethod(HttpMethod.PUT);
            httpHelper.setPayload(payload);
        }

        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper getMessagesBefore(String jwtToken, String olderThan) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Asks for at most 50 messages older than the given maxDate value. The value is passed
        // through as text.
        httpHelper.setURL(ApiEndpoints.MESSAGES_URL + "?limit=50&maxDate=" + olderThan);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(jwtToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper updateNotification(String payload, String jwtToken) {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.NOTIFICATION_BASE_URL;
        // The path is appended to NOTIFICATION_BASE_URL with no slash added.
        url += "notification";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + jwtToken);
        httpHelper.setHeaders(headers);
        httpHelper.setPayload(payload);
        // An IOException is reported and the request object is returned in place of a response.
        try {
            return HttpRequestHelper.sendRequest(httpHelper);
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        return httpHelper;
    }

    public static HttpHelper getMessagesSince(FragmentActivity context, String since) throws IOException {

        final PreferenceStore p = new PreferenceStore(context);
        final SharedPreferences preferences = p.getPreferences();
        // Reads the token from stored preferences, using the activity as the context.
        final String token = preferences.getString("fullAuth_accessToken", "");
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.MESSAGES_SINCE_URL;
        // An empty since, or the text "null" in any case, leaves out the min parameter. Any other
        // value adds "&min=...", which assumes MESSAGES_SINCE_URL already has a query. A null
        // since passes both tests and is appended as the text "null".
        url = url + ((("").equals(since)|| ("null").equalsIgnoreCase(since)) ? "" : "&min=" + since);
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(token);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper updateStatus(String payload, String userId, String governor, boolean isUpdateCurrentAccount) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.STATUS_URL;

        // When the current account is being updated, no userId is sent. Otherwise "?userId=" plus
        // the id is added. The governor argument is used as the bearer token.
        url = url + (isUpdateCurrentAccount ? "" : "?userId=" + userId);
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setPayload(payload);
        HashMap<String, String> header = createAuthHeaders(governor);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper getSettings(String accessToken) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.SETTINGS_URL);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        // An IOException is reported and the request object is returned in place of a response.
        try {
            return HttpRequestHelper.sendRequest(httpHelper);
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        return httpHelper;
    }

    /**
     * Uploads the given file to the given URL
     *
     * @param context           App context
     * @param url               Upload URL
     * @param file              File to upload
     * @param fileMetaJDO       Meta data of the file
     * @param uploadIndexSetter Callback while uploading
     * @return HTTP response
     * @throws Exception
     */
    public static HttpHelper uploadFile(final Context context, String url, Uri file, final FileMetaJDO fileMetaJDO, UploadIndexSetter uploadIndexSetter) throws Exception {

        HttpHelper httpHelper = new HttpHelper();
        final PreferenceStore preferenceStore = new PreferenceStore(context);
        final SharedPreferences sharedPreferences = preferenceStore.getPreferences();
        String accessToken = null;
        accessToken = sharedPreferences.getString("fullAuth_accessToken", "");
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        String payload = null;
        // The POST has a null body and only an Authorization header. The file content itself is
        // handled by HttpRequestHelper.uploadFile.
        httpHelper.setPayload(payload);
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(header);
        // The return value of uploadFile is not kept. The method returns the same request object
        // it passed in, along with the progress callback.
        HttpRequestHelper.uploadFile(context, file, httpHelper, fileMetaJDO, uploadIndexSetter);
        return httpHelper;

    }

    public static HttpHelper getAccountDetails(String jwtAuthtoken) throws IOException {
        // A blank token throws RuntimeException, and a null one throws NullPointerException at
        // trim.
        if (jwtAuthtoken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        }
        String url = ApiEndpoints.ACCOUNT_DETAILS_URL;

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(jwtAuthtoken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Retrieves the image files
     *
     * @param accessToken JWT for authentication
     * @return HTTP response
     * @throws IOException
     */
    public static HttpHelper getImages(String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Asks FILES_URL for image files only. The request carries the Authorization header alone.
        String url = ApiEndpoints.FILES_URL + "?fileType=image";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Retrieves the messages linked to the account
     *
     * @param accessToken   Bearer token for authorization
     * @param accountID     ID of the current account
     * @param context       Context for the message i.e, chat or stream
     * @param contextId     ID of the context
     * @param messageFilter Filter for getting only unread/mentioned /all messages
     * @return HTTP response
     * @throws IOException
     */
    public static HttpHelper getAccountMessages(String accessToken, String accountID, ChatActivity.MessageFilter messageFilter
            , String context, String contextId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.REMINDER_URL;
        // Builds REMINDER_URL + "account/{accountID}" with the filter's toString() as status. The
        // parameter order is filter, context, contextId, while the doc comment lists them
        // differently. For example, context "chat" and contextId "c1" give
        // "...&context=chat&contextId=c1&fetchAsc=false".
        url = url + "account/" + accountID + "?status=" + messageFilter.toString() + "&context=" + context + "&contextId=" + contextId + "&fetchAsc=false";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = createAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    public static HttpHelper getReminder(String reminderId, String accessToken) throws IOException, RuntimeException {

        // Checks the reminder id before the token, throwing NullPointerException for null and
        // RuntimeException for blank values.
        if (reminderId == null) {
            throw new NullPointerException("Reminder id should not null");
        }
        if (reminderId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Reminder id should not empty");
        }
        if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        }
        if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        }
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.REMINDER_URL;
        // The reminder id is appended straight to REMINDER_URL, which getAccountMessages also
        // extends with "account/".
        url = url + reminderId;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Get call to fetch the admins and owners of the given stream
     *
     * @param accessToken Authorization token
     * @param accountId   ID of the account
     * @param streamId    StreamId
     * @return HTTP response
     * @throws IOException
     */
    public static HttpHelper getStreamRoles(String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // The types filter is fixed, so only users with the admin or owner role in the stream are
        // requested.
        String url = ApiEndpoints.ACCOUNT_API_URL + "/" + accountId + "/stream/" + streamId + "/user/role?types=admin,owner";
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> header = createAuthHeaders(accessToken);
        httpHelper.setHeaders(header);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Fire a request to fetch the messages of the given room
     *
     * @param accessToken The access token Id
     * @param accountId   The account Id
     * @param entityId    The UUID of the room
     * @param startTime   start of the time range, ignored when not positive
     * @param endTime     end of the time range, ignored when not positive
     * @param limit       limit the number of messages/data
     * @return HTTP response
     */
    public static HttpHelper getTeleportMessages(String accessToken, String accountId, String entityId, Long startTime, Long endTime, String limit) throws RuntimeException, IOException {
        // Checks token, account id and room id in turn, throwing NullPointerException for null and
        // RuntimeException for blank values. startTime and endTime are boxed Longs, so a null one
        // throws NullPointerException when compared with 0.
        if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        }
        if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        }
        if (accountId == null) {
            throw new NullPointerException("Account Id should not null");
        }
        if (accountId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Account id should not be empty");
        }
        if (entityId == null) {
            throw new NullPointerException("Room id should not be null");
        }
        if (entityId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Rooom id should not empty");
        }
        String url = ApiEndpoints.ACCOUNT_API_URL;
        url = url + "/" + accountId + "/" + "conversation/message/teleport" + "/room/" + entityId;
        // Only positive times are sent. The first parameter gets "?" and later ones "&". For
        // example, start 0, end 500 and limit "20" give
        // .../room/r1?endTime=500&limit=20&fetchAsc=true.
        if (startTime > 0) {
            url = url + "?startTime=" + startTime;
        }
        if (endTime > 0) {
            url = url + (url.contains("?") ? "&endTime=" : "?endTime=") + endTime;
        }
        url = url + (url.contains("?") ? "&limit=" : "?limit=") + limit;
        // limit was just added, so the query always has "?" by now, and fetchAsc=true is always
        // joined with "&".
        url = url + (url.contains("?") ? "&fetchAsc=true" : "?fetchAsc=true");

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(url);
        httpHelper.setHeaders(createAuthHeaders(accessToken));
        httpHelper.setRequestMethod(HttpMethod.GET);
        final HttpHelper response = HttpRequestHelper.sendRequest(httpHelper);
        return response;
    }


    /**
     * Fetches the accounts
     *
     * @param accessToken Bearer token for authorizing the accounts
     * @return HTTP response
     */
    public static HttpHelper getAccounts(String accessToken) throws IOException {

        // Sends GET to ACCOUNT_API_URL itself, with only the Authorization header. Which accounts
        // come back depends on the token.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.ACCOUNT_API_URL;
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(httpHelper);

    }
}
