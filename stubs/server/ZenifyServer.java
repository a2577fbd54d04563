/*
 * Stand-in for the app's own HTTP server, which cannot be had here. A small working replacement used
 * by the start and the tests (new ZenifyServer(dir).start(0)), and runnable alone (main).
 *
 * Content (settings, languages, texts, levels, reminders, secret key) comes from data.json in the data
 * folder, media from its media/ folder. Users, done marks, purchases, feedback and language choices
 * live in memory for the run. The app reaches it through the JVM proxy settings, so requests arrive in
 * proxy form (GET http://any.host/path): every request is routed by the URI's path only. It listens on
 * 127.0.0.1 only and contacts nothing.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZenifyServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /** An account, kept for the run. */
    private static class User {
        final int id;
        String email, name = "", surname = "", language = "en";
        boolean bought;

        User(int id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    /** A done mark: the user did the task (English task id) at that date ("yyyy-MM-dd HH:mm"). */
    private record Mark(int memberId, int taskId, String date) {}

    /** An HTTP status plus a JSON body. */
    private record Reply(int status, JsonElement body) {}

    private final JsonObject data;
    private final File mediaDir;
    private final String secretKey;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Mark> marks = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();
    private int nextUserId = 1;

    private HttpServer http;
    private ExecutorService pool;

    public ZenifyServer(File dataDir) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8);
        data = new JsonParser().parse(text).getAsJsonObject();
        secretKey = data.get("secret_key").getAsString();
        mediaDir = new File(dataDir, "media");
    }

    /** Binds 127.0.0.1 on the port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        try {
            int bound = new ZenifyServer(dir).start(port);
            System.out.println("ZenifyServer listening on http://127.0.0.1:" + bound + " (data: " + dir.getPath() + ")");
        } catch (IOException e) {
            System.err.println("ZenifyServer could not start: " + e);
            System.exit(1);
        }
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path != null && path.startsWith("/images/")) {
                serveMedia(ex, method, path.substring("/images/".length()));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if (!body.trim().startsWith("{")) {
                params.putAll(form(body));
            }
            Reply reply;
            try {
                reply = api(method + " " + path, params, body);
            } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
                reply = error(400, "bad request: " + e.getMessage());
            }
            send(ex, reply.status(), JSON_TYPE, GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON_TYPE, GSON.toJson(error(500, "server error").body()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized Reply api(String route, Map<String, String> p, String body) {
        switch (route) {
            case "GET /api/settings":
                return ok(data.get("settings"));
            case "GET /api/languages":
                return ok(data.get("languages"));
            case "GET /api/texts":
                return ok(texts(p.get("language")));
            case "GET /api/reminders":
                return ok(data.getAsJsonObject("reminders").get(lang(p.get("language"))));
            case "POST /api/register":
                return register(p.getOrDefault("email", "").trim());
            case "POST /api/signup":
                return signup(p);
            case "POST /api/edit":
                return edit(new JsonParser().parse(body).getAsJsonObject());
            case "POST /api/buy": {
                User u = users.get(num(p.get("member_id")));
                if (u == null) return code(404);
                u.bought = true;
                return code(201);
            }
            case "GET /api/user": {
                if (!secretKey.equals(p.get("secret_key"))) return error(403, "wrong secret key");
                User u = users.get(num(p.get("member_id")));
                return u == null ? error(404, "no such user") : ok(record(u));
            }
            case "GET /api/levels":
                return ok(levels(num(p.get("member_id")), p.get("language")));
            case "POST /api/task_done":
                return taskDone(p);
            case "POST /api/feedback": {
                String message = p.getOrDefault("message", "").trim();
                if (message.isEmpty()) return error(400, "empty message");
                String email = p.getOrDefault("email", "");
                feedback.add(new String[] {email, message});
                System.out.println("Feedback from " + email + ": " + message);
                return code(201);
            }
            case "POST /api/language": {
                String language = lang(p.get("language"));
                User u = users.get(num(p.get("member_id")));
                if (u != null) u.language = language;
                return ok(texts(language));
            }
            default:
                return error(404, "not found");
        }
    }

    private Reply register(String email) {
        if (email.isEmpty()) return error(400, "email missing");
        if (userByEmail(email) != null) return code(444);
        User u = newUser(email);
        JsonObject answer = code(201).body().getAsJsonObject();
        answer.addProperty("m_user", u.id);
        return ok(answer);
    }

    private Reply signup(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (email.isEmpty()) return error(400, "email missing");
        User u = userByEmail(email);
        if (u == null) u = newUser(email);
        if (!p.getOrDefault("name", "").isEmpty()) u.name = p.get("name");
        if (!p.getOrDefault("surname", "").isEmpty()) u.surname = p.get("surname");
        JsonObject answer = record(u);
        answer.addProperty("code", 201);
        return ok(answer);
    }

    /** Profile update (a JSON body): "password" carries the account's new e-mail. */
    private Reply edit(JsonObject json) {
        String email = json.has("password") ? json.get("password").getAsString() : null;
        User u = users.get(json.has("id") ? json.get("id").getAsInt() : -1);
        if (u == null) return code(404);
        if (email != null && !email.trim().isEmpty()) {
            User other = userByEmail(email.trim());
            if (other != null && other != u) return code(444);
            u.email = email.trim();
        }
        return code(201);
    }

    private Reply taskDone(Map<String, String> p) {
        if (!secretKey.equals(p.get("secret_key"))) return error(403, "wrong secret key");
        int memberId = num(p.get("member_id"));
        int levelId = num(p.get("level_id"));
        int taskId = num(p.get("task_id"));
        JsonObject level = levelById(levelId);
        boolean found = false;
        if (level != null) {
            for (JsonElement t : level.getAsJsonArray("tasks")) {
                found |= englishId(t.getAsJsonObject()) == taskId;
            }
        }
        if (!found) return code(333);
        String date = p.getOrDefault("time_done", "").trim();
        if (date.isEmpty()) date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        Mark mark = new Mark(memberId, taskId, date);
        if (!marks.contains(mark)) marks.add(mark);
        return code(201);
    }

    /** The levels of a language with the user's purchase and done marks (unknown users: nothing done, not bought). */
    private JsonArray levels(int memberId, String language) {
        User u = users.get(memberId);
        if (language == null && u != null) language = u.language;
        boolean bought = u != null && u.bought;
        JsonArray out = new JsonArray();
        for (JsonElement l : data.getAsJsonObject("levels").getAsJsonArray(lang(language))) {
            JsonObject level = l.getAsJsonObject();
            int cost = level.get("cost").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", level.get("id").getAsInt());
            o.addProperty("level_title", level.get("level_title").getAsInt());
            o.addProperty("cost", cost);
            o.addProperty("buy", bought || cost == 0 ? 0 : 1);
            boolean allDone = true;
            JsonArray tasks = new JsonArray();
            for (JsonElement t : level.getAsJsonArray("tasks")) {
                JsonObject task = t.getAsJsonObject();
                JsonArray dates = new JsonArray();
                for (Mark m : marks) {
                    if (m.memberId() == memberId && m.taskId() == englishId(task)) {
                        JsonObject date = new JsonObject();
                        date.addProperty("date", m.date());
                        dates.add(date);
                    }
                }
                JsonObject to = new JsonObject();
                to.addProperty("id", task.get("id").getAsInt());
                to.addProperty("task", task.get("task").getAsString());
                to.addProperty("sound", task.has("sound") ? task.get("sound").getAsString() : "");
                to.addProperty("image_url", task.has("image_url") ? task.get("image_url").getAsString() : "");
                to.addProperty("parent_id", task.has("parent_id") ? task.get("parent_id").getAsInt() : 0);
                to.addProperty("done", dates.size() > 0 ? 1 : 0);
                to.add("time_done", dates);
                tasks.add(to);
                allDone &= dates.size() > 0;
            }
            o.addProperty("done", allDone);
            o.add("tasks", tasks);
            out.add(o);
        }
        return out;
    }

    // ---- media ----

    private void serveMedia(HttpExchange ex, String method, String rest) throws IOException {
        File dir = mediaDir;
        String name = rest;
        if (rest.startsWith("sounds/")) {
            dir = new File(mediaDir, "sounds");
            name = rest.substring("sounds/".length());
        }
        File file = new File(dir, name);
        if (!method.equals("GET") || name.isEmpty() || name.contains("..") || name.contains("/")
                || name.contains("\\") || !file.isFile()) {
            send(ex, 404, JSON_TYPE, GSON.toJson(error(404, "not found").body()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The language code when the data file has texts for it, else English. */
    private String lang(String code) {
        return code != null && data.getAsJsonObject("texts").has(code) ? code : "en";
    }

    private JsonElement texts(String code) {
        return data.getAsJsonObject("texts").get(lang(code));
    }

    private JsonObject levelById(int id) {
        for (Map.Entry<String, JsonElement> language : data.getAsJsonObject("levels").entrySet()) {
            for (JsonElement l : language.getValue().getAsJsonArray()) {
                if (l.getAsJsonObject().get("id").getAsInt() == id) return l.getAsJsonObject();
            }
        }
        return null;
    }

    /** Done marks are kept by the English task id: the parent id for other languages. */
    private static int englishId(JsonObject task) {
        int parent = task.has("parent_id") ? task.get("parent_id").getAsInt() : 0;
        return parent != 0 ? parent : task.get("id").getAsInt();
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private User newUser(String email) {
        User u = new User(nextUserId++, email);
        users.put(u.id, u);
        return u;
    }

    private static JsonObject record(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("name", u.name);
        o.addProperty("surname", u.surname);
        o.addProperty("buy_done", u.bought ? 1 : 0);
        return o;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return ok(o);
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, o);
    }
}
