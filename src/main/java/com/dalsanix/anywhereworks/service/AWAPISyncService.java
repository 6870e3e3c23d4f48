/*
 * Pulls users, customer items and public streams (active and archived) from the server on the
 * IntentService worker thread, saves them to the local DAOs and refreshes recent-chat entries,
 * then pulls customers changed since the last customer sync. onHandleIntent runs only when a
 * network is connected, and it fills the prefs and entityStore fields that syncContacts and
 * syncStreams read, so those helpers must only run after that setup. Each helper loops on a server
 * cursor, saving every page as it arrives, and returns whether any page held items. If any of the
 * four calls reports items, the service broadcasts "api_sync_done" and moves "aw_last_sync_time"
 * to the current server time.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.RoleDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;

import app.api.ApiRequests;
import app.chat.AccountSyncManager;
import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.TimeUtils;
import app.chat.sync.SyncDataParser;
import app.settings.SocketManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWAPISyncService extends IntentService {
	/**
	 * Assigned in onHandleIntent; both sync helpers call it without a null check.
	 */
	ChatHelper entityStore;

	/**
	 * Assigned in onHandleIntent; syncContacts reads "id" and "account_id" from it and writes
	 * profile fields back to it.
	 */
	SharedPreferences prefs;

	public AWAPISyncService() {
		super("AWAPISyncService");
	}

	/**
	 * Pages through public streams, archived or active according to isArchived, storing each
	 * page's roles and then its streams. Returns true once any page held a stream; a page with
	 * only roles does not count.
	 */
	private boolean syncStreams(String accToken, String ACCOUNT_ID, boolean isArchived) {
		boolean streamsUpdated = false;
		PreferenceStore preferenceStore = new PreferenceStore(this);
		// Defaults to 0, which makes the first request below fetch the full list instead of
		// changes.
		long lastSyncTime = preferenceStore.getPreferences().getLong("aw_last_sync_time", 0);
		String nextCursor = "";
		boolean hasResp = false;
		do {
			try {
				HttpHelper httpHelper;
				// Only the first request can use the since-time endpoint, e.g. lastSyncTime 0
				// means getPublicStreams with an empty cursor. Every later page goes by cursor.
				if (nextCursor.equals("") && lastSyncTime > 0) {
					httpHelper = ApiRequests.getPublicStreamsSince(lastSyncTime, accToken, ACCOUNT_ID, isArchived);
				} else {
					httpHelper = ApiRequests.getPublicStreams(accToken, ACCOUNT_ID, nextCursor, isArchived);
				}
				if (httpHelper.getResponseStatusCode() == 200 && httpHelper.getResponseData() != null) {
					httpHelper.getResponseData();
					try {
						ObjectMapper objectMapper = new ObjectMapper();
						JSONObject response = new JSONObject(httpHelper.getResponseData());
						if (response.getBoolean("ok")) {
							JSONObject dataObj = new JSONObject(response.getString("data"));
							// Paging continues only for a cursor that is not empty and not the
							// text "null"; otherwise this page is the last.
							if (dataObj.has("cursor") && (dataObj.getString("cursor") != null && (!dataObj.getString("cursor").equalsIgnoreCase("null") && !dataObj.getString("cursor").equals("")))) {
								nextCursor = dataObj.getString("cursor");
								hasResp = true;
							} else {
								hasResp = false;
							}

							JSONArray streams = dataObj.getJSONArray("streams");
							JSONArray roles = dataObj.getJSONArray("roles");

							List<RoleJDONew> roleJDOS = new ArrayList<>();
							for (int i = 0; i < roles.length(); i++) {
								roleJDOS.add(objectMapper.readValue(roles.getJSONObject(i).toString(), RoleJDONew.class));
							}
							// Roles are saved before the same page's streams.
							new RoleDao(this).insertRoles(roleJDOS);
							if (streams.length() > 0) {
								streamsUpdated = true;
							}
							List<StreamJDO> streamJDOS = new ArrayList<>();
							for (int i = 0; i < streams.length(); i++) {
								StreamJDO streamJDO = objectMapper.readValue(streams.getJSONObject(i).toString(), StreamJDO.class);
								boolean isGuestStream = false;
								// A stream counts as a guest stream when its acctMembers object
								// has more than one key; a missing or single-key object leaves it
								// false.
								if (streams.getJSONObject(i).has("acctMembers") &&
										streams.getJSONObject(i).getJSONObject("acctMembers").length() > 1
								) {
									isGuestStream = true;
								}
								streamJDO.setGuestStream(isGuestStream);
								streamJDOS.add(streamJDO);

								// When the socket cache already holds this stream, its recent-chat
								// time and priority are copied onto the rebuilt entry, so a resync
								// keeps the current order in recent chats.
								EntityJDO cachedEntity = SocketManager.cachedEntities.get(streamJDO.getId());
								EntityJDO entityJDO = entityStore.streamToEntity(streamJDO);
								if (cachedEntity != null) {
									entityJDO.getRtmRecentJDO().setRecentChattedTime(cachedEntity.getRtmRecentJDO().getRecentChattedTime());
									entityJDO.getRtmRecentJDO().setPriority(cachedEntity.getRtmRecentJDO().getPriority());
								}
								entityStore.updateRecentChat(entityJDO);
							}
							// Each page is saved as soon as it is parsed, so pages fetched before
							// a failure stay stored.
							new StreamDao(this).saveStreams(streamJDOS);
						}
					} catch (Exception ex) {
						SentryReporter.SentryEvents.captureException(ex);
						ex.printStackTrace();
					}
				} else {
					hasResp = false;
				}

			} catch (IOException ex) {
				SentryReporter.SentryEvents.captureException(ex);
				ex.printStackTrace();
				// A network error ends paging for this call.
				hasResp = false;
			}

		} while (hasResp);

		return streamsUpdated;
	}

	/**
	 * Pages through staff users (isCustomer false) or customer items (true) and stores them as
	 * contacts. Returns true once any page held users. Returns false at once, after broadcasting
	 * "session_expired", when the signed-in user's own record is not active.
	 */
	private boolean syncContacts(String accToken, String ACCOUNT_ID, boolean isCustomer) {
		boolean contactsUpdated = false;
		PreferenceStore preferenceStore = new PreferenceStore(this);
		// With no saved sync time, this defaults to the current server time, so the first run asks
		// only for changes from now on.
		long lastSyncTime = preferenceStore.getPreferences().getLong("aw_last_sync_time", new TimeUtils(getApplicationContext()).currentServerTime());
		String nextCursor = "";
		boolean hasResp = false;
		do {
			try {
				HttpHelper httpHelper;
				// Customer items use the time for the first page and the cursor alone afterwards;
				// the users request sends both the time and the cursor on every page.
				if (isCustomer) {
					if (nextCursor.isEmpty()) {
						httpHelper = ApiRequests.getItemsSince(lastSyncTime, accToken);
					} else {
						httpHelper = ApiRequests.getItemsByCursor(accToken, nextCursor);
					}
				} else {
					httpHelper = ApiRequests.getUsersSince(lastSyncTime, accToken, ACCOUNT_ID, nextCursor);
				}
				if (httpHelper.getResponseStatusCode() == 200 && !TextUtils.isEmpty(httpHelper.getResponseData())) {
					ObjectMapper objectMapper = new ObjectMapper();
					JSONObject response = new JSONObject(httpHelper.getResponseData());
					if (response.getBoolean("ok")) {
						String responseData = response.getString("data");
						JSONObject dataObj = new JSONObject(response.getString("data"));
						if (dataObj.has("cursor") && (dataObj.getString("cursor") != null && (!dataObj.getString("cursor").equalsIgnoreCase("null") && !dataObj.getString("cursor").equals("")))) {
							nextCursor = dataObj.getString("cursor");
							hasResp = true;
						} else {
							hasResp = false;
						}
						JSONArray users = dataObj.getJSONArray("users");
						List<Contact> userJDOList = new ArrayList<>();
						if (users.length() > 0) {
							contactsUpdated = true;
						}

						for (int i = 0; i < users.length(); i++) {
							Contact contact = objectMapper.readValue(users.getJSONObject(i).toString(), Contact.class);

							// The signed-in user's own record is never stored as a contact. If its
							// status is active, it only refreshes the saved name, photo and login
							// fields.
							if (contact.getId().equalsIgnoreCase(prefs.getString("id", ""))) {
								if (!contact.getStatus().equalsIgnoreCase("active")) {
									Intent session_expired = new Intent();
									session_expired.setAction("session_expired");
									LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(session_expired);
									return false;
								} else {
									prefs.edit().putString("first_name", contact.getFirstName()).commit();
									prefs.edit().putString("last_name", contact.getLastName()).commit();
									prefs.edit().putString("photo_id", contact.getPhotoID()).commit();
									prefs.edit().putString("user_login", contact.getLogin()).commit();
									continue;
								}
							}

							EntityJDO currEntity = SocketManager.cachedEntities.get(contact.getId());
							// An uncached contact gets a new entity with presence. A cached one is
							// updated in place, so its existing state is kept.
							if (currEntity == null) {
								currEntity = entityStore.contactToEntityWithPresence(contact);
							} else {
								currEntity.setFirstName(contact.getFirstName());
								// The last name is kept with a leading space, or set to empty when
								// it is null or the text "null".
								currEntity.setLastName(contact.getLastName() == null || "null".equals(contact.getLastName()) ? "" : " " + contact.getLastName());
								currEntity.setName(contact.getFirstName() + " " + currEntity.getLastName());
								currEntity.setEmailID(contact.getLogin());
								currEntity.setPhotoID(contact.getPhotoID());

							}

							userJDOList.add(contact);
							// The type is set before insertContacts below, so it is stored with
							// the contact. It is STAFF when the contact's account matches the
							// saved account_id, and GUEST otherwise.
							contact.setUserType(prefs.getString("account_id", "").equals(contact.getAccountId()) ? EntityJDO.ContactType.STAFF : EntityJDO.ContactType.GUEST);
							entityStore.updateRecentChat(currEntity);
						}

						new ContactDao(this).insertContacts(userJDOList);

					}
				} else {
					hasResp = false;
				}
			} catch (Exception ex) {
				SentryReporter.SentryEvents.captureException(ex);
				ex.printStackTrace();
				// Any failure, whether a network or parse error, ends paging for this call.
				hasResp = false;
			}

		} while (hasResp);

		return contactsUpdated;
	}

	/**
	 * Does nothing without a connected active network. The order of steps is staff users, customer
	 * items, active streams, archived streams, then the customer delta pull. All four sync calls
	 * get the same account_id value.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			prefs = new PreferenceStore(getApplicationContext()).getPreferences();
			entityStore = new ChatHelper(this);
			String ACCOUNT_ID = prefs.getString("account_id", null);
			String accToken = prefs.getString("fullAuth_accessToken", null);
			String DEFAULT_ACCOUNT_NUMBER = prefs.getString("account_id", null);

			boolean contactsUpdated = syncContacts(accToken, DEFAULT_ACCOUNT_NUMBER, false);
			boolean customersUpdated = syncContacts(accToken, DEFAULT_ACCOUNT_NUMBER, true);
			boolean streamsUpdated = syncStreams(accToken, DEFAULT_ACCOUNT_NUMBER, false);
			boolean archivedStreamsUpdated = syncStreams(accToken, DEFAULT_ACCOUNT_NUMBER, true);

			// The sync time only moves forward when something changed. A run that found nothing
			// keeps the old time, and the next run asks for the same window again.
			if (contactsUpdated || customersUpdated || streamsUpdated || archivedStreamsUpdated) {
				Intent apiSyncDone = new Intent();
				apiSyncDone.setAction("api_sync_done");
				LocalBroadcastManager.getInstance(this).sendBroadcast(apiSyncDone);
				prefs.edit().putLong("aw_last_sync_time", new TimeUtils(getApplicationContext()).currentServerTime()).commit();
			}


			SyncDataParser dataParser = new SyncDataParser();

			HttpHelper httpHelper;
			// The customer delta pull runs only after some earlier step has saved a nonzero
			// customer_sync_time.
			long lastCustomerSyncTime = new PreferenceStore(this).getPreferences().getLong("customer_sync_time", 0);

			if (lastCustomerSyncTime != 0) {
				String nextCursor = null;
				do {
					try {
						httpHelper = ApiRequests.getCustomersSince(lastCustomerSyncTime, ACCOUNT_ID, accToken, nextCursor);
						// the cursor is cleared once the request returned; a failed request ends paging
						nextCursor = null;
						// Both 200 and 201 are accepted. Any other status leaves nextCursor null,
						// which ends the loop.
						if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
							JSONObject response = new JSONObject(httpHelper.getResponseData());
							if (response.getBoolean("ok")) {
								if (response.getJSONObject("data").has("customers"))
									dataParser.saveContacts(response.getJSONObject("data").getJSONArray("customers").toString(), EntityJDO.ContactType.CUSTOMER, this, true);
								// Paging continues only while the response includes a non-null cursor.
								if (response.getJSONObject("data").has("cursor") && !response.getJSONObject("data").isNull("cursor")) {
									// For example, a response whose data.cursor is a string
									// fetches one more page with it; a JSON null cursor stops the
									// loop.
									nextCursor = response.getJSONObject("data").get("cursor").toString();
								}
							}
						}
					} catch (Exception ex) {
						SentryReporter.SentryEvents.captureException(ex);
						ex.printStackTrace();
						nextCursor = null;
					}
				} while (nextCursor != null);
			}

			// A stored customer cursor means the customer contact sync has not finished, so
			// another contact sync is queued through AccountSyncManager.
			if (prefs.getString("customer_cursor", null) != null) {
				new AccountSyncManager(this).enqueueContactSync();
			}

		}
	}

}
