package stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The settings screens' endpoints: the notification mode (NotificationPreferenceActivity), kept
 * with the other settings the main screen's routes hold per access token, and the pages the web
 * views open: the terms for each country and the billing page. Billing takes no payments here:
 * every account it knows shows as unpaid.
 */
final class SettingsRoutes {
    private static final Set<String> MODES = Set.of("ALL", "FOCUS", "NONE");
    private static final Map<String, String> TERMS = Map.of(
            "us", "Terms of Service (United States)",
            "uk", "Terms of Service (United Kingdom)");

    private final StandInServer server;
    private final ObjectMapper json = new ObjectMapper();

    private SettingsRoutes(StandInServer server) {
        this.server = server;
    }

    static void install(StandInServer server) {
        SettingsRoutes r = new SettingsRoutes(server);
        server.route("PUT", "/api/settings/notification", r::updateNotification);
        server.route("GET", "/terms/{country}", r::terms);
        server.route("GET", "/billing", r::billing);
    }


    private static StandInServer.Response error(int status, String message) {
        return new StandInServer.Response(status, "{\"ok\":false,\"error\":\"" + message + "\"}");
    }

    /** {"type": ALL|FOCUS|NONE}: stores the mode with the token's settings and answers them all. */
    private StandInServer.Response updateNotification(StandInServer.Request request) {
        String token = request.token();
        if (Company.userOf(token) == null) {
            return error(401, "no access token");
        }
        Object type;
        try {
            type = json.readValue(request.body, Map.class).get("type");
        } catch (JsonProcessingException e) {
            return error(400, "not JSON");
        }
        if (!MODES.contains(type)) {
            return error(400, "type must be ALL, FOCUS or NONE");
        }
        Map<String, Object> prefs = server.mainScreen.settingsOf(token);
        Map<String, Object> kept;
        synchronized (prefs) {
            prefs.put("type", type);
            kept = new LinkedHashMap<>(prefs);
        }
        try {
            return new StandInServer.Response(200,
                    json.writeValueAsString(Map.of("ok", true, "data", Map.of("prefs", kept))));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StandInServer.Response page(int status, String title, String body) {
        return new StandInServer.Response(status, "<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>",
                "text/html; charset=utf-8");
    }

    /** /terms/us, /terms/uk: the terms for that country. */
    private StandInServer.Response terms(StandInServer.Request request) {
        String country = request.path.substring(request.path.lastIndexOf('/') + 1);
        String title = TERMS.get(country);
        if (title == null) {
            return page(404, "Not found", "<p>No terms for " + country + ".</p>");
        }
        return page(200, title, "<p>Using the app means agreeing to these terms.</p>");
    }

    /**
     * ?uniquePin=ACCOUNT&brandId=BRAND: the billing page of an account the sign-in stand-in holds,
     * under its brand. No plan is ever paid for.
     */
    private StandInServer.Response billing(StandInServer.Request request) {
        String account = request.param("uniquePin");
        String brand = request.param("brandId");
        boolean held = false;
        for (SignInRoutes.User user : server.signIn.users.values()) {
            held |= user.accountId.equals(account);
        }
        if (!held || !SignInRoutes.BRAND_ID.equals(brand)) {
            return page(404, "Billing", "<p>No account " + account + " under this brand.</p>");
        }
        return page(200, "Billing", "<p>Account " + account + "</p><p>Plan: none</p><p>Status: unpaid</p>"
                + "<p>Payments are not taken here.</p>");
    }
}
