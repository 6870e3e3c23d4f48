package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.server.StandInServer.Response;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the backend's feed endpoints: the team's status posts (newest first, paged by
 * time), one post with its comments, comments, cheers, and the files attached to posts (upload and
 * download). It keeps the posts, their comments and cheers, and each file's bytes as sent. The
 * caller is the company's user its bearer token was issued to (Company); the sign-in stand-in also
 * gets an internal (anywhere.co) user, Fay, who is shown the feed tab.
 */
public final class FeedRoutes {
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Posts, newest first. */
    static final List<ObjectNode> feeds = new CopyOnWriteArrayList<>();
    /** Stored files by id: the file's record and its content. */
    static final Map<String, ObjectNode> files = new ConcurrentHashMap<>();
    static final Map<String, byte[]> contents = new ConcurrentHashMap<>();

    private final StandInServer server;

    private FeedRoutes(StandInServer server) {
        this.server = server;
    }

    /** The post with that id as the server keeps it, or null. */
    public static JsonNode feed(String id) {
        for (ObjectNode f : feeds) {
            if (f.path("id").asText().equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** The newest post, or null when there is none. */
    public static JsonNode latest() {
        return feeds.isEmpty() ? null : feeds.get(0);
    }

    public static FeedRoutes install(StandInServer server) {
        FeedRoutes f = new FeedRoutes(server);
        SignInRoutes.User fay = new SignInRoutes.User("u-1004", "fay@anywhere.co", "Passw0rd1", "Fay", "Feed", false, "ACC100");
        server.signIn.add(fay);
        // Reading the feed needs a token; posting, commenting and cheering need its user.
        server.route("GET", "/api/activity", r -> Company.caller(r) == null ? unauthorized() : f.list(r));
        server.route("GET", "/api/activity/{id}", r -> Company.caller(r) == null ? unauthorized() : f.one(r));
        server.route("POST", "/api/activity/{id}/comment", r -> f.signedIn(r, u -> f.comment(r, u)));
        server.route("POST", "/api/activity/{id}/cheer", r -> f.signedIn(r, u -> f.cheer(r, u, true)));
        server.route("PUT", "/api/activity/{id}/uncheer", r -> f.signedIn(r, u -> f.cheer(r, u, false)));
        server.route("POST", "/api/feed/update", r -> f.signedIn(r, u -> f.post(r, u)));
        server.route("POST", "/api/activity", r -> f.signedIn(r, u -> f.post(r, u)));
        server.route("POST", "/api/files", r -> f.signedIn(r, u -> f.upload(r, u)));
        server.route("GET", "/api/files/{id}", f::download);
        return f;
    }

    private interface Action {
        Response run(ObjectNode user) throws Exception;
    }

    /** Runs the action for the token's user; an unknown token is refused (and passed on to earlier areas). */
    private Response signedIn(StandInServer.Request r, Action action) {
        ObjectNode staff = Company.staff(Company.caller(r));
        ObjectNode user = staff == null ? null : user(staff.get("id").asText(), staff.get("firstName").asText(),
                staff.get("lastName").asText(), staff.get("login").asText());
        if (user == null) {
            return unauthorized();
        }
        try {
            return action.run(user);
        } catch (Exception e) {
            return new Response(400, "{\"ok\":false,\"error\":\"bad request\"}");
        }
    }

    private static ObjectNode user(String id, String firstName, String lastName, String login) {
        return JSON.createObjectNode().put("id", id).put("firstName", firstName).put("lastName", lastName)
                .put("login", login).put("status", "active");
    }

    private static Response ok(ObjectNode data) {
        return new Response(200, JSON.createObjectNode().put("ok", true).set("data", data).toString());
    }

    private static Response unauthorized() {
        return new Response(401, "{\"ok\":false,\"error\":\"invalid token\"}");
    }

    private static Response notFound() {
        return new Response(404, "{\"ok\":false,\"error\":\"no such feed\"}");
    }

    private static String idOf(StandInServer.Request r) {
        return r.path.split("/")[3];
    }

    /** Posts created before "before" (ms), newest first, at most "limit". */
    private Response list(StandInServer.Request r) {
        long before = r.param("before").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("before"));
        int limit = r.param("limit").isEmpty() ? 20 : Integer.parseInt(r.param("limit"));
        ArrayNode page = JSON.createArrayNode();
        for (ObjectNode f : feeds) {
            if (f.path("createdAt").asLong() < before && page.size() < limit) {
                page.add(f);
            }
        }
        ObjectNode data = JSON.createObjectNode();
        data.set("feeds", page);
        data.putObject("previews");
        return ok(data);
    }

    private Response one(StandInServer.Request r) {
        JsonNode feed = feed(idOf(r));
        if (feed == null) {
            return notFound();
        }
        ObjectNode data = JSON.createObjectNode();
        data.set("feed", feed);
        data.set("comments", feed.get("comments"));
        return ok(data);
    }

    /** A new post by the caller: its text, mentioned users and uploaded files (as links). */
    private Response post(StandInServer.Request r, ObjectNode user) throws Exception {
        JsonNode body = JSON.readTree(r.body);
        String content = body.path("content").asText("").trim();
        JsonNode uploaded = body.path("attachmentLinks");
        if (content.isEmpty() && uploaded.size() == 0) {
            return new Response(400, "{\"ok\":false,\"error\":\"empty post\"}");
        }
        long now = Math.max(System.currentTimeMillis(), feeds.isEmpty() ? 0 : feeds.get(0).path("createdAt").asLong() + 1);
        ObjectNode feed = JSON.createObjectNode().put("id", UUID.randomUUID().toString())
                .put("type", body.path("type").asText("update")).put("content", content)
                .put("createdAt", now).put("modifiedAt", now);
        feed.set("user", user);
        feed.set("mentionedUsers", body.path("mentionedUsers").isArray() ? body.get("mentionedUsers") : JSON.createArrayNode());
        feed.putArray("comments");
        feed.putArray("cheered");
        ArrayNode links = feed.putArray("attachmentLinks");
        for (JsonNode file : uploaded) {
            ObjectNode link = links.addObject().put("link", file.path("fileLink").asText())
                    .put("type", file.path("contentType").asText());
            if (file.has("thumbnail")) {
                link.put("thumbnail", file.get("thumbnail").asText());
            }
        }
        feeds.add(0, feed);
        ObjectNode data = JSON.createObjectNode();
        data.set("feed", feed);
        return ok(data);
    }

    private Response comment(StandInServer.Request r, ObjectNode user) throws Exception {
        JsonNode feed = feed(idOf(r));
        if (feed == null) {
            return notFound();
        }
        String content = JSON.readTree(r.body).path("content").asText("").trim();
        if (content.isEmpty()) {
            return new Response(400, "{\"ok\":false,\"error\":\"empty comment\"}");
        }
        long now = System.currentTimeMillis();
        ObjectNode comment = JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("createdAt", now)
                .put("modifiedAt", now).put("content", content).put("parentId", feed.path("id").asText());
        comment.set("user", user);
        ((ArrayNode) feed.get("comments")).add(comment);
        ObjectNode data = JSON.createObjectNode();
        data.set("comment", comment);
        return ok(data);
    }

    /** Adds the caller to the post's cheers, or takes them out; cheering twice is refused. */
    private Response cheer(StandInServer.Request r, ObjectNode user, boolean cheer) {
        JsonNode feed = feed(idOf(r));
        if (feed == null) {
            return notFound();
        }
        ArrayNode cheered = (ArrayNode) feed.get("cheered");
        String id = user.path("id").asText();
        for (int i = 0; i < cheered.size(); i++) {
            if (cheered.get(i).asText().equals(id)) {
                if (cheer) {
                    return new Response(409, "{\"ok\":false,\"error\":\"already cheered\"}");
                }
                cheered.remove(i);
                return ok(JSON.createObjectNode().set("cheered", cheered));
            }
        }
        if (!cheer) {
            return new Response(409, "{\"ok\":false,\"error\":\"not cheered\"}");
        }
        cheered.add(id);
        return ok(JSON.createObjectNode().set("cheered", cheered));
    }

    /** One multipart file a request, kept with its exact bytes; answered as the file store does. */
    private Response upload(StandInServer.Request r, ObjectNode user) {
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        String raw = new String(r.bytes, StandardCharsets.ISO_8859_1);
        String name = between(raw, "filename=\"", "\"");
        String type = between(raw, "Content-Type: ", "\r\n");
        int start = raw.indexOf("\r\n\r\n");
        int end = raw.lastIndexOf("\r\n--");
        if (name == null || type == null || start < 0 || end <= start) {
            return new Response(400, "{\"ok\":false,\"error\":\"no file\"}");
        }
        name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        byte[] content = java.util.Arrays.copyOfRange(r.bytes, start + 4, end);
        String id = UUID.randomUUID().toString();
        String url = server.baseUrl() + "api/files/" + id;
        ObjectNode file = JSON.createObjectNode().put("id", id).put("title", name).put("mimeType", type.trim())
                .put("size", content.length).put("fileType", type.startsWith("image") ? "IMAGE" : "DOCUMENT")
                .put("raw_url", url).put("raw_url_download", url + "?download=true")
                .put("access", r.param("access").isEmpty() ? "PRIVATE" : r.param("access"))
                .put("ownerId", user.path("id").asText());
        if (type.startsWith("image")) {
            // served at the file's own address; size, ratio and EXIF orientation as the upload holds them
            try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(content))) {
                java.util.Iterator<javax.imageio.ImageReader> readers = javax.imageio.ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    javax.imageio.ImageReader reader = readers.next();
                    reader.setInput(in);
                    int width = reader.getWidth(0), height = reader.getHeight(0);
                    file.put("img_serve_url", url).putObject("imageInfo").put("width", width).put("height", height)
                            .put("ratio", (double) width / height).put("orientation", orientation(content));
                }
            } catch (java.io.IOException e) {
                // not an image the stand-in can read: no thumbnail, as for any other file
            }
        }
        files.put(id, file);
        contents.put(id, content);
        ObjectNode data = JSON.createObjectNode();
        data.putArray("files").add(file);
        return ok(data);
    }

    /** A stored file's content, for a request carrying the file access token (auth_token). */
    private Response download(StandInServer.Request r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        ObjectNode file = files.get(id);
        if (file == null) {
            return notFound();
        }
        if (r.param("auth_token").isEmpty()) {
            return new Response(401, "{\"ok\":false,\"error\":\"no access token\"}");
        }
        return new Response(200, contents.get(id), file.path("mimeType").asText());
    }

    /** A JPEG's EXIF orientation (1 to 8); 1, as taken, where the image gives none. */
    private static int orientation(byte[] b) {
        try {
            for (int i = 2; (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[i] & 0xFF) == 0xFF; ) {
                int length = (b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF;
                if ((b[i + 1] & 0xFF) == 0xE1 && new String(b, i + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
                    java.nio.ByteBuffer tiff = java.nio.ByteBuffer.wrap(b, i + 10, length - 8).slice();
                    tiff.order(tiff.get(0) == 'I' ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN);
                    int ifd = tiff.getInt(4);
                    for (int n = tiff.getShort(ifd), entry = ifd + 2; n-- > 0; entry += 12) {
                        if (tiff.getShort(entry) == 0x0112) {
                            return tiff.getShort(entry + 8);
                        }
                    }
                    return 1;
                }
                i += 2 + length;
            }
        } catch (IndexOutOfBoundsException e) {
            // cut short: read as taken
        }
        return 1;
    }

    private static String between(String text, String from, String to) {
        int i = text.indexOf(from);
        if (i < 0) {
            return null;
        }
        int j = text.indexOf(to, i + from.length());
        return j < 0 ? null : text.substring(i + from.length(), j);
    }
}
