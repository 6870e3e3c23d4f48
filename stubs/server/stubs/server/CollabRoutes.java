package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.server.StandInServer.Response;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's collab (stream) endpoints: create a collab, add members, leave,
 * rename, its owner roles, one collab, and the signed-in user's conversations. It keeps the
 * collabs with their members and owners; the caller is the user its bearer token was issued to.
 */
public final class CollabRoutes {

    /** One collab as the server keeps it. */
    static final class Collab {
        final String id;
        final String accountId;
        String name;
        String colorCode;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> owners = new LinkedHashSet<>();
        final long createdAt;
        long modifiedAt;
        /** The stream the sync serves for it (one of SyncRoutes.streams). */
        final ObjectNode stream;

        Collab(String id, String accountId, String name, String colorCode) {
            this.id = id;
            this.accountId = accountId;
            this.name = name;
            this.colorCode = colorCode;
            this.createdAt = System.currentTimeMillis();
            this.modifiedAt = createdAt;
            this.stream = SyncRoutes.stream(id, name, "false", createdAt).put("acctId", accountId);
        }

        /** A collab of the company the sync holds. */
        Collab(ObjectNode stream) {
            this.id = stream.get("id").asText();
            this.accountId = stream.get("acctId").asText();
            this.name = stream.get("name").asText();
            this.colorCode = stream.path("meta").path("colorCode").asText("#2BACEF");
            this.createdAt = stream.get("createdAt").asLong();
            this.modifiedAt = stream.get("modifiedAt").asLong();
            this.stream = stream;
            stream.get("members").forEach(m -> members.add(m.asText()));
        }

