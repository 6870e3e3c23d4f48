package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profiles: the company's staff and customers (Company) as contacts with their contact
 * methods, edited in place; user working hours, follow, customer block and verify, and
 * phone-number verification by a one-time code, for the caller its token was issued to.
 */
public final class ProfileRoutes {
    /** Working hours (awhours: weekDayConfig, timezone, roundTheClock) saved by each user (the account's are CompanyRoutes'). */
    final Map<String, JsonObject> userHours = new ConcurrentHashMap<>();
    /** User id to the ids that user follows. */
    final Map<String, Set<String>> followees = new ConcurrentHashMap<>();
    /** Customer ids blocked per account, as "account/customer". */
    final Set<String> blocked = ConcurrentHashMap.newKeySet();
    /** Pending phone verifications: id to {number, code}; verified numbers by user. */
    final Map<String, String[]> verifications = new ConcurrentHashMap<>();
    final Map<String, String> verifiedPhones = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextMethodId = 100;

    private static ProfileRoutes last;
    private StandInServer server;

    static void install(StandInServer server) {
        ProfileRoutes p = new ProfileRoutes();
        last = p;
        p.server = server;
        server.route("GET", "/api/accountOrUser", p::hours);
        server.route("PUT", "/api/workingHours", p::saveHours);
        server.route("POST", "/api/contacts/base/getReqContacts", p::contactDetails);
        server.route("GET", "/api/api/v1/user/followee/list", p::followeeList);
        server.route("POST", "/api/api/v1/user/{id}/{status}", p::follow);
        server.route("PUT", "/api/api/v1/user/{id}/{status}", p::follow);
        server.route("PUT", "/api/api/v1/account/{account}/customer/{customer}/{operation}", p::verifyCustomer);
        server.route("PUT", "/api/gateway/v1/block-contacts", p::block);
        server.route("PUT", "/api/status", p::updateStaff);
        server.route("PUT", "/api/account/{account}/customer/{customer}", p::updateCustomer);
        server.route("POST", "/api/verification/send", p::sendCode);
        server.route("POST", "/api/verification/verify", p::checkCode);
        server.route("POST", "/api/appointment", p::appointment);
    }

    /** The one-time code last sent to a number (the stand-in's "SMS"), for the tests. */
    public static String codeSentTo(String number) {
        String code = null;
        for (String[] v : last.verifications.values()) {
            if (v[0].equals(number)) {
                code = v[1];
            }
        }
        return code;
    }

    /** Whether a user follows another, for the tests. */
    public static boolean follows(String user, String followee) {
        Set<String> set = last.followees.get(user);
        return set != null && set.contains(followee);
    }

    /**
     * A contact of the company (Company: a staff user or a customer) as the app parses it (id,
     * names, title, login, accountID, linkedContactMethods), or null; a copy: store writes it back.
     */
    private JsonObject contact(String id) {
        com.fasterxml.jackson.databind.node.ObjectNode n = id == null ? null
                : Company.staff(id) != null ? Company.staff(id) : Company.customer(id);
        if (n == null) {
            return null;
        }
        JsonObject c = JsonParser.parseString(n.toString()).getAsJsonObject();
        JsonArray methods = c.has("contactMethods") ? c.remove("contactMethods").getAsJsonArray() : new JsonArray();
        for (JsonElement m : methods) {
            JsonObject o = m.getAsJsonObject();
            o.addProperty("contactID", id);
            for (String[] d : new String[][]{{"status", "ACTIVE"}, {"scope", "PUBLIC"}, {"primary", "true"}}) {
                if (!o.has(d[0])) {
                    o.addProperty(d[0], d[1]);
                }
            }
        }
        c.add("linkedContactMethods", methods);
        c.addProperty("accountID", Company.ACCOUNT_ID);
        c.addProperty("accountId", Company.ACCOUNT_ID);
        for (String key : new String[]{"title", "login"}) {
            if (!c.has(key)) {
                c.addProperty(key, "");
            }
        }
        if (!c.has("isVerified")) {
            c.addProperty("isVerified", false);
        }
        return c;
    }

