package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Company and accounts stand-in: the business an account belongs to (name, address, e-mail,
 * phone, working hours), read by account id (accountOrUser), by brand and unique pin (brand fetch,
 * business account details) and its hours written through the working-hours PUT (the billing page
 * is SettingsRoutes'); and the notes to the receptionist, one per
 * business line (asset account number), each with an expiry. The business is the one company's
 * (Company: its pin, staff and business lines); every call needs a token the sign-in stand-in
 * issued; the hours PUT names no account, so it writes the account the same token last read, or
 * the company's.
 */
public final class CompanyRoutes {
    static final ObjectMapper JSON = new ObjectMapper();

    /** One business: who it is and when it is open. */
    static final class Business {
        final String accountId;
        final String brandId;
        final String uniquePin;
        final String companyName;
        final String email;
        final String phoneNumber;
        final Map<String, String> address = new LinkedHashMap<>();
        String timezone;
        boolean roundTheClock;
        /** Day code to {"hours":[{"start","end"}]}, minutes from midnight; null when not set. */
        ObjectNode weekDayConfig;
        /** Its business line (the company's, as the sync serves it) a number names, or null. */
        String line(String number) {
            String digits = number.replaceAll("[^0-9]", "");
            for (com.fasterxml.jackson.databind.JsonNode l : SyncRoutes.assets.getOrDefault(uniquePin, List.of())) {
                if (!digits.isEmpty() && (digits.equals(l.get("asset").asText()) || digits.equals("1" + l.get("asset").asText()))) {
                    return l.get("asset").asText();
                }
            }
            return null;
        }

        Business(String accountId, String brandId, String uniquePin, String companyName, String email, String phoneNumber) {
            this.accountId = accountId;
            this.brandId = brandId;
            this.uniquePin = uniquePin;
            this.companyName = companyName;
            this.email = email;
            this.phoneNumber = phoneNumber;
        }
    }

    final Map<String, Business> byAccount = new ConcurrentHashMap<>();
    /** The account each token last read; the hours PUT writes that one. */
    final Map<String, String> tokenAccount = new ConcurrentHashMap<>();
    /** Notes by business line: instruction, endTime, login, uniquePin. */
    final Map<String, ObjectNode> notes = new ConcurrentHashMap<>();

    private CompanyRoutes() {
        Business b = new Business(Company.ACCOUNT_ID, Company.BRAND_ID, Company.PIN, "Northwind Dental", "front@northwind.example", "+12025550143");
        b.address.put("Statement Name 1", "Northwind Dental LLC");
        b.address.put("Statement Address 1", "12 Harbor Road");
        b.address.put("Statement City", "Annapolis");
        b.address.put("Statement State", "MD");
        b.address.put("Statement Country", "US");
        b.address.put("Statement ZIP", "21401");
        b.timezone = "America/New_York";
        b.weekDayConfig = JSON.createObjectNode();
        for (String day : List.of("MO", "TU", "WE", "TH", "FR")) {
            ObjectNode range = JSON.createObjectNode().put("start", 540).put("end", 1020);
            b.weekDayConfig.putObject(day).putArray("hours").add(range);
        }
        byAccount.put(b.accountId, b);
    }

    /** The company's business time zone (its working hours'; the hours PUT changes it). */
    public String timezone() {
        return byAccount.get(Company.ACCOUNT_ID).timezone;
    }

    public static CompanyRoutes install(StandInServer server) {
        CompanyRoutes c = new CompanyRoutes();
        server.company = c;
        // The path is shared: type=account is answered here, any other type by the area installed
        // before this one (the main screen's users).
        StandInServer.Route[] users = new StandInServer.Route[1];
        users[0] = server.route("GET", "/api/accountOrUser", r -> "account".equals(query(r).get("type")) || users[0] == null
                ? c.signedIn(r, token -> c.accountOrUser(r, token)) : users[0].answer(r));
        server.route("GET", "/api/brand/fetch", r -> c.signedIn(r, token -> c.byPin(r, true)));
        server.route("GET", "/api/businessAccount", r -> c.signedIn(r, token -> c.byPin(r, false)));
        server.route("PUT", "/api/workingHours", r -> c.signedIn(r, token -> c.putHours(r, token)));
        server.route("GET", "/api/assetAccount/note/fetch/{line}", r -> c.signedIn(r, token -> c.fetchNote(r)));
        server.route("PUT", "/api/assetAccount/note/{line}", r -> c.signedIn(r, token -> c.saveNote(r)));
        server.route("DELETE", "/api/assetAccount/note/{line}", r -> c.signedIn(r, token -> c.deleteNote(r)));
        return c;
    }

    interface Signed {
        StandInServer.Response answer(String token) throws IOException;
    }

    private StandInServer.Response signedIn(StandInServer.Request r, Signed then) {
        String token = r.token();
        if (Company.caller(r) == null) {
            return error(401, "unknown bearer token");
        }
        try {
            return then.answer(token);
        } catch (IOException | RuntimeException e) {
            return error(400, "bad request: " + e.getMessage());
        }
    }

    /**
     * type=account: the business with its hours, asked for by its account id or by a member's
     * user id; the token is bound to that account.
     */
    private StandInServer.Response accountOrUser(StandInServer.Request r, String token) {
        Map<String, String> q = query(r);
        if (!"account".equals(q.get("type"))) {
            return error(404, "no such user");
        }
        String id = q.getOrDefault("accountId", "");
        Business b = byAccount.get(id);
        for (Business m : byAccount.values()) {
            if (b == null && m.accountId.equals(Company.ACCOUNT_ID) && Company.staff(id) != null) {
                b = m;
            }
        }
        if (b == null) {
            return error(404, "no such account");
        }
        tokenAccount.put(token, b.accountId);
        return ok(business(b, true));
    }

    /** The business of a brand's unique pin; the brand fetch also carries the hours. */
    private StandInServer.Response byPin(StandInServer.Request r, boolean withHours) {
        Map<String, String> q = query(r);
        Business b = byPin(q.get("uniquePin"));
        if (b == null || !b.brandId.equals(q.get("brandId"))) {
            return ok(JSON.createObjectNode().put("success", false).put("message", "no business for this brand and pin"));
        }
        return ok(business(b, withHours));
    }

    private ObjectNode business(Business b, boolean withHours) {
        ObjectNode o = JSON.createObjectNode().put("success", true).put("accountId", b.accountId)
                .put("companyName", b.companyName).put("email", b.email).put("phoneNumber", b.phoneNumber);
        ObjectNode address = o.putObject("address");
        b.address.forEach(address::put);
        if (withHours) {
            o.putObject("data").set("awhours", hours(b));
        }
        return o;
    }

    /** weekDayConfig travels as a JSON string inside the JSON. */
    private static ObjectNode hours(Business b) {
        ObjectNode h = JSON.createObjectNode().put("timezone", b.timezone).put("roundTheClock", b.roundTheClock);
        if (b.weekDayConfig != null) {
            h.put("weekDayConfig", b.weekDayConfig.toString());
        }
        return h;
    }

    private StandInServer.Response putHours(StandInServer.Request r, String token) throws IOException {
        JsonNode body = JSON.readTree(r.body);
        if (!"account".equals(body.path("type").asText())) {
            return error(404, "this server holds accounts only");
        }
        Business b = byAccount.get(tokenAccount.getOrDefault(token, Company.ACCOUNT_ID));
        JsonNode days = body.get("weekDayConfig");
        if (days != null) {
            for (java.util.Iterator<Map.Entry<String, JsonNode>> it = days.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> day = it.next();
                JsonNode range = day.getValue().path("hours").path(0);
                int start = range.path("start").asInt(-1);
                int end = range.path("end").asInt(-1);
                if (!List.of("MO", "TU", "WE", "TH", "FR", "SA", "SU").contains(day.getKey())
                        || start < 0 || end > 1440 || start >= end) {
                    return error(400, "bad hours for " + day.getKey());
                }
            }
            b.weekDayConfig = (ObjectNode) days;
        }
        b.roundTheClock = body.path("roundTheClock").asBoolean(false);
        String timezone = body.path("timezone").asText("");
        if (!timezone.isEmpty()) {
            b.timezone = timezone;
        }
        ObjectNode o = JSON.createObjectNode().put("success", true);
        o.putObject("data").set("awhours", hours(b));
        return ok(o);
    }

    /** The line's note while it has not expired; an expired note is dropped. */
    private StandInServer.Response fetchNote(StandInServer.Request r) {
        Business b = byPin(query(r).get("uniquePin"));
        String line = b == null ? null : b.line(last(r.path));
        if (line == null) {
            return error(404, "no such business line");
        }
        ObjectNode note = notes.get(line);
        if (note != null && note.path("endTime").asLong() <= System.currentTimeMillis()) {
            notes.remove(line);
            note = null;
        }
        ObjectNode o = JSON.createObjectNode().put("success", note != null).put("timezone", b.timezone);
        if (note != null) {
            o.put("instruction", note.path("instruction").asText()).put("endTime", note.path("endTime").asLong());
        }
        return ok(o);
    }

    /** Adds or replaces the line's note; it must have text and end in the future. */
    private StandInServer.Response saveNote(StandInServer.Request r) throws IOException {
        JsonNode body = JSON.readTree(r.body);
        // The screen sends its account id under "uniquePin"; the business is found by either.
        String owner = body.path("uniquePin").asText();
        Business b = byPin(owner) != null ? byPin(owner) : byAccount.get(owner);
        String line = b == null ? null : b.line(last(r.path));
        if (line == null) {
            return error(404, "no such business line");
        }
        String text = body.path("note").asText("").trim();
        long endTime = Long.parseLong(body.path("endTime").asText("0"));
        if (text.isEmpty() || endTime <= System.currentTimeMillis()) {
            return ok(JSON.createObjectNode().put("success", false).put("message", "a note needs text and a future end time"));
        }
        notes.put(line, JSON.createObjectNode().put("instruction", text).put("endTime", endTime)
                .put("login", body.path("login").asText()).put("uniquePin", b.uniquePin));
        return ok(JSON.createObjectNode().put("success", true));
    }

    private StandInServer.Response deleteNote(StandInServer.Request r) {
        Business b = byPin(Company.PIN);
        String line = b.line(last(r.path));
        boolean removed = line != null && notes.remove(line) != null;
        return ok(JSON.createObjectNode().put("success", removed).put("deletedBy", query(r).getOrDefault("login", "")));
    }

    private Business byPin(String pin) {
        for (Business b : byAccount.values()) {
            if (b.uniquePin.equals(pin)) {
                return b;
            }
        }
        return null;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(StandInServer.Request r) {
        Map<String, String> q = new HashMap<>();
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static StandInServer.Response ok(ObjectNode body) {
        return new StandInServer.Response(200, body.toString());
    }

    private static StandInServer.Response error(int status, String message) {
        return new StandInServer.Response(status, JSON.createObjectNode().put("success", false)
                .put("message", message).toString());
    }
}
