package stubs.server;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Help and support on the stand-in: in-app feedback (mobile requests) and the user-tracking
 * events that follow it, early access requests (post/json), the brand's support team as a chat contact, and the support chat: its
 * websocket (support-chat/socket), the subscribe call that ties a socket to its visitor, the
 * visitor's conversation (routing to the one agent, server acks, echoes, typing, read receipts)
 * and the agent's side, which a test or a person drives: agentSays / agentTyping, or POST
 * support-chat/agent/{visitorId}/message {"message": ...} and .../typing {"typing": true}.
 */
public final class SupportRoutes {

    /** The one support agent the stand-in routes conversations to. */
    static final String AGENT_ID = "agent-1";
    static final String AGENT_FIRST_NAME = "Alex";
    static final String AGENT_LAST_NAME = "Agent";

    /** One visitor's side of the support chat. */
    static final class Visitor {
        final String id;
        final String projectId;
        /** The messages of all the visitor's conversations, oldest first, in the app's shape. */
        final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());
        /** The open conversation and its interaction, empty while none is open. */
        String conversationId = "";
        String interactionId = "";
        volatile boolean typing;

        Visitor(String id, String projectId) {
            this.id = id;
            this.projectId = projectId;
        }

        String channel() {
            return "private/visitor/" + projectId + "/" + id;
        }
    }

    private static final Map<StandInServer, SupportRoutes> BY_SERVER = new ConcurrentHashMap<>();

    /** Feedback as received: the account, the token and the request's body fields. */
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Early access requests as received. */
    public final List<JSONObject> earlyAccess = Collections.synchronizedList(new ArrayList<>());
    /** Tracking events (serverToken/main) by user id, oldest first. */
    private final Map<String, List<String>> events = new ConcurrentHashMap<>();
    /** Sockets by the id the server gave them on connect. */
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    /** Subscribed sockets by channel. */
    private final Map<String, List<WebSocket>> channels = new ConcurrentHashMap<>();
    private final Map<String, Visitor> visitors = new ConcurrentHashMap<>();
    private final StandInServer server;

    private SupportRoutes(StandInServer server) {
        this.server = server;
    }

    public static SupportRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    static void install(StandInServer server) {
        SupportRoutes s = new SupportRoutes(server);
        BY_SERVER.put(server, s);
        // Feedback of the token's user on an account: {feedbackText, category, additionalInfo}.
        server.route("POST", "/api/mobileRequest", r -> {
            if (Company.caller(r) == null) {
                return new StandInServer.Response(401, "{\"success\":false,\"error\":\"invalid token\"}");
            }
            try {
                JSONObject body = new JSONObject(r.body);
                if (body.optString("feedbackText").trim().isEmpty()) {
                    return new StandInServer.Response(400, "{\"success\":false,\"error\":\"no feedback text\"}");
                }
                String id = UUID.randomUUID().toString();
                s.feedback.add(body.put("id", id).put("accountId", r.param("accountId")).put("token", r.token()));
                return ok(json("success", true, "data", json("id", id)));
            } catch (JSONException e) {
                return new StandInServer.Response(400, "{\"success\":false,\"error\":\"not JSON\"}");
            }
        });
        // A tracking event of a user: {projectId, userId, event: {name}}, with the server token.
        server.route("POST", "/api/serverToken/main", r -> {
            List<String> auth = r.headers.get("Authorization");
            if (auth == null || auth.isEmpty() || !auth.get(0).startsWith("x-fullauth-server-token ")) {
                return new StandInServer.Response(401, "{\"success\":false,\"error\":\"no server token\"}");
            }
            try {
                JSONObject body = new JSONObject(r.body);
                String userId = body.optString("userId");
                String name = body.optJSONObject("event") == null ? "" : body.getJSONObject("event").optString("name");
                if (userId.isEmpty() || name.isEmpty()) {
                    return new StandInServer.Response(400, "{\"success\":false,\"error\":\"no user or event\"}");
                }
                s.events.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>())).add(name);
                return ok(json("success", true));
            } catch (JSONException e) {
                return new StandInServer.Response(400, "{\"success\":false,\"error\":\"not JSON\"}");
            }
        });
        // An early access request of the token's user: a history item whose searchRelationships
        // name the account and e-mail; kept, and answered 201 with its id.
        server.route("POST", "/api/post/json", r -> {
            if (Company.caller(r) == null) {
                return new StandInServer.Response(401, "{\"ok\":false,\"error\":\"invalid token\"}");
            }
            JSONObject body = body(r);
            JSONObject about = body.optJSONObject("searchRelationships");
            if (about == null || about.optString("email").isEmpty()) {
                return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"no e-mail\"}");
            }
            String id = UUID.randomUUID().toString();
            try {
                s.earlyAccess.add(body.put("id", id));
            } catch (JSONException e) {
                return new StandInServer.Response(400, "{\"ok\":false}");
            }
            return new StandInServer.Response(201, json("ok", true, "data", json("id", id)).toString());
        });
        // The brand's support team as the signed-in user sees it: its visitor record.
        server.route("GET", "/api/item/{brand}", r -> {
            SignInRoutes.User user = server.signIn.byId(Company.caller(r));
            if (user == null) {
                return new StandInServer.Response(401, "{\"ok\":false,\"error\":\"invalid token\"}");
            }
            String brand = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (!brand.equals(SignInRoutes.BRAND_ID)) {
                return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such brand\"}");
            }
            return ok(json("ok", true, "data", json("visitor", json("id", "support-" + brand,
                    "accountId", user.accountId, "photoId", server.baseUrl() + "support-chat/team.png",
                    "status", "AVAILABLE"))));
        });
        server.socket("/support-chat/socket", new StandInServer.SocketRoute() {
            @Override
            public void onOpen(WebSocket socket, String query) {
                String socketId = "s-" + UUID.randomUUID();
                s.sockets.put(socketId, socket);
                socket.send(json("type", "server-connect", "data", json("socketId", socketId)).toString());
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    s.onFrame(socket, new JSONObject(text));
                } catch (JSONException e) {
                    // not a frame of the protocol
                }
            }

            @Override
            public void onClose(WebSocket socket) {
                s.sockets.values().remove(socket);
                for (List<WebSocket> list : s.channels.values()) {
                    list.remove(socket);
                }
            }
        });
        // Ties a connected socket to its visitor's channel.
        server.route("POST", "/support-chat/subscribe", r -> {
            try {
                JSONObject body = new JSONObject(r.body);
                String visitorId = body.optString("visitorId");
                String projectId = body.optString("projectId");
                WebSocket socket = s.sockets.get(body.optString("socketId"));
                if (visitorId.isEmpty() || projectId.isEmpty()) {
                    return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"no visitor or project\"}");
                }
                if (socket == null) {
                    return new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no such socket\"}");
                }
                Visitor visitor = s.visitor(visitorId, projectId);
                List<WebSocket> list = s.channels.computeIfAbsent(visitor.channel(), k -> Collections.synchronizedList(new ArrayList<>()));
                if (!list.contains(socket)) {
                    list.add(socket);
                }
                return ok(json("ok", true, "channel", visitor.channel()));
            } catch (JSONException e) {
                return new StandInServer.Response(400, "{\"ok\":false,\"error\":\"not JSON\"}");
            }
        });
        // The visitor's messages, oldest first: the newest `limit` of them, or all for 0.
        server.route("GET", "/support-chat/messages", r -> {
            Visitor visitor = s.visitors.get(decode(r.param("visitorId")));
            if (visitor == null || !visitor.projectId.equals(decode(r.param("projectId")))) {
                return ok(json("conversationId", "", "messages", new JSONArray()));
            }
            int limit;
            try {
                limit = Integer.parseInt(r.param("limit"));
            } catch (NumberFormatException e) {
                limit = 0;
            }
            JSONArray list = new JSONArray();
            synchronized (visitor.messages) {
                int from = limit > 0 ? Math.max(0, visitor.messages.size() - limit) : 0;
                for (JSONObject m : visitor.messages.subList(from, visitor.messages.size())) {
                    list.put(m);
                }
            }
            return ok(json("conversationId", visitor.conversationId, "messages", list));
        });
        // The agent's console: a reply, or the agent starting or stopping to type.
        server.route("POST", "/support-chat/agent/{visitor}/message", r -> {
            String visitorId = r.path.split("/")[3];
            String text = body(r).optString("message");
            JSONObject sent = text.isEmpty() ? null : s.agentSays(visitorId, text);
            return sent == null ? new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no open conversation\"}")
                    : ok(json("ok", true, "data", sent));
        });
        server.route("POST", "/support-chat/agent/{visitor}/typing", r -> {
            String visitorId = r.path.split("/")[3];
            boolean typing = body(r).optBoolean("typing", true);
            return s.agentTyping(visitorId, typing) ? ok(json("ok", true))
                    : new StandInServer.Response(404, "{\"ok\":false,\"error\":\"no open conversation\"}");
        });
    }

    private Visitor visitor(String visitorId, String projectId) {
        return visitors.computeIfAbsent(visitorId, id -> new Visitor(id, projectId));
    }

    /** A frame the app sent: a visitor's message, typing or read receipt. */
    private void onFrame(WebSocket socket, JSONObject frame) throws JSONException {
        if (!"chat".equals(frame.optString("type"))) {
            return;
        }
        JSONObject data = frame.getJSONObject("data");
        JSONObject meta = frame.optJSONObject("meta");
        String visitorId = data.optString("visitorId");
        if (visitorId.isEmpty()) {
            return;
        }
        Visitor visitor = visitor(visitorId, data.optString("projectId"));
        switch (data.optString("type")) {
            case "CHAT":
                if (data.optString("message").trim().isEmpty()) {
                    return;
                }
                boolean routed = !visitor.conversationId.isEmpty();
                if (!routed) {
                    visitor.conversationId = "conv-" + UUID.randomUUID();
                    visitor.interactionId = "int-" + UUID.randomUUID();
                }
                JSONObject stored = new JSONObject(data.toString())
                        .put("conversationId", visitor.conversationId).put("deliveryStatus", "CHAT_DELIVERED");
                if (!containsMessage(visitor, stored.getString("messageId"))) {
                    visitor.messages.add(stored);
                }
                if (meta != null && meta.optBoolean("needServerAck")) {
                    socket.send(json("type", "server-ack", "data", json("id", meta.optString("id"))).toString());
                }
                if (!routed) {
                    // The first message of a conversation reaches the agent: routing, then the agent joins.
                    toVisitor(visitor, json("type", "ROUTING_CHAT_RESPONSE",
                            "channelName", "private/agent/" + visitor.projectId + "/" + AGENT_ID,
                            "interactionId", visitor.interactionId));
                    toVisitor(visitor, json("type", "AGENT_ASSIGNED", "conversationId", visitor.conversationId,
                            "agentDetails", json("key", AGENT_ID, "agentLogin", "alex@support.example",
                                    "aliasName", AGENT_FIRST_NAME, "firstName", AGENT_FIRST_NAME,
                                    "lastName", AGENT_LAST_NAME, "name", AGENT_FIRST_NAME + " " + AGENT_LAST_NAME,
                                    "photoUrl", server.baseUrl() + "support-chat/agent.png")));
                }
                // Echoed to the visitor's channel: the app's own copy is then delivered.
                toVisitor(visitor, stored);
                break;
            case "TYPING_START":
                visitor.typing = true;
                break;
            case "TYPING_STOP":
                visitor.typing = false;
                break;
            case "CHAT_READ":
                synchronized (visitor.messages) {
                    for (JSONObject m : visitor.messages) {
                        if (m.optString("messageId").equals(data.optString("messageId"))) {
                            m.put("deliveryStatus", "CHAT_READ");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private static boolean containsMessage(Visitor visitor, String messageId) {
        synchronized (visitor.messages) {
            for (JSONObject m : visitor.messages) {
                if (m.optString("messageId").equals(messageId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends a chat event to every socket subscribed to the visitor's channel. */
    private void toVisitor(Visitor visitor, JSONObject data) {
        String frame = json("type", "chat", "channel", visitor.channel(), "data", data).toString();
        for (WebSocket socket : new ArrayList<>(channels.getOrDefault(visitor.channel(), Collections.emptyList()))) {
            if (socket.isOpen()) {
                socket.send(frame);
            }
        }
    }

    /**
     * The agent replies in the visitor's open conversation; the reply is kept and sent to the
     * visitor's sockets. Null when the visitor has no open conversation.
     */
    public JSONObject agentSays(String visitorId, String text) {
        Visitor visitor = visitors.get(visitorId);
        if (visitor == null || visitor.conversationId.isEmpty()) {
            return null;
        }
        agentTyping(visitorId, false);
        JSONObject message = json("messageId", UUID.randomUUID().toString(), "conversationId", visitor.conversationId,
                "message", text, "timestamp", System.currentTimeMillis(), "type", "CHAT", "messageFrom", "AGENT",
                "senderName", AGENT_FIRST_NAME, "senderId", AGENT_ID,
                "photoUrl", server.baseUrl() + "support-chat/agent.png", "deliveryStatus", "CHAT_DELIVERED",
                "visitorId", visitorId, "projectId", visitor.projectId);
        visitor.messages.add(message);
        toVisitor(visitor, message);
        return message;
    }

    /** The agent starts or stops typing in the visitor's open conversation; false when none is open. */
    public boolean agentTyping(String visitorId, boolean typing) {
        Visitor visitor = visitors.get(visitorId);
        if (visitor == null || visitor.conversationId.isEmpty()) {
            return false;
        }
        toVisitor(visitor, json("type", typing ? "TYPING_START" : "TYPING_STOP",
                "conversationId", visitor.conversationId, "messageFrom", "AGENT", "senderId", AGENT_ID));
        return true;
    }

    /** Whether the visitor is typing, as their last typing event said. */
    public boolean visitorTyping(String visitorId) {
        Visitor visitor = visitors.get(visitorId);
        return visitor != null && visitor.typing;
    }

    /** The visitor's messages as kept, oldest first. */
    public List<JSONObject> messages(String visitorId) {
        Visitor visitor = visitors.get(visitorId);
        if (visitor == null) {
            return Collections.emptyList();
        }
        synchronized (visitor.messages) {
            return new ArrayList<>(visitor.messages);
        }
    }

    /** The tracking events received for the user, oldest first. */
    public List<String> events(String userId) {
        return new ArrayList<>(events.getOrDefault(userId, Collections.emptyList()));
    }

    /** The request's JSON body; empty when it has none or it is not JSON. */
    private static JSONObject body(StandInServer.Request r) {
        try {
            return new JSONObject(r.body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String decode(String value) {
        return java.net.URLDecoder.decode(value, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static StandInServer.Response ok(JSONObject body) {
        return new StandInServer.Response(200, body.toString());
    }
}
