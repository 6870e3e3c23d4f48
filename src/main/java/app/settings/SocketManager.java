/*
 * Keeps one process-wide websocket connection to the chat server and turns server frames into
 * database updates, local broadcasts and follow-up requests. getInstance stores the context,
 * preferences and encrypted storage in static fields, so it must run before any other member.
 * refresh reloads the entity cache and calls connect when the user is logged in and online. The
 * SocketClient callbacks built in connect pass each frame to handleMessage. Frames not yet
 * acknowledged live as JSON in the pending_messages preference, which resendPendingMessages and
 * the server-ack case both rewrite while holding this instance's lock. A server-connect frame
 * starts a session task, and when that task finishes it starts a recent-files task.
 */
package app.settings;

import app.util.HeaderUtils;

import app.settings.AppCache;

import app.api.ApiRequests;

import config.ApiEndpoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RecentFileJDO;
import com.dalsanix.anywhereworks.repository.RecentFileRepository;
import com.dalsanix.voiceclientsdk.VoiceClient;

import socket.SocketClient;

import app.chat.ChatHelper;
import app.chat.EncryptedPrefsProvider;
import app.chat.MobileHelper2;
import app.chat.SentryReporter;
import app.chat.TimeUtils;

import app.chat2.SocketEventHandler;

import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connection flags are public statics, so they describe the one shared socket rather than any
 * single instance.
 */
public final class SocketManager {
    /**
     * Replaced on every getInstance call, and with the current Activity in the password-reset-sync
     * case; every Android call in this class uses whatever was stored last.
     */
    public static Context appContext;
    /**
     * Limits fetchAllUserStatus to one request per connection; onClose clears it so the next
     * connection fetches again.
     */
    private static boolean presenceFetched;
    /**
     * Recreated on every getInstance call; handleMessage passes presence, message and reminder
     * frames to it.
     */
    private static SocketEventHandler messageHandler;
    public static SocketClient socketClient;
    private static SocketManager instance;
    public static boolean paused;
    public static boolean subscribing;
    public static boolean subscribed;
    public static boolean ready;
    /**
     * Set by onClose; onOpen reads it to broadcast socket_reconnected when an open follows a
     * close.
     */
    public static boolean reconnecting;
    /**
     * Set before the client starts connecting and cleared by onOpen, onClose or a failed connect,
     * so refresh does not start a second connection in the meantime.
     */
    public static boolean connecting;
    public static boolean connected;
    /**
     * Filled by refresh from contacts first and then streams, so a stream entry with the same key
     * replaces the contact entry.
     */
    public static HashMap<String, EntityJDO> cachedEntities = new HashMap<>();
    public static SharedPreferences preferences;
    public static SharedPreferences secureStorage;


    ChatHelper sessionHelper = new ChatHelper();
    String socketUrl;
    /**
     * Resend chain started by send(..., true). With retryDelays of 15, 30, 60 and 120 seconds,
     * runs happen about 15 s, 45 s, 105 s and 225 s after the send, as long as each run resends
     * something. After the fourth run the index is 3, which is not below length - 1, so the chain
     * stops.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            int delay = retryDelays[retryIndex];

            boolean resent = resendPendingMessages();
            // The chain continues only while some message was actually resent and a longer delay
            // remains. Otherwise it cancels itself and resets the index, so the next send starts
            // again from 15 seconds.
            if (resent && retryIndex < retryDelays.length - 1) {
                handler.postDelayed(this, retryDelays[++retryIndex]);
                delay = retryDelays[retryIndex];
            } else {
                handler.removeCallbacks(this);
                retryIndex = 0;
            }

        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so the
     * retry runs are posted to that thread.
     */
    Handler handler = new Handler();
    /**
     * Makes the first refresh reload the caches even when lo is false; cleared only when refresh
     * actually starts a connection.
     */
    private boolean needsRefresh = true;
    /**
     * Retry delays in milliseconds, indexed by retryIndex.
     */
    private final int[] retryDelays = {15000, 30000, 60000, 120000};
    private int retryIndex = 0;

    public SocketManager() {
    }

