/*
 * Routes push payloads into incoming call invites, starts outgoing calls, fetches and caches call
 * history, and reads business numbers held by AppConfig. A payload carrying "twi_to" goes to
 * Voice.handleMessage, and an accepted invite passes through initiateIncomingCall, which looks up
 * the caller on a background thread and then enqueues a unique AnswerCallWorker job. Whether a
 * call is already in progress is judged from four static flags on CallActivity,
 * IncomingCallActivity, CallService and AnswerCallWorker, and the same four gate incoming calls,
 * outgoing calls and isUserOnCall. Call log fetches share mCursor for paging and
 * mIsNoIntenetRefetch to serve the offline cache once before reporting that no more data is
 * available. Results and state changes reach listeners through LocalBroadcastManager actions.
 */
package com.dalsanix.voiceclientsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.voiceclientsdk.api.FullHistoryAPI;
import com.dalsanix.voiceclientsdk.api.SynclioAPI;
import com.dalsanix.voiceclientsdk.callbacks.OnCallLogFetchCompletedListener;
import com.dalsanix.voiceclientsdk.db.CallHistoryTable;
import com.dalsanix.voiceclientsdk.enums.CallLogFetchType;
import com.dalsanix.voiceclientsdk.exceptions.NoInternetException;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.PhoneNumberNotValidException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.helpers.CallStateHelper;
import com.dalsanix.voiceclientsdk.helpers.CommonHelper;
import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.dalsanix.voiceclientsdk.helpers.PermissionNeededException;
import com.dalsanix.voiceclientsdk.helpers.PreferenceHelper;
import com.dalsanix.voiceclientsdk.helpers.SentryHelper;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO;
import com.dalsanix.voiceclientsdk.jdos.CallType;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.dalsanix.voiceclientsdk.jdos.Contact;
import com.dalsanix.voiceclientsdk.parser.ApiParser;
import com.dalsanix.voiceclientsdk.parser.CallLogConverter;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own paging cursor, offline flag and last push payload, so callers that
 * need paging to continue must reuse the same instance.
 */
public class VoiceClientImpl extends VoiceClient {
  private static final String TAG = "VoiceClientImpl";
  /**
   * Paging cursor taken from parseCursorLinks after each successful fetch; it starts empty, and
   * ONSWIPE and ONLAND fetches ignore it and send an empty cursor instead.
   */
  String mCursor = "";
  /**
   * False after any online fetch; the first offline fetch serves the cached logs and sets it true,
   * and a second offline fetch in a row reports onNoMoreDataAvailable instead.
   */
  boolean mIsNoIntenetRefetch = false;
  /**
   * Last payload given to handleFirebaseNotification; initiateIncomingCall hands this raw map to
   * the worker instead of the CallInvite object.
   */
  private Map<String, String> mRemoteMessageData;

  VoiceClientImpl() {
  }

