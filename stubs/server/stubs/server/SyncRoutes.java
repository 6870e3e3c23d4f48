/*
 * Serves the sync endpoints from static in-memory lists and maps filled once when the class loads,
 * so every installed server shares the same data; each route except the recording download goes
 * through signedIn, which answers 401 when the request has no caller and turns any exception a
 * route throws into a 400.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.Response;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in for the backend's sync endpoints: the company account and its role, staff users,
 * guests, bots, collabs (streams) with their roles, the business lines (asset accounts) of a
 * unique pin, customers by id, the device registrations (records and push devices), file access
 * tokens and the pending branding sync payload. It keeps the one company's data (Company), the
 * interactions too, which InboxRoutes serves; a request is answered for the user its bearer token
 * was issued to (Company.userOf).
 */
public final class SyncRoutes {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String ACCOUNT_ID = "ACC100";
    static final String PIN = ACCOUNT_ID;
    static final String ANSWERED = "79694a3f-c238-439f-b8a7-c6768746ce80";
    static final Map<String, String> LABELS = Map.of("inbox", "9bde98a3-b6ab-419b-bae7-06ee85028ead",
            "archive", "dd32ec02-3383-4945-a1e8-b1238bdd80ab", "trash", "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec");

    static final List<ObjectNode> users = new CopyOnWriteArrayList<>();
    static final List<ObjectNode> guests = new CopyOnWriteArrayList<>();
    static final List<ObjectNode> bots = new CopyOnWriteArrayList<>();
    static final List<ObjectNode> streams = new CopyOnWriteArrayList<>();
    static final List<ObjectNode> customers = new CopyOnWriteArrayList<>();
    /** Business lines by unique pin. */
    static final Map<String, List<ObjectNode>> assets = new ConcurrentHashMap<>();
    /** Interactions by unique pin. */
    static final Map<String, List<ObjectNode>> interactions = new ConcurrentHashMap<>();
    /** Device records by sync key, and the sync payload waiting for each. */
    static final Map<String, JsonNode> records = new ConcurrentHashMap<>();
    static final Map<String, ObjectNode> pending = new ConcurrentHashMap<>();
    static final Map<String, JsonNode> devices = new ConcurrentHashMap<>();

    static {
        long now = System.currentTimeMillis();
        users.add(user("u-1001", ACCOUNT_ID, "Uma", "User", "user@example.com", now));
        users.add(user("u-1002", ACCOUNT_ID, "Max", "Factor", "mfa@example.com", now));
        users.add(user("u-1003", ACCOUNT_ID, "Gail", "Google", "google@example.com", now));
        guests.add(user("guest-1", "acct-2", "Dev", "Patel", "dev@partner.example", now));
        bots.add(user("bot-1", ACCOUNT_ID, "Helper", "Bot", "bot@example.com", now));
        streams.add(stream(ACCOUNT_ID + "_all", "All", "true", now, "u-1001", "u-1002", "u-1003"));
        streams.add(stream("stream-frontdesk", "Front desk", "false", now, "u-1001", "u-1002"));
        ObjectNode line = JSON.createObjectNode().put("assetId", "asset-1").put("asset", "5550100")
                .put("title", "Main line").put("type", "ivr").put("countryCode", "usa").put("isPrimary", true)
                .put("accountId", PIN).put("status", "active").put("isCallRecordEnabled", false);
        assets.put(PIN, new CopyOnWriteArrayList<>(List.of(line)));
        customers.add(customer("cust-1", "Grace", "Hopper", "+15550111", now));
        customers.add(customer("cust-2", "Alan", "Kay", "+15550122", now));
        interactions.put(PIN, new CopyOnWriteArrayList<>());
        addInteraction(PIN, "int-1", "inbox", "cust-1", "Please call back about my appointment", now - 3_600_000);
        addInteraction(PIN, "int-2", "inbox", "cust-2", "Wants a quote", now - 1_800_000);
        addInteraction(PIN, "int-3", "archive", "cust-1", "Thanked the team", now - 86_400_000);
        // A voicemail and a recorded call from unknown callers; their audio (recordings/{id}.wav, as long as
        // the duration says) is the stand-in's own, the voicemail's address set as the server starts (install).
        addInteraction(PIN, "int-5", "inbox", null, "Left a voicemail", now - 7_200_000).put("callerId", "+14155550177")
                .put("isVoiceMail", true).put("duration", "30");
        addInteraction(PIN, "int-6", "inbox", null, "Asked about a bill", now - 10_800_000).put("callerId", "+14155550178")
                .put("recordEnabled", true).put("connectionId", "conn-6").put("recordingUrl", "int-6.wav").put("duration", "42");
    }

