/*
 * Declares how a push message is handled and how a listener is attached with an executor and a
 * database helper.
 */
package app.messaging;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.Executor;

import com.dalsanix.anywhereworks.database.DatabaseHelper;

public interface MessageHandler {
    void onMessage(RemoteMessage remoteMessage);
    void addListener(Executor executor, DatabaseHelper database);
}
