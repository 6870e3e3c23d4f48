package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Set;

/**
 * The contact look-up a contact link falls back on when the contact is not stored on the device:
 * POST api/contacts?apikey=PIN with {"contact": [ids]} answers {"success", "contact": [...]} with
 * the company's customers (SyncRoutes) of those ids, each with the account it belongs to, for a
 * signed-in caller.
 */
final class DeepLinkRoutes {

    private DeepLinkRoutes() {
    }

    static void install(StandInServer server) {
        server.route("POST", "/api/contacts", r -> SyncRoutes.signedIn(r, user -> {
            if (r.param("apikey").isEmpty()) {
                return new StandInServer.Response(400, "{\"success\":false,\"error\":\"apikey is needed\"}");
            }
            Set<String> ids = new HashSet<>();
            for (JsonNode id : SyncRoutes.JSON.readTree(r.body).path("contact")) {
                ids.add(id.asText());
            }
            ObjectNode out = SyncRoutes.JSON.createObjectNode();
            ArrayNode found = out.putArray("contact");
            for (ObjectNode customer : SyncRoutes.customers) {
                if (ids.contains(customer.get("id").asText())) {
                    found.add(customer.deepCopy().put("accountID", SyncRoutes.ACCOUNT_ID));
                }
            }
            out.put("success", found.size() > 0);
            return new StandInServer.Response(200, out.toString());
        }));
    }
}