    private SyncRoutes() {
    }

    static ObjectNode user(String id, String account, String first, String last, String login, long modifiedAt) {
        ObjectNode u = JSON.createObjectNode().put("id", id).put("accountId", account).put("firstName", first)
                .put("lastName", last).put("login", login).put("status", "active").put("modifiedAt", modifiedAt);
        u.putArray("contactMethods").addObject().put("id", id + ":email").put("type", "email").put("value", login);
        return u;
    }

    static ObjectNode stream(String id, String name, String isPublic, long modifiedAt, String... members) {
        ObjectNode s = JSON.createObjectNode().put("id", id).put("acctId", ACCOUNT_ID).put("name", name)
                .put("public", isPublic).put("status", "ACTIVE").put("createdAt", modifiedAt).put("modifiedAt", modifiedAt);
        ArrayNode m = s.putArray("members");
        for (String member : members) {
            m.add(member);
        }
        s.putObject("acctMembers").put(ACCOUNT_ID, members.length);
        return s;
    }

    static ObjectNode customer(String id, String first, String last, String phone, long modifiedAt) {
        ObjectNode c = JSON.createObjectNode().put("id", id).put("firstName", first).put("lastName", last)
                .put("status", "ACTIVE").put("modifiedAt", modifiedAt);
        c.putArray("contactMethods").addObject().put("id", id + ":phone").put("type", "phone").put("value", phone).put("status", "ACTIVE");
        return c;
    }

    /** A call answered on the pin's first business line, filed under a folder (inbox, archive). */
    public static ObjectNode addInteraction(String pin, String id, String label, String customerId, String message, long time) {
        JsonNode line = assets.get(pin).get(0);
        ObjectNode customer = find(customers, customerId);
        ObjectNode i = JSON.createObjectNode().put("interactionId", id).put("messageKey", "msg-" + id)
                .put("accountId", pin).put("accountNumber", "+1" + line.get("asset").asText()).put("time", time)
                .put("messageTakenTime", time).put("messageAnsweredTime", time).put("messageSavedTime", time)
                .put("userContactId", "u-1001").put("userName", "Reception")
                .put("detailedMessage", message).put("isRead", false).put("callType", "inbound");
        if (customerId != null) {
            i.put("customerContactId", customerId);
        }
        if (customer != null) {
            String phone = customer.path("contactMethods").path(0).path("value").asText();
            i.put("firstName", customer.get("firstName").asText()).put("lastName", customer.get("lastName").asText())
                    .put("callerId", phone).put("customerPhoneNumber", phone);
        }
        i.putArray("interactionStatusList").addObject().put("id", ANSWERED).putArray("interactionInfoList").addObject()
                .put("interactionInfoId", "info-" + id).put("title", "Reason for call").put("value", "Enquiry");
        i.putArray("label").addObject().put("id", LABELS.get(label));
        i.putArray("clientNotes");
        i.putArray("actions");
        interactions.get(pin).add(i);
        // Every registered device is told of the new interaction on its next branding sync.
        for (String key : records.keySet()) {
            ObjectNode payload = pending.computeIfAbsent(key, k -> JSON.createObjectNode());
            ObjectNode messages = payload.has("messages") ? (ObjectNode) payload.get("messages") : payload.putObject("messages");
            String number = i.get("accountNumber").asText();
            (messages.has(number) ? (ArrayNode) messages.get(number) : messages.putArray(number)).add(id);
        }
        return i;
    }

    /** Renames a staff user, as an admin would on the web; incremental sync picks it up. */
    public static void renameUser(String userId, String firstName) {
        ObjectNode u = find(users, userId);
        u.put("firstName", firstName).put("modifiedAt", System.currentTimeMillis());
    }

    /** The device records the app registered, by sync key. */
    public static Map<String, JsonNode> records() {
        return records;
    }

    static ObjectNode find(List<ObjectNode> list, String id) {
        return find(list, id, "id");
    }

    static ObjectNode find(List<ObjectNode> list, String id, String key) {
        for (ObjectNode n : list) {
            if (n.path(key).asText().equals(id)) {
                return n;
            }
        }
        return null;
    }

