package app.messaging;

import com.google.firebase.messaging.r;

import java.util.concurrent.Executor;

/**
 * Receives incoming messages and attaches a listener given an executor and a database.
 */
public interface MessageHandler {
    void onMessage(r remoteMessage);
    void addListener(Executor executor, DatabaseHelper database);
}