        /** Writes its name, colour, members and change time into the stream the sync serves. */
        void synced() {
            stream.put("name", name).put("modifiedAt", modifiedAt);
            stream.putObject("meta").put("colorCode", colorCode);
            ArrayNode list = stream.putArray("members");
            members.forEach(list::add);
            stream.putObject("acctMembers").put(accountId, members.size());
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    /** The company's collabs: the ones the sync holds and the ones made through the app, which the sync then serves. */
    static final Map<String, Collab> collabs = new ConcurrentHashMap<>();

    static {
        for (ObjectNode s : SyncRoutes.streams) {
            collabs.put(s.get("id").asText(), new Collab(s));
        }
    }

    private CollabRoutes() {
    }

    /** The members the server holds for a collab, or null when it holds no such collab. */
    public static List<String> members(String collabId) {
        Collab c = collabs.get(collabId);
        return c == null ? null : new ArrayList<>(c.members);
    }

    static void install(StandInServer server) {
        // create a private collab: {name, public, members}; the caller becomes its owner
        server.route("POST", "/api/customer/{account}/posts", r -> {
            String caller = caller(r);
            if (caller == null) {
                return error(401, "invalid_token");
            }
            JsonNode body = body(r);
            String name = body == null ? "" : body.path("name").asText("").trim();
            if (name.isEmpty()) {
                return error(400, "name_required");
            }
            Collab c = new Collab(UUID.randomUUID().toString(), segment(r, 3), name, "#2BACEF");
            c.owners.add(caller);
            c.members.add(caller);
            for (JsonNode m : body.path("members")) {
                c.members.add(m.asText());
            }
            c.synced();
            collabs.put(c.id, c);
            SyncRoutes.streams.add(c.stream);
            return new Response(200, data(c));
        });
        // one collab
        server.route("GET", "/api/account/{account}/stream/{stream}", r -> {
            Collab c = collabs.get(segment(r, 5));
            if (caller(r) == null) {
                return error(401, "invalid_token");
            }
            return c == null ? error(404, "not_found") : new Response(200, data(c));
        });
        // rename: {name, members, meta:{colorCode}}; the owners always stay members, and every
        // member's sockets are told the collab changed
        server.route("PUT", "/api/account/{account}/stream/{stream}", r -> {
            Collab c = collabs.get(segment(r, 5));
            Response refused = refuse(r, c);
            if (refused != null) {
                return refused;
            }
            JsonNode body = body(r);
            String name = body == null ? "" : body.path("name").asText("").trim();
            if (name.isEmpty()) {
                return error(400, "name_required");
            }
            synchronized (c) {
                c.name = name;
                if (body.path("meta").has("colorCode")) {
                    c.colorCode = body.path("meta").path("colorCode").asText();
                }
                if (body.path("members").isArray()) {
                    c.members.clear();
                    c.members.addAll(c.owners);
                    for (JsonNode m : body.path("members")) {
                        c.members.add(m.asText());
                    }
                }
                c.modifiedAt = System.currentTimeMillis();
                c.synced();
            }
            ChatRoutes.of(server).streamChanged(c.accountId, c.id, caller(r), new ArrayList<>(c.members));
            return new Response(200, data(c));
        });
        // add members: a JSON array of user ids
        server.route("PUT", "/api/account/{account}/stream/{stream}/user/add", r -> {
            Collab c = collabs.get(segment(r, 5));
            Response refused = refuse(r, c);
            if (refused != null) {
                return refused;
            }
            JsonNode body = body(r);
            if (body == null || !body.isArray() || body.size() == 0) {
                return error(400, "members_required");
            }
            synchronized (c) {
                for (JsonNode m : body) {
                    c.members.add(m.asText());
                }
                c.modifiedAt = System.currentTimeMillis();
                c.synced();
            }
            return new Response(200, data(c));
        });
        // leave: the only owner cannot
        server.route("PUT", "/api/account/{account}/stream/{stream}/leave", r -> {
            Collab c = collabs.get(segment(r, 5));
            Response refused = refuse(r, c);
            if (refused != null) {
                return refused;
            }
            String caller = caller(r);
            synchronized (c) {
                if (c.owners.size() == 1 && c.owners.contains(caller)) {
                    return error(400, "only_owner");
                }
                c.owners.remove(caller);
                c.members.remove(caller);
                c.modifiedAt = System.currentTimeMillis();
                c.synced();
            }
            return new Response(200, "{\"ok\":true}");
        });
        // the collab's roles of the asked types (?types=admin,owner); only owners are kept
        server.route("GET", "/api/account/{account}/stream/{stream}/user/role", r -> {
            Collab c = collabs.get(segment(r, 5));
            Response refused = refuse(r, c);
            if (refused != null) {
                return refused;
            }
            ObjectNode data = JSON.createObjectNode();
            ArrayNode roles = data.putArray("roles");
            String types = query(r, "types");
            if (types == null || List.of(types.split(",")).contains("owner")) {
                for (String owner : c.owners) {
                    roles.add(role(c, owner));
                }
            }
            return ok(data);
        });
        // the caller's conversations: the collabs they belong to, last changed first
        server.route("GET", "/api/account/details", r -> {
            String caller = caller(r);
            if (caller == null) {
                return error(401, "invalid_token");
            }
            List<Collab> mine = new ArrayList<>();
            for (Collab c : collabs.values()) {
                if (c.members.contains(caller)) {
                    mine.add(c);
                }
            }
            mine.sort(Comparator.comparingLong((Collab c) -> c.modifiedAt).reversed());
            ObjectNode data = JSON.createObjectNode();
            ArrayNode conversations = data.putArray("conversations");
            for (Collab c : mine) {
                conversations.addObject().put("convId", c.id).put("convType", "STREAM");
            }
            return ok(data);
        });
    }

    /** 401 for an unknown token, 404 for an unknown collab, 403 for a caller outside it. */
    private static Response refuse(StandInServer.Request r, Collab c) {
        String caller = caller(r);
        if (caller == null) {
            return error(401, "invalid_token");
        }
        if (c == null) {
            return error(404, "not_found");
        }
        if (!c.members.contains(caller)) {
            return error(403, "not_a_member");
        }
        return null;
    }

    private static String caller(StandInServer.Request r) {
        return Company.caller(r);
    }

    private static String segment(StandInServer.Request r, int index) {
        String[] parts = r.path.split("/");
        return index < parts.length ? parts[index] : "";
    }

    private static String query(StandInServer.Request r, String key) {
        if (r.query == null) {
            return null;
        }
        for (String pair : r.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonNode body(StandInServer.Request r) {
        try {
            return r.body == null || r.body.isEmpty() ? null : JSON.readTree(r.body);
        } catch (Exception e) {
            return null;
        }
    }

    /** {"ok":true,"data":{"stream":{...},"roles":[...]}}, the shape the app's stream parser reads. */
    private static String data(Collab c) {
        ObjectNode data = JSON.createObjectNode();
        synchronized (c) {
            ObjectNode stream = data.putObject("stream");
            stream.put("id", c.id).put("acctId", c.accountId).put("name", c.name).put("status", "ACTIVE")
                    .put("public", c.stream.get("public").asText()).put("createdAt", c.createdAt).put("modifiedAt", c.modifiedAt);
            stream.putObject("meta").put("colorCode", c.colorCode);
            ArrayNode members = stream.putArray("members");
            c.members.forEach(members::add);
            ArrayNode roles = data.putArray("roles");
            for (String owner : c.owners) {
                roles.add(role(c, owner));
            }
        }
        return ok(data).body;
    }

    private static ObjectNode role(Collab c, String userId) {
        return JSON.createObjectNode().put("id", c.id + ":" + userId).put("userId", userId).put("type", "stream")
                .put("typeId", c.id).put("role", "owner").put("status", "ACTIVE")
                .put("createdAt", c.createdAt).put("modifiedAt", c.modifiedAt);
    }

    private static Response ok(ObjectNode data) {
        ObjectNode out = JSON.createObjectNode();
        out.put("ok", true);
        out.set("data", data);
        return new Response(200, out.toString());
    }

    private static Response error(int status, String code) {
        ObjectNode out = JSON.createObjectNode();
        out.put("ok", false);
        out.putArray("errors").add(code);
        return new Response(status, out.toString());
    }
}
