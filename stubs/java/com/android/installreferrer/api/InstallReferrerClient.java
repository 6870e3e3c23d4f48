// Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer),
// which is not on this build's class path and needs the Play Store app. It has only the members
// the app calls. There is no Play Store here, so a connection always finishes with
// FEATURE_NOT_SUPPORTED, as it does on a device without Play, and no referrer is ever read.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
        public static final int PERMISSION_ERROR = 4;

        private InstallReferrerResponse() {
        }
    }

    private final Context context;
    private boolean ready;

    private InstallReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        ready = false;
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public void endConnection() {
        ready = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!ready) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        throw new RemoteException("No install referrer service on this host");
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClient(context);
        }
    }
}
