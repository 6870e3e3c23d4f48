package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server's inbox endpoints: the company's interactions (its unique pin's, which SyncRoutes
 * keeps and the sync serves), listed page by page per folder, fetched by id, searched by text,
 * moved between inbox, archive and trash, marked read or unread, and forwarded by e-mail (the
 * forward is kept as a note on the interaction); for a caller the sign-in stand-in issued a token.
 */
final class InboxRoutes {
    static final String INBOX = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
    static final String ARCHIVE = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    static final String TRASH = "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec";
    private static final String[] SEARCHED = {"interactionId", "firstName", "lastName", "nameTitle", "callerId",
            "customerPhoneNumber", "previewText", "detailedMessage", "agentNotes", "customSubject"};

    /** The forwards sent, as the app sent them. */
    final List<JSONObject> forwards = new ArrayList<>();
    private int nextNote = 1;

    private InboxRoutes() {
    }

    static void install(StandInServer server) {
        InboxRoutes r = new InboxRoutes();
        server.route("GET", "/api/interactions", json(r::list));
        server.route("GET", "/api/interactions/interactionid/{id}", json(r::byId));
        server.route("GET", "/api/inbox/search", json(r::search));
        server.route("PUT", "/api/labels/1", json(q -> r.move(q, ARCHIVE)));
        server.route("PUT", "/api/labels/2", json(q -> r.move(q, INBOX)));
        server.route("PUT", "/api/labels/3", json(q -> r.move(q, INBOX)));
        server.route("PUT", "/api/labels/4", json(q -> r.move(q, TRASH)));
        server.route("PUT", "/api/interactions/multiBrand", json(q -> r.markRead(q, true)));
        server.route("PUT", "/api/interactions/update", json(q -> r.markRead(q, false)));
        server.route("POST", "/api/uniquePin/post", json(r::forward));
    }

    private interface Handler {
        StandInServer.Response answer(StandInServer.Request r) throws JSONException;
    }

