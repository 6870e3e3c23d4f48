package stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The voice server (the business line behind calls, under voice/): the user's business numbers,
 * Twilio access tokens, outbound calls (which then show in the caller's history), ending and
 * forwarding calls, the contact behind a number (the company's customers) and the paged call
 * history; incoming calls come through POST voice/incoming. It keeps the business line of each
 * user who holds one (the sign-in stand-in's calls@example.com, u-1005), each user's history (the
 * calls it started and the incoming calls it was told of) and the state of those calls; the caller
 * is the user its token was issued to (Company).
 */
public final class VoiceRoutes {
    /** The account's business line. */
    public static final String BUSINESS_LINE = "+14155550100";
    /** The user who holds the business line (calls@example.com in the sign-in stand-in). */
    public static final String VOICE_USER = "u-1005";
    /** The call type ids the app's call history reads: incoming (answered), missed, answered by Live Answering, outgoing. */
    static final String INCOMING = "10a64d2e-2a18-403f-aea2-3082f97bcf73";
    static final String MISSED = "1e0ddd85-031d-42de-8df1-988ad8168e55";
    static final String LIVE_ANSWERING = "e5a7cfee-1083-419d-8a9c-0aed85f4ed25";
    static final String OUTGOING = "8b14547d-eb03-4c48-b240-d94e3667b451";

    /** A contact the server knows by phone number. */
    static final class Contact {
        final String id;
        final String firstName;
        final String lastName;

        Contact(String id, String firstName, String lastName) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    /** User id to the business line they call from; users without one have no voice line. */
    private final Map<String, String> lines = new ConcurrentHashMap<>();
    /** User id to their calls, newest first. */
    private final Map<String, List<Map<String, Object>>> history = new ConcurrentHashMap<>();
    /** Call sid to the call's state: "ringing", "answered", "ended", "forwarded". */
    public final Map<String, String> calls = new ConcurrentHashMap<>();
    /** Call sid to the time it was answered. */
    private final Map<String, Long> answeredAt = new ConcurrentHashMap<>();
    /** Access tokens handed out for Twilio. */
    final Map<String, String> twilioTokens = new ConcurrentHashMap<>();
    private final ObjectMapper json = new ObjectMapper();

    private VoiceRoutes() {
        lines.put(VOICE_USER, BUSINESS_LINE);
    }

    /** The business line of the user behind the request's token, or null. */
    private String lineOf(StandInServer.Request request) {
        String user = Company.caller(request);
        return user == null ? null : lines.get(user);
    }

    /** The company's customer behind a number, or null. */
    private static Contact contactAt(String number) {
        com.fasterxml.jackson.databind.node.ObjectNode c = Company.customerByPhone(number);
        return c == null ? null : new Contact(c.get("id").asText(), c.get("firstName").asText(), c.get("lastName").asText());
    }

    static VoiceRoutes install(StandInServer server) {
        VoiceRoutes r = new VoiceRoutes();
        server.route("GET", "/voice/callerIds", r::callerIds);
        server.route("POST", "/voice/v2/accessToken", r::accessToken);
        server.route("POST", "/voice/call/outbound", r::outbound);
        server.route("POST", "/voice/call/kill", r::kill);
        server.route("POST", "/voice/call/forwardToReceptionist", r::forward);
        server.route("GET", "/voice/contact/byNumber", r::contactByNumber);
        server.route("POST", "/voice/callLogs", r::callLogs);
        server.route("POST", "/voice/incoming", r::incoming);
        server.route("POST", "/voice/call/status", r::status);
        return r;
    }

    private static StandInServer.Response unauthorized() {
        return new StandInServer.Response(401, "{\"success\":false,\"error\":\"no access token\"}");
    }

    private StandInServer.Response ok(Map<String, Object> body) {
        body.put("success", true);
        try {
            return new StandInServer.Response(200, json.writeValueAsString(body));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StandInServer.Response failure(int status, String error) {
        return new StandInServer.Response(status, "{\"success\":false,\"error\":\"" + error + "\"}");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> body(StandInServer.Request request) {
        try {
            return request.body == null || request.body.isEmpty() ? new LinkedHashMap<>() : json.readValue(request.body, Map.class);
        } catch (IOException e) {
            return null;
        }
    }

    private static String str(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v == null ? "" : v.toString();
    }

    /** The business numbers the signed-in user may call from. */
    private StandInServer.Response callerIds(StandInServer.Request request) {
        if (request.token().isEmpty()) {
            return unauthorized();
        }
        String number = lineOf(request);
        List<Map<String, Object>> ids = new ArrayList<>();
        if (number != null) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("caller_id", number);
            line.put("is_default", true);
            ids.add(line);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("caller_ids", ids);
        return ok(out);
    }

    /** {device, brand_id}: a Twilio access token for this device. */
    private StandInServer.Response accessToken(StandInServer.Request request) {
        if (request.token().isEmpty()) {
            return unauthorized();
        }
        if (lineOf(request) == null) {
            return failure(403, "no voice line");
        }
        Map<String, Object> body = body(request);
        if (body == null || str(body, "brand_id").isEmpty() || str(body, "device").isEmpty()) {
            return failure(400, "device and brand_id are needed");
        }
        String token = "tw-" + UUID.randomUUID();
        twilioTokens.put(token, request.token());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", token);
        return ok(out);
    }

    /**
     * A call from the caller's business line to a number (the dial pad's CallJDO: from_number,
     * to_number, business_number, contact_id; or the call screen's to_number | to_contact_id): the
     * server starts it and it enters the caller's history.
     */
    private StandInServer.Response outbound(StandInServer.Request request) {
        if (request.token().isEmpty()) {
            return unauthorized();
        }
        String line = lineOf(request);
        if (line == null) {
            return failure(403, "no voice line");
        }
        Map<String, Object> body = body(request);
        String to = body == null ? "" : str(body, "to_number");
        if (to.isEmpty()) {
            to = body == null ? "" : str(body, "to_contact_id");
        }
        if (to.isEmpty()) {
            return failure(400, "no number to call");
        }
        String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
        calls.put(sid, "ringing");
        String user = Company.caller(request);
        callsOf(user).add(0, log(user, sid, line, to, "Outbound", 0, System.currentTimeMillis()));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("sid", sid);
        return ok(out);
    }

    /** {call_sid}: ends a call the server knows. */
    private StandInServer.Response kill(StandInServer.Request request) {
        if (request.token().isEmpty()) {
            return unauthorized();
        }
        Map<String, Object> body = body(request);
        String sid = body == null ? "" : str(body, "call_sid");
        if (!calls.containsKey(sid)) {
            return failure(404, "no such call");
        }
        ended(sid);
        return ok(new LinkedHashMap<>());
    }

    /**
     * {call_sid, status}: the voice provider's word of a call (as Twilio's status callback, which
     * the Twilio stand-in sends): "in-progress" when it is answered; any other status ends it
     * ("completed" after an answer; "busy", "no-answer", "canceled" when it was not answered).
     */
    private StandInServer.Response status(StandInServer.Request request) {
        Map<String, Object> body = body(request);
        String sid = body == null ? "" : str(body, "call_sid");
        if (!calls.containsKey(sid)) {
            return failure(404, "no such call");
        }
        if ("in-progress".equals(str(body, "status"))) {
            if (calls.replace(sid, "ringing", "answered")) {
                answeredAt.put(sid, System.currentTimeMillis());
                update(sid, "Inbound", e -> {
                    e.put("call_type_id", INCOMING);
                    e.put("accepted_user_id", e.get("id"));
                });
            }
        } else {
            ended(sid);
        }
        return ok(new LinkedHashMap<>());
    }

    /** A call ends: an answered one now has its duration (whole seconds from the answer). */
    private void ended(String sid) {
        Long at = answeredAt.remove(sid);
        if ("answered".equals(calls.put(sid, "ended")) && at != null) {
            long duration = (System.currentTimeMillis() - at) / 1000;
            update(sid, null, e -> e.put("call_duration", duration));
        }
    }

    /** Changes the history entries of a call, of one type or (null) any. */
    private void update(String sid, String type, java.util.function.Consumer<Map<String, Object>> change) {
        for (List<Map<String, Object>> list : history.values()) {
            synchronized (list) {
                for (Map<String, Object> e : list) {
                    if (sid.equals(e.get("call_sid")) && (type == null || type.equals(e.get("type")))) {
                        change.accept(e);
                    }
                }
            }
        }
    }

    /** {call_sid}: passes a ringing call on to the account's receptionist. */
    private StandInServer.Response forward(StandInServer.Request request) {
        Map<String, Object> body = body(request);
        String sid = body == null ? "" : str(body, "call_sid");
        if (!"ringing".equals(calls.get(sid))) {
            return failure(400, "no ringing call");
        }
        calls.put(sid, "forwarded");
        update(sid, "Inbound", e -> e.put("call_type_id", LIVE_ANSWERING));
        return ok(new LinkedHashMap<>());
    }

    /** ?unique_pin=&incoming_number=: the contact behind a number, or contact null. */
    private StandInServer.Response contactByNumber(StandInServer.Request request) {
        if (request.token().isEmpty()) {
            return unauthorized();
        }
        String number = java.net.URLDecoder.decode(request.param("incoming_number"), java.nio.charset.StandardCharsets.UTF_8).trim();
        if (!number.isEmpty() && !number.startsWith("+")) {
            number = "+" + number;
        }
        Contact c = contactAt(number);
        Map<String, Object> out = new LinkedHashMap<>();
        if (c == null) {
            out.put("contact", null);
        } else {
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("id", c.id);
            contact.put("firstName", c.firstName);
            contact.put("lastName", c.lastName);
            contact.put("accountID", request.param("unique_pin"));
            out.put("contact", contact);
        }
        return ok(out);
    }

    private List<Map<String, Object>> callsOf(String user) {
        return history.computeIfAbsent(user, u -> Collections.synchronizedList(new ArrayList<>()));
    }

    /**
     * An incoming call to a user's business line, as the voice provider tells the server of it:
     * it is kept ringing and enters the user's history. Returns its call sid (the push's
     * twi_call_sid), or null when the user holds no line.
     */
    public String ring(String userId, String from) {
        String line = lines.get(userId);
        if (line == null) {
            return null;
        }
        String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
        calls.put(sid, "ringing");
        callsOf(userId).add(0, log(userId, sid, from, line, "Inbound", 0, System.currentTimeMillis()));
        return sid;
    }

    /**
     * {"from": number, "to": business line}: the voice provider's word of an incoming call (as
     * ring); the call enters the line holder's history, and the push to hand the app is printed.
     */
    private StandInServer.Response incoming(StandInServer.Request request) {
        Map<String, Object> body = body(request);
        String from = body == null ? "" : str(body, "from");
        String to = body == null ? "" : str(body, "to");
        String user = null;
        for (Map.Entry<String, String> e : lines.entrySet()) {
            if (e.getValue().equals(to)) {
                user = e.getKey();
            }
        }
        if (!from.matches("\\+[0-9]{8,15}") || user == null) {
            return failure(404, "no caller number or no such business line");
        }
        String sid = ring(user, from);
        String push = "push twi_message_type=twilio.voice.call twi_call_sid=" + sid + " twi_from=" + from + " twi_to=client:" + user;
        System.out.println("stand-in voice: incoming call to " + to + "; hand the app: " + push);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("call_sid", sid);
        out.put("push", push);
        return ok(out);
    }

    private Map<String, Object> log(String user, String sid, String from, String to, String type, long duration, long at) {
        Contact c = contactAt("Outbound".equals(type) ? to : from);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", user);
        entry.put("caller_contact_id", c == null ? "" : c.id);
        // an unknown caller has no name (null), and the app shows the number
        entry.put("caller_name", c == null ? null : c.firstName + " " + c.lastName);
        entry.put("from_number", from);
        entry.put("to_number", to);
        // an incoming call is missed (no one took it) until it is answered
        entry.put("accepted_user_id", "Inbound".equals(type) ? "" : user);
        entry.put("call_duration", duration);
        entry.put("call_type_id", "Outbound".equals(type) ? OUTGOING : MISSED);
        entry.put("call_sid", sid);
        entry.put("created_date", at);
        entry.put("type", type);
        return entry;
    }

    /** {current_user_id, limit, account_id, cursor}: a page of the user's calls, newest first. */
    private StandInServer.Response callLogs(StandInServer.Request request) {
        if (request.token().isEmpty()) {
            return unauthorized();
        }
        Map<String, Object> body = body(request);
        String user = body == null ? "" : str(body, "current_user_id");
        if (user.isEmpty()) {
            return failure(400, "no current_user_id");
        }
        int limit;
        int from;
        try {
            limit = Integer.parseInt(str(body, "limit").isEmpty() ? "20" : str(body, "limit"));
            from = str(body, "cursor").isEmpty() ? 0 : Integer.parseInt(str(body, "cursor"));
        } catch (NumberFormatException e) {
            return failure(400, "bad limit or cursor");
        }
        List<Map<String, Object>> all = callsOf(user);
        List<Map<String, Object>> page;
        synchronized (all) {
            page = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size())));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("call_history", page);
        out.put("cursor", String.valueOf(from + page.size()));
        return ok(out);
    }

    /** The calls of a user's history, and the calls with a contact in anyone's, newest first. */
    List<Map<String, Object>> callsWith(String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : history.entrySet()) {
            synchronized (e.getValue()) {
                for (Map<String, Object> c : e.getValue()) {
                    if (e.getKey().equals(id) || id.equals(c.get("caller_contact_id"))) {
                        out.add(c);
                    }
                }
            }
        }
        return out;
    }
}
