/*
 * Builds and sends the app's REST calls: each public static method fills a fresh HttpHelper with a
 * URL, method, headers and payload, then hands it to HttpRequestHelper.sendRequest and returns the
 * helper that call gives back. The class keeps no fields, so calls share no state and can run in
 * any order. Most methods take their auth headers from buildAuthHeaders; the rest build their own
 * header map. Several writes first record the request in a FailedRequestStore and delete that
 * record only after a success status, so a request that fails or throws stays stored. Some methods
 * catch IOException, report it through SentryReporter and return the helper unsent, while the rest
 * let it reach the caller.
 */
package app.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.FullHistoryParamJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.service.UploadIndexSetter;

import config.ApiEndpoints;

import model.FolderType;

import app.chat.SentryReporter;
import app.chat.FailedRequestStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InteractionApi {

    /**
     * Sends a JSON body to the fixed POST_JSON_URL; an IOException from sending goes to the
     * caller.
     */
    public static HttpHelper postJson(String json, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.POST_JSON_URL);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(json);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setContentType("application/json");
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Posts a password-reset request to a path under BASE_URL. It never throws IOException: on
     * failure it reports the exception and returns the configured helper, which was never sent, so
     * callers have to check the returned helper's state.
     */
    public static HttpHelper sendPasswordReset(String json, String token) {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.BASE_URL + "sendResetPasswordReqToAW");
        helper.setRequestMethod(HttpMethod.POST);
        helper.setContentType("application/json");
        helper.setHeaders(buildAuthHeaders(token));
        helper.setPayload(json);
        try {
            return HttpRequestHelper.sendRequest(helper);
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return helper;
    }

    /**
     * Searches people under one brand, with up to 20 results per page. Passing the cursor from an
     * earlier response adds it as a paging parameter; a null cursor asks for the first page.
     */
    public static HttpHelper searchPersons(String brand, String query, String queryType, String token, String cursor) throws Exception {
        // Drops at most one leading zero: "0123" becomes "123", but "00123" becomes "0123". A null
        // query throws NullPointerException here.
        if (query.startsWith("0")) {
            query = query.substring(1);
        }

        HttpHelper httpHelper = new HttpHelper();
        // Only the query text goes through Uri.encode; brand, queryType and cursor are joined in
        // as given. PERSON_SEARCH_PATH must already open the query string, because the first added
        // parameter starts with "&".
        httpHelper.setURL((new StringBuilder()).append(ApiEndpoints.BRAND_BASE_URL).append("/").append(brand).append(ApiEndpoints.PERSON_SEARCH_PATH).append("&queryString=").append(Uri.encode(query)).append("&queryType=").append(queryType).append("&category=person&ignore=deleted&limit=20").append(cursor == null ? "" : (new StringBuilder()).append("&cursor=").append(cursor).toString()).toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", (new StringBuilder()).append("Bearer ").append(token).toString());
        httpHelper.setHeaders(headers);
        httpHelper.setContentType("application/json");
        httpHelper = HttpRequestHelper.sendRequest(httpHelper);
        return httpHelper;
    }

    /**
     * Looks up an account by pin and brand with a GET. The constant must end where "accountPin="
     * can follow directly, and neither value is URL-encoded.
     */
    public static HttpHelper getAccountByPin(String pin, String brand, String token) throws Exception {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.ACCOUNT_BY_PIN_URL + "accountPin=" + pin + "&brandId=" + brand);
        helper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        helper.setHeaders(headers);
        helper.setContentType("application/json");
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Sends a GET whose path carries the verification code and then the region; the request has no
     * payload.
     */
    public static HttpHelper sendVerificationMail(String verificationCode, String region, String token)
            throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(token));
        // The "/account" segment begins with a slash, so VERIFICATION_BASE_URL is expected to have
        // no trailing slash. verifyEmail appends "account/..." without one, so the two methods
        // expect different forms of the same base.
        helper.setURL(ApiEndpoints.VERIFICATION_BASE_URL + "/account/sendVerificationMail/" + verificationCode + "/" + region);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Posts JSON to a caller-chosen path: url is appended directly to POST_ENDPOINT_BASE_URL, so
     * it must supply any separator and query string itself.
     */
    public static HttpHelper postToEndpoint(String json, String token, String url) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.POST_ENDPOINT_BASE_URL + url);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setPayload(json);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Posts JSON to a mobile path and adds the isMobile flag. Like sendPasswordReset, it swallows
     * IOException and returns the unsent helper.
     */
    public static HttpHelper postMobileRequest(String json, String token, String url) {
        HttpHelper helper = new HttpHelper();
        // The flag is joined with "&", so the query string must already be open in
        // MOBILE_REQUEST_URL or in url; "x?id=1" becomes "x?id=1&isMobile=true".
        helper.setURL(ApiEndpoints.MOBILE_REQUEST_URL + url + "&isMobile=true");
        helper.setRequestMethod(HttpMethod.POST);
        helper.setContentType("application/json");
        helper.setHeaders(buildAuthHeaders(token));
        helper.setPayload(json);
        try {
            return HttpRequestHelper.sendRequest(helper);
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return helper;
    }

    /**
     * Posts JSON to the single configured URL and lets an IOException reach the caller.
     */
    public static HttpHelper postToConfiguredUrl(String json, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.CONFIGURED_POST_URL);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(json);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Returns a new map on each call, so callers can change their copy freely. It holds the bearer
     * token and a JSON Content-Type header; a null token becomes the literal text "Bearer null".
     */
    private static HashMap buildAuthHeaders(String token) {
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Posts JSON authenticated by a server token instead of a user bearer token; useMain picks
     * SERVER_TOKEN_MAIN_URL, and otherwise SERVER_TOKEN_URL is used.
     */
    public static HttpHelper postServerToken(String json, String token, boolean useMain) throws IOException {
        HttpHelper helper = new HttpHelper();
        if (useMain) {
            helper.setURL(ApiEndpoints.SERVER_TOKEN_MAIN_URL);
        } else {
            helper.setURL(ApiEndpoints.SERVER_TOKEN_URL);
        }
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(json);
        HashMap headers = new HashMap();
        // The Authorization value uses the "x-fullauth-server-token" scheme, so this header is
        // built here rather than through buildAuthHeaders.
        headers.put("Authorization", "x-fullauth-server-token " + token);
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Sends a PUT carrying each interaction's account number and id together with the brand id.
     * multiBrand only picks the endpoint; the body is the same either way. Every exception is
     * caught and reported, so the caller always gets a helper back: the response if sending
     * returned, otherwise the unsent request.
     */
    public static HttpHelper updateInteractions(String token, ArrayList<Interaction> interactions,
            String uniquePin, String brandId, boolean multiBrand) {
        HttpHelper httpHelper = new HttpHelper();
        try {
            if (multiBrand) {
                httpHelper.setURL((new StringBuilder()).append(ApiEndpoints.MULTI_BRAND_INTERACTIONS_URL).append("?uniquePin=").append(uniquePin).toString());
            } else {
                httpHelper.setURL((new StringBuilder()).append(ApiEndpoints.INTERACTIONS_UPDATE_URL).append("?uniquePin=").append(uniquePin).toString());
            }
            httpHelper.setRequestMethod(HttpMethod.PUT);
            httpHelper.setContentType("application/json");
            JSONObject body = new JSONObject();
            JSONArray array = new JSONArray();
            JSONObject item;
            // The loop's update clause runs array.put(item) after each body pass, so each
            // interaction adds exactly one object; an empty list sends an empty array.
            for (Iterator iterator = interactions.iterator(); iterator.hasNext(); array.put(item)) {
                Interaction interaction = (Interaction) iterator.next();
                item = new JSONObject();
                item.put("accountNumber", interaction.getAccountNumber());
                item.put("interactionId", interaction.getInteractionId());
            }

            body.put("interactions", array);
            body.put("brandId", brandId);
            httpHelper.setPayload(body.toString());
            HashMap headers = new HashMap();
            headers.put("Authorization", (new StringBuilder()).append("Bearer ").append(token).toString());
            httpHelper.setHeaders(headers);
            // The request is stored before sending so that a crash or network failure still leaves
            // a copy. Anything other than 200 or 201 keeps it.
            FailedRequestStore store = new FailedRequestStore();
            store.addFailedRequest(httpHelper);
            httpHelper = HttpRequestHelper.sendRequest(httpHelper);
            if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                store.removeFailedRequest(httpHelper);
            }
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (Exception exception) {
            SentryReporter.reportException(exception);
            exception.printStackTrace();
        }
        return httpHelper;
    }

    /**
     * Sets up a POST with the auth headers and no body, then passes it with the content Uri, file
     * metadata and index setter to HttpRequestHelper.uploadFile. The helper configured here is
     * returned, not whatever uploadFile may return, and no exception is caught.
     */
    public static HttpHelper uploadFile(Context context, String url, Uri uri, FileMetaJDO fileMeta, UploadIndexSetter indexSetter, String token) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(buildAuthHeaders(token));
        httpHelper.setPayload(null);
        HttpRequestHelper.uploadFile(context, uri, httpHelper, fileMeta, indexSetter);
        return httpHelper;
    }

    /**
     * Posts JSON to MAIN_POST_URL with the standard auth headers.
     */
    public static HttpHelper postToMainEndpoint(String json, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.MAIN_POST_URL);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(json);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Fetches an account by pin and brand using snake_case parameter names (account_pin,
     * brand_id), whereas getAccountByPin uses camelCase names against a different constant.
     */
    public static HttpHelper fetchAccountByPin(String pin, String brand, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.ACCOUNT_FETCH_URL + "account_pin=" + pin + "&brand_id=" + brand);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setContentType("application/json");
        HashMap headers = new HashMap();
        headers.put("Authorization", (new StringBuilder()).append("Bearer ").append(token).toString());
        helper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Builds {"shaKey":..., "clear":{...}} and posts it, returning nothing, so the caller sees
     * only thrown exceptions. The messages map must be non-null because its size is read directly;
     * historyUpdates may be null.
     */
    public static void sendClearHistory(String shaKey, HashMap messages, HashMap historyUpdates, boolean logoutUser, String token)
            throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("shaKey", shaKey);
        JSONObject clearJson = new JSONObject();

        // An empty map adds no "messages" key at all instead of an empty object.
        if (messages.size() > 0) {
            ObjectMapper mapper = new ObjectMapper();
            // Jackson turns the map into JSON text, which is then parsed into an org.json
            // JSONObject so it nests as an object and not as a quoted string inside clearJson.
            String messagesJson = mapper.writeValueAsString(messages);
            if (!TextUtils.isEmpty(messagesJson)) {
                JSONObject j = new JSONObject(messagesJson);
                clearJson.put("messages", j);
            }
        }

        // Handled the same way as messages, but under the key "historyUpdate" and with a null
        // check first.
        if (historyUpdates != null && historyUpdates.size() > 0) {
            ObjectMapper mapper = new ObjectMapper();
            String historyJson = mapper.writeValueAsString(historyUpdates);
            if (!TextUtils.isEmpty(historyJson)) {
                JSONObject j = new JSONObject(historyJson);
                clearJson.put("historyUpdate", j);
            }
        }

        if (logoutUser) {
            clearJson.put("logoutUser", false);
        }

        // clearJson is always attached, even when none of the keys above were added, giving
        // "clear":{}.
        json.put("clear", clearJson);
        String payload = json.toString();

        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.CLEAR_HISTORY_URL);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setRequestMethod(HttpMethod.POST);
        helper.setContentType("application/json");
        helper.setPayload(payload);
        // Stored before sending and removed only on 200 or 201. Because the method returns void,
        // the stored copy is the only trace of a failed attempt.
        FailedRequestStore store = new FailedRequestStore();
        store.addFailedRequest(helper);
        HttpHelper response = HttpRequestHelper.sendRequest(helper);
        if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
            store.removeFailedRequest(response);
        }
    }

    /**
     * Sends a PUT that reassigns a customer to an interaction, with brand, interaction id and new
     * customer id all as path segments and no body.
     */
    public static HttpHelper updateCustomer(String token, String brand, String interactionId, String newCustomerId)
            throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.BRAND_BASE_URL + "/" + brand + "/customer/" + interactionId + "/" + newCustomerId);
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Appends the code directly to REQUEST_BY_CODE_URL, so that constant must end where the code
     * belongs.
     */
    public static HttpHelper getRequestByCode(String code, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.REQUEST_BY_CODE_URL + code);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Sends a GET for account info by unique pin under SERVICES_BASE_URL, which must end with a
     * slash.
     */
    public static HttpHelper getAccountInfo(String pin, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setURL(ApiEndpoints.SERVICES_BASE_URL + "services/getAccountInfo?uniquePin=" + pin);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Lists inbox interactions for a unique pin, optionally narrowed to one interaction id, a date
     * range and a set of account numbers. Empty strings mean "no filter" for interactionId,
     * fromDate and toDate, but none of them may be null because equals is called on each.
     */
    public static HttpHelper fetchInbox(String interactionId, String token, String uniquePin, String fromDate,
            String toDate, ArrayList<String> accountNumbers) throws IOException {
        StringBuilder urlBuilder;

        // Token and pin are checked before any request is built: null throws NullPointerException,
        // and blank or whitespace-only values throw RuntimeException.
        if (token == null) {
            throw new NullPointerException("AccessToken should not be null");
        }
        if (token.trim().isEmpty()) {
            throw new RuntimeException("AccessToken should not be empty");
        }
        if (uniquePin == null) {
            throw new NullPointerException("Unique pin should not null");
        }
        if (uniquePin.trim().isEmpty()) {
            throw new RuntimeException("Unique pin should not empty");
        }

        HttpHelper helper = new HttpHelper();

        // A non-empty id switches to INBOX_SEARCH_URL and sends the id as "value"; otherwise the
        // plain interactions listing is used. Both forms carry label=inbox.
        if (!interactionId.equals("")) {
            urlBuilder = new StringBuilder();
            urlBuilder.append(ApiEndpoints.INBOX_SEARCH_URL)
                      .append("?uniquePin=")
                      .append(uniquePin)
                      .append("&value=")
                      .append(interactionId)
                      .append("&label=inbox");
        } else {
            urlBuilder = new StringBuilder(ApiEndpoints.INTERACTIONS_URL)
                         .append("?uniquePin=")
                         .append(uniquePin)
                         .append("&label=inbox");
        }

        String url = urlBuilder.toString();

        // The dates are added as given, so they must already be in the form the server expects.
        if (!fromDate.equals("")) {
            url = url + "&fromDate=" + fromDate;
        }

        if (!toDate.equals("")) {
            url = url + "&toDate=" + toDate;
        }

        // A null or empty list adds no accountNumber parameter at all.
        if (accountNumbers != null && accountNumbers.size() > 0) {
            StringBuilder accountParam = new StringBuilder("&accountNumber=");
            StringBuilder accountBuilder = new StringBuilder();
            Iterator iterator = accountNumbers.iterator();

            // comma-separated list of account numbers
            if (iterator.hasNext()) {
                // The separator is written only when another element follows, so ["A","B"] gives
                // "&accountNumber=A,B" with no trailing comma.
                for (;;) {
                    accountBuilder.append((String) iterator.next());
                    if (!iterator.hasNext()) {
                        break;
                    }
                    accountBuilder.append(",");
                }
            }

            accountParam.append(accountBuilder.toString());
            url = url + accountParam.toString();
        }

        // trim removes only leading and trailing whitespace from the finished URL; spaces inside
        // values stay and are not encoded.
        helper.setURL(url.trim());
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Fetches settings with the unique pin appended directly to SETTINGS_URL.
     */
    public static HttpHelper fetchSettings(String uniquePin, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.SETTINGS_URL + uniquePin);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setContentType("application/json");
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        helper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Posts contacts as {"contact":[...]}, with the unique pin sent as the apikey query parameter.
     * JSONArray is built from items.toArray(), so each element is wrapped as org.json does for
     * that type; a null list throws NullPointerException.
     */
    public static HttpHelper postContacts(String uniquePin, String token, List items) throws JSONException, IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.CONTACTS_URL + "?apikey=" + uniquePin);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setContentType("application/json");
        helper.setHeaders(buildAuthHeaders(token));
        JSONArray array = new JSONArray(items.toArray());
        JSONObject body = new JSONObject();
        body.put("contact", array);
        helper.setPayload(body.toString());
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Sends a GET for a profile, with profileId appended directly to PROFILE_URL and a bearer
     * header that has no Content-Type.
     */
    public static HttpHelper fetchProfile(String token, String profileId) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ApiEndpoints.PROFILE_URL).append(profileId);
        helper.setURL(urlBuilder.toString());
        helper.setRequestMethod(HttpMethod.GET);
        HashMap getHeaders = new HashMap();
        getHeaders.put("Authorization", "Bearer " + token);
        helper.setHeaders(getHeaders);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Posts a caller-made JSON payload with the unique pin as a query parameter.
     */
    public static HttpHelper postUniquePin(String token, String uniquePin, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.UNIQUE_PIN_POST_URL + "?uniquePin=" + uniquePin);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        helper.setHeaders(headers);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setContentType("application/json");
        helper.setPayload(payload);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Sends a GET that resolves data for one brand under a unique pin; both values go into the
     * query unencoded.
     */
    public static HttpHelper fetchByBrand(String unique_pin, String brandId, String token) throws IOException {
        HttpHelper resolveHelper = new HttpHelper();

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ApiEndpoints.BRAND_FETCH_URL)
                  .append("?uniquePin=")
                  .append(unique_pin)
                  .append("&brandId=")
                  .append(brandId);

        resolveHelper.setURL(urlBuilder.toString());

        resolveHelper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        resolveHelper.setHeaders(headers);

        return HttpRequestHelper.sendRequest(resolveHelper);
    }

    /**
     * Requests a call recording by connection id (as a path segment), unique pin and filename. The
     * filename is not URL-encoded, so names with spaces, "&" or "?" would change the query.
     */
    public static HttpHelper fetchCallRecording(String token, String uniquePin, String connectionId, String filename) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ApiEndpoints.SERVICES_BASE_URL + "v3/services/aws/getCallRecording/connectionId/");
        urlBuilder.append(connectionId);
        urlBuilder.append("?uniquePin=");
        urlBuilder.append(uniquePin);
        urlBuilder.append("&filename=");
        urlBuilder.append(filename);
        helper.setURL(urlBuilder.toString());
        helper.setRequestMethod(HttpMethod.GET);
        helper.setContentType("application/json");
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        helper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Posts a caller-made payload to the v2 fetch-call-interaction path; CALL_INTERACTION_BASE_URL
     * must end with a slash.
     */
    public static HttpHelper fetchCallInteraction(String token, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder urlBuilder = new StringBuilder()
                            .append(ApiEndpoints.CALL_INTERACTION_BASE_URL)
                            .append("v2/fetch-call-interaction");
        helper.setURL(urlBuilder.toString());
        helper.setRequestMethod(HttpMethod.POST);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setPayload(payload);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Fetches live details for one interaction within a brand. The interaction supplies four
     * values, and a null getter result is added as the text "null".
     */
    public static HttpHelper fetchInteractionDetails(String userAuthToken, Interaction interaction,
            String brandId) throws Exception {
        HttpHelper helper = new HttpHelper();
        StringBuilder urlBuilder = new StringBuilder();
        // The account id follows the constant directly, so INTERACTION_DETAILS_URL must end with
        // the name of the parameter the account id fills. The account number is sent under the
        // parameter name "8xx".
        urlBuilder.append(ApiEndpoints.INTERACTION_DETAILS_URL)
                  .append(interaction.getAccountId())
                  .append("&brandId=")
                  .append(brandId)
                  .append("&interactionId=")
                  .append(interaction.getInteractionId())
                  .append("&8xx=")
                  .append(interaction.getAccountNumber())
                  .append("&messageKey=")
                  .append(interaction.getMessageKey())
                  .append("&live=true");

        helper.setURL(urlBuilder.toString());

        helper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + userAuthToken);
        helper.setHeaders(headers);

        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Posts a payload with the unique pin as a query parameter, with the same shape as
     * postUniquePin but aimed at PIN_PAYLOAD_URL.
     */
    public static HttpHelper postPinPayload(String token, String uniquePin, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.PIN_PAYLOAD_URL + "?uniquePin=" + uniquePin);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setContentType("application/json");
        helper.setPayload(payload);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        helper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Builds an interactions query from whichever fields of params are set, so the server gets
     * only the filters the caller chose. The URL ends up as "...?&accountNumber=..." because every
     * parameter, including the first, starts with "&".
     */
    public static HttpHelper fetchHistory(String token, FullHistoryParamJDO params) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder urlBuilder = new StringBuilder(ApiEndpoints.INTERACTIONS_URL);
        urlBuilder.append("?");

        // Of the filter values, only the account number goes through Uri.encode.
        if (params.getAccountNumber() != null) {
            urlBuilder.append("&accountNumber=").append(Uri.encode(params.getAccountNumber()));
        }

        if (params.getUniquePin() != null) {
            urlBuilder.append("&uniquePin=").append(params.getUniquePin());
        }

        if (params.getCustomerId() != null) {
            urlBuilder.append("&customerId=").append(params.getCustomerId());
        }

        if (params.getLabel() != null) {
            urlBuilder.append("&label=").append(params.getLabel());
        }

        // A size of 0 means unset and falls back to 20; size 50 sends "&size=50", and size 0 sends
        // "&size=20".
        if (params.getSize() != 0) {
            urlBuilder.append("&size=").append(params.getSize());
        } else {
            urlBuilder.append("&size=20");
        }

        // Dates are only sent when non-null and positive, so 0 or a negative value leaves that end
        // of the range open.
        if (params.getFromDate() != null && params.getFromDate() > 0) {
            urlBuilder.append("&fromDate=").append(params.getFromDate());
        }

        if (params.getToDate() != null && params.getToDate() > 0) {
            urlBuilder.append("&toDate=").append(params.getToDate());
        }

        // Both flags are sent only when false; when true the parameter is left out and the server
        // default applies.
        if (!params.isCallConclusion()) {
            urlBuilder.append("&callConclusion=false");
        }

        if (!params.isNeedReadInteraction()) {
            urlBuilder.append("&isRead=false");
        }

        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        helper.setHeaders(headers);
        helper.setURL(urlBuilder.toString());
        helper.setRequestMethod(HttpMethod.GET);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Fetches one interaction by id as a path segment, scoped by the unique pin query parameter.
     */
    public static HttpHelper fetchByInteractionId(String token, String uniquePin, String interactionId) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ApiEndpoints.INTERACTIONS_URL)
                  .append("/interactionid/")
                  .append(interactionId)
                  .append("?uniquePin=")
                  .append(uniquePin);

        helper.setURL(urlBuilder.toString());

        helper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        helper.setHeaders(headers);

        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Fetches the account list with no query parameters and a token sent under the "BEARER"
     * prefix.
     */
    public static HttpHelper fetchAccountList(String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.ACCOUNT_LIST_URL);
        helper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", "BEARER " + token);
        helper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Sends a GET whose path carries the verification code and region and ends with a trailing
     * slash.
     */
    public static HttpHelper verifyEmail(String verificationCode, String region, String token) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(ApiEndpoints.VERIFICATION_BASE_URL)
                  .append("account/verfication/getEamil/")
                  .append(verificationCode)
                  .append("/")
                  .append(region)
                  .append("/");

        httpHelper.setURL(urlBuilder.toString());
        httpHelper.setHeaders(buildAuthHeaders(token));
        httpHelper.setRequestMethod(HttpMethod.GET);
        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Fetches one customer's interactions, ten at a time. A non-zero toDate pages back from that
     * point, and 0 fetches the newest page. toDate must be non-null, since comparing it with 0
     * unboxes the Long.
     */
    public static HttpHelper fetchCustomerHistory(String token, String uniquePin, String customerId, Long toDate) throws IOException {
        StringBuilder urlBuilder;
        HttpHelper httpHelper = new HttpHelper();
        String url;

        // Both branches build the same prefix, and only the toDate parameter differs; for example,
        // toDate 1700 adds "&toDate=1700".
        if (toDate != 0) {
            urlBuilder = new StringBuilder()
                    .append(ApiEndpoints.INTERACTIONS_URL)
                    .append("?customerId=")
                    .append(customerId)
                    .append("&size=10&uniquePin=")
                    .append(uniquePin)
                    .append("&toDate=")
                    .append(toDate);
            url = urlBuilder.toString();
        } else {
            urlBuilder = new StringBuilder()
                    .append(ApiEndpoints.INTERACTIONS_URL)
                    .append("?customerId=")
                    .append(customerId)
                    .append("&size=10&uniquePin=")
                    .append(uniquePin);
            url = urlBuilder.toString();
        }

        httpHelper.setURL(url);

        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        httpHelper.setHeaders(headers);

        return HttpRequestHelper.sendRequest(httpHelper);
    }

    /**
     * Posts a payload to POST_PAYLOAD_URL. An IOException is reported and the unsent helper
     * returned instead of thrown.
     */
    public static HttpHelper postPayload(String payload, String token) {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.POST_PAYLOAD_URL);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setContentType("application/json");
        helper.setPayload(payload);
        try {
            return HttpRequestHelper.sendRequest(helper);
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return helper;
    }

    /**
     * Fetches info for a unique pin with a single query parameter and a bearer header.
     */
    public static HttpHelper fetchUniquePinInfo(String token, String uniquePin) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.UNIQUE_PIN_INFO_URL + "?uniquePin=" + uniquePin);
        helper.setRequestMethod(HttpMethod.GET);
        HashMap headers = new HashMap();
        headers.put("Authorization", (new StringBuilder()).append("Bearer ").append(token).toString());
        helper.setHeaders(headers);
        return HttpRequestHelper.sendRequest(helper);
    }

    /**
     * Sends a PUT that moves interactions between folders: the folder type picks the endpoint, and
     * each interaction's label id is turned into a label name in the body. A labelType whose
     * ordinal falls outside 0 to 3 sets no URL before the pin is appended.
     */
    public static HttpHelper updateLabels(String token, List<Interaction> interactions, String uniquePin, String brandId, FolderType labelType)
            throws IOException, JSONException {
        HttpHelper httpHelper = new HttpHelper();
        // the endpoint depends on the position of the folder type
        switch (labelType.ordinal()) {
            case 0:
                httpHelper.setURL(ApiEndpoints.FIRST_FOLDER_LABELS_URL);
                break;

            case 1:
                httpHelper.setURL(ApiEndpoints.SECOND_FOLDER_LABELS_URL);
                break;

            case 2:
                httpHelper.setURL(ApiEndpoints.THIRD_FOLDER_LABELS_URL);
                break;

            case 3:
                httpHelper.setURL(ApiEndpoints.FOURTH_FOLDER_LABELS_URL);
                break;
        }
        // The pin query is appended to whatever the switch set, so this step must come after it.
        httpHelper.setURL(httpHelper.getURL() + "?uniquePin=" + uniquePin);
        HashMap headers = new HashMap();
        headers.put("Authorization", (new StringBuilder()).append("Bearer ").append(token).toString());
        httpHelper.setHeaders(headers);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setContentType("application/json");
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < interactions.size(); i++) {
            Interaction interaction = (Interaction) interactions.get(i);
            JSONObject item = new JSONObject();
            item.put("accountNumber", interaction.getAccountNumber());
            item.put("interactionId", interaction.getInteractionId());
            JSONArray labels = new JSONArray();

            // label ids are sent as label names
            switch (interaction.getLabelId().toLowerCase()) {
                case "9bde98a3-b6ab-419b-bae7-06ee85028ead":
                    labels.put("inbox");
                    break;

                case "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec":
                    labels.put("trash");
                    break;

                case "dd32ec02-3383-4945-a1e8-b1238bdd80ab":
                    labels.put("archive");
                    break;

                // Any unrecognised id sends a one-element array holding a null, not an empty
                // array.
                default:
                    labels.put((Object) null);
                    break;
            }

            item.put("label", labels);
            array.put(item);
        }

        body.put("interactions", array);
        body.put("brandId", brandId);
        httpHelper.setPayload(body.toString());
        // Stored before sending; here only status 200 clears the stored copy, so a 201 leaves it
        // in place, unlike the other stored writes.
        FailedRequestStore store = new FailedRequestStore();
        store.addFailedRequest(httpHelper);
        httpHelper = HttpRequestHelper.sendRequest(httpHelper);
        if (httpHelper.getResponseStatusCode() == 200) {
            store.removeFailedRequest(httpHelper);
        }
        return httpHelper;
    }

    /**
     * Creates or updates a record from one payload: a null recordId creates it with POST, and any
     * other value updates that id with PUT. IOException is reported and the unsent helper
     * returned.
     */
    public static HttpHelper saveRecord(String payload, String recordId, String token) {
        HttpHelper helper = new HttpHelper();
        if (recordId != null) {
            helper.setURL(ApiEndpoints.RECORD_UPDATE_URL + "/" + recordId);
            helper.setRequestMethod(HttpMethod.PUT);
        } else {
            helper.setURL(ApiEndpoints.RECORD_CREATE_URL);
            helper.setRequestMethod(HttpMethod.POST);
        }

        helper.setHeaders(buildAuthHeaders(token));
        helper.setContentType("application/json");
        helper.setPayload(payload);

        // The store keeps the request until a 200 or 201 reply. If sending throws, the stored copy
        // stays and the unsent helper is returned after the catch.
        try {
            FailedRequestStore db = new FailedRequestStore();
            db.addFailedRequest(helper);
            HttpHelper response = HttpRequestHelper.sendRequest(helper);
            if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                db.removeFailedRequest(response);
            }
            return response;
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }

        return helper;
    }

    /**
     * Posts a record to POST_RECORD_URL, using the same store-then-send pattern as saveRecord: the
     * stored copy is removed only on 200 or 201, and an IOException returns the unsent helper.
     */
    public static HttpHelper postRecord(String payload, String token) {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.POST_RECORD_URL);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setContentType("application/json");
        helper.setHeaders(buildAuthHeaders(token));
        helper.setPayload(payload);

        try {
            FailedRequestStore db = new FailedRequestStore();
            db.addFailedRequest(helper);
            HttpHelper response = HttpRequestHelper.sendRequest(helper);
            if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                db.removeFailedRequest(response);
            }
            return response;
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }

        return helper;
    }

    /**
     * Sends a DELETE for a record, with the id as the last path segment and no body or stored
     * copy. An IOException is reported and the unsent helper returned.
     */
    public static HttpHelper deleteById(String recordId, String token) {
        HttpHelper helper = new HttpHelper();
        helper.setURL(ApiEndpoints.RECORD_DELETE_URL + "/" + recordId);
        helper.setRequestMethod(HttpMethod.DELETE);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setContentType("application/json");
        try {
            return HttpRequestHelper.sendRequest(helper);
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return helper;
    }
}
