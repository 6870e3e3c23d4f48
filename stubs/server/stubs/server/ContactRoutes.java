package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in server's contact and invite endpoints: the company's customers (Company; SyncRoutes
 * keeps them and the sync serves them: create, list page by page, search) and invitations of people
 * by e-mail, for a caller the sign-in stand-in issued a token.
 */
final class ContactRoutes {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** E-mail addresses (lower case) invited here; the company's staff (SyncRoutes) are members already. */
    private final List<String> members = new ArrayList<>();
    private int nextId = 1;
    private StandInServer server;

    private ContactRoutes() {
    }

    static void install(StandInServer server) {
        ContactRoutes c = new ContactRoutes();
        c.server = server;
        server.route("POST", "/api/customer/create/{account}/customer", json(c::createCustomer));
        server.route("GET", "/api/customer/{account}/customer", json(c::listCustomers));
        server.route("GET", "/api/brand/{brand}/search", json(c::search));
        server.route("POST", "/api/accounts/{account}/add/member", json(c::addMembers));
        server.route("POST", "/api/invite", json(c::addMembers));
        server.route("POST", "/api/invite/emails", json(c::addMembers));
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

    private synchronized StandInServer.Response createCustomer(StandInServer.Request r) throws JSONException {
        if (!Company.ACCOUNT_ID.equals(r.path.split("/")[4])) {
            return noAccount();
        }
        JSONObject in = new JSONObject(r.body);
        String firstName = in.optString("firstName", "").trim();
        JSONArray methods = in.optJSONArray("contactMethods");
        if (firstName.isEmpty() || methods == null || methods.length() == 0) {
            return new StandInServer.Response(400, "{\"ok\":false,\"isContactExists\":false,\"error\":\"name and a contact method are needed\"}");
        }
        for (int i = 0; i < methods.length(); i++) {
            if (findByMethod(methods.getJSONObject(i).optString("value")) != null) {
                return new StandInServer.Response(409, "{\"ok\":false,\"isContactExists\":true}");
            }
        }
        String id = "cust" + nextId++;
        JSONObject customer = new JSONObject()
                .put("id", id)
                .put("firstName", firstName)
                .put("lastName", in.optString("lastName", ""))
                .put("status", "ACTIVE")
                .put("accountID", r.path.split("/")[4])
                .put("isVerified", "true".equals(in.optString("isVerified")))
                .put("modifiedAt", System.currentTimeMillis());
        JSONArray stored = new JSONArray();
        for (int i = 0; i < methods.length(); i++) {
            JSONObject m = methods.getJSONObject(i);
            stored.put(new JSONObject().put("id", id + "_m" + i).put("type", m.optString("type"))
                    .put("value", m.optString("value")).put("title", m.optString("title"))
                    .put("status", "ACTIVE").put("isPrimary", i == 0));
        }
        customer.put("contactMethods", stored);
        try {
            SyncRoutes.customers.add((ObjectNode) SyncRoutes.JSON.readTree(customer.toString()));
        } catch (java.io.IOException e) {
            throw new JSONException(e.getMessage());
        }
        ChatRoutes.of(server).customerChanged(Company.caller(r), customer);
        return ok(new JSONObject().put("customer", customer));
    }

    /**
     * Pages of the account's customers, oldest first; "cursor" is the next page's start. With
     * "since", only those changed after it, and no "customers" key when none did.
     */
    private synchronized StandInServer.Response listCustomers(StandInServer.Request r) throws JSONException {
        if (!Company.ACCOUNT_ID.equals(r.path.split("/")[3])) {
            return noAccount();
        }
        String since = query(r).get("since");
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject c : customers()) {
            if (since == null || c.optLong("modifiedAt") > Long.parseLong(since)) {
                own.add(c);
            }
        }
        return since != null && own.isEmpty() ? ok(new JSONObject()) : page(own, query(r).get("cursor"), 50);
    }