    static void install(StandInServer server) {
        server.route("GET", "/api/account", r -> signedIn(r, user -> {
            // the caller's account: the company's, or the new account its owner made
            String account = Company.staff(user).get("accountId").asText();
            boolean company = ACCOUNT_ID.equals(account);
            ObjectNode data = JSON.createObjectNode();
            data.putObject("account").put("id", account).put("name", company ? "Northwind Dental" : "Verde Studio")
                    .put("subDomain", company ? "northwind" : "verde").put("createdBy", company ? "u-1001" : user).put("status", "active");
            data.set("role", role(account, "ACCOUNT", user));
            return ok(data);
        }));
        server.route("GET", "/api/account/{account}/user", r -> signedIn(r, user -> {
            Map<String, String> q = query(r);
            String account = segment(r, 2);
            return page(users, q, "users", u -> u.get("accountId").asText().equals(account) && changedOrActive(u, q));
        }));
        server.route("GET", "/api/item/sync", r -> signedIn(r, user -> {
            Map<String, String> q = query(r);
            int from = q.getOrDefault("cursor", "").isEmpty() ? 0 : Integer.parseInt(q.get("cursor"));
            // Past the last page there is no more data.
            if (from > 0 && from >= guests.size()) {
                return new Response(200, "{\"ok\":false,\"error\":\"no more items\"}");
            }
            return page(guests, q, "users", u -> changedOrActive(u, q));
        }));
        server.route("GET", "/api/account/{account}/bot", r -> signedIn(r, user -> {
            String account = segment(r, 2);
            ArrayNode list = JSON.createArrayNode();
            bots.stream().filter(b -> b.get("accountId").asText().equals(account)).forEach(list::add);
            ObjectNode data = JSON.createObjectNode();
            data.set("bots", list);
            return ok(data);
        }));
        server.route("GET", "/api/account/{account}/stream", r -> signedIn(r, user -> {
            Map<String, String> q = query(r);
            String account = segment(r, 2);
            Response page = page(streams, q, "streams", s -> s.get("acctId").asText().equals(account)
                    && s.get("public").asText().equals(q.get("public")) && changedOrActive(s, q));
            try {
                ObjectNode body = (ObjectNode) JSON.readTree(page.body);
                ArrayNode roles = ((ObjectNode) body.get("data")).putArray("roles");
                for (JsonNode s : body.get("data").get("streams")) {
                    for (JsonNode member : s.get("members")) {
                        roles.add(role(s.get("id").asText(), "STREAM", member.asText()));
                    }
                }
                return new Response(200, body.toString());
            } catch (Exception e) {
                return new Response(500, "{\"ok\":false}");
            }
        }));
        server.route("GET", "/api/uniquePin/info", r -> signedIn(r, user -> {
            List<ObjectNode> lines = assets.get(query(r).getOrDefault("uniquePin", ""));
            if (lines == null) {
                return new Response(404, "{\"ok\":false,\"error\":\"no such unique pin\"}");
            }
            ObjectNode body = JSON.createObjectNode().put("accessLevel", "ADMIN".equals(Company.role(user)) ? "Admin" : "User");
            ArrayNode active = body.putArray("activeAssets");
            ArrayNode inactive = body.putArray("inactiveAssets");
            lines.forEach(l -> ("active".equals(l.get("status").asText()) ? active : inactive).add(l));
            return new Response(200, body.toString());
        }));
        server.route("POST", "/api/customer/{account}/customer/id/batch", r -> signedIn(r, user -> {
            List<String> ids = new ArrayList<>();
            json(r.body).forEach(id -> ids.add(id.asText()));
            ObjectNode data = JSON.createObjectNode();
            ArrayNode found = data.putArray("customers");
            customers.stream().filter(c -> ids.contains(c.get("id").asText())).forEach(found::add);
            return ok(data);
        }));
        // A device record is the inbox's registration; its key is the device's sync key.
        server.route("POST", "/api/record", r -> signedIn(r, user -> {
            String key = UUID.randomUUID().toString();
            records.put(key, json(r.body));
            return new Response(200, JSON.createObjectNode().put("status", "success").put("key", key).toString());
        }));
        server.route("PUT", "/api/record/update/{key}", r -> signedIn(r, user -> {
            String key = segment(r, 3);
            if (!records.containsKey(key)) {
                return new Response(404, "{\"status\":\"failure\",\"error\":\"no such record\"}");
            }
            records.put(key, json(r.body));
            return new Response(200, JSON.createObjectNode().put("status", "success").put("key", key).toString());
        }));
        server.route("DELETE", "/api/record/delete/{key}", r -> signedIn(r, user ->
                new Response(200, "{\"success\":\"" + (records.remove(segment(r, 3)) != null) + "\"}")));
        // A push device is the chat's registration, by the device id.
        server.route("POST", "/api/devices", r -> signedIn(r, user -> {
            JsonNode device = json(r.body);
            if (!device.hasNonNull("id")) {
                return new Response(400, "{\"ok\":false,\"error\":\"id missing\"}");
            }
            devices.put(device.get("id").asText(), device);
            return new Response(200, "{\"ok\":true}");
        }));
        server.route("PUT", "/api/devices/{id}", r -> signedIn(r, user -> {
            if (!devices.containsKey(segment(r, 2))) {
                return new Response(404, "{\"ok\":false,\"error\":\"no such device\"}");
            }
            devices.put(segment(r, 2), json(r.body));
            return new Response(200, "{\"ok\":true}");
        }));
        server.route("GET", "/api/files/accessToken", r -> signedIn(r, user -> {
            ObjectNode data = JSON.createObjectNode().put("authToken", "files-" + user + "-" + UUID.randomUUID());
            return ok(data);
        }));
        // The branding sync: what changed for the device since its last sync, then cleared.
        server.route("POST", "/api/post/payload", r -> signedIn(r, user -> {
            String key = json(r.body).path("shaKey").asText();
            if (!records.containsKey(key)) {
                return new Response(404, "{\"status\":\"failure\",\"error\":\"no such record\"}");
            }
            ObjectNode body = JSON.createObjectNode().put("status", "success");
            body.set("data", pending.getOrDefault(key, JSON.createObjectNode()));
            return new Response(200, body.toString());
        }));
        server.route("POST", "/api/history/clear", r -> signedIn(r, user -> {
            JsonNode clear = json(r.body);
            pending.remove(clear.path("shaKey").asText());
            return new Response(200, "{\"ok\":true}");
        }));
        server.route("POST", "/api/activity/{id}/activities", r -> signedIn(r, user -> activities(server, segment(r, 2), json(r.body))));
        find(interactions.get(PIN), "int-5", "interactionId").put("recordingUrl", server.baseUrl() + "recordings/int-5.wav");
        // A recorded call's audio is fetched at a signed address, asked for by its connection and file name.
        server.route("GET", "/v3/services/aws/getCallRecording/connectionId/{id}", r -> signedIn(r, user -> {
            ObjectNode call = find(interactions.getOrDefault(query(r).getOrDefault("uniquePin", ""), List.of()), segment(r, 5), "connectionId");
            if (call == null || !call.path("recordingUrl").asText().equals(query(r).get("filename"))) {
                return new Response(404, "{\"status\":false,\"error\":\"no such recording\"}");
            }
            return new Response(200, JSON.createObjectNode().put("status", true).put("data", server.baseUrl() + "recordings/"
                    + call.get("recordingUrl").asText() + "?auth_token=signed-" + segment(r, 5)).toString());
        }));
        // A recording's audio, for an address carrying a token (the file access token or the signed one).
        server.route("GET", "/recordings/{file}", r -> {
            ObjectNode i = find(interactions.get(PIN), segment(r, 1).replace(".wav", ""), "interactionId");
            if (i == null || r.param("auth_token").isEmpty()) {
                return new Response(i == null ? 404 : 401, "{\"ok\":false}");
            }
            return new Response(200, wav(i.get("duration").asInt()), "audio/wav");
        });
    }

