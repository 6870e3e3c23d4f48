package stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Notes and reminders: an interaction's notes (with the files uploaded for them), the upload
 * addresses handed out per interaction, calendar events and the reminders made on them. A due
 * reminder is what the backend would push to the device; reminderPush builds that push. Each
 * change of a reminder (set, edited, snoozed, completed, deleted, and its time come, which a timer
 * finds) is told to the sockets of the user who set it, as a reminder frame.
 */
public final class NotesRoutes {
    /** Interaction id to its notes, newest first. */
    private final Map<String, List<Map<String, Object>>> notes = new ConcurrentHashMap<>();
    /** Upload addresses handed out (their last path segment) to the interaction they are for. */
    private final Map<String, String> uploadSlots = new ConcurrentHashMap<>();
    /** Uploaded file id to its record (id, fileName, fileType, raw_url_download). */
    private final Map<String, Map<String, Object>> files = new ConcurrentHashMap<>();
    /** Calendar event id to the event the app sent. */
    private final Map<String, JsonNode> events = new ConcurrentHashMap<>();
    /** Reminder id to the reminder kept (the fields the app reads back). */
    private final Map<String, Map<String, Object>> reminders = new ConcurrentHashMap<>();
    /** Reminder id to the user who set it. */
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ObjectMapper json = new ObjectMapper();
    private final StandInServer server;

    private NotesRoutes(StandInServer server) {
        this.server = server;
    }

