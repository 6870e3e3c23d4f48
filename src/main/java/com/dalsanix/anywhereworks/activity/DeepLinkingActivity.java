/*
 * Routes an incoming link to a screen by looking for markers in the link text. Message links load
 * an interaction, contact and verify-contact links load a contact, billing links open a web view,
 * and anything else opens NavigationActivity. Routing happens only when the logged-in and
 * sync-completed preference flags are both set; otherwise the user goes back to SplashActivity.
 * The tasks check the local database first and call the server only when a record is missing. The
 * stored asset account id is used to refuse other accounts' links. Every branch finishes this
 * activity.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;

import app.api.InteractionApi;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.InteractionSyncManager;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.sync.ContactConverter;
import app.chat.sync.InteractionParser;
import config.ApiEndpoints;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Handles deep links to messages, contacts, contact verification and billing
public class DeepLinkingActivity extends AppCompatActivity {

    SharedPreferences prefs;
    ProgressBar progressBar;
    DeepLinkingActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deep_linking);

        activity = this;

        prefs = new PreferenceStore(this).getPreferences();

        progressBar = findViewById(R.id.progressBar);

        // The raw link is kept for URL query parsing in the verify-contact branch; incomingData
        // below is the same text.
        String link = getIntent().getData().toString();

        // Both flags must be true, so a logged-in user whose first sync has not finished is sent
        // to the splash screen like a logged-out one.
        if (prefs.getBoolean("user_logged_in", false) && prefs.getBoolean("sync_completed", false)) {

            String incomingData = getIntent().getData().toString();

            if (!TextUtils.isEmpty(incomingData)) {

                // open a message details
                if (incomingData.toLowerCase().contains("web/messages/") || incomingData.toLowerCase().contains("inbound")) {

                    if (incomingData.contains("accountId") && incomingData.contains("interactionId")) {

                        // Each offset skips the marker plus one separator: accountId has 9
                        // characters, so +10 lands on the id, and interactionId has 13, so +14.
                        // Example: for …accountId/A1/interactionId/I9 the account id is A1, the
                        // text between the markers, and the interaction id is I9, everything
                        // after, with slashes stripped.
                        int accountIDStartIndex = incomingData.indexOf("accountId") + 10;
                        int accountIdEndIndex = incomingData.indexOf("/interactionId");

                        String accountId = incomingData.substring(accountIDStartIndex, accountIdEndIndex).replaceAll("/", "").trim();

                        // Only links for the account stored as asset_account_id are opened,
                        // compared ignoring case; any other account gets a toast and the main
                        // screen.
                        if (accountId.equalsIgnoreCase(prefs.getString("asset_account_id", ""))) {
                              // it's from same account ID
                            int interactionIDStartIndex = incomingData.indexOf("interactionId") + 14;

                            String interactionId = incomingData.substring(interactionIDStartIndex).replaceAll("/", "").trim();

                            if (!TextUtils.isEmpty(interactionId)) {
                                // fetch the details of interaction ID async
                                new LoadInteractionTask(interactionId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // show inbox
                                openNavigation();
                            }
                        } else {
                            // its from different account ID, so show the main screen
                            CallDialogs.showToast(this, "You are not authorized to view this message");
                            openNavigation();
                        }
                    } else if (incomingData.contains("inbound/")) {
                        // we have the incoming data
                        String inboundString = incomingData.substring(incomingData.indexOf("inbound") + 8);

                        // split with "/"
                        String[] inboundStringArray = inboundString.split("/");

                        // Any other part count, such as a missing interaction id or extra path
                        // segments, falls back to the main screen.
                        if (inboundStringArray.length == 2) {
                            // now first index will accountId and 2nd index will be interactionID
                            // only links of the same accountId are opened
                            if (inboundStringArray[0].equalsIgnoreCase(prefs.getString("asset_account_id", ""))) {
                                // its coming from same accountID
                                String interactionId = inboundStringArray[1];

                                if (!TextUtils.isEmpty(interactionId)) {
                                    // fetch the details of interaction ID async
                                    new LoadInteractionTask(interactionId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    // show inbox
                                    openNavigation();
                                }
                            } else {
                                // its from different account ID, so show the main screen
                                CallDialogs.showToast(this, "You are not authorized to view this message");
                                openNavigation();
                            }
                        } else {
                            // data not proper from inbound, so redirect to main screen
                            openNavigation();
                        }
                    } else {
                        // Last message layout: the interaction id is whatever follows inbox/ (6
                        // characters), with slashes removed.
                        int startIndex = incomingData.indexOf("inbox/") + 6;

                        String interactionId = incomingData.substring(startIndex).replaceAll("/", "").trim();

                        if (!TextUtils.isEmpty(interactionId)) {
                            // fetch the details of interaction ID async
                            new LoadInteractionTask(interactionId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // show inbox
                            openNavigation();
                        }
                    }

                } else if (incomingData.toLowerCase().contains("web/contacts/")) {
                    // open a contact match, so fetch the details of contact locally and open the contact activity
                    int startIndex = incomingData.indexOf("contacts/") + 9;

                    String contactId = incomingData.substring(startIndex).replaceAll("/", "").trim();

                    if (!TextUtils.isEmpty(contactId)) {
                        // fetch the details of contact ID async
                        new LoadContactTask(contactId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // show inbox
                        openNavigation();
                    }
                } else if (incomingData.toLowerCase().contains("verify-contact")) {

                    // Query parameters are split on & and =. A uniquepin value becomes uuid and
                    // the value of any other key becomes contactId, so with several other keys the
                    // last one wins. Pairs without a value are skipped, and a malformed URL leaves
                    // both strings empty. Example: uniquepin=A1&contactid=C7 gives uuid A1 and
                    // contactId C7.
                    String uuid = "", contactId = "";
                    try {
                        URL url = new URL(link);
                        String query = url.getQuery();
                        String[] segments = query == null ? new String[0] : query.split("&");
                        for (String s : segments) {
                            String[] vals = s.split("=");
                            if (vals.length < 2) {
                                continue;
                            }
                            if(vals[0].equals("uniquepin")) {
                                uuid = vals[1];
                            } else {
                                contactId = vals[1];
                            }
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // Verification proceeds only when the raw link contains &contactid in exact
                    // case and uniquepin equals the stored account id; the contact task is then
                    // told to add the verification flag.
                    if (link.contains("&contactid")  && uuid.equals(prefs.getString("asset_account_id", ""))) {
                        Log.d("DeepLinkingActivity", "The incoming data is : " + contactId);
                        if(!TextUtils.isEmpty(contactId)) {
                            new LoadContactTask(contactId,true ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Show navigation
                            openNavigation();
                        }
                    } else {
                        // Show navigation
                        openNavigation();
                    }
                } else if (incomingData.toLowerCase().contains("web/billing")) {
                    // The billing page opens only with an active connection. Its URL is the
                    // billing endpoint followed by the account id, then a brandId parameter, both
                    // taken from preferences.
                    ConnectivityManager cm =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                    boolean isConnected = networkInfo != null && networkInfo.isConnected();

                    if (isConnected) {
                        Intent intent = new Intent(this, WebviewActivity.class);
                        intent.putExtra("web_view_title", "Billing");

                        intent.putExtra("web_view_url", ApiEndpoints.billingUrl + prefs.getString("asset_account_id", "") + "&brandId=" + prefs.getString("brand_id", ""));

                        intent.putExtra("web_view_download", false);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
                    } else {
                        CallDialogs.showToast(this, "There is no internet connection");
                        // redirect to navigation
                        openNavigation();
                    }
                } else {
                    openNavigation();
                }
            } else {
                // this is coming from invalid source, so close
                finish();
            }
        } else {
            // not logged in or not synced, so start over from the splash screen
            startActivity(new Intent(this, SplashActivity.class));
            // finishAffinity closes this activity and the ones below it in the task, so the splash
            // screen starts from an empty stack.
            finishAffinity();
            overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
        }
    }

    /**
     * Shared fallback for every failed or unmatched route: opens the main screen and finishes this
     * activity, so back does not return to the link handler.
     */
    private void openNavigation() {
        Intent intent = new Intent(this, NavigationActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    // we need to load the contact details
    private final class LoadContactTask extends AsyncTask<Void, Void, Contact> {

        /**
         * accountMatches starts true, so a contact found locally counts as belonging to this
         * account; only a server result can set it false. verifyContact is true only for
         * verify-contact links.
         */
        String contactId;
        boolean accountMatches = true;
        boolean verifyContact;

        public LoadContactTask(@NonNull String contactId, boolean verifyContact) {
            this.contactId = contactId.trim();
            this.verifyContact = verifyContact;
        }

        @Override
        protected Contact doInBackground(Void... voids) {
            // The local database is checked first, and the server is queried only when the id is
            // not stored. A non-200 status, success false, an empty list, or a JSON or IO error
            // all end in null.
            try {

                ContactDao contactDao = new ContactDao(activity);
                Contact contact = contactDao.getContactById(contactId);

                if (contact != null) {
                    return contact;
                } else {
                    // try to fetch this contact from server API
                    InteractionApi interactionApi = new InteractionApi();
                    List<String> contactIds = Collections.singletonList(contactId);
                    // call contact search API with this contact id
                    HttpHelper httpHelper = interactionApi.postContacts(prefs.getString("asset_account_id", ""), prefs.getString("fullAuth_accessToken", ""), contactIds);
                    if (httpHelper.getResponseStatusCode() == 200) {
                        JSONObject responseObj = new JSONObject(httpHelper.getResponseData());
                        if (responseObj.getBoolean("success")) {
                            // Server contacts are parsed with the CUSTOMER contact type, and only
                            // the first one is checked and returned.
                            ContactCollection contactCollection = ContactConverter.parseContactArray(responseObj.getJSONArray("contact").toString(), EntityJDO.ContactType.CUSTOMER);

                            if (contactCollection.getContactList() != null && contactCollection.getContactList().size() > 0) {
                                // check if this is of same account ID, if not show toast and open navigation
                                if (contactCollection.getContactList().get(0).getAccountId().equalsIgnoreCase(prefs.getString("asset_account_id", ""))) {
                                    // save details to local db
                                    contactDao = new ContactDao(activity);
                                    // Only contacts of the current account are written locally,
                                    // together with their contact methods.
                                    contactDao.insertContacts(contactCollection.getContactList());

                                    ContactMethodDao contactMethodDao = new ContactMethodDao(activity);
                                    contactMethodDao.insertContactMethods(contactCollection.getContactMethodList());

                                    // return this contact detail
                                    accountMatches = true;
                                    contact = contactCollection.getContactList().get(0);
                                } else {
                                    // account ID is not matching, so set it as false
                                    accountMatches = false;
                                    // A contact from another account is still returned, but with
                                    // accountMatches false, so onPostExecute refuses to open it.
                                    contact = contactCollection.getContactList().get(0);
                                }

                                return contact;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            } catch (IOException e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Contact contact) {
            super.onPostExecute(contact);

            progressBar.setVisibility(View.GONE);

            // A contact with accountMatches opens ViewProfileActivity. A foreign contact shows the
            // not-authorized toast, and null shows a fetch failure; both of these fall back to the
            // main screen.
            if (contact != null) {
                if (accountMatches) {
                    boolean verify = verifyContact;
                    // open view profile activity
                    Intent viewProfileActivity = new Intent(activity, ViewProfileActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putParcelable("contact_id_intent", contact);
                    bundle.putString("source_activity", "DeepLinkingActivity");
                    bundle.putParcelable("entity_jdo", new ChatHelper(activity).contactToEntity(contact));
                    // The verification result is added only for verify-contact links, so its
                    // presence in the bundle marks that case.
                    if (verify) {
                        bundle.putBoolean("contact_verification", contact.getContactIsVerifiedOrNot());
                    }
                    viewProfileActivity.putExtra("bundle_detail", bundle);
                    startActivity(viewProfileActivity);
                    finish();
                    overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
                } else {
                    // not authorized, so show the main screen
                    CallDialogs.showToast(activity, "You are not authorized to view this contact");
                    openNavigation();
                }
            } else {
                // nothing fetched, so show the main screen
                CallDialogs.showToast(activity, "Unable to fetch updates");
                openNavigation();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown before the background work and hidden first thing in
            // onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private final class LoadInteractionTask extends AsyncTask<Void, Void, Void> {

        /**
         * errorMessage keeps its generic default unless a failure branch replaces it, and
         * authorized becomes true only when an interaction is available.
         */
        String interactionId;
        Interaction interaction = null;
        boolean authorized = false;
        String errorMessage = "Something went wrong";

        public LoadInteractionTask(@NonNull String interactionId) {
            this.interactionId = interactionId.trim();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // first let's find the details of the interaction from local db
            InteractionDao interactionDao = new InteractionDao(activity);
            // An interaction already stored locally is accepted without an account check and marks
            // the task authorized.
            this.interaction = interactionDao.getInteractionById(interactionId);

            if (this.interaction == null) {
                // we need to fetch details from server
                try {
                    InteractionApi interactionApi = new InteractionApi();

                    HttpHelper httpHelper = interactionApi.fetchByInteractionId(prefs.getString("fullAuth_accessToken", ""), prefs.getString("asset_account_id", ""), interactionId);

                    if (httpHelper.getResponseStatusCode() == 200) {

                        ObjectMapper mapper = new ObjectMapper();

                        InteractionCollection interactionCollection = InteractionParser.parseInteractions(httpHelper.getResponseData());

                        // let's store the data to db
                        List<Interaction> interactionList = interactionCollection.getInteractionList();

                        if (interactionList != null && interactionList.size() > 0) {
                            // we got an interaction, so save it
                            // but before storing it, let's confirm if the interaction belongs to the same account it had
                            String accountNumber = "";
                            try {
                                // account_access is read as a JSON list of account numbers. More
                                // than one entry selects the All Accounts sentinel; exactly one
                                // entry must match itself. If parsing fails, accountNumber stays
                                // empty and is compared as is.
                                List<String> accounts = mapper.readValue(prefs.getString("account_access", ""), new StringListTypeToken());

                                if (accounts.size() > 1) {
                                    accountNumber = "All Accounts";
                                } else {
                                    accountNumber = accounts.get(0);
                                }
                            } catch (IOException e) {
                                SentryReporter.Companion.captureException(e);
                                e.printStackTrace();
                            }

                            boolean sameAccountNumber = false;

                            // With several accounts, the interaction's account number only has to
                            // be known to AssetAccountRepository; otherwise it must equal the
                            // single accessible number exactly.
                            if ("All Accounts".equalsIgnoreCase(accountNumber)) {
                                AssetAccountRepository assetAccountRepository = null;

                                    assetAccountRepository = new AssetAccountRepository(activity);

                                if (assetAccountRepository.isAccountNumberAvailable(interactionList.get(0).getAccountNumber())) {
                                    sameAccountNumber = true;
                                } else {
                                    sameAccountNumber = false;
                                }
                            } else if (accountNumber.equals(interactionList.get(0).getAccountNumber())) {
                                sameAccountNumber = true;
                            } else {
                                sameAccountNumber = false;
                            }

                            // Only a matching interaction is stored: the interactions, their info
                            // and notes are saved and their contact ids synced, and the first
                            // interaction is the one opened.
                            if (sameAccountNumber) {
                                // same account, so we can store the data and pass it to message details activity
                                interactionDao.insertInteractions(interactionList);
                                interaction = interactionList.get(0);

                                InteractionInfoDatabase interactionInfoDb = new InteractionInfoDatabase(activity);
                                interactionInfoDb.saveInteractionInfo(interactionCollection.getInteractionInfoList());

                                InteractionNoteDatabase interactionNoteDatabase = new InteractionNoteDatabase(activity);
                                interactionNoteDatabase.saveNotes(interactionCollection.getInteractionNoteList());

                                InteractionSyncManager interactionSyncManager = new InteractionSyncManager(activity);
                                interactionSyncManager.syncContactIds(interactionCollection.getContactIds());

                                if (this.interaction == null) {
                                    authorized = false;
                                } else {
                                    authorized = true;
                                }
                            } else {
                                interaction = null;
                                authorized = false;
                                errorMessage = "You are not authorized to view this message";
                            }
                        } else {
                            interaction = null;
                            authorized = false;
                            errorMessage = "You are not authorized to view this message";
                        }
                    } else {
                        // Any non-200 status is shown as not authorized rather than as a fetch
                        // failure.
                        interaction = null;
                        authorized = false;
                        errorMessage = "You are not authorized to view this message";
                    }
                } catch (IOException e) {
                    SentryReporter.Companion.captureException(e);
                    e.printStackTrace();
                    interaction = null;
                    authorized = false;
                    errorMessage = "You are not authorized to view this message";
                } catch (JSONException e) {
                    // A JSON failure leaves interaction null and keeps the default errorMessage,
                    // so the user sees the generic message.
                    SentryReporter.Companion.captureException(e);
                    e.printStackTrace();
                }
            } else {
                authorized = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);

            // authorized alone is not enough if the interaction ended up null. The detail screen
            // is also told to show just this single interaction.
            if (authorized && interaction != null) {

                // open message detail activity
                Intent messageDetailActivity = new Intent(activity, MessageDetailActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("message_detail_intent", interaction);
                messageDetailActivity.putExtra("bundle_detail", bundle);
                messageDetailActivity.putExtra("show_single_interaction", true);
                startActivity(messageDetailActivity);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_slide_out_up);
            } else {
                // show the error and go to the main screen
                CallDialogs.showToast(activity, errorMessage);
                openNavigation();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
