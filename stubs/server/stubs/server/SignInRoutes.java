/*
 * Keeps all users, tokens, MFA sessions and mail in memory, so each install starts from the six
 * users its constructor adds and nothing outlasts the process; access tokens are entered in
 * Company's registry, while refresh tokens and sign-in links stay in this object's maps.
 */
package stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in stand-in: the auth server (OAuth token grants, e-mail OTP for MFA, revoke), the remote
 * config template that hands the app the auth client's credentials, the account endpoints the
 * sign-in chain reads, forgot and change password. It holds its users; tokens are issued to them
 * and checked on every account call. OTP e-mails are not sent: they are kept (mailbox) and
 * printed.
 */
public final class SignInRoutes {
    public static final String AUTH_DOMAIN = "live";
    public static final String CLIENT_ID = "aw-android";
    public static final String CLIENT_SECRET = "aw-android-secret";
    public static final String GOOGLE_CLIENT_ID = "aw-google-client.apps.example";
    static final String BRAND_ID = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    static final int RESEND_LIMIT = 3;

    /** One account holder. */
    public static final class User {
        public final String id;
        public final String email;
        public volatile String password;
        public final String firstName;
        public final String lastName;
        public final boolean mfa;
        public final String accountId;
        /** The password is a temporary one: the account list asks for a new one at sign-in. */
        public volatile boolean createPassword;