    /** No access token is refused; a body the handler can't read is a bad request. */
    private static StandInServer.Route json(Handler h) {
        return r -> {
            if (Company.caller(r) == null) {
                return new StandInServer.Response(401, "{\"ok\":false,\"error\":\"unknown access token\"}");
            }
            try {
                return h.answer(r);
            } catch (JSONException | RuntimeException e) {
                return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"bad request\"}");
            }
        };
    }

    private static String param(StandInServer.Request r, String name) {
        for (String pair : r.query == null ? new String[0] : r.query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String labelId(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "archive":
                return ARCHIVE;
            case "trash":
                return TRASH;
            case "inbox":
                return INBOX;
            default:
                return name;
        }
    }

    /**
     * The company's interactions (SyncRoutes keeps them) when the pin is the company's, by id;
     * each is a copy to read, and save writes a changed one back.
     */
    private Map<String, JSONObject> account(StandInServer.Request r) throws JSONException {
        String pin = param(r, "uniquePin");
        if (pin.isEmpty()) {
            throw new IllegalArgumentException("no uniquePin");
        }
        Map<String, JSONObject> held = new LinkedHashMap<>();
        for (ObjectNode i : SyncRoutes.interactions.getOrDefault(pin, List.of())) {
            JSONObject copy = new JSONObject(i.toString());
            held.put(copy.getString("interactionId"), copy);
        }
        return held;
    }

    /** Writes a changed interaction back to the company's. */
    private static void save(JSONObject changed) throws JSONException {
        for (ObjectNode i : SyncRoutes.interactions.getOrDefault(changed.getString("accountId"), List.of())) {
            if (i.get("interactionId").asText().equals(changed.getString("interactionId"))) {
                try {
                    i.removeAll().setAll((ObjectNode) SyncRoutes.JSON.readTree(changed.toString()));
                } catch (java.io.IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
        }
    }

    private static String labelOf(JSONObject interaction) throws JSONException {
        return interaction.getJSONArray("label").getJSONObject(0).getString("id");
    }

    private static StandInServer.Response data(List<JSONObject> list, long next) throws JSONException {
        return new StandInServer.Response(200, new JSONObject().put("ok", true).put("data", new JSONArray(list))
                .put("params", new JSONObject().put("next", next)).toString());
    }

    /** Newest first, within the folder, account, customer and time bounds asked for; a page of size. */
    private synchronized StandInServer.Response list(StandInServer.Request r) throws JSONException {
        String label = labelId(param(r, "label"));
        String account = param(r, "accountNumber");
        String customer = param(r, "customerId");
        long from = param(r, "fromDate").isEmpty() ? Long.MIN_VALUE : Long.parseLong(param(r, "fromDate"));
        long to = param(r, "toDate").isEmpty() ? Long.MAX_VALUE : Long.parseLong(param(r, "toDate"));
        boolean unreadOnly = "false".equals(param(r, "isRead"));
        int size = param(r, "size").isEmpty() ? 20 : Integer.parseInt(param(r, "size"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject i : account(r).values()) {
            long time = i.getLong("time");
            if ((label.isEmpty() || label.equals(labelOf(i)))
                    && (account.isEmpty() || i.getString("accountNumber").endsWith(account))
                    && (customer.isEmpty() || customer.equals(i.optString("customerContactId")))
                    && time >= from && time <= to && !(unreadOnly && i.optBoolean("isRead"))) {
                found.add(i);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        List<JSONObject> page = found.subList(0, Math.min(size, found.size()));
        long next = found.size() > size ? page.get(page.size() - 1).getLong("time") - 1 : -1;
        return data(page, next);
    }

    /** The ids come comma-joined, each an id or a JSON array of ids. */
    private synchronized StandInServer.Response byId(StandInServer.Request r) throws JSONException {
        String ids = URLDecoder.decode(r.path.substring(r.path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        Map<String, JSONObject> held = account(r);
        List<JSONObject> found = new ArrayList<>();
        for (String id : ids.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (held.containsKey(id.trim())) {
                found.add(held.get(id.trim()));
            }
        }
        if (found.isEmpty()) {
            return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such interaction\"}");
        }
        return data(found, -1);
    }

    /** Inbox interactions whose id, names, numbers or texts hold the value, ignoring case. */
    private synchronized StandInServer.Response search(StandInServer.Request r) throws JSONException {
        String value = param(r, "value").trim().toLowerCase(Locale.ROOT);
        String label = labelId(param(r, "label"));
        List<String> accountNumbers = param(r, "accountNumber").isEmpty() ? List.of()
                : List.of(param(r, "accountNumber").split(","));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject i : account(r).values()) {
            boolean matches = false;
            for (String field : SEARCHED) {
                matches |= i.optString(field).toLowerCase(Locale.ROOT).contains(value);
            }
            long time = i.getLong("time");
            if (matches && (label.isEmpty() || label.equals(labelOf(i)))
                    && (accountNumbers.isEmpty() || accountNumbers.contains(i.getString("accountNumber")))
                    && (param(r, "fromDate").isEmpty() || time >= Long.parseLong(param(r, "fromDate")))
                    && (param(r, "toDate").isEmpty() || time <= Long.parseLong(param(r, "toDate")))) {
                found.add(i);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return data(found, -1);
    }

    /** Moves the sent interactions to the folder and answers them as they now stand. */
    private synchronized StandInServer.Response move(StandInServer.Request r, String to) throws JSONException {
        Map<String, JSONObject> held = account(r);
        JSONArray sent = new JSONObject(r.body).getJSONArray("interactions");
        List<JSONObject> moved = new ArrayList<>();
        for (int k = 0; k < sent.length(); k++) {
            JSONObject i = held.get(sent.getJSONObject(k).getString("interactionId"));
            if (i == null) {
                return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such interaction\"}");
            }
            i.put("label", new JSONArray().put(new JSONObject().put("id", to)));
            save(i);
            moved.add(i);
        }
        return data(moved, -1);
    }

    private synchronized StandInServer.Response markRead(StandInServer.Request r, boolean read) throws JSONException {
        Map<String, JSONObject> held = account(r);
        JSONArray sent = new JSONObject(r.body).getJSONArray("interactions");
        List<JSONObject> marked = new ArrayList<>();
        for (int k = 0; k < sent.length(); k++) {
            JSONObject i = held.get(sent.getJSONObject(k).getString("interactionId"));
            if (i != null) {
                marked.add(i.put("isRead", read));
                save(i);
            }
        }
        return data(marked, -1);
    }

    /**
     * Forwards an interaction by e-mail: the mail is printed, not sent, and the forward is kept
     * as a note on the interaction; the answer is the interaction's notes.
     */
    private synchronized StandInServer.Response forward(StandInServer.Request r) throws JSONException {
        JSONObject in = new JSONObject(r.body);
        JSONArray emails = in.getJSONArray("email");
        String id = in.getJSONArray("interactions").getJSONObject(0).getString("interactionId");
        JSONObject i = account(r).get(id);
        if (i == null) {
            return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such interaction\"}");
        }
        for (int k = 0; k < emails.length(); k++) {
            if (!emails.getString(k).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"bad e-mail\"}");
            }
        }
        forwards.add(in);
        System.out.println("[stand-in mail] to " + emails.join(", ") + ": " + in.optString("subject")
                + " (interaction " + id + ")");
        JSONArray notes = i.getJSONArray("clientNotes");
        notes.put(new JSONObject().put("uniqueIdentifier", "note-" + nextNote++).put("userContactId", Company.caller(r))
                .put("text", "Forwarded to " + emails.join(", ").replace("\"", "")
                        + (in.optString("feedback").isEmpty() ? "" : ": " + in.optString("feedback")))
                .put("title", in.optString("subject")).put("attachments", new JSONArray())
                .put("label", "forward").put("savedDate", System.currentTimeMillis()));
        save(i);
        return new StandInServer.Response(200, new JSONObject().put("ok", true).put("data", notes).toString());
    }
}