    /** Customers whose name, e-mail or phone holds the query string (case ignored). */
    private synchronized StandInServer.Response search(StandInServer.Request r) throws JSONException {
        Map<String, String> q = query(r);
        String text = q.getOrDefault("queryString", "").toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"queryString is needed\"}");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : customers()) {
            StringBuilder hay = new StringBuilder(c.optString("firstName") + " " + c.optString("lastName"));
            JSONArray methods = c.optJSONArray("contactMethods");
            for (int i = 0; methods != null && i < methods.length(); i++) {
                hay.append(' ').append(methods.getJSONObject(i).optString("value"));
            }
            if (hay.toString().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(c);
            }
        }
        int limit = 20;
        try {
            limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        } catch (NumberFormatException ignored) {
        }
        return page(found, q.get("cursor"), limit);
    }

    /**
     * Invites people: the body is {"emails": [...]}, an array of addresses, or an array of
     * {email, firstName, lastName}. Each new address is invited (code 201); one that is already a
     * member or invited answers 409. A malformed address refuses the whole request (400).
     */
    private synchronized StandInServer.Response addMembers(StandInServer.Request r) throws JSONException {
        List<JSONObject> people = new ArrayList<>();
        try {
            Object body = r.body.trim().startsWith("[") ? new JSONArray(r.body) : new JSONObject(r.body).get("emails");
            JSONArray list = (JSONArray) body;
            for (int i = 0; i < list.length(); i++) {
                Object item = list.get(i);
                people.add(item instanceof JSONObject ? (JSONObject) item : new JSONObject().put("email", item.toString()));
            }
        } catch (JSONException | RuntimeException e) {
            return new StandInServer.Response(400, "{\"ok\":false,\"errors\":[{\"message\":\"No e-mails to invite\"}]}");
        }
        for (JSONObject p : people) {
            if (!EMAIL.matcher(p.optString("email")).matches()) {
                JSONObject error = new JSONObject().put("message", "<b>" + p.optString("email") + "</b> is not a valid e-mail");
                return new StandInServer.Response(400, new JSONObject().put("ok", false)
                        .put("errors", new JSONArray().put(error)).toString());
            }
        }
        JSONArray invitations = new JSONArray();
        for (JSONObject p : people) {
            String email = p.optString("email").toLowerCase(Locale.ROOT);
            if (members.contains(email) || SyncRoutes.users.stream().anyMatch(u -> u.path("login").asText().equalsIgnoreCase(email))) {
                invitations.put(new JSONObject().put("code", 409)
                        .put("msg", "<b>" + email + "</b> is already a member"));
            } else {
                members.add(email);
                invitations.put(new JSONObject().put("code", 201)
                        .put("msg", "Invitation sent to <b>" + email + "</b>")
                        .put("invitation", new JSONObject().put("email", p.optString("email"))
                                .put("firstName", p.optString("firstName")).put("lastName", p.optString("lastName"))
                                .put("role", p.optString("role", "member"))));
            }
        }
        return ok(new JSONObject().put("invitations", invitations));
    }

    private JSONObject findByMethod(String value) throws JSONException {
        for (JSONObject c : customers()) {
            JSONArray methods = c.optJSONArray("contactMethods");
            for (int i = 0; methods != null && i < methods.length(); i++) {
                if (methods.getJSONObject(i).optString("value").equalsIgnoreCase(value)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static StandInServer.Response noAccount() {
        return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such account\"}");
    }

    /** Copies of the company's customers, in the order they came, each of the company's account. */
    private static List<JSONObject> customers() throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (ObjectNode c : SyncRoutes.customers) {
            JSONObject copy = new JSONObject(c.toString());
            all.add(copy.has("accountID") ? copy : copy.put("accountID", Company.ACCOUNT_ID));
        }
        return all;
    }

    private static StandInServer.Response page(List<JSONObject> all, String cursor, int limit) throws JSONException {
        int from = 0;
        if (cursor != null && !cursor.isEmpty()) {
            try {
                from = Integer.parseInt(cursor);
            } catch (NumberFormatException e) {
                return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"bad cursor\"}");
            }
        }
        int to = Math.min(all.size(), from + Math.max(limit, 1));
        JSONObject data = new JSONObject().put("customers", new JSONArray(all.subList(Math.min(from, to), to)));
        if (to < all.size()) {
            data.put("cursor", String.valueOf(to));
        }
        return ok(data);
    }

    private static StandInServer.Response ok(JSONObject data) throws JSONException {
        return new StandInServer.Response(200, new JSONObject().put("ok", true).put("data", data).toString());
    }

    private static Map<String, String> query(StandInServer.Request r) {
        Map<String, String> out = new HashMap<>();
        if (r.query == null) {
            return out;
        }
        for (String pair : r.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