        User(String id, String email, String password, String firstName, String lastName, boolean mfa, String accountId) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.mfa = mfa;
            this.accountId = accountId;
        }
    }

    /** An MFA session: whose it is, its current code and how often it was resent. */
    static final class MfaSession {
        final User user;
        String otp;
        int resends;

        MfaSession(User user) {
            this.user = user;
        }
    }

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    /** The sign-in (its refresh token) each access token was issued under, refreshes included. */
    private final Map<String, String> signInOf = new ConcurrentHashMap<>();
    final Map<String, MfaSession> mfaSessions = new ConcurrentHashMap<>();
    /** E-mails the server "sent": to, subject, body. */
    public final List<String[]> mailbox = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private StandInServer server;

    private SignInRoutes() {
        add(new User("u-1001", "user@example.com", "Passw0rd1", "Uma", "User", false, "ACC100"));
        add(new User("u-1002", "mfa@example.com", "Passw0rd1", "Max", "Factor", true, "ACC100"));
        add(new User("u-1003", "google@example.com", "Passw0rd1", "Gail", "Google", false, "ACC100"));
        add(new User(VoiceRoutes.VOICE_USER, "calls@example.com", "Passw0rd1", "Cal", "Voice", false, "ACC100"));
        User temporary = new User("u-1006", "new@example.com", "Temp0rary1", "Nia", "New", false, "ACC100");
        temporary.createPassword = true;
        add(temporary);
        add(new User("u-1007", "vera@example.com", "Passw0rd1", "Vera", "Verify", false, Company.NEW_ACCOUNT_ID));
    }

    /** A user this server holds, who is staff of the company. */
    void add(User u) {
        users.put(u.email.toLowerCase(), u);
        Company.addStaff(u);
    }

    /** The user this server holds with that id (the one a token of Company's registry was issued to), or null. */
    User byId(String id) {
        for (User u : users.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** The users this server holds, by e-mail. */
    public User user(String email) {
        return users.get(email.toLowerCase());
    }

    /** The last OTP mailed to that address, or null. */
    public String lastOtp(String email) {
        synchronized (mailbox) {
            for (int i = mailbox.size() - 1; i >= 0; i--) {
                String[] m = mailbox.get(i);
                if (m[0].equalsIgnoreCase(email) && m[1].equals("Your sign-in code")) {
                    return m[2];
                }
            }
        }
        return null;
    }

    public static SignInRoutes install(StandInServer server) {
        SignInRoutes s = new SignInRoutes();
        server.signIn = s;
        s.server = server;
        server.route("GET", "/firebase/remoteconfig", r -> s.remoteConfig());
        String auth = "/auth/{domain}/";
        server.route("POST", auth + "o/oauth2/v1/token", s::token);
        server.route("POST", auth + "o/oauth2/v1/revoke", s::revoke);
        server.route("POST", auth + "mfa/email/send", r -> s.mfa(r, "send"));
        server.route("POST", auth + "mfa/email/resend", r -> s.mfa(r, "resend"));
        server.route("POST", auth + "mfa/email/verify", r -> s.mfa(r, "verify"));
        server.route("GET", "/api/account/list", r -> s.withUser(r, s::accountList));
        server.route("GET", "/api/account/info", r -> s.withUser(r, u ->
                ok(obj("ok", true, "data", obj("authToken", "files-" + u.id)))));
        server.route("GET", "/api/account/{account}/apps/integration/me", r -> s.withUser(r, u ->
                ok(obj("ok", true, "data", obj("integrations", new ArrayList<>())))));
        server.route("GET", "/api/request/{code}", r -> s.withUser(r, u -> r.path.endsWith("/" + u.id)
                ? ok(obj("accountId", u.accountId))
                : new StandInServer.Response(404, "{\"ok\":false}")));
        server.route("GET", "/api/profile/{account}", r -> s.withUser(r, u ->
                ok(obj("token", "branding-" + u.accountId))));
        server.route("GET", "/api/account/role/me", r -> s.withUser(r, u ->
                ok(obj("ok", true, "data", obj("role", obj("role", Company.role(u.id), "userId", u.id))))));
        server.route("PUT", "/api/pwd/reset", r -> s.withUser(r, u -> s.setPassword(u, r)));
        server.route("PUT", "/api/password/{account}/user/{user}/pwd/update", r -> s.withUser(r, u -> s.setPassword(u, r)));
        server.route("POST", "/sendResetPasswordReqToAW", s::forgotPassword);
        return s;
    }

    private StandInServer.Response remoteConfig() {
        Map<String, Object> credentials = obj("FULL_AUTH_DOMAIN", AUTH_DOMAIN, "FULL_AUTH_CLIENT_ID", CLIENT_ID,
                "FULL_AUTH_CLIENT_SECRET", CLIENT_SECRET, "SENTRY_DNS", "", "WEBSOCKET_API_KEY", "ws-key");
        // The feature flags are the values the app's code falls back to when none is stored;
        // reminders are on, as the reminder push handling assumes, and inviting people is on.
        Map<String, Object> app = obj("server_client_id", GOOGLE_CLIENT_ID,
                "is_chat_enabled", true, "is_customer_enabled", true, "is_inbox_enabled", true,
                "is_sentry_enabled", true, "is_phone_enabled", true, "is_more_enabled", true,
                "is_update_enabled", true, "is_smartlook_enabled", false, "is_reminder_enabled", true,
                "is_forward_sms_enabled", true, "is_invite_people_enabled", true,
                "credential_manager_fallback_flow_enabled", false, "is_call_transcript_enabled", false,
                "is_publish_status_event_enabled", true, "call_recording_duration", 90);
        return ok(obj("entries", obj("AndroidCredentials", json(credentials), "wellreceived", json(app)), "state", "UPDATE"));
    }

    private StandInServer.Response token(StandInServer.Request r) {
        Map<String, String> form = form(r.body);
        if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
            return error(401, "invalid_client", "Unknown client");
        }
        String grant = String.valueOf(form.get("grant_type"));
        User user;
        switch (grant) {
            case "password":
                user = user(String.valueOf(form.get("username")));
                if (user == null || !user.password.equals(form.get("password"))) {
                    return error(400, "invalid_grant", "Invalid username or password");
                }
                if (user.mfa) {
                    String session = "mfa-" + UUID.randomUUID();
                    mfaSessions.put(session, new MfaSession(user));
                    return ok(obj("ok", true, "data", obj("token", session, "isMFAEnabled", true,
                            "availableMFATypes", List.of("email"), "mfaCode", "mfa_required")));
                }
                break;
            case "google_id_token":
                if (!GOOGLE_CLIENT_ID.equals(form.get("google_client_id"))) {
                    return error(400, "invalid_grant", "Unknown Google client");
                }
                String email = googleEmail(String.valueOf(form.get("google_id_token")));
                user = email == null ? null : user(email);
                if (user == null) {
                    return error(400, "invalid_grant", "No account for this Google user");
                }
                break;
            case "refresh_token":
                user = refreshTokens.get(String.valueOf(form.get("refresh_token")));
                if (user == null) {
                    return error(400, "invalid_grant", "Invalid refresh token");
                }
                String access = "at-" + UUID.randomUUID();
                Company.issue(access, user.id);
                signInOf.put(access, String.valueOf(form.get("refresh_token")));
                return ok(tokenJson(user, access, null));
            default:
                return error(400, "unsupported_grant_type", grant);
        }
        return ok(issue(user));
    }

    /** Issues an access token to a user it holds, as a password grant does (the tests' signed-in users). */
    public String issueTo(String email) {
        return (String) issue(user(email)).get("access_token");
    }

    /** Issues the given access token to a user it holds: a token the app sent before this server knew it. */
    public void issueTo(String email, String accessToken) {
        Company.issue(accessToken, user(email).id);
    }

    private Map<String, Object> issue(User user) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        refreshTokens.put(refresh, user);
        Company.issue(access, user.id);
        signInOf.put(access, refresh);
        return tokenJson(user, access, refresh);
    }

    private static Map<String, Object> tokenJson(User user, String access, String refresh) {
        Map<String, Object> t = obj("access_token", access, "token_type", "Bearer",
                "expires", System.currentTimeMillis() + 3600_000L, "user_id", user.id,
                "acct_id", user.accountId, "access_type", "offline");
        if (refresh != null) {
            t.put("refresh_token", refresh);
        }
        return t;
    }

    /** The e-mail claim of a Google ID token (a JWT: header.payload.signature, base64url). */
    private static String googleEmail(String idToken) {
        // Only the payload's audience and e-mail claims are read; the signature, issuer and expiry
        // are not checked here, unlike Google's ID token verification, which rejects a token that
        // fails any of them.
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JsonNode claims = M.readTree(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return GOOGLE_CLIENT_ID.equals(claims.path("aud").asText()) && claims.hasNonNull("email") ? claims.get("email").asText() : null;
        } catch (RuntimeException | JsonProcessingException e) {
            return null;
        }
    }

    private StandInServer.Response revoke(StandInServer.Request r) {
        Map<String, String> form = form(r.body);
        String token = String.valueOf(form.get("token"));
        boolean byRefresh = "refresh_token".equals(form.get("token_type_hint"));
        boolean gone = byRefresh ? refreshTokens.remove(token) != null : Company.revoke(token);
        if (gone) {
            // the sign-in ends: the sockets whose session any of its access tokens opened are closed
            String signIn = byRefresh ? token : signInOf.getOrDefault(token, token);
            Set<String> ended = new HashSet<>(List.of(token));
            signInOf.forEach((access, of) -> {
                if (of.equals(signIn)) {
                    ended.add(access);
                }
            });
            ChatRoutes.of(server).endSessions(ended);
        }
        // An unknown or already revoked token gets 400 invalid_token here, unlike the OAuth token
        // revocation standard, under which the server answers 200 for a token it does not know.
        return gone ? ok(obj("ok", true)) : error(400, "invalid_token", "Unknown token");
    }

    private StandInServer.Response mfa(StandInServer.Request r, String step) {
        String sessionToken = header(r, "x-auth-token");
        MfaSession session = sessionToken == null ? null : mfaSessions.remove(sessionToken);
        if (session == null) {
            return ok(obj("ok", false, "mfaCode", "mfa_session_expired", "msg", "Your session has expired", "token", sessionToken));
        }
        String next = "mfa-" + UUID.randomUUID();
        mfaSessions.put(next, session);
        Map<String, Object> out = obj("token", next);
        switch (step) {
            case "resend":
                if (session.resends >= RESEND_LIMIT) {
                    return ok(with(out, "ok", false, "mfaCode", "mfa_otp_service_resend_exceeded",
                            "msg", "You have exceeded the resend limit"));
                }
                session.resends++;
                // fall through: a new code is mailed
            case "send":
                session.otp = String.format("%06d", random.nextInt(1_000_000));
                mailbox.add(new String[]{session.user.email, "Your sign-in code", session.otp});
                System.out.println("stand-in mail to " + session.user.email + ": sign-in code " + session.otp);
                return ok(with(out, "ok", true, "msg", "OTP sent"));
            default:
                if (session.otp == null || !session.otp.equals(header(r, "x-otp"))) {
                    return ok(with(out, "ok", false, "mfaCode", "mfa_wrong_otp", "msg", "Incorrect code"));
                }
                mfaSessions.remove(next);
                return ok(with(out, "ok", true, "msg", "Verified", "oauthAccessToken", issue(session.user)));
        }
    }

    private StandInServer.Response accountList(User u) {
        return ok(obj("ok", true, "data", obj("id", u.id, "firstName", u.firstName, "lastName", u.lastName,
                "login", u.email, "brandID", BRAND_ID, "linkedAccounts", List.of(u.accountId), "title", "Staff", "createPasswordFlow", u.createPassword)));
    }

    private StandInServer.Response setPassword(User u, StandInServer.Request r) {
        String password = field(r.body, "newPassword");
        if (password.isEmpty()) {
            return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"newPassword missing\"}");
        }
        u.password = password;
        u.createPassword = false;
        ChatRoutes.of(server).passwordChanged(u.id, r.token());
        return ok(obj("ok", true));
    }

    private StandInServer.Response forgotPassword(StandInServer.Request r) {
        User u = user(field(r.body, "email"));
        if (u == null) {
            return ok(obj("status", false, "msg", "No such user"));
        }
        mailbox.add(new String[]{u.email, "Reset your password", "reset-" + UUID.randomUUID()});
        return ok(obj("status", true));
    }

    interface UserAnswer {
        StandInServer.Response answer(User user);
    }

    /** Answers for the holder of the request's bearer token (Company's registry), or 401. */
    private StandInServer.Response withUser(StandInServer.Request r, UserAnswer a) {
        String auth = header(r, "Authorization");
        User u = null;
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            u = byId(Company.userOf(auth.substring(7).trim()));
        }
        return u == null ? new StandInServer.Response(401, "{\"ok\":false,\"error\":\"invalid token\"}") : a.answer(u);
    }

    private static String header(StandInServer.Request r, String name) {
        for (Map.Entry<String, List<String>> e : r.headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> out = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static final ObjectMapper M = new ObjectMapper();

    static Map<String, Object> obj(Object... keysAndValues) {
        return with(new LinkedHashMap<>(), keysAndValues);
    }

    static Map<String, Object> with(Map<String, Object> map, Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        try {
            return M.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A string field of a JSON body, "" when absent or not JSON. */
    static String field(String body, String name) {
        try {
            JsonNode node = M.readTree(body.isEmpty() ? "{}" : body);
            return node.hasNonNull(name) ? node.get(name).asText() : "";
        } catch (JsonProcessingException e) {
            return "";
        }
    }

    private static StandInServer.Response ok(Map<String, Object> body) {
        return new StandInServer.Response(200, json(body));
    }

    private static StandInServer.Response error(int status, String code, String description) {
        return new StandInServer.Response(status, json(obj("error", code, "error_description", description)));
    }
}
