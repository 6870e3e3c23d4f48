package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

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

    /** What the server answers: a status and a JSON body. */
    public static final class Response {
        final int status;
        final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    interface Route {
        Response answer(Request request);
    }

    /** A websocket endpoint: what the server does when a client connects, sends a frame, leaves. */
    interface SocketRoute {
        void onOpen(WebSocket socket, String query);

        void onMessage(WebSocket socket, String text);

        void onClose(WebSocket socket);
    }

    /**
     * The port the app is pointed at. Each connection goes on to the websocket server when its
     * first request asks for a websocket upgrade, and to the HTTP server otherwise.
     */
    private final ServerSocket front;
    private final HttpServer server;
    private final WebSocketServer sockets;
    private final CountDownLatch socketsStarted = new CountDownLatch(1);
    private final Map<String, SocketRoute> socketRoutes = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** The sign-in stand-in's users, tokens and mailbox. */
    public SignInRoutes signIn;

    public StandInServer(int port) throws IOException {
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress("127.0.0.1", port));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        sockets = socketServer();
        sockets.setDaemon(true);
        sockets.setReuseAddr(true);
        route("GET", "/api/config/initial", request ->
                new Response(200, "{\"ok\":true,\"data\":{\"curTime\":" + System.currentTimeMillis() + "}}"));
        // Each job's endpoints: one class per area, installed here.
        ContactRoutes.install(this);
        CollabRoutes.install(this);
        SignInRoutes.install(this);
        MainScreenRoutes.install(this);
        ChatRoutes.install(this);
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

    /** A websocket server on a free local port, sharing the socket routes. */
    private WebSocketServer socketServer() {
        return new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String[] target = handshake.getResourceDescriptor().split("\\?", 2);
                conn.setAttachment(target[0]);
                SocketRoute route = socketRoutes.get(target[0]);
                if (route == null) {
                    conn.close();
                } else {
                    route.onOpen(conn, target.length > 1 ? target[1] : "");
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                String path = conn.getAttachment();
                received.add(new Request("FRAME", path, null, Collections.emptyMap(), message));
                SocketRoute route = socketRoutes.get(path);
                if (route != null) {
                    route.onMessage(conn, message);
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                SocketRoute route = conn.getAttachment() == null ? null : socketRoutes.get((String) conn.getAttachment());
                if (route != null) {
                    route.onClose(conn);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                socketsStarted.countDown();
            }
        };
    }

    /** Starts the server; the app's setting "aw.server" is pointed at it. */
    public StandInServer start() {
        server.start();
        sockets.start();
        try {
            socketsStarted.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Thread accept = new Thread(this::acceptLoop, "stand-in front");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("aw.server", baseUrl());
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread t = new Thread(() -> pass(client), "stand-in connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the first request's head and hands the whole connection to the server it asks for. */
    private void pass(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            java.io.ByteArrayOutputStream head = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().matches("(?s).*\r\nupgrade:\\s*websocket.*");
            int port = upgrade ? sockets.getPort() : server.getAddress().getPort();
            try (Socket back = new Socket("127.0.0.1", port)) {
                back.getOutputStream().write(head.toByteArray());
                Thread reply = new Thread(() -> {
                    try {
                        back.getInputStream().transferTo(c.getOutputStream());
                    } catch (IOException e) {
                        // the connection ended
                    } finally {
                        try {
                            c.shutdownOutput();
                        } catch (IOException e) {
                            // already closed
                        }
                    }
                }, "stand-in reply");
                reply.setDaemon(true);
                reply.start();
                try {
                    in.transferTo(back.getOutputStream());
                    back.shutdownOutput();
                } catch (IOException e) {
                    // the connection ended
                }
                reply.join();
            }
        } catch (IOException | InterruptedException e) {
            // the connection ended
        }
    }

    /** Adds an endpoint; a path segment written {name} matches any one segment. */
    void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** Adds a websocket endpoint at path; the frames clients send are kept as FRAME requests. */
    void socket(String path, SocketRoute route) {
        socketRoutes.put(path, route);
    }

    /** The requests received so far for a path, oldest first (websocket frames as FRAME). */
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
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        try {
            sockets.stop(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the server alone: java stubs.server.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stand-in server on " + s.baseUrl());
    }
}
