// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection, which is not served
// here. It traces nothing: instrument(...) hands the connection back unchanged.
package com.google.firebase.perf.network;

import java.io.IOException;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /** Returns the given connection as it is. */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
