package stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The main screen's startup calls (NavigationActivity): the signed-in user's settings, the
 * user record its time zone and working hours come from (the company's users) and whether the
 * account is verified, with its owner's e-mail and the verification mail sent again (Company's
 * unverified accounts; the mail is kept in the sign-in stand-in's mailbox and printed). It holds,
 * per access token, the settings the app has stored.
 */
final class MainScreenRoutes {
    /** Access token to the settings stored under it ("type", "data"). */
    private final Map<String, Map<String, Object>> settings = new ConcurrentHashMap<>();
    private final ObjectMapper json = new ObjectMapper();
    private StandInServer server;

    private MainScreenRoutes() {
    }

    static void install(StandInServer server) {
        MainScreenRoutes r = new MainScreenRoutes();
        r.server = server;
        server.mainScreen = r;
        server.route("GET", "/api/accountOrUser", r::user);
        server.route("GET", "/api/settings/", r::getSettings);
        server.route("PUT", "/api/settings/update", r::updateSettings);
        server.route("GET", "/services/getAccountInfo", r::accountInfo);
        server.route("GET", "/api/verification/account/verfication/getEamil/{account}/{brand}/", r::ownerEmail);
        server.route("GET", "/api/verification/account/sendVerificationMail/{account}/{brand}", r::sendVerificationMail);
    }

    /** ?uniquePin=X (an account's): whether it is verified, and FHIR (false) for a verified one. */
    private StandInServer.Response accountInfo(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return unauthorized();
        }
        String pin = request.param("uniquePin");
        if (!Company.ACCOUNT_ID.equals(pin) && !Company.unverified.containsKey(pin)) {
            return new StandInServer.Response(404, "{\"success\":false,\"error\":\"no such account\"}");
        }
        return answer(Map.of("success", true, "account", Map.of("accountVerified", !Company.unverified.containsKey(pin), "FHIR", false)));
    }

    /** The owner's e-mail of an account not yet verified; status false for any other. */
    private StandInServer.Response ownerEmail(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return unauthorized();
        }
        String owner = Company.unverified.get(SyncRoutes.segment(request, 5));
        return answer(owner == null ? Map.of("status", false) : Map.of("status", true, "email", owner));
    }

    /** Sends the verification mail (kept and printed) to the owner of an account not yet verified. */
    private StandInServer.Response sendVerificationMail(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return unauthorized();
        }
        String account = SyncRoutes.segment(request, 4);
        String owner = Company.unverified.get(account);
        if (owner == null) {
            return answer(Map.of("success", false));
        }
        server.signIn.mailbox.add(new String[]{owner, "Verify your account", account});
        System.out.println("stand-in mail to " + owner + ": verify your account " + account);
        return answer(Map.of("success", true));
    }

    private StandInServer.Response answer(Object body) {
        try {
            return new StandInServer.Response(200, json.writeValueAsString(body));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }


    private static StandInServer.Response unauthorized() {
        return new StandInServer.Response(401, "{\"ok\":false,\"error\":\"no access token\"}");
    }

    /**
     * ?type=user&userId=X: a user of the company with its working hours' time zone, the company's
     * business time zone (CompanyRoutes) until the user saves working hours of their own
     * (ProfileRoutes answers those).
     */
    private StandInServer.Response user(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return unauthorized();
        }
        String id = request.param("userId");
        String zone = Company.staff(id) == null ? null : server.company.timezone();
        if (!"user".equals(request.param("type")) || zone == null) {
            return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such user\"}");
        }
        // as ProfileRoutes answers saved hours: no weekDayConfig while none is saved
        return ok(Map.of("awhours", Map.of("userId", id, "timezone", zone, "roundTheClock", false)));
    }

    private StandInServer.Response ok(Object data) {
        return answer(Map.of("ok", true, "data", data));
    }

    private StandInServer.Response getSettings(StandInServer.Request request) {
        String token = request.token();
        if (Company.userOf(token) == null) {
            return unauthorized();
        }
        Map<String, Object> prefs = settings.computeIfAbsent(token, t -> new LinkedHashMap<>());
        synchronized (prefs) {
            return ok(Map.of("prefs", new LinkedHashMap<>(prefs)));
        }
    }

    /** The settings kept under an access token (lock it while reading or changing it). */
    Map<String, Object> settingsOf(String token) {
        return settings.computeIfAbsent(token, t -> new LinkedHashMap<>());
    }

    /** Merges the sent keys into the settings kept under the token. */
    private StandInServer.Response updateSettings(StandInServer.Request request) {
        String token = request.token();
        if (Company.userOf(token) == null) {
            return unauthorized();
        }
        Map<String, Object> sent;
        try {
            sent = json.readValue(request.body, Map.class);
        } catch (JsonProcessingException e) {
            return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"not JSON\"}");
        }
        Map<String, Object> prefs = settings.computeIfAbsent(token, t -> new LinkedHashMap<>());
        synchronized (prefs) {
            prefs.putAll(sent);
        }
        return new StandInServer.Response(200, "{\"ok\":true}");
    }
}