    /** A WAV file of a 440 Hz tone, 8 kHz 8-bit mono, that lasts the seconds given. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + rate * seconds).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate * seconds).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(rate * seconds);
        for (int n = 0; n < rate * seconds; n++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * n / rate)));
        }
        return b.array();
    }

    /**
     * A contact's recent activity, newest first, older than "before" and at most "limit": the
     * interactions they called in or took, and the voice server's calls they made, took or were
     * called on. (The app's activity rows have no kind for a note, so notes are not listed.)
     */
    static Response activities(StandInServer server, String id, JsonNode q) {
        long before = q.path("before").asLong(Long.MAX_VALUE);
        List<ObjectNode> found = new ArrayList<>();
        for (List<ObjectNode> list : interactions.values()) {
            for (ObjectNode i : list) {
                if (id.equals(i.path("customerContactId").asText()) || id.equals(i.path("userContactId").asText())) {
                    found.add(JSON.createObjectNode().put("id", i.get("interactionId").asText()).put("actionType", "Inbound")
                            .put("accountNumber", i.get("accountNumber").asText()).put("content", i.get("detailedMessage").asText())
                            .put("interaction_id", i.get("interactionId").asText()).put("createdAt", i.get("time").asLong())
                            .put("savedDate", i.get("messageSavedTime").asLong()));
                }
            }
        }
        for (Map<String, Object> c : server.voice.callsWith(id)) {
            String type = "Outbound".equals(c.get("type")) ? "OutboundCall"
                    : VoiceRoutes.LIVE_ANSWERING.equals(c.get("call_type_id")) ? "AnsweringService"
                    : String.valueOf(c.get("accepted_user_id")).isEmpty() ? "MissedCall" : "InboundCall";
            found.add(JSON.createObjectNode().put("id", String.valueOf(c.get("call_sid"))).put("actionType", type)
                    .put("duration", String.valueOf(((Number) c.get("call_duration")).longValue())).put("fromNumber", String.valueOf(c.get("from_number")))
                    .put("toNumber", String.valueOf(c.get("to_number"))).put("createdAt", ((Number) c.get("created_date")).longValue()));
        }
        found.removeIf(a -> a.get("createdAt").asLong() >= before);
        found.sort((a, b) -> Long.compare(b.get("createdAt").asLong(), a.get("createdAt").asLong()));
        ObjectNode data = JSON.createObjectNode();
        data.putArray("activities").addAll(found.subList(0, Math.min(found.size(), q.path("limit").asInt(20))));
        return ok(data);
    }