    /** Writes an edited contact back to the company's user or customer; the sync serves it changed. */
    private void store(JsonObject c) {
        String id = c.get("id").getAsString();
        com.fasterxml.jackson.databind.node.ObjectNode n = Company.staff(id) != null ? Company.staff(id) : Company.customer(id);
        JsonObject out = c.deepCopy();
        out.add("contactMethods", out.remove("linkedContactMethods"));
        try {
            n.setAll((com.fasterxml.jackson.databind.node.ObjectNode) SyncRoutes.JSON.readTree(out.toString()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        n.put("modifiedAt", System.currentTimeMillis());
    }

    private JsonObject method(String type, String value, boolean primary) {
        JsonObject m = new JsonObject();
        m.addProperty("id", "m" + (nextMethodId++));
        m.addProperty("type", type);
        m.addProperty("value", value);
        m.addProperty("status", "ACTIVE");
        m.addProperty("scope", "PUBLIC");
        m.addProperty("primary", primary);
        return m;
    }

    private String caller(StandInServer.Request r) {
        return Company.caller(r);
    }

    private static String param(StandInServer.Request r, String name) {
        if (r.query == null) {
            return null;
        }
        for (String pair : r.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String segment(StandInServer.Request r, int fromEnd) {
        String[] parts = r.path.split("/");
        return parts[parts.length - 1 - fromEnd];
    }

    private static JsonObject body(StandInServer.Request r) {
        try {
            JsonElement e = JsonParser.parseString(r.body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static StandInServer.Response ok(JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.add("data", data);
        return new StandInServer.Response(200, out.toString());
    }

    private static StandInServer.Response error(int status, String message) {
        return new StandInServer.Response(status, "{\"ok\":false,\"success\":false,\"error\":\"" + message + "\"}");
    }

    /** awhours as the app reads it: weekDayConfig as a JSON text, left out when empty. */
    private static JsonObject awhours(String ownerKey, String ownerId, JsonObject stored) {
        JsonObject out = new JsonObject();
        out.addProperty(ownerKey, ownerId);
        JsonObject config = stored.getAsJsonObject("weekDayConfig");
        if (config != null && config.size() > 0) {
            out.addProperty("weekDayConfig", config.toString());
        }
        out.addProperty("timezone", stored.get("timezone").getAsString());
        out.addProperty("roundTheClock", stored.get("roundTheClock").getAsBoolean());
        JsonObject data = new JsonObject();
        data.add("awhours", out);
        return data;
    }

    private StandInServer.Response hours(StandInServer.Request r) {
        if (caller(r) == null) {
            return error(401, "unauthorized");
        }
        // The account's hours, and a user's until they save their own, are answered by the areas
        // installed before this one on the address (CompanyRoutes, MainScreenRoutes).
        String id = param(r, "userId");
        JsonObject stored = id == null || "account".equals(param(r, "type")) ? null : userHours.get(id);
        if (stored == null) {
            return error(404, "no working hours");
        }
        return ok(awhours("userId", id, stored));
    }

    private StandInServer.Response saveHours(StandInServer.Request r) {
        String user = caller(r);
        JsonObject b = body(r);
        if (user == null) {
            return error(401, "unauthorized");
        }
        if (b != null && b.has("type") && "account".equals(b.get("type").getAsString())) {
            return error(404, "the account's hours are the company's (CompanyRoutes)");
        }
        if (b == null || !b.has("timezone") || !b.has("roundTheClock")) {
            return error(400, "timezone and roundTheClock are required");
        }
        JsonObject stored = new JsonObject();
        stored.add("weekDayConfig", b.has("weekDayConfig") ? b.getAsJsonObject("weekDayConfig") : new JsonObject());
        stored.add("timezone", b.get("timezone"));
        stored.add("roundTheClock", b.get("roundTheClock"));
        userHours.put(user, stored);
        return ok(awhours("userId", user, stored));
    }

    /** {hostId, accountId, startsAt}: a new meeting for the caller, answered with its link (data.meetingUri). */
    private StandInServer.Response appointment(StandInServer.Request r) {
        String user = caller(r);
        JsonObject b = body(r);
        if (user == null) {
            return error(401, "unauthorized");
        }
        if (b == null || !b.has("hostId") || !user.equals(b.get("hostId").getAsString())) {
            return error(400, "the host must be the caller");
        }
        String code = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        JsonObject data = new JsonObject();
        // The link is on the reserved .example domain, so in this stub it opens no real meeting,
        // unlike a real meeting service's link; no meeting is stored either, and hostId is the
        // only part of the body that is checked.
        data.addProperty("meetingUri", "https://meet.example/" + code);
        return ok(data);
    }

    private StandInServer.Response contactDetails(StandInServer.Request r) {
        JsonObject b = body(r);
        if (caller(r) == null) {
            return error(401, "unauthorized");
        }
        JsonArray found = new JsonArray();
        if (b != null && b.has("contact")) {
            for (JsonElement id : b.getAsJsonArray("contact")) {
                JsonObject c = contact(id.getAsString());
                if (c != null) {
                    found.add(c);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", found.size() > 0);
        out.add("contact", found);
        return new StandInServer.Response(200, out.toString());
    }

    private StandInServer.Response followeeList(StandInServer.Request r) {
        String user = caller(r);
        if (user == null) {
            return error(401, "unauthorized");
        }
        JsonArray list = new JsonArray();
        for (String id : followees.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet())) {
            list.add(id);
        }
        JsonObject data = new JsonObject();
        data.add("followee", list);
        return ok(data);
    }

    private StandInServer.Response follow(StandInServer.Request r) {
        String user = caller(r);
        String status = segment(r, 0);
        String target = segment(r, 1);
        if (user == null) {
            return error(401, "unauthorized");
        }
        boolean follow = r.method.equals("POST") && status.equals("follow");
        boolean unfollow = r.method.equals("PUT") && status.equals("unfollow");
        if (Company.staff(target) == null || !(follow || unfollow)) {
            return error(404, "no such user or operation");
        }
        Set<String> set = followees.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
        if (follow) {
            set.add(target);
        } else {
            set.remove(target);
        }
        return ok(new JsonObject());
    }

    private StandInServer.Response verifyCustomer(StandInServer.Request r) {
        String operation = segment(r, 0);
        String customer = segment(r, 1);
        String account = segment(r, 3);
        JsonObject c = Company.customer(customer) == null ? null : contact(customer);
        if (caller(r) == null) {
            return error(401, "unauthorized");
        }
        if (c == null || !account.equals(c.get("accountID").getAsString())
                || !(operation.equals("verify") || operation.equals("unverify"))) {
            return error(404, "no such customer or operation");
        }
        c.addProperty("isVerified", operation.equals("verify"));
        store(c);
        customerChanged(r, c);
        return ok(new JsonObject());
    }

    private StandInServer.Response block(StandInServer.Request r) {
        JsonObject b = body(r);
        if (caller(r) == null) {
            return error(401, "unauthorized");
        }
        if (b == null || !b.has("contact_id") || !b.has("account_id") || !b.has("is_blocked")
                || contact(b.get("contact_id").getAsString()) == null) {
            return new StandInServer.Response(400, "{\"success\":false,\"errorCode\":\"bad_request\",\"errorMessage\":\"no such contact\"}");
        }
        String key = b.get("account_id").getAsString() + "/" + b.get("contact_id").getAsString();
        if (b.get("is_blocked").getAsBoolean()) {
            blocked.add(key);
        } else {
            blocked.remove(key);
        }
        return new StandInServer.Response(200, "{\"success\":true}");
    }

    /** Applies an edit (names, title, photo, login, contact methods by id) to a kept contact. */
    private void apply(JsonObject c, JsonObject edit) {
        for (String key : new String[]{"firstName", "lastName", "title", "login", "status"}) {
            if (edit.has(key)) {
                c.add(key, edit.get(key));
            }
        }
        if (edit.has("photoID")) {
            c.add("photoID", edit.get("photoID"));
        }
        JsonArray changes = edit.has("linkedContactMethods") ? edit.getAsJsonArray("linkedContactMethods")
                : edit.has("contactMethods") ? edit.getAsJsonArray("contactMethods") : null;
        if (changes == null) {
            return;
        }
        JsonArray methods = c.getAsJsonArray("linkedContactMethods");
        boolean fullList = edit.has("contactMethods");
        JsonArray kept = new JsonArray();
        for (JsonElement e : changes) {
            JsonObject change = e.getAsJsonObject();
            boolean deleted = change.has("deleted") && change.get("deleted").getAsBoolean();
            String id = change.has("id") && !change.get("id").getAsString().isEmpty() ? change.get("id").getAsString() : null;
            JsonObject m = null;
            for (JsonElement old : methods) {
                if (id != null && id.equals(old.getAsJsonObject().get("id").getAsString())) {
                    m = old.getAsJsonObject();
                }
            }
            if (m == null) {
                m = method(change.get("type").getAsString(), change.get("value").getAsString(), false);
                m.addProperty("contactID", c.get("id").getAsString());
                if (!fullList) {
                    methods.add(m);
                }
            }
            m.add("value", change.get("value"));
            m.addProperty("status", deleted ? "DELETED" : "ACTIVE");
            if (change.has("primary")) {
                m.add("primary", change.get("primary"));
            }
            kept.add(m);
        }
        if (fullList) {
            c.add("linkedContactMethods", kept);
        }
    }

    private StandInServer.Response updateStaff(StandInServer.Request r) {
        String user = caller(r);
        String id = param(r, "userId") != null ? param(r, "userId") : user;
        JsonObject b = body(r);
        if (user == null) {
            return error(401, "unauthorized");
        }
        JsonObject c = Company.staff(id) == null ? null : contact(id);
        if (c == null || b == null) {
            return error(404, "no such user");
        }
        apply(c, b);
        store(c);
        try {
            ChatRoutes.of(server).contactChanged(user, new org.json.JSONObject(c.toString()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        JsonObject data = new JsonObject();
        data.add("contact", c);
        return ok(data);
    }

    private StandInServer.Response updateCustomer(StandInServer.Request r) {
        String account = segment(r, 2);
        String customer = segment(r, 0);
        JsonObject b = body(r);
        if (caller(r) == null) {
            return error(401, "unauthorized");
        }
        JsonObject c = Company.customer(customer) == null ? null : contact(customer);
        if (c == null || b == null || !account.equals(c.get("accountID").getAsString())) {
            return error(404, "no such customer");
        }
        apply(c, b);
        store(c);
        customerChanged(r, c);
        JsonObject out = c.deepCopy();
        out.add("contactMethods", out.remove("linkedContactMethods"));
        JsonObject data = new JsonObject();
        data.add("customer", out);
        return ok(data);
    }

    /** Tells the company's staff sockets of the changed customer (ChatRoutes). */
    private void customerChanged(StandInServer.Request r, JsonObject c) {
        try {
            ChatRoutes.of(server).customerChanged(caller(r), new org.json.JSONObject(c.toString()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private StandInServer.Response sendCode(StandInServer.Request r) {
        JsonObject b = body(r);
        if (caller(r) == null) {
            return error(401, "unauthorized");
        }
        if (b == null || !b.has("mobile_number") || !b.get("mobile_number").getAsString().matches("\\+[0-9]{8,15}")) {
            return new StandInServer.Response(200, "{\"success\":false}");
        }
        String number = b.get("mobile_number").getAsString();
        String id = "v" + Long.toHexString(random.nextLong());
        String code = String.format("%06d", random.nextInt(1_000_000));
        verifications.put(id, new String[]{number, code});
        // In this stub the code is only printed to standard output, and nothing is sent to the
        // number, unlike a real verification service, which delivers it to the phone; tests read
        // it back through codeSentTo.
        System.out.println("[stand-in SMS to " + number + "] your verification code is " + code);
        return new StandInServer.Response(200, "{\"success\":true,\"verification_id\":\"" + id + "\"}");
    }

    private StandInServer.Response checkCode(StandInServer.Request r) {
        String user = caller(r);
        JsonObject b = body(r);
        if (user == null) {
            return error(401, "unauthorized");
        }
        String[] pending = b == null || !b.has("verification_id") ? null : verifications.get(b.get("verification_id").getAsString());
        if (pending == null || !b.has("verification_code") || !pending[1].equals(b.get("verification_code").getAsString())) {
            return new StandInServer.Response(200, "{\"success\":false,\"valid\":false}");
        }
        verifications.remove(b.get("verification_id").getAsString());
        verifiedPhones.put(user, pending[0]);
        return new StandInServer.Response(200, "{\"success\":true,\"valid\":true}");
    }
}
