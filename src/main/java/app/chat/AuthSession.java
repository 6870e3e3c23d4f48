/*
 * Signs a user in against an OAuth service, keeps the resulting tokens in app preferences, and
 * later refreshes or revokes them. authenticate builds the OAuth client from the domain and client
 * credentials held in encrypted preferences. On an MFAException it hands the session to
 * sendOtpForSession, which sets up the static MFAService that resendOtp and verifyOtp then use, so
 * those two must follow a login that asked for a one-time code. refreshIfNeeded reads the stored
 * expiry to decide whether to run TokenRefreshTask, which calls getValidAccessToken off the main
 * thread and reports to a ResultCallback.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.object.FullAuthToken;
import com.synorix.api.enums.MFATypes;
import com.synorix.api.enums.OauthAccessType;
import com.synorix.api.enums.OauthExpiryType;
import com.synorix.api.enums.OauthTokenTypeHint;
import com.synorix.api.exception.MFAException;
import com.synorix.api.exception.TokenResponseException;
import com.synorix.api.model.mfa.MFAResponse;
import com.synorix.api.model.mfa.MFASession;
import com.synorix.api.model.oauth.OauthAccessToken;
import com.synorix.api.service.FullAuthOauthService;
import com.synorix.api.service.MFAService;

import java.util.HashSet;

import config.ApiEndpoints;
import config.AuthScopes;

public final class AuthSession {
    /**
     * Compared against 3 in TokenRefreshTask; once it reaches 3, the task reports true even when
     * getValidAccessToken succeeds.
     */
    public static int retryCount;
    /**
     * Shared by every AuthSession: created on the first sendOtpForSession, then reused and
     * re-pointed at each new MFA session, and read by the static resendOtp and verifyOtp.
     */
    static MFAService mfaService;
    /**
     * Encrypted preferences holding the OAuth domain, client ID and secret; each method that needs
     * them reloads them first.
     */
    SharedPreferences prefs;

    /**
     * Creates the MFA client on first use; later calls only swap in the new session, so one client
     * serves all logins. Email is set as the MFA type on both paths.
     */
    private MFAService createMfaService(final MFASession mfaSession) {
        prefs = new EncryptedPrefsProvider(AWApplication.appContext).getEncryptedPrefs();
        MFAService mfaService = this.mfaService;

        if (mfaService == null) {
            synchronized (this) {
                // The live flag and domain are read only when the client is first created, so
                // later changes to either never reach the existing client.
                boolean isLive = ApiEndpoints.environment == ApiEndpoints.AppConstantKeys.LIVE;
                String authDomain = prefs.getString("FULL_AUTH_DOMAIN", "");

                this.mfaService = (new MFAService(isLive, authDomain,
                        false, true, "")).setMFASession(mfaSession).setMFAType(MFATypes.EMAIL);
            }
        } else {
            this.mfaService.setMFASession(mfaSession).setMFAType(MFATypes.EMAIL);
        }

        return this.mfaService;
    }

    /**
     * Asks the shared MFA client to send the code again. Any exception is printed and gives null,
     * including the one raised when no login has created the client yet, so callers must handle a
     * null response.
     */
    public static MFAResponse resendOtp() {
        MFAResponse mfaResponse = null;
        try {
            mfaResponse = mfaService.resendOTP();
        } catch (MFAException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mfaResponse;
    }

    /**
     * Sends the one-time code for an MFA session and wraps the outcome for authenticate. The
     * result starts as a failure with a generic retry message. A completed send swaps in the
     * session-expired message and takes success from isOk, so with isOk false the caller gets
     * success false plus that message. A thrown exception leaves the initial values.
     */
    private com.dalsanix.anywhereworks.object.Result sendOtpForSession(MFASession mfaSession) {
        com.dalsanix.anywhereworks.object.Result result = new com.dalsanix.anywhereworks.object.Result(false, "Try login after sometime");

        try {
            MFAService mfaService = createMfaService(mfaSession);
            MFAResponse mfaResponse = mfaService.sendOTP();
            result.setErrorMessage("Your session has expired, please try logging in after 15 minutes");
            result.setSuccess(mfaResponse.isOk());
        } catch (MFAException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks the user's code with the shared MFA client; like resendOtp, it needs a prior
     * sendOtpForSession and returns null on any exception.
     */
    public static MFAResponse verifyOtp(String otp) {
        MFAResponse mfaResponse = null;
        try {
            mfaResponse = mfaService.verifyOTP(otp);
        } catch (MFAException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mfaResponse;
    }

    /**
     * Logs in with either a Google one-tap token or a username and password, and returns a
     * FullAuthToken describing the outcome. Once the requests start, exceptions are caught rather
     * than thrown. An MFA demand fills success and mfaEnabled from the OTP send, other login
     * errors become the error message, and anything else is reported and leaves the token as
     * filled so far.
     */
    public final FullAuthToken authenticate(final Activity activity, String provider, String tokenID, String username, String password) {
        final FullAuthToken fullAuthToken = new FullAuthToken();
        this.prefs = (new EncryptedPrefsProvider(activity)).getEncryptedPrefs();
        this.prefs = (new EncryptedPrefsProvider(activity)).getEncryptedPrefs();


        // These credentials come from encrypted preferences that
        // RemoteConfigStore.applyCredentials writes; until then they are read as empty strings.
        FullAuthOauthService.FullAuthOauthServiceBuilder builder = FullAuthOauthService.builder(ApiEndpoints.environment == ApiEndpoints.AppConstantKeys.LIVE)
                .authDomain(this.prefs.getString("FULL_AUTH_DOMAIN", ""))
                .clientId(this.prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                .clientSecret(this.prefs.getString("FULL_AUTH_CLIENT_SECRET", ""));
        OauthAccessType oauthAccessType = OauthAccessType.OFFLINE;
        HashSet scopes = AuthScopes.SCOPES;
        String refreshToken = "";

        FullAuthOauthService oauthService = builder
                .accessType(oauthAccessType)
                .scopes(scopes)
                .build();

        try {
            OauthAccessToken accessToken = null;

            // The provider match ignores case. A "google" provider with a null or empty token ID
            // makes no request, so accessToken stays null and nothing is set.
            if ("google".equalsIgnoreCase(provider)) {
                if (tokenID != null && !tokenID.equals("")) {
                    // Reads the server client ID that RemoteConfigStore.applyAppConfig stores
                    // under this same key.
                    String serverClientID = this.prefs.getString("sever_client_id", "").toString();

                    accessToken = oauthService.requestAccessTokenForGoogleOneTapToken(serverClientID, tokenID, scopes, oauthAccessType, false);

                }
            } else {
                try {

                    // Only the username is trimmed; the password is sent exactly as given.
                    accessToken = oauthService.requestAccessTokenForResourceCredentials(username.trim(), password, scopes, oauthAccessType);
                } catch (MFAException e) {
                    e.printStackTrace();
                    String mfaCodeValue = e.getMfaSession().getMfaCode();
                    // An MFAException carries the session for a second factor. Success here only
                    // says whether the code was sent; accessToken stays null, so the block below
                    // sets no tokens.
                    com.dalsanix.anywhereworks.object.Result result = this.sendOtpForSession(e.getMfaSession());
                    fullAuthToken.setSuccess(result.getSuccess());
                    fullAuthToken.setMfaEnabled(true);
                    fullAuthToken.setErrorMessage(result.getErrorMessage());

                } catch (Exception e) {
                    fullAuthToken.setErrorMessage(e.getMessage());
                    e.printStackTrace();

                }
            }
            // Serialization failures of the response are reported below
            new ObjectMapper().writeValueAsString(accessToken);
            // Only a returned token marks success. The refresh token is kept in the outer variable
            // so it can be stored below.
            if (accessToken != null) {
                fullAuthToken.setSuccess(true);
                refreshToken = accessToken.getRefreshToken();
                Log.i("OAuthLoginTask", "refresh token received");

                fullAuthToken.setToken(accessToken.getAccessToken());
                fullAuthToken.setRefreshToken(refreshToken);
            }

            // Persists the tokens and expiry into the package-named preferences that
            // getValidAccessToken and refreshIfNeeded read; commit writes synchronously, so they
            // are saved before the result returns. last_refreshed_time is not written here, so the
            // next getValidAccessToken call refreshes unless one was recorded in the last five
            // minutes.
            if (!fullAuthToken.getToken().isEmpty()) {


                String oauthPrefs = activity.getPackageName();
                SharedPreferences preferences = activity.getSharedPreferences(oauthPrefs, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("fullAuth_refreshToken", refreshToken);
                editor.putString("fullAuth_accessToken", fullAuthToken.getToken());
                editor.putLong("access_token_expires_at", accessToken.getExpires());
                editor.commit();
            }


            fullAuthToken.getToken();
        } catch (TokenResponseException e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        } catch (Exception e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        }

        return fullAuthToken;
    }

    /**
     * Returns the stored access token, first refreshing it when more than 300000 ms have passed
     * since last_refreshed_time; with no recorded time, the default 0 forces a refresh. Example:
     * refreshed at 1,000,000 and called at 1,200,000 gives a gap of 200,000, so the stored token
     * is returned unchanged. synchronized stops two callers on the same instance from refreshing
     * at once.
     */
    public final synchronized String getValidAccessToken(Context context) throws TokenResponseException {
        String oauthPrefs = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(oauthPrefs, Context.MODE_PRIVATE);
        final long lastRefreshedTime = preferences.getLong("last_refreshed_time", 0L);
        final String accessToken = preferences.getString("fullAuth_accessToken", "");

        // Refresh at most once every five minutes
        boolean needsRefresh = System.currentTimeMillis() - lastRefreshedTime > 300000L;
        if (needsRefresh) {
            HttpRequestHelper.incrementRetryCount();
            prefs = new EncryptedPrefsProvider(context).getEncryptedPrefs();
            String domain = prefs.getString("FULL_AUTH_DOMAIN", "");

            // Without an auth domain no client can be built, so a remote config fetch is started
            // to fill it, and the stored token, possibly empty, is returned at once.
            if (domain.equals("")) {
                RemoteConfigStore remoteConfig = new RemoteConfigStore(AWApplication.appContext);
                remoteConfig.fetchAndActivate();
                return accessToken;
            }

            FullAuthOauthService oauthService = FullAuthOauthService.builder(ApiEndpoints.environment == ApiEndpoints.AppConstantKeys.LIVE)
                    .authDomain(domain)
                    .clientId(prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                    .clientSecret(prefs.getString("FULL_AUTH_CLIENT_SECRET", ""))
                    .accessType(OauthAccessType.OFFLINE)
                    .scopes(AuthScopes.SCOPES)
                    .build();

            String refresh_token = preferences.getString("fullAuth_refreshToken", "");
            // Exceptions from the refresh call propagate to the caller, and nothing is written in
            // that case.
            OauthAccessToken accessTokenResponse = oauthService.refreshAccessToken(refresh_token, OauthExpiryType.getExpiryType("long"));

            String newAccessToken = accessTokenResponse.getAccessToken();
            // Stored values and last_refreshed_time change only when a new token comes back. A
            // null token is still returned, and the five-minute window is not restarted, so the
            // next call tries again.
            if (newAccessToken != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("fullAuth_accessToken", accessTokenResponse.getAccessToken());
                editor.putLong("access_token_expires_at", accessTokenResponse.getExpires());
                editor.putLong("last_refreshed_time", System.currentTimeMillis());
                editor.commit();
            }
            return accessTokenResponse.getAccessToken();
        } else {
            return accessToken;
        }


    }

    /**
     * Decides whether the token needs refreshing and reports through the callback. Each path that
     * does not refresh (logged out, not near expiry, offline) calls back synchronously with false.
     * Only a connected device with an expiring token starts TokenRefreshTask, whose result arrives
     * later.
     */
    public final void refreshIfNeeded(@NonNull Context context, @NonNull final ResultCallback callback) {
        Context ctx = context;

        boolean isUserLoggedIn = ctx.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("user_logged_in", false);

        if (!isUserLoggedIn) {
            callback.onResult(false);
            return;
        }

        // Expiry compares ServerClock's time minus the stored time_diff. Example: expiry
        // 10,000,000, time_diff 0 and now 6,400,000 gives 6,400,000 >= 6,400,000, so a refresh
        // starts; at 6,399,999 it does not. A missing expiry reads as 0, which counts as expired
        // for any positive time.
        long nowMs = ServerClock.getInstance().currentTimeMillis();
        long accessTokenExpiresAt = ctx.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getLong("access_token_expires_at", 0L);
        long timeDiff = ctx.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getLong("time_diff", 0L);

        // Expiry check with a one hour buffer
        boolean isExpired = nowMs - timeDiff >= accessTokenExpiresAt - 60 * 60 * 1000;

        // Network check
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            if (isExpired) {
                new TokenRefreshTask(ctx, callback).execute();
            } else {
                callback.onResult(false);
            }
        } else {
            callback.onResult(false);
        }
    }


    /**
     * Revokes the access token and then the refresh token, using a client built from encrypted
     * preferences. If the first revocation throws, the second is not attempted and the exception
     * reaches the caller.
     */
    public final void revokeTokens(String access_token, String refresh_token) throws TokenResponseException {
        this.prefs = (new EncryptedPrefsProvider(AWApplication.appContext)).getEncryptedPrefs();
        boolean isLive = ApiEndpoints.environment == ApiEndpoints.AppConstantKeys.LIVE;
        String authDomain = this.prefs.getString("FULL_AUTH_DOMAIN", "");
        FullAuthOauthService oauthService = FullAuthOauthService.builder(isLive).authDomain(authDomain).clientId(this.prefs.getString("FULL_AUTH_CLIENT_ID", "")).clientSecret(this.prefs.getString("FULL_AUTH_CLIENT_SECRET", "")).accessType(OauthAccessType.OFFLINE).scopes(AuthScopes.SCOPES).build();
        oauthService.revokeToken(access_token, OauthTokenTypeHint.ACCESS_TOKEN);
        oauthService.revokeToken(refresh_token, OauthTokenTypeHint.REFRESH_TOKEN);
    }

    /**
     * Receives the outcome of refreshIfNeeded; false is sent whenever no refresh ran.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * An inner, non-static class, so doInBackground can call getValidAccessToken on its
     * AuthSession off the main thread and hand the outcome to the callback in onPostExecute.
     */
    public final class TokenRefreshTask extends AsyncTask<Void, Void, Boolean> {
        ResultCallback callback;
        Context context;

        public TokenRefreshTask(Context context, ResultCallback callback) {
            super();
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean value = false;
            Boolean filedToRefresh = null;

            try {
                getValidAccessToken(context);
                // A completed refresh still reports true once retryCount reaches 3: retryCount 3
                // gives true, 2 gives false.
                filedToRefresh = retryCount >= 3 ? true : false;
                return filedToRefresh;
            } catch (TokenResponseException e) {
                SentryReporter.ErrorReporter.report(e);
                e.printStackTrace();
                // A token response error always reports true and goes to the error reporter; other
                // exceptions report true only when retryCount is at least 3.
                value = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (retryCount >= 3) {
                    value = true;
                }
            }

            return value;
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            // The callback may be null here. onPostExecute runs on the main thread, so a callback
            // can touch the UI.
            if (callback != null) {
                callback.onResult(result);
            }

        }
    }
}
