package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own backend, on 127.0.0.1. It keeps every request the app sends and
 * answers from what it keeps. Each job adds the endpoints its code calls.
 */
public final class StandInServer implements AutoCloseable {

    /** One request as the app sent it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /** What the server answers: a status and a JSON body (or a page, with its content type). */
    public static final class Response {
        final int status;
        final String body;
        final String type;

        public Response(int status, String body) {
            this(status, body, "application/json");
        }

        public Response(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    interface Route {
        Response answer(Request request);
    }

    private final HttpServer server;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private volatile java.io.PrintStream log;
    /** The sign-in stand-in's users, tokens and mailbox. */
    public SignInRoutes signIn;
    /** The main screen's routes, which keep each token's settings. */
    MainScreenRoutes mainScreen;
    /** The notes and reminders stand-in's notes, files and reminders. */
    public NotesRoutes notes;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        route("GET", "/api/config/initial", request ->
                new Response(200, "{\"ok\":true,\"data\":{\"curTime\":" + System.currentTimeMillis() + "}}"));
        // Each job's endpoints: one class per area, installed here.
        ContactRoutes.install(this);
        CollabRoutes.install(this);
        SignInRoutes.install(this);
        MainScreenRoutes.install(this);
        SettingsRoutes.install(this);
        InboxRoutes.install(this);
        CompanyRoutes.install(this);
        notes = NotesRoutes.install(this);
        ProfileRoutes.install(this);
        SyncRoutes.install(this);
    }

    private static StandInServer shared;

    /**
     * The one server of a test run: the app reads its setting once per run (config.ApiEndpoints),
     * so every test class talks to this one, started on a free port when first asked for.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer(0).start();
        }
        return shared;
    }

    /** Prints each request it receives (the start command shows what the app sent). */
    public StandInServer log(java.io.PrintStream out) {
        this.log = out;
        return this;
    }

    /** Starts the server; the app's setting "aw.server" is pointed at it. */
    public StandInServer start() {
        server.start();
        System.setProperty("aw.server", baseUrl());
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Adds an endpoint; a path segment written {name} matches any one segment. Returns the one it
     * replaces (null if none), for an area sharing a path with another.
     */
    Route route(String method, String path, Route route) {
        // Areas share some addresses: one that doesn't know the caller or the thing asked for
        // (401, 404) passes the request on to the area installed before it on that address.
        Route earlier = routes.get(method + " " + path);
        routes.put(method + " " + path, earlier == null ? route : request -> {
            Response response = route.answer(request);
            return response.status == 401 || response.status == 404 ? earlier.answer(request) : response;
        });
        return earlier;
    }

    /** The requests received so far for a path, oldest first. */
    public List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.equals(path)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().replaceAll("/{2,}", "/"),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);
        received.add(request);
        if (log != null) {
            log.println("server <- " + request.method + " " + request.path + (body.isEmpty() ? "" : " " + body));
        }
        Route route = routes.get(request.method + " " + request.path);
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if ((request.method + " " + request.path).matches(e.getKey().replaceAll("\\{[^/]+}", "[^/]+"))) {
                    route = e.getValue();
                    break;
                }
            }
        }
        Response response = route != null ? route.answer(request)
                : new Response(404, "{\"ok\":false,\"error\":\"no such endpoint\"}");
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the server alone: java stubs.server.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stand-in server on " + s.baseUrl());
    }
}