  /**
   * Handles three payload kinds: one with "twi_to" is decoded as a call invite, one whose "source"
   * is "synclio" is rebroadcast as a call status, and anything else is reported as invalid. Setup
   * and valid-user failures are logged and reported here, not thrown.
   */
  @Override
  public void handleFirebaseNotification(Context pContext, Map<String, String> pRemoteMessageData) throws SetupNotDoneException, NotAValidUserException {
    // Stored before any other step because initiateIncomingCall, running later from the invite
    // callback, reads this field to build the worker input.
    mRemoteMessageData = pRemoteMessageData;
    Logger.debug(TAG,"mCallInvite Value from handleFirebaseNotification");
    /*
     * Check if message contains a call invite
     */
    if (pRemoteMessageData.containsKey("twi_to")) {
      Logger.info(TAG, "Firebase Notification Received: data" + pRemoteMessageData.toString());
      Logger.logMap(pRemoteMessageData);
      final AppConfig lAppConfig = new AppConfig(pContext);
      if (lAppConfig.isSetupDone()) {
        if (lAppConfig.isValidUser()) {
          // Voice.handleMessage parses the payload and calls back onCallInvite for a new invite or
          // onCancelledCallInvite when the caller hangs up first.
          Voice.handleMessage(pContext, pRemoteMessageData, new MessageListener() {
            @Override
            public void onCallInvite(@NonNull CallInvite callInvite) {
              Logger.info(TAG, "Firebase onCallInvite Received +" + callInvite.getCallSid());
              // None of the four in-call flags is set, so this invite may be answered; otherwise
              // it is rejected, forwarded or queued below.
              if (!CallActivity.IS_ON_CALL && !IncomingCallActivity.IS_ON_CALL && !CallService.mIsOnCall && !AnswerCallWorker.Companion.getIS_ON_CALL()) {

                  try {
                    // A carrier call in progress takes priority, so the invite is rejected and
                    // reported rather than answered.
                    if (!CallStateHelper.isPhoneCallStateIdle(pContext)) {
                      callInvite.reject(pContext);
                      Logger.info(TAG, "Call Rejected since user on a carrier call");
                      SentryHelper.captureException(pContext, new Exception("Call Rejected since user on a carrier call"));
                      return;
                    }
                    try {
                      // twi_params is an "&"-separated list of key=value pairs; the expires_at
                      // value is compared with server time, estimated as local time minus the
                      // stored TIME_DIFF (0 when none). Example: local 1,000,000 and TIME_DIFF
                      // 2,000 give 998,000, so expires_at 997,500 is expired and the method
                      // returns without answering. Parse errors in this block are caught and
                      // reported, and processing continues.
                      if (pRemoteMessageData.containsKey("twi_params")) {
                        String twi_params = pRemoteMessageData.get("twi_params");
                        if (twi_params != null) {
                          String[] twi_params_splited = twi_params.split("&");
                          for (String field : twi_params_splited) {
                            if (field.contains("expires_at")) {
                              String timeStr = field.substring(field.indexOf("=") + 1);
                              long timeFromNotification = Long.parseLong(timeStr);
                              Logger.debug(TAG, "Expires at Value  " + timeFromNotification);
                              long localTime = System.currentTimeMillis();
                              long timeDiff = new PreferenceHelper(pContext).getMPreference().getLong(PreferenceHelper.Companion.getTIME_DIFF(), 0);
                              long serverTime = localTime - timeDiff;
                              // The comparison is strict, so an invite whose expires_at equals the
                              // estimated server time is still accepted.
                              if (serverTime > timeFromNotification) {
                                Logger.debug(TAG, "Call has expired");
                                return;
                              }

                            }
                          }
                        }
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                      SentryHelper.captureException(pContext, e);
                    }
                    // Repeats the expiry test with Calendar time; this loop sits outside the inner
                    // try, so a parse failure here goes to the outer catch and
                    // initiateIncomingCall is not reached.
                    if (pRemoteMessageData.containsKey("twi_params")) {
                      String twi_params = pRemoteMessageData.get("twi_params");
                      for (String field : twi_params.split("&")) {
                        if (field.contains("expires_at")) {
                          String expiresAt = field.substring(field.indexOf("=") + 1);
                          Long time = Long.parseLong(expiresAt);
                          Logger.debug(TAG, "Time from FCM " + time);
                          long now = Calendar.getInstance().getTimeInMillis();
                          Logger.debug(TAG, "Time from Local " + (now - new PreferenceHelper(pContext).getMPreference().getLong(PreferenceHelper.Companion.getTIME_DIFF(), 0)));
                          Logger.debug(TAG, "Time from time diff " + new PreferenceHelper(pContext).getMPreference().getLong(PreferenceHelper.Companion.getTIME_DIFF(), 0));
                          if (time < Calendar.getInstance().getTimeInMillis() - new PreferenceHelper(pContext).getMPreference().getLong(PreferenceHelper.Companion.getTIME_DIFF(), 0)) {
                            Logger.debug(TAG, "Time from time expired ");
                            return;
                          }
                        }
                      }
                    }


                    // Reached only when no in-call flag is set, the phone line is idle and the
                    // invite has not expired.
                    initiateIncomingCall(pContext, callInvite, lAppConfig.getAssetAccountId());
                  } catch (PermissionNeededException ex) {
                    //permission not allowed from user for background usage
                    callInvite.reject(pContext);
                    ex.getMessage();
                    String message;
                    SharedPreferences preferences = new PreferenceHelper(pContext).getMPreference();
                    // The missed-call count is kept across invites and increments each time.
                    // Example: stored 2 becomes 3 and gives "You missed 3 calls on your app.";
                    // stored 0 becomes 1 and names the caller instead.
                    int missedCallsCount = preferences.getInt(PreferenceHelper.Companion.getMISSED_INCOMING_CALL_COUNT(), 0);
                    missedCallsCount += 1;
                    if (missedCallsCount > 1) {
                      message = "You missed " + missedCallsCount + " calls on your app.";
                    } else {
                      message = "You missed a" + " call from " + callInvite.getFrom() + ".";
                    }
                    // The permission flag, popup text and new count go into one editor and one
                    // apply call, so they are written together; nothing here resets the count.
                    preferences.edit().putBoolean(PreferenceHelper.Companion.getNEED_INCOMING_CALL_PERMISSION(), true).
                            putString(PreferenceHelper.Companion.getINCOMING_CALL_PERMISSION_POPUP(), message).putInt(PreferenceHelper.Companion.getMISSED_INCOMING_CALL_COUNT(), missedCallsCount).apply();
                    Logger.debug(TAG, "Incoming call exception " + callInvite.getFrom());
                    Logger.error(TAG, "Incoming call permission issue ", ex);

                    SentryHelper.captureException(pContext, ex);
                  } catch (Exception e) {
                    e.printStackTrace();
                    SentryHelper.captureException(pContext, e);
                    Logger.debug(TAG, "Incoming call permission issue exception" + e.getMessage());
                  }
              } else {
                // While this app waits for the return leg of a call it dialed, only the invite
                // whose call SID matches getSynclioDialedSid is accepted; any other invite is
                // rejected.
                if (CallActivity.IS_WAITING_FOR_CALL) {
                  if (!callInvite.getCallSid().equals(lAppConfig.getSynclioDialedSid())) {
                    Logger.info(TAG, "Firebase User got another incoming call");
                    callInvite.reject(pContext);
                  } else {
                    // Once this is false, later invites that reach the persisting block below are
                    // rejected instead of being queued.
                    CallActivity.PERSIST_INVITES_IN_NOTIFICATION_QUEUE = false;
                    Intent intent = new Intent();
                    intent.setAction("ACTION_OUT_BOUND_CALL_INVITE");
                    try {
                      // The invite is sent as a JSON string under "intent_call_invite_object"; if
                      // serialization fails, the broadcast still goes out without that extra.
                      intent.putExtra("intent_call_invite_object", new ObjectMapper().writeValueAsString(callInvite));
                    } catch (JsonProcessingException e) {
                      e.printStackTrace();
                    }
                    LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);
                  }
                } else {
                  Logger.info(TAG, "Firebase Persisting block");
                  // The queue is a JSON array of serialized payload strings kept in AppConfig,
                  // where an empty string means no queue yet. Example: "" becomes a one-element
                  // array, and the next invite appends a second element.
                  if (CallActivity.PERSIST_INVITES_IN_NOTIFICATION_QUEUE) {
                    Logger.info(TAG, "Firebase -- Persisting notification");
                    try {
                      ObjectMapper objectMapper = new ObjectMapper();
                      String invite = objectMapper.writeValueAsString(pRemoteMessageData);
                      String callQueue = lAppConfig.getNotificationQueue();
                      if (callQueue.equalsIgnoreCase("")) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(invite);
                        lAppConfig.setNotificationQueue(jsonArray.toString());
                      } else {
                        JSONArray jsonArray = new JSONArray(callQueue);
                        jsonArray.put(invite);
                        lAppConfig.setNotificationQueue(jsonArray.toString());
                      }
                    } catch (JsonProcessingException e) {
                      SentryHelper.captureException(pContext, e);
                      e.printStackTrace();
                    } catch (JSONException e) {
                      SentryHelper.captureException(pContext, e);
                      e.printStackTrace();
                    }
                  } else {
                    // Busy and not queuing, so the new invite is declined right away.
                    Logger.info(TAG, "Firebase User on another call");
                    callInvite.reject(pContext);
                  }
                }
              }
            }

            // The cancellation broadcast carries no call SID, so receivers cannot tell which
            // invite was cancelled.
            @Override
            public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException) {
              Intent intent = new Intent();
              intent.setAction("ACTION_CALL_CANCELLED");
              LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);
            }
          });
        } else {
          Logger.error(TAG, "NotAValidUserException", new NotAValidUserException());
          SentryHelper.captureException(pContext, new NotAValidUserException());
        }
      } else {
        Logger.error(TAG, "SetupNotDoneException", new SetupNotDoneException());
        SentryHelper.captureException(pContext, new SetupNotDoneException());
      }
    } else if (pRemoteMessageData.containsKey("source") && pRemoteMessageData.get("source").equalsIgnoreCase("synclio")) {
      Logger.info(TAG, ": Synclio call answered Status from firebase");
      Intent intent = new Intent();
      intent.setAction("ACTION_CALL_STATUS_SYNCLIO_AW");
      intent.putExtra("call_status", pRemoteMessageData.get("call_status"));
      intent.putExtra("call_sid", pRemoteMessageData.get("call_sid"));
      LocalBroadcastManager.getInstance(pContext).sendBroadcast(intent);
    } else {
      // Payloads that match neither branch are only reported; no broadcast is sent.
      SentryHelper.captureException(pContext, new Exception("Invalid FCM Payload " + pRemoteMessageData));

    }
  }

  /**
   * Looks up the caller's contact on a thread-pool thread, then, back on the main thread, builds
   * the worker input and enqueues AnswerCallWorker. The payload is copied into a local when this
   * method runs, so the task uses that map even if a later notification replaces the field.
   */
  void initiateIncomingCall(Context pContext, CallInvite pCallInvite, String pAccountId) {
    Logger.info(TAG, ": InitiateIncoming Call Called");
    String mFrom = pCallInvite.getFrom();
    final Map<String, String> lRemoteMessageData = mRemoteMessageData;
    new AsyncTask<Void, Void, Void>() {
      // Written in doInBackground and read in onPostExecute; it stays null when the lookup fails
      // or returns no contact.
      Contact lContact = null;

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          SharedPreferences prefs = new PreferenceHelper(pContext).getMPreference();
          // The access token comes from preferences and is an empty string when none is stored.
          HttpHelper response = new SynclioAPI().getContactByNumber(pAccountId, mFrom, prefs.getString(PreferenceHelper.Companion.getACCESS_TOKEN(), ""));
          if (response.getResponseStatusCode() == 200) {
            JSONObject jsonObject = new JSONObject(response.getResponseData());
            // A contact is used only when "success" is true and "contact" is present and not JSON
            // null, whose toString is "null"; a missing "success" key throws, is caught, and
            // leaves lContact null.
            if (jsonObject.getBoolean("success") && jsonObject.has("contact") && jsonObject.get("contact") != null && !jsonObject.get("contact").toString().equalsIgnoreCase("null")) {
              ObjectMapper objectMapper = new ObjectMapper();
              lContact = objectMapper.readValue(jsonObject.getJSONObject("contact").toString(), Contact.class);
            }
          }
        } catch (Exception e) {
          SentryHelper.captureException(pContext, e);
          e.printStackTrace();
        }

        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Logger.debug(TAG,"INBOUND CALL NOTIFICATION CHECK: ");
        CallerJDO lCallerJDO;
        if (lContact != null) {
          // A contact stored with the first name "unknown" gets the caller's number as its first
          // name, so the caller record carries the number instead of that placeholder.
          if (lContact.getFirstName().equalsIgnoreCase("unknown")) {
            lContact.setFirstName(mFrom);
          }
          lCallerJDO = new CallerJDO(lContact.getId(), lContact.getFirstName(), lContact.getLastName(), mFrom, lContact.getPhotoID());
        } else {
          // Without a contact, the caller record holds only the number, with empty id, names and
          // photo.
          lCallerJDO = new CallerJDO("", "", "", mFrom, "");
        }
        ObjectMapper objectMapper = new ObjectMapper();
        try {
          Logger.debug(TAG,"mCallInvite Value start work  "+lRemoteMessageData);
          // The worker receives the raw push payload and the caller record, both as JSON strings,
          // under the keys "intent_call_invite_object" and "call_jdo".
          Data lData = new Data.Builder().putString("intent_call_invite_object", objectMapper.writeValueAsString(lRemoteMessageData)).
                  putString("call_jdo", objectMapper.writeValueAsString(lCallerJDO)).build();

          //enqueue worker
          Constraints lConsrains = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
          OneTimeWorkRequest.Builder lAnswerCallWork = new OneTimeWorkRequest.Builder(AnswerCallWorker.class).setConstraints(lConsrains).setInputData(lData);
          // Expedited work is requested only above Android 11 (API 31 and up); when the expedited
          // quota is used up, the request runs as ordinary work instead.
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            lAnswerCallWork.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
          }
          // A unique name with REPLACE cancels any pending or running "AnswerCallWork" job, so at
          // most one answer job exists at a time.
          WorkManager.getInstance(pContext).beginUniqueWork("AnswerCallWork", ExistingWorkPolicy.REPLACE, lAnswerCallWork.build()).enqueue();
        } catch (JsonProcessingException e) {
          // If serialization fails, no work is enqueued.
          e.printStackTrace();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * @param pCallJDO           - details of the caller.
   * @throws PhoneNumberNotValidException
   * @throws NoInternetException
   * @throws SetupNotDoneException
   * @throws NotAValidUserException
   */

  @Override
  public void initiateOutgoingCall(Context pContext, CallerJDO pCallJDO, String pAccessToken) throws SetupNotDoneException, NotAValidUserException, NoInternetException, PhoneNumberNotValidException {
    // Checks run in order: setup, valid user, network, no in-app call, idle phone line, number
    // validation, then CallActivity is launched. Of the declared exceptions, only
    // NoInternetException and PhoneNumberNotValidException are thrown here; setup and user
    // failures are reported.
    Logger.info(TAG, "InitiateOutgoingCall called");
    AppConfig lAppConfig = new AppConfig(pContext);
    if (lAppConfig.isSetupDone()) {
      if (lAppConfig.isValidUser()) {
        if (new CommonHelper().isNetworkAvailable(pContext)) {
          // Any of the four in-call flags blocks a new call and shows a toast instead.
          if (!CallActivity.IS_ON_CALL && !IncomingCallActivity.IS_ON_CALL && !AnswerCallWorker.Companion.getIS_ON_CALL() && !CallService.mIsOnCall) {
              try {
                if (!CallStateHelper.isPhoneCallStateIdle(pContext)) {
                  Toast.makeText(pContext, "Looks like you are on Carrier call. Please end and try again", Toast.LENGTH_SHORT).show();
                  return;
                }

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                  // Parsing with an empty region succeeds only for numbers written with a leading
                  // "+", and the result is discarded; the parse is used only to find a missing
                  // country code, which raises INVALID_COUNTRY_CODE.
                  phoneUtil.parse(pCallJDO.getNumber(), "");
                } catch (NumberParseException e) {
                  SentryHelper.captureException(pContext, e);
                  // a number without country code gets the one of the SIM or network country
                  if (e.getErrorType().equals(NumberParseException.ErrorType.INVALID_COUNTRY_CODE)) {
                    TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String simCountryIso = telephonyManager.getSimCountryIso();
                    // The network country is used only when the SIM reports no country.
                    if (simCountryIso == null || simCountryIso.isEmpty()) {
                      simCountryIso = telephonyManager.getNetworkCountryIso();
                    }
                    simCountryIso = simCountryIso.toUpperCase();
                    // The region code is taken from the SIM, or from the network when the SIM
                    // reports none. Example: SIM "us" becomes "US", which maps to 1, so
                    // "4155550100" becomes "+14155550100". An unknown region maps to 0, leaving
                    // the number unchanged, and it then fails validation.
                    int countryCode = phoneUtil.getCountryCodeForRegion(simCountryIso);

                    if (countryCode != 0) {
                      // Changes the caller-supplied CallerJDO, so the caller's object keeps the
                      // prefixed number after this method returns.
                      pCallJDO.setNumber("+" + countryCode + pCallJDO.getNumber());
                    }
                  }
                }
                boolean isValidNumber = false;
                try {
                  // The number is parsed again with an empty region, and any parse failure counts
                  // as invalid.
                  isValidNumber = phoneUtil.isValidNumber(phoneUtil.parse(pCallJDO.getNumber(), ""));
                } catch (NumberParseException e) {
                  // a number that cannot be parsed counts as not valid
                }
                if (!isValidNumber) {
                  throw new PhoneNumberNotValidException();
                }

                Logger.info(TAG, "Out Going call Initiated");
                Intent lIntent = new Intent(pContext, CallActivity.class);
                lIntent.putExtra("call_type", CallType.OUTGOING);
                lIntent.putExtra("call_jdo", pCallJDO);
                lIntent.putExtra("user_access_token", pAccessToken);
                // NEW_TASK is added because pContext may be a non-Activity context, from which
                // startActivity requires it.
                lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pContext.startActivity(lIntent);
              } catch (PermissionNeededException e) {
                e.getMessage();
                Logger.debug(TAG, "outgoing  call exception ");
                Logger.error(TAG, "outgoing call permission issue ", e);
                SentryHelper.captureException(pContext, e);
              }
          } else {
            Toast.makeText(pContext, "You are already on a call", Toast.LENGTH_SHORT).show();
          }
        } else {
          throw new NoInternetException();
        }
      } else {
        SentryHelper.captureException(pContext, new NotAValidUserException());
        Logger.error(TAG, "NotAValidUserException", new NotAValidUserException());
      }
    } else {
      Logger.error(TAG, "SetupNotDoneException", new SetupNotDoneException());
      SentryHelper.captureException(pContext, new SetupNotDoneException());
    }
  }

  /**
   * @param pOnCallLogFetchCompletedListener - Async Callback that would handle the call once results are received/
   */
  @SuppressLint("StaticFieldLeak")
  @Override
  public void getCallLogs(Context pContext, String pAccessToken, CallLogFetchType pCallLogFetchType, OnCallLogFetchCompletedListener pOnCallLogFetchCompletedListener, String pAssetAccount) {
    // With a network, the API is called on a background task and logs are stored and delivered
    // through the listener; without one, the cached table is delivered once and then
    // onNoMoreDataAvailable is signalled.
    if (new CommonHelper().isNetworkAvailable(pContext)) {
      // Any online fetch re-arms the offline path, so the next offline call serves the cache
      // again.
      mIsNoIntenetRefetch = false;
      AppConfig lAppConfig = new AppConfig(pContext);
      new AsyncTask<Void, Void, List<CallHistoryJDO>>() {
        @Override
        protected List<CallHistoryJDO> doInBackground(Void... voids) {
          CallHistoryTable lCallHistoryTable = new CallHistoryTable(pContext);
          List<CallHistoryJDO> lCallHistoryJDOList = null;
          try {
            FullHistoryAPI lFullHistoryAPI = new FullHistoryAPI();
            // ONSWIPE and ONLAND send an empty cursor to fetch the first page; every other fetch
            // type sends mCursor to continue from the last page.
            HttpHelper response = lFullHistoryAPI.getCallLogs(pAccessToken, lAppConfig.getUserId(), !pCallLogFetchType.equals(CallLogFetchType.ONSWIPE) &&
                    !pCallLogFetchType.equals(CallLogFetchType.ONLAND) ? mCursor : "", pAssetAccount);
            if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {
              ApiParser lApiParser = new ApiParser();
              lCallHistoryJDOList = lApiParser.parseCallLogs(lAppConfig.getUserId(), response.getResponseData());
              for (CallHistoryJDO lCallHistoryJDO : lCallHistoryJDOList) {
                String number = "";
                // The other party is the caller for "Inbound" and "Missed Call" entries and the
                // callee for any other type.
                if (lCallHistoryJDO.getType().equals("Inbound") || lCallHistoryJDO.getType().equals("Missed Call")) {
                  number = lCallHistoryJDO.getCallFrom();
                } else {
                  number = lCallHistoryJDO.getCallTo();
                }
                // The listener's local contact store is checked first; on a miss, the contact is
                // fetched by number from the server, saved through persistContact, and its id and
                // full name are copied onto the entry.
                Contact lContact = pOnCallLogFetchCompletedListener.getContact(lCallHistoryJDO.getCallerContactId());
                if (lContact == null) {
                  SharedPreferences prefs = new PreferenceHelper(pContext).getMPreference();
                  HttpHelper contactObj = new SynclioAPI().getContactByNumber(pAssetAccount, number, prefs.getString(PreferenceHelper.Companion.getACCESS_TOKEN(), ""));
                  if (contactObj.getResponseStatusCode() == 200 && contactObj.getResponseData() != null) {
                    JSONObject jsonObject = new JSONObject(contactObj.getResponseData());
                    if (jsonObject.getBoolean("success") && jsonObject.get("contact") != null && !jsonObject.get("contact").toString().equalsIgnoreCase("null")) {
                      lContact = pOnCallLogFetchCompletedListener.persistContact(jsonObject.getJSONObject("contact").toString());
                      lCallHistoryJDO.setCallerContactId(lContact.getId());
                      lCallHistoryJDO.setCallerName(lContact.getFirstName() + " " + lContact.getLastName());
                    }
                  }
                } else {
                  lCallHistoryJDO.setCallerContactId(lContact.getId());
                  lCallHistoryJDO.setCallerName(lContact.getFirstName() + " " + lContact.getLastName());
                }
              }
              // First-page fetch types clear the table before inserting; other types append, so
              // pages build up in the table.
              if (pCallLogFetchType.equals(CallLogFetchType.ONLAND) || pCallLogFetchType.equals(CallLogFetchType.ONSWIPE)) {
                lCallHistoryTable.deleteAllLogs();
              }
              lCallHistoryTable.insertAllLogs(lCallHistoryJDOList);
              // The cursor moves only after a successful fetch and insert, and it is written from
              // the background thread.
              mCursor = lApiParser.parseCursorLinks(response.getResponseData());
            } else {
              // Any non-200 response, or a 200 response without a body, falls back to the cached
              // logs.
              lCallHistoryJDOList = lCallHistoryTable.getAllLogs();
            }
          } catch (IOException e) {
            SentryHelper.captureException(pContext, e);
            e.printStackTrace();
          } catch (JSONException e) {
            SentryHelper.captureException(pContext, e);
            e.printStackTrace();
          }
          return lCallHistoryJDOList;
        }

        @Override
        protected void onPostExecute(List<CallHistoryJDO> pCallHistoryJDOList) {
          super.onPostExecute(pCallHistoryJDOList);
          if (pCallHistoryJDOList != null) {
            // The third argument is true when fewer than 20 entries arrived. Example: 15 entries
            // give true, and 20 give false.
            pOnCallLogFetchCompletedListener.onCallLogFetched(CallLogConverter.convertToCollection(pCallHistoryJDOList), pCallLogFetchType, pCallHistoryJDOList.size() < 20 ? true : false);
          }
        }
      }.execute();
    } else {
      if (!mIsNoIntenetRefetch) {
        mIsNoIntenetRefetch = true;
        // The offline cache is delivered with false as the third argument.
        pOnCallLogFetchCompletedListener.onCallLogFetched(CallLogConverter.convertToCollection(new CallHistoryTable(pContext).getAllLogs()), pCallLogFetchType, false);
      } else {
        pOnCallLogFetchCompletedListener.onNoMoreDataAvailable();
      }
    }
  }

  /**
   * Passes both tokens to AppConfig without checking setup or user validity.
   */
  @Override
  public void updateFirebaseToken(Context pContext, String pOldToken, String pNewToken) {
    AppConfig lAppConfig = new AppConfig(pContext);
    lAppConfig.updateFcmToken(pOldToken, pNewToken);
  }

  @Override
  public void removeCurrentFirebaseToken(Context pContext, String pToken) {
    AppConfig lAppConfig = new AppConfig(pContext);
    // The token is unregistered only when setup is done and the user is valid; otherwise the call
    // does nothing.
    if (lAppConfig.isSetupDone() && lAppConfig.isValidUser()) {
      lAppConfig.unRegisterFCMToken(pToken);
    }
  }

  @Override
  public String getDefaultBusinessNumber(Context pContext) throws SetupNotDoneException, NotAValidUserException, JSONException {
    AppConfig lAppConfig = new AppConfig(pContext);
    if (lAppConfig.isSetupDone()) {
      if (lAppConfig.isValidUser()) {
        try {
          JSONArray businessNumbers = new JSONArray(lAppConfig.getBusinessNumbers());
          for (int i = 0; i < businessNumbers.length(); i++) {
            if (businessNumbers.getJSONObject(i).has("is_default") && businessNumbers.getJSONObject(i).getBoolean("is_default")) {
              return businessNumbers.getJSONObject(i).getString("caller_id");
            }
          }
          if (businessNumbers.length() > 0) {
            return businessNumbers.getJSONObject(0).getString("caller_id");
          }
        } catch (JSONException e) {
          SentryHelper.captureException(pContext, e);
          e.printStackTrace();
        }
      } else {
        Logger.error(TAG, "NotAValidUserException", new NotAValidUserException());
        SentryHelper.captureException(pContext, new NotAValidUserException());
      }
    } else {
      Logger.error(TAG, "SetupNotDoneException", new SetupNotDoneException());
      SentryHelper.captureException(pContext, new SetupNotDoneException());
    }
    return null;
  }

  @Override
  public List<String> getDefaultBusinessNumberList(Context pContext) throws SetupNotDoneException, NotAValidUserException {
    AppConfig lAppConfig = new AppConfig(pContext);
    HashSet<String> businessNumbersList = new HashSet<>();
    if (lAppConfig.isSetupDone()) {
      if (lAppConfig.isValidUser()) {
        try {
          JSONArray businessNumbers = new JSONArray(lAppConfig.getBusinessNumbers());
          if (businessNumbers.length() > 0) {
            for (int i = 0; i < businessNumbers.length(); i++) {
              businessNumbersList.add(businessNumbers.getJSONObject(i).getString("caller_id"));
            }
            return new ArrayList<String>(businessNumbersList);
          } else {
            Logger.error(TAG, "SetupNotDoneException", new SetupNotDoneException());
            SentryHelper.captureException(pContext, new SetupNotDoneException());
          }
        } catch (JSONException e) {
          SentryHelper.captureException(pContext, e);
          e.printStackTrace();
        }
      } else {
        Logger.error(TAG, "NotAValidUserException", new NotAValidUserException());
        SentryHelper.captureException(pContext, new NotAValidUserException());
      }
    } else {
      Logger.error(TAG, "SetupNotDoneException", new SetupNotDoneException());
      SentryHelper.captureException(pContext, new SetupNotDoneException());
    }
    return null;
  }

  @Override
  public void onCallerIdsChanged(Context pContext, String pCallerIds) throws JSONException {
    AppConfig lAppConfig = new AppConfig(pContext);
    JSONArray lBusinessNumberJsonArray = new JSONArray(pCallerIds);
    boolean isValid = false;
    if (lBusinessNumberJsonArray.length() > 0) {
      lAppConfig.setBusinessNumber(lBusinessNumberJsonArray.toString());
      isValid = true;
    }
    lAppConfig.setIsValidUser(isValid);
    LocalBroadcastManager.getInstance(pContext).sendBroadcast(new Intent("ACTION_USER_VAL_COMPLETED").putExtra("is_valid_voice_user", isValid));
  }

  @Override
  public String formatNumberForDisplay(String pNumber) throws NumberParseException {
    PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
    return instance.format(instance.parse(pNumber, "US"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
  }

  @Override
  public void onNewCallMessageReceived(Context pContext, String pCallHistoryObject) {
    try {
      CallHistoryTable lCallHistoryTable = new CallHistoryTable(pContext);
      ApiParser lApiParser = new ApiParser();
      List<CallHistoryJDO> lCallHistoryJDO = lApiParser.parseSingleCallHistory(pCallHistoryObject);
      lCallHistoryTable.insertLog(lCallHistoryJDO.get(0));
      LocalBroadcastManager.getInstance(pContext).sendBroadcast(new Intent("ACTION_ADD_CALL_LOG").putExtra("call_log_jdo", lCallHistoryJDO.get(0)));
    } catch (JSONException e) {
      e.printStackTrace();
      SentryHelper.captureException(pContext, e);
    }

  }

  @Override
  public boolean isUserOnCall(Context pContext) throws SetupNotDoneException, NotAValidUserException {
    boolean lIsOnCall = false;
    AppConfig lAppConfig = new AppConfig(pContext);
    if (lAppConfig.isSetupDone()) {
      if (lAppConfig.isValidUser()) {
        if (CallActivity.IS_ON_CALL || IncomingCallActivity.IS_ON_CALL || AnswerCallWorker.Companion.getIS_ON_CALL() || CallService.mIsOnCall) {
          Logger.debug(TAG, " CallActivity.IS_ON_CALL " + CallActivity.IS_ON_CALL);
          Logger.debug(TAG, " IncomingCallActivity.IS_ON_CALL " + IncomingCallActivity.IS_ON_CALL);
          Logger.debug(TAG, "  AnswerCallWorker.Companion.getIS_ON_CALL() " + AnswerCallWorker.Companion.getIS_ON_CALL());
          Logger.debug(TAG, "CallService.mIsOnCall  " + CallService.mIsOnCall);
          lIsOnCall = true;
        }
      } else {
        lIsOnCall = false;
      }
    } else {
      Logger.error(TAG, "SetupNotDoneException", new SetupNotDoneException());
    }
    return lIsOnCall;
  }

  @Override
  public void navigateToCall(Context pContext) {
    Intent intent = new Intent(pContext, CallActivity.class);
    intent.putExtra("is_ongoing_call", true);
    pContext.startActivity(intent);
  }

  @Override
  public boolean isUserValidToMakeCall(Context pContext) {
    return new AppConfig(pContext).isValidUser();
  }

  @Override
  public void setMode(boolean isLive) {
    if (isLive) ConstantsVoiceClient.MODE = "Live";
    else ConstantsVoiceClient.MODE = "!Live";
  }

}
