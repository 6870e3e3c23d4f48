/*
 * Robolectric tests run sign-in and account flows from the app's launch against one shared test
 * server. They cover password, multi-factor and Google sign-in, a temporary password replaced in a
 * dialog, forgot and change password, logout with token revocation, and a password changed from
 * another session while the app is open. Before each test, usersAsIssued restores the server
 * users' passwords and gives the process a new WorkManager, because the server and the application
 * outlive a single test. Most tests start with signIn and follow the app with settleUntil, then
 * check the server's recorded requests and the stored preferences. The last test leaves the app
 * and checks that AccessTokenCacheHelper keeps tokens apart per client.
 */
package com.dalsanix.anywhereworks.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChangePasswordActivity;
import com.dalsanix.anywhereworks.activity.SetupDoneActivity;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.start.AppShell;
import com.synorix.api.enums.OauthExpiryType;
import com.synorix.api.helper.AccessTokenCacheHelper;
import com.synorix.api.helper.TokenCacher;
import com.synorix.api.model.oauth.OauthAccessToken;
import com.synorix.api.service.FullAuthOauthService;
import com.synorix.api.service.ServiceAccountCredentials;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.settings.SocketManager;
import stubs.server.StandInServer;

/** Sign in (password, MFA, Google), forgot and change password, logout, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared by every test in the run; tests compare request counts against a baseline because
     * recordings pile up.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /**
     * Tests share the run's server: each starts with the stand-in's users as they were, and as a
     * new process, whose WorkManager (the first sync's workers) runs over this test's app, as CallsTest's.
     */
    @Before
    public void usersAsIssued() {
        // A new WorkManager per test, so the first sync's workers run against this test's
        // application.
        AppShell.newWorkManager(RuntimeEnvironment.getApplication());
        // Restored because some tests change passwords on the server; without the reset, the order
        // of tests would decide which password works.
        server.signIn.user("user@example.com").password = "Passw0rd1";
        server.signIn.user("google@example.com").password = "Passw0rd1";
        server.signIn.user("new@example.com").password = "Temp0rary1";
        // createPassword marks a temporary password, which sends this user into the
        // replace-password dialog.
        server.signIn.user("new@example.com").createPassword = true;
    }

    private static <T> T last(java.util.List<T> list) {
        return list.get(list.size() - 1);
    }

    private static SharedPreferences prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** Launches the app, waits for the remote config, and signs in on the login screen. */
    private static AppShell.Screen signIn(String email, String password) {
        // Nothing is settled after the final tap; callers wait themselves with settleUntil where
        // the next screen arrives later.
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        screen.command("type form_lato_edit_text " + email);
        screen.command("type form_lato_edit_text2 " + password);
        screen.command("tap form_button");
        return screen;
    }

    private static void typeOtp(AppShell.Screen screen, String otp) {
        // Needs at least six characters, or charAt throws. Each digit goes into its own field,
        // otpDigit1 to otpDigit6.
        for (int i = 0; i < 6; i++) {
            screen.command("type otpDigit" + (i + 1) + " " + otp.charAt(i));
        }
    }

    @Test
    public void passwordSignInRoutesToSync() {
        AppShell.Screen screen = signIn("user@example.com", "Passw0rd1");
        // The sync screen runs the first sync and moves on to the setup-done screen.
        screen.settleUntil(() -> !(screen.top() instanceof SyncActivity));
        assertEquals("SetupDoneActivity", screen.top().getClass().getSimpleName());
        assertTrue(prefs().getBoolean("user_logged_in", false));
        assertEquals("u-1001", prefs().getString("id", ""));
        assertEquals("ACC100", prefs().getString("account_id", ""));
        String token = prefs().getString("fullAuth_accessToken", "");
        // The token came from the password grant, and the account list call carried the stored
        // token, compared ignoring case.
        assertTrue(last(server.received("/auth/live/o/oauth2/v1/token")).body.contains("grant_type=password"));
        assertTrue(last(server.received("/api/account/list")).headers.get("Authorization").get(0)
                .equalsIgnoreCase("Bearer " + token));
    }

    @Test
    public void temporaryPasswordIsReplacedInTheDialogThenSignsIn() {
        AppShell.Screen screen = signIn("new@example.com", "Temp0rary1");
        // The dialog opens once the server reports the temporary password.
        screen.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        screen.command("type new_password_input Welcome2Desk");
        // The confirmation differs by one letter, so the button must stay disabled; the matching
        // text two lines down is what enables it.
        screen.command("type confirm_password_input Welcome2Dusk");
        assertFalse(screen.view("btn_change_password").isEnabled());
        screen.command("type confirm_password_input Welcome2Desk");
        screen.command("tap btn_change_password");
        screen.settleUntil(() -> screen.top() instanceof SetupDoneActivity);
        // The update path carries account ACC100 and user u-1006, and the token request that
        // follows signs in again with the new password.
        assertTrue(last(server.received("/api/password/ACC100/user/u-1006/pwd/update")).body.contains("\"newPassword\":\"Welcome2Desk\""));
        assertTrue(last(server.received("/auth/live/o/oauth2/v1/token")).body.contains("password=Welcome2Desk"));
        assertTrue(prefs().getBoolean("user_logged_in", false));
    }

    @Test
    public void googleSignInWithTheChoosersAccountRoutesToSync() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        // Starts Google sign-in, which ends signed in as u-1003.
        screen.command("tap form_linear_layout");
        // The sync screen runs the first sync and moves on to the setup-done screen.
        screen.settleUntil(() -> !(screen.top() instanceof SyncActivity));
        assertEquals("SetupDoneActivity", screen.top().getClass().getSimpleName());
        assertEquals("u-1003", prefs().getString("id", ""));
        // login_provider records which way the user signed in.
        assertEquals("google", prefs().getString("login_provider", ""));
        assertTrue(last(server.received("/auth/live/o/oauth2/v1/token")).body.contains("grant_type=google_id_token"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsKeepTheSignInScreen() {
        // Baseline: exactly one token request may follow, from the wrong password. The
        // empty-password attempt must be stopped before it reaches the server.
        int tokenRequests = server.received("/auth/live/o/oauth2/v1/token").size();
        AppShell.Screen screen = signIn("user@example.com", "wrongpass1");
        assertEquals("BrandingLoginActivity", screen.top().getClass().getSimpleName());
        // startsWith lets the toast carry more text after the message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid username or password"));
        assertFalse(prefs().getBoolean("user_logged_in", false));

        // Typing nothing clears the password field.
        screen.command("type form_lato_edit_text2 ");
        screen.command("tap form_button");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        assertEquals(tokenRequests + 1, server.received("/auth/live/o/oauth2/v1/token").size());
    }

    @Test
    public void mfaSignInVerifiesTheMailedCode() {
        // This user stops on the code screen instead of signing in straight away.
        AppShell.Screen screen = signIn("mfa@example.com", "Passw0rd1");
        Activity otpScreen = screen.top();
        assertEquals("TwoFactorAuthActivity", otpScreen.getClass().getSimpleName());
        // Uses the code the server mailed to this user.
        typeOtp(screen, server.signIn.lastOtp("mfa@example.com"));
        // Typing the sixth digit submits on its own; no tap follows.
        assertTrue(otpScreen.isFinishing());
        // The MFA path ends on TourActivity rather than passing through the sync screen.
        assertEquals("TourActivity", screen.top().getClass().getSimpleName());
        assertTrue(prefs().getBoolean("user_logged_in", false));
        assertEquals("u-1002", prefs().getString("id", ""));
        assertEquals("ADMIN", prefs().getString("user_role", ""));
    }

    @Test
    public void wrongOtpIsRefusedAndResendMailsANewCode() {
        AppShell.Screen screen = signIn("mfa@example.com", "Passw0rd1");
        int resends = server.received("/auth/live/mfa/email/resend").size();
        int mails = server.signIn.mailbox.size();
        String first = server.signIn.lastOtp("mfa@example.com");
        // Picks a code sure to differ from the mailed one: 000000, or 111111 if 000000 is the
        // mailed code.
        typeOtp(screen, first.equals("000000") ? "111111" : "000000");
        assertEquals("TwoFactorAuthActivity", screen.top().getClass().getSimpleName());
        assertEquals("Incorrect code", ((android.widget.TextView) screen.view("txv_status")).getText().toString());
        assertFalse(prefs().getBoolean("user_logged_in", false));

        screen.command("tap txv_resend_otp");
        // Resend adds exactly one request and one mail against baselines taken before the wrong
        // code.
        assertEquals(resends + 1, server.received("/auth/live/mfa/email/resend").size());
        assertEquals(mails + 1, server.signIn.mailbox.size());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        screen.command("tap form_lato_text_view2");
        assertEquals("BrandingResetPasswordActivityNew", screen.top().getClass().getSimpleName());
        screen.command("type input_dialog_lato_edit_text user@example.com");
        screen.command("tap input_dialog_button");
        // Each mailbox entry is an array whose first element is the recipient.
        assertEquals("user@example.com", last(server.signIn.mailbox)[0]);
        assertEquals("Reset password link is sent to your mail.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordSendsTheNewPassword() {
        // Signs in only to leave a token behind for the change-password screen.
        signIn("user@example.com", "Passw0rd1");
        ActivityController<ChangePasswordActivity> c = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        // Made only so the work after the click can be settled.
        AppShell.Screen screen = new AppShell.Screen(System.out);
        ((android.widget.TextView) c.get().findViewById(R.id.new_password_input)).setText("N3wpassword");
        ((android.widget.TextView) c.get().findViewById(R.id.confirm_password_input)).setText("N3wpassword");
        c.get().findViewById(R.id.btn_change_password).performClick();
        // One settle lets the update reach the server before its stored password is read;
        // usersAsIssued restores it for the next test.
        screen.settle();
        assertEquals("N3wpassword", server.signIn.user("user@example.com").password);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void passwordChangedInAnotherSessionAsksToLogInAgain() throws Exception {
        // Ensures no socket from an earlier test is left open, so SocketManager.subscribed speaks
        // for this test alone.
        AppShell.noSocketLeftOpen(RuntimeEnvironment.getApplication());
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        gailSignsInWithGoogleAndHerOtherSessionChangesHerPassword(screen);
        // Taps the dialog's button by its text.
        screen.command("tap Log out now");
        assertEquals("BrandingLoginActivity", screen.top().getClass().getSimpleName());
        screen.command("type form_lato_edit_text google@example.com");
        screen.command("type form_lato_edit_text2 N3wpassw0rd");
        screen.command("tap form_button");
        // Signing in with the new password gets through to setup done as the same user.
        screen.settleUntil(() -> screen.top() instanceof SetupDoneActivity);
        assertTrue(last(server.received("/auth/live/o/oauth2/v1/token")).body.contains("password=N3wpassw0rd"));
        assertEquals("u-1003", prefs().getString("id", ""));
    }

    /** On the sign-in screen: Gail signs in with Google, then her other session changes her password; the app asks her to log in again. */
    private static void gailSignsInWithGoogleAndHerOtherSessionChangesHerPassword(AppShell.Screen screen) throws Exception {
        // Google sign-in, then past setup done and the main screen until the socket subscribes.
        screen.command("tap form_linear_layout");
        screen.settleUntil(() -> screen.top() instanceof SetupDoneActivity);
        screen.command("tap continue_button");
        screen.command("tap done");
        // The change below is made only after the subscription, and the dialog is awaited
        // afterwards.
        screen.settleUntil(() -> SocketManager.subscribed);
        // Gail's other session, with its own token, changes her password.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "api/pwd/reset").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // A second token issued for the same user, so the change comes from a session other than
        // the app's.
        put.setRequestProperty("Authorization", "Bearer " + server.signIn.issueTo("google@example.com"));
        // Setting doOutput and writing the body sends it; getResponseCode then completes the
        // exchange.
        put.getOutputStream().write("{\"newPassword\":\"N3wpassw0rd\"}".getBytes());
        assertEquals(200, put.getResponseCode());
        screen.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Please log out and log back in with your new password.",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void afterALogoutTheNextUsersPasswordChangedElsewhereAsksHerToLogInAgain() throws Exception {
        AppShell.noSocketLeftOpen(RuntimeEnvironment.getApplication());
        AppShell.Screen screen = signIn("user@example.com", "Passw0rd1");
        screen.settleUntil(() -> screen.top() instanceof SetupDoneActivity);
        screen.command("tap continue_button");
        screen.command("tap done");
        screen.settleUntil(() -> SocketManager.subscribed);
        screen.command("tap nav_tab_more");
        // Logs out from the More tab and confirms with Yes.
        screen.command("tap mLogOut");
        screen.command("tap Yes");
        // the revoke ends Uma's socket session; Gail's sign-in opens her own
        screen.settleUntil(() -> !SocketManager.subscribed);
        gailSignsInWithGoogleAndHerOtherSessionChangesHerPassword(screen);
    }

    @Test
    public void logoutRevokesTheTokensAndReturnsToSignIn() {
        signIn("user@example.com", "Passw0rd1");
        String token = prefs().getString("fullAuth_accessToken", "");
        // Logout called directly; the settle that follows lets the revoke request go out.
        ChatHelper.logout(RuntimeEnvironment.getApplication());
        new AppShell.Screen(System.out).settle();
        // A non-empty token makes the token= match below meaningful.
        assertNotEquals("", token);
        // Any revoke carrying this exact token passes, since earlier tests may have revoked
        // others.
        assertTrue(server.received("/auth/live/o/oauth2/v1/revoke").stream().anyMatch(r -> r.body.contains("token=" + token)));
        assertFalse(prefs().getBoolean("user_logged_in", true));
        // A fresh launch stops at sign-in once user_logged_in is false.
        assertEquals("BrandingLoginActivity", new AppShell.Screen(System.out).launch().getClass().getSimpleName());
        // Logout leaves the user's account on the server.
        assertNotNull(server.signIn.user("user@example.com"));
    }

    @Test
    public void anAdminSignedInWithAPasswordSeesCompanyDetailsInMore() {
        AppShell.Screen screen = signIn("user@example.com", "Passw0rd1");
        screen.settleUntil(() -> !(screen.top() instanceof SyncActivity));
        screen.command("tap continue_button");
        screen.command("tap done");
        screen.command("tap nav_tab_more");
        assertEquals(android.view.View.VISIBLE, screen.view("companyDetailTV").getVisibility());
        assertEquals(android.view.View.VISIBLE, screen.view("billingTV").getVisibility());
    }

    @Test
    public void twoServiceAccountsAskingForTheSameScopesEachGetTheirOwnServerToken() throws Exception {
        // Map-backed cacher that ignores expiry, so entries last for the whole test.
        Map<String, Object> cache = new HashMap<>();
        TokenCacher cacher = new TokenCacher() {
            public Object get(String key) { return cache.get(key); }
            public void put(String key, Object value, int expirySeconds) { cache.put(key, value); }
            public void remove(String key) { cache.remove(key); }
        };
        // Only the first flags and the host are set; the overridden method below returns tokens
        // without a network call.
        FullAuthOauthService service = new FullAuthOauthService(true, "auth.example", false, false, true, null, null, null, null,
                null, null, null, null, null, null) {
            // Counts requests, so each one gets a distinct token: token-1, then token-2.
            private int calls;

            @Override
            public OauthAccessToken requestAccessTokenWithJWT(String jwt, OauthExpiryType expiryType) {
                OauthAccessToken token = new OauthAccessToken();
                token.setAccessToken("token-" + ++calls);
                // Expires an hour ahead, in milliseconds, so a cached token would still count as
                // valid.
                token.setExpires(System.currentTimeMillis() + 3_600_000L);
                return token;
            }
        };
        // One key for both credentials, so only the client id differs.
        PrivateKey key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        AccessTokenCacheHelper helper = new AccessTokenCacheHelper(service, cacher);
        List<String> scopes = List.of("voice");
        // Same scopes and key for both calls. If the cache key ignored the client id, the second
        // call would get token-1 from the cache; token-2 shows a new request was made.
        assertEquals("token-1", helper.getServerAccessToken(new ServiceAccountCredentials("client-a", null, key), scopes).getAccessToken());
        assertEquals("token-2", helper.getServerAccessToken(new ServiceAccountCredentials("client-b", null, key), scopes).getAccessToken());
    }
}