    static NotesRoutes install(StandInServer server) {
        NotesRoutes r = new NotesRoutes(server);
        server.route("POST", "/services/fullhistory/v3/doPersistClientNote", r::addNote);
        // The same address takes the inbox's forwards (a body with "email"): those go on to it.
        StandInServer.Route forward = server.route("POST", "/api/uniquePin/post", r::uploadSlot);
        server.route("POST", "/api/uniquePin/post", request -> forward != null && request.body.contains("\"email\"")
                ? forward.answer(request) : r.uploadSlot(request));
        server.route("POST", "/api/files/upload/{slot}", r::upload);
        server.route("POST", "/events/schedule/v1/events", r::createEvent);
        server.route("PATCH", "/events/schedule/v1/events", r::updateEvent);
        server.route("DELETE", "/schedule/v1/events", r::deleteEvent);
        server.route("DELETE", "/events/schedule/v1/events", r::deleteEvent);
        server.route("POST", "/api/item/create", r::createReminder);
        server.route("GET", "/api/reminder/api/v1/reminder/{id}", r::getReminder);
        server.route("GET", "/api/reminder/{id}", r::getReminder);
        server.route("GET", "/api/reminder/account/{account}", r::conversationReminders);
        server.route("PUT", "/api/reminder/update/{id}/{move}", r::moveReminder);
        server.route("PUT", "/api/reminder/update/{id}", r::updateReminder);
        java.util.concurrent.Executors.newSingleThreadScheduledExecutor(task -> {
            Thread t = new Thread(task, "stand-in reminder timer");
            t.setDaemon(true);
            return t;
        }).scheduleWithFixedDelay(r::sendDue, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
        return r;
    }


    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static StandInServer.Response error(int status, String message) {
        return new StandInServer.Response(status, "{\"ok\":false,\"error\":\"" + message + "\"}");
    }

    private StandInServer.Response answer(Object body) {
        try {
            return new StandInServer.Response(200, json.writeValueAsString(body));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonNode read(String body) {
        try {
            return json.readTree(body == null || body.isEmpty() ? "{}" : body);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    // ---- notes ----

    /**
     * A note on an interaction: text (mentions as {@code <@id|name>}) and/or uploaded files. An
     * empty note, or one naming a file never uploaded, is refused. Answers the interaction's notes.
     */
    private StandInServer.Response addNote(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        JsonNode body = read(request.body);
        if (body == null || !body.hasNonNull("interactionId") || body.get("interactionId").asText().isEmpty()) {
            return error(400, "no interaction");
        }
        String text = body.path("decodedNotesString").asText("").trim();
        List<Map<String, Object>> attached = new ArrayList<>();
        for (JsonNode id : body.path("attachments")) {
            Map<String, Object> file = files.get(id.asText());
            if (file == null) {
                return error(400, "no such file " + id.asText());
            }
            attached.add(file);
        }
        if (text.isEmpty() && attached.isEmpty()) {
            return error(400, "empty note");
        }
        String interactionId = body.get("interactionId").asText();
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("uniqueIdentifier", "note-" + ids.incrementAndGet());
        note.put("userContactId", body.path("userEmail").asText(""));
        note.put("text", text);
        note.put("title", "Note");
        note.put("attachments", attached);
        note.put("label", "NOTE");
        note.put("savedDate", System.currentTimeMillis());
        note.put("mentions", mentions(text));
        List<Map<String, Object>> list = notes.computeIfAbsent(interactionId, k -> new ArrayList<>());
        synchronized (list) {
            list.add(0, note);
            return answer(Map.of("ok", true, "data", new ArrayList<>(list)));
        }
    }

    private static List<String> mentions(String text) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<@(?:c:)?([^|>]+)\\|[^>]*>").matcher(text);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    /** The notes kept for an interaction, newest first. */
    public List<Map<String, Object>> notes(String interactionId) {
        List<Map<String, Object>> list = notes.getOrDefault(interactionId, List.of());
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** ?uniquePin=ACCOUNT with {interactionId}: an address the interaction's next file goes to. */
    private StandInServer.Response uploadSlot(StandInServer.Request request) {
        JsonNode body = read(request.body);
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        if (body == null || body.path("interactionId").asText("").isEmpty() || request.param("uniquePin").isEmpty()) {
            return error(400, "no interaction");
        }
        String slot = "slot-" + ids.incrementAndGet();
        uploadSlots.put(slot, body.get("interactionId").asText());
        return answer(Map.of("ok", true, "uploadUrl", server.baseUrl() + "api/files/upload/" + slot));
    }

    /** One multipart file to an address handed out once; answers the file record. */
    private StandInServer.Response upload(StandInServer.Request request) {
        String interactionId = uploadSlots.remove(lastSegment(request.path));
        if (interactionId == null) {
            return error(404, "no such upload address");
        }
        String body = request.body == null ? "" : request.body;
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        Matcher type = Pattern.compile("Content-Type: ([^\\r\\n]+)").matcher(body);
        if (!name.find() || name.group(1).isEmpty()) {
            return error(400, "no file");
        }
        String id = "file-" + ids.incrementAndGet();
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("id", id);
        file.put("fileName", name.group(1));
        file.put("fileType", type.find() ? type.group(1).trim() : "application/octet-stream");
        file.put("raw_url_download", server.baseUrl() + "api/files/" + id);
        file.put("size", body.getBytes(StandardCharsets.ISO_8859_1).length);
        file.put("interactionId", interactionId);
        files.put(id, file);
        return answer(Map.of("ok", true, "data", Map.of("files", List.of(file))));
    }

    // ---- calendar events and reminders ----

    /** {action:EVENT_CREATE, data:[event]}: keeps each event and answers their ids. */
    private StandInServer.Response createEvent(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        JsonNode body = read(request.body);
        if (body == null || !body.path("data").isArray() || body.path("data").size() == 0) {
            return error(400, "no event");
        }
        List<Map<String, Object>> created = new ArrayList<>();
        for (JsonNode event : body.get("data")) {
            if (!event.hasNonNull("startDateTime")) {
                return error(400, "event without a start");
            }
            String id = "event-" + ids.incrementAndGet();
            events.put(id, event);
            created.add(Map.of("id", id, "startDateTime", event.get("startDateTime").asText()));
        }
        return answer(Map.of("response", true, "data", created));
    }

    /**
     * EVENT_UPDATE ({data:[event with id and startDateTime]}) moves events; a close request
     * ({data:{ids:[...], data:[replace ops]}}) marks them closed. Ids may name a reminder, which
     * stands for its event.
     */
    private StandInServer.Response updateEvent(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        JsonNode body = read(request.body);
        JsonNode data = body == null ? null : body.get("data");
        if (data == null) {
            return error(400, "nothing to update");
        }
        if (data.isArray()) {
            for (JsonNode event : data) {
                Map<String, Object> r = reminders.get(event.path("id").asText());
                if (r == null) {
                    return error(404, "no such event");
                }
                long time = event.path("metaData").path("msgMeta").path("time").asLong(0);
                if (time > 0) {
                    r.put("time", time);
                }
                r.put("modifiedAt", System.currentTimeMillis());
            }
            return answer(Map.of("response", true));
        }
        for (JsonNode id : data.path("ids")) {
            Map<String, Object> r = reminders.get(id.asText());
            if (r == null && !events.containsKey(id.asText())) {
                return error(404, "no such event");
            }
            if (r != null) {
                r.put("eventClosed", true);
                r.put("modifiedAt", System.currentTimeMillis());
            }
        }
        return answer(Map.of("response", true));
    }

    /** ?action=EVENT&key=ID: deletes the reminder (or event) named. */
    private StandInServer.Response deleteEvent(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        String key = request.param("key");
        Map<String, Object> r = reminders.remove(key);
        JsonNode event = events.remove(r == null ? key : String.valueOf(r.get("eventId")));
        if (r == null && event == null) {
            return error(404, "no such reminder");
        }
        if (r != null) {
            tell(key, r, "CANCELLED");
        }
        return answer(Map.of("ok", true));
    }

    /**
     * A reminder: either on an event made before ({eventId}) or on its own
     * ({srcType, context, contextId, time, meta}). Its time must lie ahead.
     */
    private StandInServer.Response createReminder(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        JsonNode body = read(request.body);
        if (body == null) {
            return error(400, "not JSON");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        long time;
        String eventId = body.path("eventId").asText("");
        if (!eventId.isEmpty()) {
            time = fromEvent(eventId, r);
            if (time == 0) {
                return error(404, "no such event");
            }
        } else {
            time = body.path("time").asLong(0);
            if (body.path("contextId").asText("").isEmpty()) {
                return error(400, "no context");
            }
            r.put("srcType", body.path("srcType").asText(""));
            r.put("context", body.path("context").asText(""));
            r.put("contextId", body.path("contextId").asText(""));
            r.put("note", body.path("note").asText(""));
            r.put("meta", json.convertValue(body.path("meta"), Map.class));
            r.put("eventId", "");
        }
        if (time <= System.currentTimeMillis()) {
            return error(400, "the reminder time has passed");
        }
        String id = "reminder-" + ids.incrementAndGet();
        r.put("id", id);
        r.put("time", time);
        r.put("status", "PENDING");
        r.put("createdAt", System.currentTimeMillis());
        r.put("modifiedAt", System.currentTimeMillis());
        r.put("type", "REMINDER");
        reminders.put(id, r);
        owners.put(id, Company.caller(request));
        tell(id, r, "PENDING");
        System.out.println("stand-in reminder " + id + " due " + new java.util.Date(time) + "; its push: push data="
                + reminderPush(id));
        return answer(Map.of("ok", true, "data", Map.of("reminder", r)));
    }

    /** Takes the event's time, context, note and meta into r; answers the time, 0 for no such event. */
    private long fromEvent(String eventId, Map<String, Object> r) {
        JsonNode event = events.get(eventId);
        if (event == null) {
            return 0;
        }
        JsonNode msgMeta = event.path("metaData").path("msgMeta");
        long time = msgMeta.path("time").asLong(0);
        if (time == 0) {
            // the app's "ZZZZZ" offset reads +00:00 on a device and +0000 on a desktop JVM
            time = java.time.OffsetDateTime.parse(event.get("startDateTime").asText(),
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]")).toInstant().toEpochMilli();
        }
        r.put("srcType", msgMeta.path("srcType").asText(""));
        r.put("context", msgMeta.path("context").asText(""));
        r.put("contextId", msgMeta.path("contextId").asText(""));
        r.put("note", event.path("notes").asText(""));
        r.put("meta", json.convertValue(msgMeta.path("meta"), Map.class));
        r.put("eventId", eventId);
        return time;
    }

    /**
     * {eventId}: the reminder takes the time, note and meta of the event made for its edit (the
     * event it stood on before is dropped). Answers the reminder with its id as rid.
     */
    private StandInServer.Response updateReminder(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        String id = lastSegment(request.path);
        Map<String, Object> r = reminders.get(id);
        JsonNode body = read(request.body);
        if (r == null || body == null) {
            return error(404, "no such reminder");
        }
        Map<String, Object> edited = new LinkedHashMap<>(r);
        long time = fromEvent(body.path("eventId").asText(""), edited);
        if (time == 0) {
            return error(404, "no such event");
        }
        if (time <= System.currentTimeMillis()) {
            return error(400, "the reminder time has passed");
        }
        events.remove(String.valueOf(r.get("eventId")));
        edited.put("time", time);
        edited.put("modifiedAt", System.currentTimeMillis());
        reminders.put(id, edited);
        tell(id, edited, String.valueOf(edited.get("status")));
        Map<String, Object> answer = new LinkedHashMap<>(edited);
        answer.put("rid", id);
        answer.put("completed", "COMPLETE".equals(edited.get("status")));
        return answer(Map.of("ok", true, "data", Map.of("reminder", answer)));
    }

    private StandInServer.Response getReminder(StandInServer.Request request) {
        Map<String, Object> r = reminders.get(lastSegment(request.path));
        if (r == null) {
            return error(404, "no such reminder");
        }
        return answer(Map.of("ok", true, "data", Map.of("reminder", r)));
    }

    /**
     * ?status=PENDING&context=user|stream&contextId=ID: the conversation's reminders in that
     * status, newest first.
     */
    private StandInServer.Response conversationReminders(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : reminderIds()) {
            Map<String, Object> r = reminders.get(id);
            if (r != null && request.param("contextId").equals(r.get("contextId"))
                    && request.param("status").equalsIgnoreCase(String.valueOf(r.get("status")))) {
                out.add(0, r);
            }
        }
        return answer(Map.of("ok", true, "data", Map.of("reminders", out)));
    }

    /** complete, snooze, ...: the reminder's status becomes the move (COMPLETE, SNOOZE ...). */
    private StandInServer.Response moveReminder(StandInServer.Request request) {
        if (Company.caller(request) == null) {
            return error(401, "unknown access token");
        }
        String[] parts = request.path.split("/");
        Map<String, Object> r = reminders.get(parts[parts.length - 2]);
        if (r == null) {
            return error(404, "no such reminder");
        }
        r.put("status", parts[parts.length - 1].toUpperCase());
        r.put("modifiedAt", System.currentTimeMillis());
        tell(parts[parts.length - 2], r, "COMPLETE".equals(r.get("status")) ? "COMPLETED" : String.valueOf(r.get("status")));
        return answer(Map.of("ok", true, "data", Map.of("reminder", r)));
    }

    /** Each pending or snoozed reminder whose time has come is sent (SENT). */
    private void sendDue() {
        for (Map.Entry<String, Map<String, Object>> e : reminders.entrySet()) {
            Map<String, Object> r = e.getValue();
            Object status = r.get("status");
            if (("PENDING".equals(status) || "SNOOZE".equals(status)) && ((Number) r.get("time")).longValue() <= System.currentTimeMillis()) {
                r.put("status", "SENT");
                tell(e.getKey(), r, "SENT");
            }
        }
    }

    /**
     * Tells the sockets of the user who set the reminder that it is now in status: a reminder frame
     * with the reminder, whose meta.data is its message with that message's edited flag.
     */
    @SuppressWarnings("unchecked")
    private void tell(String id, Map<String, Object> r, String status) {
        String owner = owners.get(id);
        ChatRoutes chat = ChatRoutes.of(server);
        if (owner == null || chat == null) {
            return;
        }
        Map<String, Object> reminder = new LinkedHashMap<>(r);
        reminder.put("id", id);
        reminder.put("status", status);
        Map<String, Object> meta = r.get("meta") instanceof Map ? new LinkedHashMap<>((Map<String, Object>) r.get("meta")) : new LinkedHashMap<>();
        if (meta.get("data") instanceof Map) {
            Map<String, Object> data = new LinkedHashMap<>((Map<String, Object>) meta.get("data"));
            Map<String, Object> msgMeta = data.get("msgMeta") instanceof Map ? new LinkedHashMap<>((Map<String, Object>) data.get("msgMeta")) : new LinkedHashMap<>();
            Object ref = meta.get("ref") instanceof Map ? ((Map<String, Object>) meta.get("ref")).get("typeId") : null;
            boolean edited = false;
            for (org.json.JSONObject m : chat.messages(String.valueOf(data.get("convId")))) {
                edited |= m.optString("id").equals(ref) && m.optBoolean("edited");
            }
            msgMeta.put("edited", edited);
            data.put("msgMeta", msgMeta);
            meta.put("data", data);
        }
        reminder.put("meta", meta);
        try {
            chat.tell(owner, ChatRoutes.json("type", "message", "channel", "private/" + Company.ACCOUNT_ID + "/user/" + owner,
                    "userInfo", ChatRoutes.json("userId", owner),
                    "data", ChatRoutes.json("type", "reminder", "data", ChatRoutes.json("reminder", new org.json.JSONObject(json.writeValueAsString(reminder))))));
        } catch (JsonProcessingException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reminder kept under id, or null. */
    public Map<String, Object> reminder(String id) {
        return reminders.get(id);
    }

    /** The ids of the reminders kept, oldest first. */
    public List<String> reminderIds() {
        List<String> out = new ArrayList<>(reminders.keySet());
        out.sort((a, b) -> Integer.compare(Integer.parseInt(a.substring(9)), Integer.parseInt(b.substring(9))));
        return out;
    }

    /**
     * The push the backend sends when the reminder is due: the value of the message's "data" key
     * (type reminder, the reminder's context, time, note and message). Written without spaces, so
     * the start command can hand it on as {@code push data=...}.
     */
    public String reminderPush(String id) {
        Map<String, Object> r = reminders.get(id);
        if (r == null) {
            return null;
        }
        Map<String, Object> meta = r.get("meta") instanceof Map ? (Map<String, Object>) r.get("meta") : Map.of();
        Map<String, Object> data = meta.get("data") instanceof Map ? (Map<String, Object>) meta.get("data") : Map.of();
        Map<String, Object> reminderData = new LinkedHashMap<>(data);
        reminderData.put("status", "SENT");
        Map<String, Object> reminder = new LinkedHashMap<>();
        reminder.put("time", r.get("time"));
        reminder.put("note", r.get("note"));
        reminder.put("meta", Map.of("data", reminderData, "ref", meta.getOrDefault("ref", Map.of())));
        Map<String, Object> pushMeta = new LinkedHashMap<>();
        pushMeta.put("reminderId", id);
        pushMeta.put("context", r.get("context"));
        pushMeta.put("contextId", r.get("contextId"));
        pushMeta.put("reminder", reminder);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("type", "reminder");
        push.put("title", "Reminder");
        push.put("body", String.valueOf(data.getOrDefault("msg", "")));
        push.put("meta", pushMeta);
        try {
            return json.writeValueAsString(push).replace(" ", "\\u0020");
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
