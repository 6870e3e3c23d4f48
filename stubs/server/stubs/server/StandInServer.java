package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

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
        /** The body exactly as sent (body is these bytes read as UTF-8 text). */
        public final byte[] bytes;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this(method, path, query, headers, body.getBytes(StandardCharsets.UTF_8));
        }

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        /** The bearer token of the Authorization header, or "" without one. */
        public String token() {
            List<String> auth = headers.get("Authorization");
            String value = auth == null || auth.isEmpty() ? "" : auth.get(0);
            return value.startsWith("Bearer ") ? value.substring(7).trim() : "";
        }

        /** A query parameter as sent (not decoded), or "" when absent. */
        public String param(String name) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
            return "";
        }
    }

    /** What the server answers: a status and a JSON body (or a page or file, with its content type). */
    public static final class Response {
        final int status;
        final String body;
        final String type;
        /** The body as sent: body's UTF-8 bytes, or a file's exact bytes. */
        final byte[] bytes;

        public Response(int status, String body) {
            this(status, body, "application/json");
        }

        public Response(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
        }

        public Response(int status, byte[] bytes, String type) {
            this.status = status;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.type = type;
            this.bytes = bytes;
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
     * The stand-in's certificate for 127.0.0.1 (self-signed, made once with keytool): its key in
     * stand-in-tls.p12, the certificate alone in stand-in-trust.p12, both with this password.
     */
    private static final Path TLS_DIR = Paths.get("stubs", "server");
    private static final char[] TLS_PASSWORD = "stand-in".toCharArray();

    /**
     * The port the app is pointed at. A connection that opens with a TLS handshake goes through
     * the TLS server first. Each connection then goes on to the websocket server when its first
     * request asks for a websocket upgrade, and to the HTTP server otherwise.
     */
    private final ServerSocket front;
    /** Ends TLS for the front, made on the first TLS connection (see tls()). */
    private SSLServerSocket tls;
    private final HttpServer server;
    private final WebSocketServer sockets;
    private final CountDownLatch socketsStarted = new CountDownLatch(1);
    private final Map<String, SocketRoute> socketRoutes = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private volatile java.io.PrintStream log;
    /** The sign-in stand-in's users, tokens and mailbox. */
    public SignInRoutes signIn;
    /** The main screen's routes, which keep each token's settings. */
    MainScreenRoutes mainScreen;
    /** The company and account endpoints, which keep the business and its working hours. */
    public CompanyRoutes company;
    /** The notes and reminders stand-in's notes, files and reminders. */
    public NotesRoutes notes;
    /** The voice server's calls, contacts by number and call history. */
    public VoiceRoutes voice;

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
        Company.install(this);
        MainScreenRoutes.install(this);
        SettingsRoutes.install(this);
        InboxRoutes.install(this);
        CompanyRoutes.install(this);
        notes = NotesRoutes.install(this);
        ProfileRoutes.install(this);
        SyncRoutes.install(this);
        ChatRoutes.install(this);
        FeedRoutes.install(this);
        DeepLinkRoutes.install(this);
        SupportRoutes.install(this);
        voice = VoiceRoutes.install(this);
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
        // The host trusts the stand-in's certificate as a device trusts an installed CA.
        System.setProperty("javax.net.ssl.trustStore", TLS_DIR.resolve("stand-in-trust.p12").toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(TLS_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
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

    /**
     * The TLS server, on a free local port, made when the first TLS connection comes: by then the
     * app has started and its TLS provider is in place, and the server uses the same one.
     */
    private synchronized SSLServerSocket tls() throws IOException {
        if (tls == null) {
            try (InputStream keys = java.nio.file.Files.newInputStream(TLS_DIR.resolve("stand-in-tls.p12"))) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(keys, TLS_PASSWORD);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, TLS_PASSWORD);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), null, null);
                tls = (SSLServerSocket) context.getServerSocketFactory()
                        .createServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            Thread accept = new Thread(() -> {
                while (!tls.isClosed()) {
                    try {
                        Socket client = tls.accept();
                        Thread t = new Thread(() -> pass(client, false), "stand-in TLS connection");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "stand-in TLS");
            accept.setDaemon(true);
            accept.start();
        }
        return tls;
    }

    private void pass(Socket client) {
        pass(client, true);
    }

    /**
     * Reads the first request's head and hands the whole connection to the server it asks for.
     * At the front, a connection that opens with a TLS handshake record goes whole to
     * the TLS server, which hands its plain stream back here.
     */
    private void pass(Socket client, boolean front) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            java.io.ByteArrayOutputStream head = new java.io.ByteArrayOutputStream();
            int b = front ? in.read() : -1;
            if (b == 0x16) {
                head.write(b);
                forward(c, in, head.toByteArray(), tls().getLocalPort());
                return;
            }
            if (b >= 0) {
                head.write(b);
            }
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            String text = head.toString(StandardCharsets.ISO_8859_1);
            boolean upgrade = text.toLowerCase().matches("(?s).*\r\nupgrade:\\s*websocket.*");
            // The app sends some ids raw in the path (a JSON array: [ and "), which a device's
            // HTTP stack passes on; the HTTP server refuses them unless escaped.
            int line = text.indexOf("\r\n");
            byte[] sent = line < 0 || upgrade ? head.toByteArray() : (text.substring(0, line).replace("\"", "%22").replace("[", "%5B")
                    .replace("]", "%5D") + text.substring(line)).getBytes(StandardCharsets.ISO_8859_1);
            forward(c, in, sent, upgrade ? sockets.getPort() : server.getAddress().getPort());
        } catch (IOException | InterruptedException e) {
            // the connection ended
        }
    }

    /** Sends what was read, then the rest of the connection both ways, through a local port. */
    private void forward(Socket c, InputStream in, byte[] read, int port) throws IOException, InterruptedException {
        try (Socket back = new Socket("127.0.0.1", port)) {
            back.getOutputStream().write(read);
            Thread reply = new Thread(() -> {
                try {
                    back.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException e) {
                    // the connection ended
                } finally {
                    try {
                        c.shutdownOutput();
                    } catch (IOException | UnsupportedOperationException e) {
                        // already closed, or a TLS socket that closes whole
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
    }

    /**
     * Adds an endpoint; a path segment written {name} matches any one segment. Returns the one it
     * replaces (null if none), for an area sharing a path with another.
     */
    Route route(String method, String path, Route route) {
        // Areas share some addresses: one that doesn't know the caller or the thing asked for
        // (401, 404) passes the request on to the area installed before it on that address. An
        // address is the same whatever its segments are named ({id}, {ids}).
        path = path.replaceAll("\\{[^/]+}", "{x}");
        Route earlier = routes.get(method + " " + path);
        routes.put(method + " " + path, earlier == null ? route : request -> {
            Response response = route.answer(request);
            return response.status == 401 || response.status == 404 ? earlier.answer(request) : response;
        });
        return earlier;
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
        byte[] sent;
        try (InputStream in = exchange.getRequestBody()) {
            sent = in.readAllBytes();
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().replaceAll("/{2,}", "/"),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), sent);
        String body = request.body;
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
        byte[] bytes = response.bytes;
        exchange.getResponseHeaders().set("Content-Type", response.type);
        // One request a connection, so the front sees (and escapes) each request's head.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        try {
            front.close();
            synchronized (this) {
                if (tls != null) {
                    tls.close();
                }
            }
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
