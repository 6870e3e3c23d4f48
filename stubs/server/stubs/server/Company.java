package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's one company (account and unique pin ACC100), a new account beside it (ACC200,
 * its owner's alone, not yet verified) and the access tokens the sign-in stand-in issued
 * (password, Google, MFA, refresh), each to its user. Every area knows its caller by userOf and
 * reads and changes the company's data, which SyncRoutes holds and serves: its staff (every user
 * the sign-in stand-in holds, of their account, each with a role), business lines, customers, collabs
 * and interactions (the collabs made through the app among them, which CollabRoutes changes).
 */
public final class Company {
    public static final String ACCOUNT_ID = SyncRoutes.ACCOUNT_ID;
    public static final String PIN = SyncRoutes.PIN;
    public static final String BRAND_ID = SignInRoutes.BRAND_ID;
    /** The company's main business line as the sync serves it (its asset) and as calls name it. */
    public static final String LINE = "5550100";
    /** A second account, just signed up (its own unique pin), whose owner has not yet opened the verification mail. */
    public static final String NEW_ACCOUNT_ID = "ACC200";
    /** The accounts not yet verified, each with its owner's e-mail; the company's (ACC100) is verified, and not FHIR. */
    static final Map<String, String> unverified = Map.of(NEW_ACCOUNT_ID, "vera@example.com");

    /** Access token to the user it was issued to. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Staff user id to their role in the account (ADMIN or MEMBER). */
    private static final Map<String, String> roles = new ConcurrentHashMap<>();

    static {
        roles.put("u-1001", "ADMIN");
        roles.put("u-1002", "ADMIN");
        roles.put("u-1007", "ADMIN");
        long now = System.currentTimeMillis();
        // A colleague who chats with the team and signs in nowhere here.
        SyncRoutes.users.add(SyncRoutes.user("u-ana", ACCOUNT_ID, "Ana", "Alves", "ana@example.com", now));
        SyncRoutes.find(SyncRoutes.users, "u-1002").put("title", "Engineer").withArray("contactMethods").addObject()
                .put("id", "u-1002:phone").put("type", "phone").put("value", "+14155550102");
        // Customers who call the business lines (the voice server's contacts by number), and one
        // known by phone and e-mail.
        SyncRoutes.customers.add(SyncRoutes.customer("cust-201", "Dana", "Reyes", "+14155550123", now));
        SyncRoutes.customers.add(SyncRoutes.customer("cust-202", "Omar", "Haddad", "+14155550124", now));
        SyncRoutes.customers.add(SyncRoutes.customer("cust-3", "Cara", "Diaz", "+14155550199", now));
        SyncRoutes.find(SyncRoutes.customers, "cust-3").withArray("contactMethods").addObject()
                .put("id", "cust-3:email").put("type", "email").put("value", "cara@example.test").put("status", "ACTIVE");
        // The new account's business line (its pin is its account id, as the company's) and no interactions yet.
        SyncRoutes.assets.put(NEW_ACCOUNT_ID, new CopyOnWriteArrayList<>(List.of(SyncRoutes.assets.get(PIN).get(0).deepCopy()
                .put("assetId", "asset-2").put("asset", "5550200").put("accountId", NEW_ACCOUNT_ID))));
        SyncRoutes.interactions.put(NEW_ACCOUNT_ID, new CopyOnWriteArrayList<>());
    }

    private Company() {
    }

    /** GET api/user/{id}: a user of the company (staff or bot) as the app looks one up, for a signed-in caller. */
    static void install(StandInServer server) {
        server.route("GET", "/api/user/{id}", r -> SyncRoutes.signedIn(r, caller -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            ObjectNode u = staff(id) != null ? staff(id) : SyncRoutes.find(SyncRoutes.bots, id);
            if (u == null) {
                return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such user\"}");
            }
            ObjectNode data = SyncRoutes.JSON.createObjectNode();
            data.set("user", u.deepCopy().put("bot", SyncRoutes.bots.contains(u)));
            return SyncRoutes.ok(data);
        }));
    }

    /** The sign-in stand-in's part: a token it issued, and whose it is. */
    static void issue(String accessToken, String userId) {
        tokens.put(accessToken, userId);
    }

    /** Drops a token; whether it was one issued. */
    static boolean revoke(String accessToken) {
        return tokens.remove(accessToken) != null;
    }

    /** The user an access token was issued to, or null. */
    public static String userOf(String accessToken) {
        return accessToken == null ? null : tokens.get(accessToken);
    }

    /** The user behind a request's bearer token, or null. */
    static String caller(StandInServer.Request r) {
        return userOf(r.token());
    }

    /** A user the sign-in stand-in holds joins its account's staff (once). */
    static void addStaff(SignInRoutes.User u) {
        if (staff(u.id) == null) {
            SyncRoutes.users.add(SyncRoutes.user(u.id, u.accountId, u.firstName, u.lastName, u.email, System.currentTimeMillis()));
        }
    }

    /** A staff user of the company, or null. */
    public static ObjectNode staff(String userId) {
        return SyncRoutes.find(SyncRoutes.users, userId);
    }

    /** A customer of the company, or null. */
    public static ObjectNode customer(String customerId) {
        return SyncRoutes.find(SyncRoutes.customers, customerId);
    }

    /** The staff user's role in the account: ADMIN or MEMBER. */
    public static String role(String userId) {
        return roles.getOrDefault(userId, "MEMBER");
    }

    /** The customer whose phone is that number, or null. */
    static ObjectNode customerByPhone(String number) {
        for (ObjectNode c : SyncRoutes.customers) {
            for (com.fasterxml.jackson.databind.JsonNode m : c.path("contactMethods")) {
                if ("phone".equals(m.path("type").asText()) && number.equals(m.path("value").asText())) {
                    return c;
                }
            }
        }
        return null;
    }
}