    /**
     * Pings only when a client exists and the connected flag is set; a send failure is reported
     * and does not change any state.
     */
    public static void sendPing() {
        if (socketClient != null && connected) {
            try {
                socketClient.sendPing();
            } catch (WebsocketNotConnectedException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the all-users presence request at most once until onClose clears presenceFetched.
     */
    public static void fetchAllUserStatus() {
        if (!presenceFetched) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("type", "server-fetchalluserstatus");
                payload.put("channel", "server/presence");
                SocketManager socketManager = SocketManager.getInstance(appContext);
                socketManager.send(payload.toString(), false);
                // The flag is set once the frame is passed to send, even if send drops it because
                // the socket is not connected.
                presenceFetched = true;
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call overwrites the static context, handler, preferences and secure storage, so the
     * most recent caller's context is the one used everywhere. Only the instance itself is created
     * lazily.
     */
    public static SocketManager getInstance(Context context) {
        appContext = context;
        messageHandler = new SocketEventHandler();
        preferences = HeaderUtils.getPreferences(context);
        secureStorage = new EncryptedPrefsProvider(context).getEncryptedPrefs();


        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Builds
     * {"type":"server-fetchpresencebyids","channel":"server/presence","meta":{"userIds":[...]}}
     * and sends it without retry; a frame that is dropped while disconnected is not queued.
     */
    public static void fetchPresenceByIds(JSONArray arr) {
        try {
            JSONObject userIdsOb = new JSONObject();
            userIdsOb.put("userIds", arr);

            JSONObject payload = new JSONObject();
            payload.put("type", "server-fetchpresencebyids");
            payload.put("channel", "server/presence");
            payload.put("meta", userIdsOb);

            SocketManager socketManager = SocketManager.getInstance(appContext);
            socketManager.send(payload.toString(), false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if at least one buffered frame was young enough to resend. Synchronized on
     * this, the same lock the server-ack case and refresh use, so the buffer is not read and
     * rewritten by both at once.
     */
    private synchronized boolean resendPendingMessages() {
        HashMap<String, String> msgBuffer = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            // A missing preference reads as "{}", which gives an empty map; an empty map sends
            // nothing and returns false.
            msgBuffer = mapper.readValue(preferences.getString("pending_messages", "{}"), new PendingMapType());
        } catch (IOException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }

        boolean boo = false;
        // If parsing failed, msgBuffer stays null and nothing is sent or rewritten.
        if (msgBuffer != null) {
            TimeUtils timeUtils = new TimeUtils(appContext);
            // Ages are measured against server time from TimeUtils, because the stored time fields
            // are compared with it.
            long now = timeUtils.currentServerTime();
            ArrayList msgBufferList = new ArrayList(msgBuffer.values());

            try {
                for (Object item : msgBufferList) {
                    JSONObject message = new JSONObject(item.toString());
                    // Each buffered frame must hold its timestamp at data.data.time, in
                    // milliseconds.
                    long messageTime = message.getJSONObject("data").getJSONObject("data").getLong("time");
                    long timeDifference = now - messageTime;  //difference in miliseconds
                    // For example, a frame stamped 200000 ms ago is resent (200000 < 300000),
                    // while one stamped 400000 ms ago is dropped.
                    boolean resendStatus = timeDifference < 5 * 60 * 1000;   //true for less than 5 minutes

                    if (resendStatus) {
                        // Only the parsed copy gets the new time. The stored string keeps its
                        // original stamp, so the five-minute window keeps counting from the first
                        // attempt.
                        message.getJSONObject("data").getJSONObject("data").put("time", now);
                        // Sent with retry false, so resending never restarts the retry chain.
                        this.send(message.toString(), false);
                        boo = true;
                    } else {
                        // Expired frames are removed by their meta.id. The loop walks over a
                        // copied list, so removing from the map here does not disturb the
                        // iteration.
                        msgBuffer.remove(message.getJSONObject("meta").getString("id")); //remove expired message
                    }
                }

                // The buffer is written back asynchronously with apply. An exception on any frame
                // skips this write, so removals made earlier in that pass are not saved.
                preferences.edit()
                        .putString("pending_messages", new ObjectMapper().writeValueAsString(msgBuffer))
                        .apply();

            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }

        return boo;
    }

    /**
     * Reloads the entity caches and shared AppCache when lo is true or needsRefresh is still set.
     * It then either starts a connection or, if already connected, requests presence. Holding the
     * instance lock keeps this from overlapping with resendPendingMessages and ack handling.
     */
    public final void refresh(boolean lo) {
        synchronized (this) {
            if (lo || this.needsRefresh) {
                cachedEntities.clear();
                ContactDao contactDao = new ContactDao(appContext);
                cachedEntities.putAll(contactDao.getNonCustomerMap());
                StreamDao streamDao = new StreamDao(appContext);
                cachedEntities.putAll(streamDao.getStreamMap());
                AppCache.getInstance(appContext).reload();

            }
            // A connection is attempted only when the user_logged_in flag is set and the active
            // network reports itself connected.
            if (preferences.getBoolean("user_logged_in", false)) {
                ConnectivityManager conm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = conm.getActiveNetworkInfo();

                if (info != null && info.isConnected()) {
                    if (!connected) {
                        if (!connecting) {
                            // needsRefresh is cleared only here, so until the first connection
                            // attempt every refresh reloads the caches.
                            this.needsRefresh = false;
                            connect();
                        }
                    } else {
                        fetchAllUserStatus();
                    }
                }
            }
        }
    }

    /**
     * Dispatches one server frame by its type field. A frame without a type is ignored, and
     * malformed JSON is reported to Sentry.
     */
    public final void handleMessage(String message) {
        try {
            JSONObject messageOb = new JSONObject(message);
            String type;

            if (messageOb.has("type")) {
                type = messageOb.getString("type");

                switch (type) {
                    case "server-connect":
                        // The server's socketId is passed to the session request that
                        // LocationFetchTask makes on the thread pool.
                        String socketId = messageOb.getJSONObject("data").getString("socketId");

                        LocationFetchTask task = new LocationFetchTask();
                        task.socketId = socketId;
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        break;
                    case "server-disconnect":
                        break;
                    case "server-subscriptionresponse":
                        // Subscription confirmed: the state is updated and listeners are told, and
                        // then the buffered frames are resent immediately instead of waiting for
                        // the retry chain.
                        subscribed = true;
                        subscribing = false;
                        Intent intent = new Intent();
                        intent.setAction("subscription_success");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                        resendPendingMessages();
                        break;
                    case "server-ack":
                        // Holds the same lock as resendPendingMessages so the buffer is not
                        // rewritten by both at once.
                        synchronized (this) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // Here a missing preference reads as an empty string rather than "{}".
                            HashMap<String, String> msgBuffer = mapper.readValue(preferences.getString("pending_messages", ""), new AckMapType());

                            if (msgBuffer != null) {
                                String id = messageOb.getJSONObject("data").getString("id");
                                // An ack for an id that is not buffered leaves the switch without
                                // touching the database or the buffer.
                                if (!msgBuffer.containsKey(id)) { break; }
                                JSONObject original_msg = new JSONObject(msgBuffer.get(id));
                                String originalType = original_msg.getJSONObject("data").getString("type");
                                // Only chat frames change stored state. Their msgId is marked
                                // sent, and listeners get a delivery_status broadcast when the DAO
                                // returns a read status.
                                if ("chat".equals(originalType)) {
                                    String msgId = original_msg.getJSONObject("data").getJSONObject("data").getString("msgId");
                                    ChatMessageDao messageDao = new ChatMessageDao(appContext);
                                    String readStatus = messageDao.updateDeliveryStatus(msgId, "sent");


                                    if (readStatus != null) {
                                        Intent messageReportIntent = new Intent();
                                        messageReportIntent.putExtra("message_id", msgId);
                                        messageReportIntent.putExtra("read_status", readStatus);
                                        messageReportIntent.setAction("delivery_status");
                                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(messageReportIntent);
                                    }

                                }


                                // The acknowledged frame leaves the buffer, and the buffer is
                                // saved synchronously with commit, unlike the apply in
                                // resendPendingMessages.
                                msgBuffer.remove(id);
                                preferences.edit()
                                        .putString("pending_messages", new ObjectMapper().writeValueAsString(msgBuffer))
                                        .commit();
                            }
                        } catch (IOException e) {
                            SentryReporter.SentryEvents.captureException(e);
                            e.printStackTrace();
                        }
                        }
                        break;
                    case "server-invalid-presence":
                    case "server-presencebyids":
                    case "server-currentsubscribers":
                    case "presence":
                    case "server-newsubscriber":
                    case "server-subscriberleft":
                        // Presence and subscriber events are delegated unchanged to the event
                        // handler.
                        messageHandler.handleServerEvent(message);
                        break;
                    case "message":
                        messageHandler.onSocketMessage(message, false);
                        break;
                    case "reminder-set":
                        messageHandler.onSocketMessage(message, false);
                        break;
                    case "password-reset-sync":
                        // appContext is replaced by the current Activity and stays that way after
                        // this case. The casts below require that value to be an Activity.
                        appContext = ((AWApplication) appContext.getApplicationContext()).getCurrentActivity();

                        ((Activity) appContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A dialog that cannot be dismissed forces the user to log out;
                                // the button is its only way out.
                                new AlertDialog.Builder(appContext).setTitle("Account updated")
                                        .setMessage("Please log out and log back in with your new password.")
                                        .setPositiveButton("Log out now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent mIntent = new Intent(appContext, BrandingLoginActivity.class);

                                                // The stored access token is passed to
                                                // VoiceClient.unRegister before the session is
                                                // cleared.
                                                String registrationId = preferences.getString("fullAuth_accessToken", "");
                                                VoiceClient.unRegister(appContext, registrationId);

                                                sessionHelper.logout(appContext);

                                                // The login screen is started, and finishAffinity
                                                // closes the current task's activities so the user
                                                // cannot navigate back into the logged-out session.
                                                appContext.startActivity(mIntent);
                                                ((Activity) appContext).finishAffinity();
                                                ((Activity) appContext).overridePendingTransition(R.anim.transition_in_animation, R.anim.transition_out_animation);
                                            }
                                        })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }
                        });

                        break;
                    default:
                        // Any other type throws IllegalStateException. It is not a JSONException,
                        // so it leaves handleMessage and reaches the caller, such as onMessage.
                        throw new IllegalStateException("Unexpected value: " + messageOb.getString("type"));
                }
            }
        } catch (JSONException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();

        }

    }

    /**
     * Builds a new SocketClient each time and starts connecting. The connected and connecting
     * flags are updated only from its callbacks or from a failure here.
     */
    public final void connect() {
        // The URL is the configured base URL plus connection?apiKey= and the key from encrypted
        // storage, or an empty key if none is stored.
        socketUrl = ApiEndpoints.baseUrl + "connection?apiKey=" + secureStorage.getString("WEBSOCKET_API_KEY", "");

        try {
            connecting = true;
            URI uri = new URI(socketUrl);

            // The anonymous subclass ties the client's lifecycle callbacks back to this manager's
            // static flags and handleMessage.
            SocketManager.socketClient = new SocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // Marks the socket usable for send and sendPing.
                    connected = true;
                    connecting = false;

                    if (reconnecting) {
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("socket_reconnected"));

                    }

                }

                @Override
                public void onMessage(String res) {
                    // Each text frame goes straight to handleMessage on the client's callback
                    // thread.
                    SocketManager.this.handleMessage(res);
                }

                @Override
                public void onClose() {
                    // Resets all per-connection state, so subscription and presence are fetched
                    // again on the next open.
                    connected = false;
                    subscribed = false;
                    presenceFetched = false;
                    reconnecting = true;
                    connecting = false;

                    // stop pending resend retries
                    if (handler != null) {
                        // The resend chain is cancelled because send would drop its frames while
                        // disconnected.
                        handler.removeCallbacks(retryRunnable);
                    }
                    retryIndex = 0;
                    // Reconnects immediately, with no delay, whenever the network is not blocked,
                    // an active connection exists and the user is logged in.
                    if (!MobileHelper2.isNetworkBlocked(appContext)) {
                        ConnectivityManager conm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = conm.getActiveNetworkInfo();
                        boolean isLoggedIn = preferences.getBoolean("user_logged_in", false);
                        if (info != null && info.isConnected() && isLoggedIn) {

                            SocketManager.this.connect();
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    ex.getMessage();
                }
            };


            // The TLS factory must be set before connect, since that call opens the underlying
            // socket.
            SocketManager.socketClient.setSocketFactory(new TlsSocketFactory());
            socketClient.connect();

        } catch (Exception e) {
            connecting = false;
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();

        }
    }


    /**
     * Sends a frame when possible and, if retry is true, restarts the resend chain whether or not
     * the frame went out.
     */
    public final void send(String message, boolean retry) {
        // Only non-blank messages are sent
        boolean isValidData = message != null && !message.trim().isEmpty();


        if (isValidData) {
            SocketClient client = SocketManager.socketClient;
            // When there is no client or it is not connected, the frame is dropped silently; only
            // frames already in pending_messages get another chance through the retry chain.
            if (client != null && connected) {
                try {
                    client.send(message);
                } catch (WebsocketNotConnectedException e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.fillInStackTrace();
                }
            }

        }
        if (retry) {
            Runnable runnable = retryRunnable;
            Handler handle = handler;

            try {
                if (handle != null) {
                    handle.removeCallbacks(runnable);
                }

                // Any existing chain is cancelled and a new one starts at the first delay, 15
                // seconds.
                retryIndex = 0;
                handle.postDelayed(runnable, retryDelays[retryIndex]);
            } catch (Exception e) {
                e.printStackTrace();
                SentryReporter.SentryEvents.captureException(e);
            }
        }

    }


    /**
     * After server-connect, registers the session for this socketId and stores the returned user
     * location. It then always starts RecentFilesTask.
     */
    final class LocationFetchTask extends AsyncTask<Void, Void, Void> {
        String socketId;
        HttpHelper response;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Any failure here leaves response null; the catch-all in onPostExecute then
                // handles the resulting exception.
                response = ApiRequests.startSession(preferences.getString("fullAuth_accessToken", ""), socketId);
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            try {

                response.getResponseData();


                // Only a 200 response whose body has ok true updates anything.
                if (response.getResponseStatusCode() == 200) {
                    JSONObject jsonRes = new JSONObject(response.getResponseData());
                    boolean ok = jsonRes.getBoolean("ok");

                    if (ok) {
                        JSONArray arr = new JSONArray();
                        // Requests presence for the user's own id, read from the id preference.
                        arr.put(preferences.getString("id", ""));
                        SocketManager.fetchPresenceByIds(arr);
                        Objects.toString(jsonRes.getJSONObject("data").getJSONObject("userLocation"));
                        // The location is saved with commit and then read back for the broadcast,
                        // so listeners get exactly the stored string.
                        preferences.edit()
                                .putString("location", jsonRes.getJSONObject("data").getJSONObject("userLocation").toString())
                                .commit();
                        Intent geoData = new Intent("geo_data");
                        geoData.putExtra("geo_data_location", preferences.getString("location", ""));
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(geoData);
                    }
                }
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            // Recent files are loaded even when the session request failed.
            RecentFilesTask recentFilesTask = new RecentFilesTask();
            // This value is overwritten in onPreExecute, which runs before doInBackground and
            // reads the stored access token.
            recentFilesTask.accessToken = "";
            recentFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Downloads the recent-files list and, on success, passes the parsed entries to
     * RecentFileRepository.
     */
    final class RecentFilesTask extends AsyncTask<Void, Void, Boolean> {
        String accessToken;
        private ArrayList<RecentFileJDO> recentFiles;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread before the background work, so the list and
            // token are ready before doInBackground reads them.
            recentFiles = new ArrayList<>();
            accessToken = preferences.getString("fullAuth_accessToken", "");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                HttpHelper response = ApiRequests.getImages(accessToken);
                if (response.getResponseStatusCode() == 200) {
                    if (response.getResponseData() != null) {
                        JSONObject jsonObject = new JSONObject(response.getResponseData());
                        boolean isValid = jsonObject.getBoolean("ok");
                        if (isValid) {
                            JSONArray jsonRecentsArray = jsonObject.getJSONObject("data").getJSONArray("files");
                            ObjectMapper mapper = new ObjectMapper();
                            for (int i = 0; i < jsonRecentsArray.length(); i++) {
                                try {
                                    JSONObject fileJson = jsonRecentsArray.getJSONObject(i);
                                    // Each file object is mapped to RecentFileJDO by Jackson. Its
                                    // imageInfo object, if present, is kept as raw JSON text.
                                    RecentFileJDO recentFile = mapper.readValue(fileJson.toString(), RecentFileJDO.class);
                                    if (fileJson.has("imageInfo")) {
                                        recentFile.setImageMetaData(fileJson.getJSONObject("imageInfo").toString());
                                    }
                                    recentFiles.add(recentFile);
                                } catch (Exception e) {
                                    SentryReporter.SentryEvents.captureException(e);
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                            // Returns true once the list has been walked, even if every entry
                            // failed and the list is empty.
                            return true;
                        }
                    }
                }
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            if (ok) {
                // Runs on the main thread, and only for a successful download.
                RecentFileRepository.getInstance().addAllRecentFiles(recentFiles);
            }
        }
    }
}