    interface UserRoute {
        Response answer(String userId) throws Exception;
    }

    /** Answers for the user the request's bearer token was issued to; others are told the session expired. */
    static Response signedIn(Request r, UserRoute route) {
        String user = Company.caller(r);
        if (user == null) {
            return new Response(401, "session_expired");
        }
        try {
            return route.answer(user);
        } catch (Exception e) {
            return new Response(400, JSON.createObjectNode().put("ok", false).put("error", String.valueOf(e)).toString());
        }
    }

    static ObjectNode role(String typeId, String type, String userId) {
        return JSON.createObjectNode().put("id", typeId + ":" + userId).put("userId", userId).put("type", type)
                .put("typeId", typeId).put("role", Company.role(userId)).put("status", "active");
    }

    /** Active items, or with "since" every item changed after it (a deactivation too). */
    static boolean changedOrActive(JsonNode item, Map<String, String> q) {
        if (q.containsKey("since")) {
            return item.get("modifiedAt").asLong() > Long.parseLong(q.get("since"));
        }
        return !q.containsKey("status") || item.get("status").asText().equalsIgnoreCase(q.get("status"));
    }

    /** One page of the matching items; the cursor is the offset of the next page, null after the last. */
    static Response page(List<ObjectNode> list, Map<String, String> q, String key, Predicate<ObjectNode> filter) {
        List<ObjectNode> found = new ArrayList<>();
        list.stream().filter(filter).forEach(found::add);
        int from = q.getOrDefault("cursor", "").isEmpty() ? 0 : Integer.parseInt(q.get("cursor"));
        int to = Math.min(found.size(), from + Integer.parseInt(q.getOrDefault("limit", "30")));
        ObjectNode data = JSON.createObjectNode();
        data.putArray(key).addAll(found.subList(Math.min(from, to), to));
        if (to < found.size()) {
            data.put("cursor", String.valueOf(to));
        } else {
            data.putNull("cursor");
        }
        return ok(data);
    }

    static Response ok(ObjectNode data) {
        ObjectNode body = JSON.createObjectNode().put("ok", true);
        body.set("data", data);
        return new Response(200, body.toString());
    }

    static String segment(Request r, int index) {
        return r.path.split("/")[index + 1];
    }

    static Map<String, String> query(Request r) {
        Map<String, String> q = new HashMap<>();
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        return q;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static JsonNode json(String body) throws Exception {
        return JSON.readTree(body == null || body.isEmpty() ? "{}" : body);
    }
}
