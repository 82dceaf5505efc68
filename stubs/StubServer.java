// STAND-IN for the app's servers, which can't be had here: one small local HTTP server on 127.0.0.1
// that computes every answer from its data file (stubs/data.json, or the file named by the system
// property fennerio.stub.data) and the request, and serves its own media files from stubs/media/.
//
// Start it from the project root (port 8080 unless given):
//   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/StubServer.java [port]
// (if the jar is missing: mvn dependency:get -Dartifact=com.google.code.gson:gson:2.10.1)
// and point the app at it with the Java system property -Dfennerio.stub.url=http://127.0.0.1:<port>
// (read in ApiClient). Tests call StubServer.start() (free port, returns the base URL) and stop().
//
// It stands in for:
// - the activation server, the app's licence check: POST /flixer_api/api.php with form mac+pass or
//   code+signature. It always refuses: every device is answered status "invalid" (not registered).
// - the content proxy: GET /flixer_media_api.php?app_key&action=get_vod_categories | get_vod_streams
//   | get_series_categories | get_series [&category_id&limit&page] | get_vod_info&vod_id
//   | get_series_info&series_id | play_movie&stream_id&ext | play_series&episode_id&ext, for any app_key.
// - the provider: GET /player_api.php?username&password (no action: the profile) [&action=
//   get_live_categories | get_live_streams[&category_id] | get_short_epg&stream_id
//   | get_simple_data_table&stream_id], and GET /live/<user>/<pass>/<id>.<ts|m3u8>; accounts are checked.
// - the live bridge: GET /live_bridge.php?server&username&password&action=get_live_categories
//   | get_live_streams[&category_id]: the same lists, with the live groups, for the account given.
// - the update gateway: GET /app_update.php?timeout: the newest version in the data.
// Playback URLs it hands out are its own: /movie/<id>.<ext>, /series/<episode id>.<ext>; images and
// the APK are /media/<file>.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Path MEDIA = Paths.get("stubs", "media");
    private static final DateTimeFormatter EPG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static HttpServer running;
    private final JsonObject data;

    /** An answer other than 200: its status and JSON body. */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        Fail(int status, String message) {
            this(status, obj("status", "error", "message", message));
        }
    }

    private StubServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-ins on " + start(dataFile(), args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the stand-ins on a free port with the default data; returns "http://127.0.0.1:PORT". */
    public static String start() throws IOException {
        return start(dataFile(), 0);
    }

    /** Starts another stand-in on its own port; those started before keep running. */
    public static synchronized String start(Path dataFile, int port) throws IOException {
        StubServer stub = new StubServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        running = server;
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Ends the stand-in started last. */
    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    private static Path dataFile() {
        return Paths.get(System.getProperty("fennerio.stub.data", "stubs/data.json"));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            // Every URL it hands out is built from the Host the request came to.
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            try {
                if (path.equals("/flixer_api/api.php")) activation(ex);
                else if (path.equals("/flixer_media_api.php")) json(ex, proxy(q, base));
                else if (path.equals("/player_api.php")) json(ex, provider(q, base));
                else if (path.equals("/live_bridge.php")) json(ex, bridge(q, base));
                else if (path.equals("/app_update.php")) json(ex, update(base));
                else if (path.startsWith("/live/")) liveStream(ex, path.split("/"));
                else if (path.startsWith("/movie/")) vodFile(ex, path.substring(7), false);
                else if (path.startsWith("/series/")) vodFile(ex, path.substring(8), true);
                else if (path.startsWith("/media/")) file(ex, path.substring(7));
                else throw new Fail(404, "no such path " + path);
            } catch (Fail fail) {
                send(ex, fail.status, "application/json; charset=utf-8", GSON.toJson(fail.body).getBytes(UTF_8));
            } catch (NumberFormatException bad) {
                send(ex, 400, "application/json; charset=utf-8", GSON.toJson(obj("status", "error", "message", "bad number: " + bad.getMessage())).getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    // ── Activation: the licence check's stand-in refuses every device ──────────

    private void activation(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) throw new Fail(405, "POST only");
        Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        String who = form.containsKey("mac") ? "device " + form.get("mac") : form.containsKey("code") ? "code " + form.get("code") : null;
        if (who == null) throw new Fail(400, "mac or code required");
        json(ex, obj("status", "invalid", "message", "The " + who + " is not registered."));
    }

    // ── Content proxy ─────────────────────────────────────────────────────────

    private JsonElement proxy(Map<String, String> q, String base) {
        if (q.getOrDefault("app_key", "").isBlank()) throw new Fail(403, "app_key required");
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "get_vod_categories": return categories("vod_categories", false);
            case "get_series_categories": return categories("series_categories", false);
            case "get_vod_streams": return list("movies", q, true, m -> movieItem(m, base));
            case "get_series": return list("series", q, true, s -> seriesItem(s, base));
            case "get_vod_info": return movieInfo(find("movies", "stream_id", q.get("vod_id")), base);
            case "get_series_info": return seriesInfo(find("series", "series_id", q.get("series_id")), base);
            case "play_movie":
                return obj("url", base + "/movie/" + find("movies", "stream_id", q.get("stream_id")).get("stream_id").getAsString() + "." + required(q, "ext"));
            case "play_series":
                return obj("url", base + "/series/" + episode(q.get("episode_id")).get("id").getAsString() + "." + required(q, "ext"));
            default: throw new Fail(400, "unknown action " + action);
        }
    }

    private JsonObject movieItem(JsonObject m, String base) {
        return obj("name", m.get("name"), "stream_id", m.get("stream_id"), "stream_type", "movie", "stream_icon", media(base, m, "image"),
                "rating", m.get("rating"), "added", m.get("added"), "year", year(m), "plot", m.get("plot"), "genre", m.get("genre"),
                "category_id", m.get("category_id"), "container_extension", m.get("container_extension"));
    }

    private JsonObject movieInfo(JsonObject m, String base) {
        JsonObject info = obj("name", m.get("name"), "o_name", m.get("name"), "plot", m.get("plot"), "movie_image", media(base, m, "image"),
                "cover_big", media(base, m, "image"), "backdrop_path", backdrops(base, m), "rating", m.get("rating"), "genre", m.get("genre"),
                "releasedate", m.get("released"), "duration", m.get("duration"), "country", m.get("country"),
                "director", m.get("director"), "cast", m.get("cast"));
        return obj("info", info, "movie_data", obj("stream_id", m.get("stream_id"), "name", m.get("name"),
                "container_extension", m.get("container_extension"), "category_id", m.get("category_id")));
    }

    private JsonObject seriesItem(JsonObject s, String base) {
        return obj("name", s.get("name"), "series_id", s.get("series_id"), "cover", media(base, s, "image"), "plot", s.get("plot"),
                "cast", s.get("cast"), "director", s.get("director"), "genre", s.get("genre"), "releaseDate", s.get("released"),
                "year", year(s), "added", s.get("added"), "rating", s.get("rating"), "episode_run_time", s.get("episode_run_time"),
                "category_id", s.get("category_id"));
    }

    private JsonObject seriesInfo(JsonObject s, String base) {
        JsonObject info = seriesItem(s, base);
        info.add("backdrop_path", backdrops(base, s));
        JsonObject episodes = new JsonObject();
        for (Map.Entry<String, JsonElement> season : s.getAsJsonObject("seasons").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : season.getValue().getAsJsonArray()) {
                JsonObject ep = e.getAsJsonObject();
                list.add(obj("id", ep.get("id"), "episode_num", ep.get("episode_num"), "title", ep.get("title"),
                        "container_extension", ep.get("container_extension"), "season", Integer.parseInt(season.getKey())));
            }
            episodes.add(season.getKey(), list);
        }
        return obj("info", info, "episodes", episodes);
    }

    // ── Provider ─────────────────────────────────────────────────────────────

    private JsonElement provider(Map<String, String> q, String base) {
        JsonObject account = account(q.get("username"), q.get("password"));
        if (account == null) throw new Fail(401, obj("user_info", obj("auth", 0)));
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "": {
                long exp = account.get("exp_date").getAsLong();
                return obj("user_info", obj("username", account.get("username"), "auth", 1,
                        "status", exp > Instant.now().getEpochSecond() ? "Active" : "Expired", "exp_date", String.valueOf(exp)));
            }
            case "get_live_categories": return categories("live_categories", false);
            case "get_live_streams": return list("channels", q, false, c -> channel(c, base));
            case "get_short_epg": return epg(q.get("stream_id"), true);
            case "get_simple_data_table": return epg(q.get("stream_id"), false);
            default: throw new Fail(400, "unknown action " + action);
        }
    }

    private JsonObject channel(JsonObject c, String base) {
        return obj("num", c.get("num"), "name", c.get("name"), "stream_type", "live", "stream_id", c.get("stream_id"),
                "stream_icon", media(base, c, "icon"), "category_id", c.get("category_id"), "container_extension", c.get("container_extension"));
    }

    // The channel's schedule repeats back to back from local midnight: the short EPG is the programme
    // on air and the next three, the data table the whole day. Texts are Base64, as providers send them.
    private JsonObject epg(String streamId, boolean onlyNext) {
        JsonObject channel = find("channels", "stream_id", streamId);
        JsonArray schedule = channel.has("epg") ? data.getAsJsonObject("schedules").getAsJsonArray(channel.get("epg").getAsString()) : new JsonArray();
        ZoneId zone = ZoneId.systemDefault();
        long now = Instant.now().getEpochSecond();
        long start = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
        long dayEnd = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toEpochSecond();
        JsonArray listings = new JsonArray();
        for (int i = 0; schedule.size() > 0 && (onlyNext ? listings.size() < 4 : start < dayEnd); i++) {
            JsonObject programme = schedule.get(i % schedule.size()).getAsJsonObject();
            long end = start + programme.get("minutes").getAsLong() * 60;
            if (!onlyNext || end > now) {
                listings.add(obj("title", base64(programme.get("title")), "description", base64(programme.get("description")),
                        "start", EPG_TIME.format(Instant.ofEpochSecond(start).atZone(zone)), "end", EPG_TIME.format(Instant.ofEpochSecond(end).atZone(zone)),
                        "start_timestamp", String.valueOf(start), "stop_timestamp", String.valueOf(end)));
            }
            start = end;
        }
        return obj("epg_listings", listings);
    }

    private void liveStream(HttpExchange ex, String[] parts) throws IOException {
        // parts: "", "live", user, pass, "<id>.<ext>"
        if (parts.length != 5 || !parts[4].contains(".")) throw new Fail(404, "expected /live/<user>/<pass>/<id>.<ext>");
        JsonObject account = account(parts[2], parts[3]);
        if (account == null) throw new Fail(401, "invalid account");
        if (account.get("exp_date").getAsLong() <= Instant.now().getEpochSecond()) throw new Fail(403, "account expired");
        String id = parts[4].substring(0, parts[4].lastIndexOf('.'));
        String ext = parts[4].substring(parts[4].lastIndexOf('.') + 1);
        JsonObject channel = find("channels", "stream_id", id);
        if (ext.equals("ts")) {
            file(ex, channel.get("file").getAsString());
        } else if (ext.equals("m3u8")) {
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\n" + id + ".ts\n#EXT-X-ENDLIST\n";
            send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(UTF_8));
        } else {
            throw new Fail(404, "no ." + ext + " stream");
        }
    }

    // ── Live bridge: the provider's live lists, with the live groups, for the account given ──

    private JsonElement bridge(Map<String, String> q, String base) {
        if (q.getOrDefault("server", "").isBlank()) throw new Fail(400, "server required");
        if (account(q.get("username"), q.get("password")) == null) throw new Fail(401, "invalid account");
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "get_live_categories": return categories("live_categories", true);
            case "get_live_streams": return list("channels", q, false, c -> channel(c, base));
            default: throw new Fail(400, "unknown action " + action);
        }
    }

    // ── Update gateway ───────────────────────────────────────────────────────

    private JsonObject update(String base) {
        JsonObject newest = null;
        for (JsonElement e : data.getAsJsonArray("updates")) {
            if (newest == null || e.getAsJsonObject().get("version_code").getAsInt() > newest.get("version_code").getAsInt()) newest = e.getAsJsonObject();
        }
        if (newest == null) return obj("has_update", false);
        return obj("has_update", true, "force_update", newest.get("force_update"), "apk_url", media(base, newest, "apk"),
                "latest_version_name", newest.get("version_name"), "latest_version_code", newest.get("version_code"), "changelog", newest.get("changelog"));
    }

    // ── Data ─────────────────────────────────────────────────────────────────

    private JsonArray categories(String name, boolean withGroups) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject category = obj("category_id", c.get("category_id"), "category_name", c.get("category_name"));
            if (withGroups && c.has("group")) {
                JsonObject group = data.getAsJsonObject("live_groups").getAsJsonObject(c.get("group").getAsString());
                category.add("anybox_group_id", c.get("group"));
                category.add("anybox_group_name", group.get("name"));
                if (group.has("icon")) category.add("anybox_group_icon", group.get("icon"));
            }
            out.add(category);
        }
        return out;
    }

    // The list in data order, only the given category_id when one is asked for; paged lists give page
    // `page` (from 1) of `limit` items, or everything without a limit.
    private JsonArray list(String name, Map<String, String> q, boolean paged, Function<JsonObject, JsonObject> view) {
        String category = q.get("category_id");
        int limit = paged ? Integer.parseInt(q.getOrDefault("limit", "0")) : 0;
        int skip = limit > 0 ? Math.max(0, Integer.parseInt(q.getOrDefault("page", "1")) - 1) * limit : 0;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject item = e.getAsJsonObject();
            if (category != null && !category.equals(item.get("category_id").getAsString())) continue;
            if (skip-- > 0) continue;
            if (limit > 0 && out.size() == limit) break;
            out.add(view.apply(item));
        }
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) throw new Fail(400, key + " required");
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new Fail(404, "no " + key + " " + value + " in " + list);
    }

    private JsonObject episode(String id) {
        if (id == null) throw new Fail(400, "episode_id required");
        for (JsonElement s : data.getAsJsonArray("series")) {
            for (Map.Entry<String, JsonElement> season : s.getAsJsonObject().getAsJsonObject("seasons").entrySet()) {
                for (JsonElement ep : season.getValue().getAsJsonArray()) {
                    if (ep.getAsJsonObject().get("id").getAsString().equals(id)) return ep.getAsJsonObject();
                }
            }
        }
        throw new Fail(404, "no episode " + id);
    }

    private JsonObject account(String username, String password) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(username) && a.get("password").getAsString().equals(password)) return a;
        }
        return null;
    }

    // /movie/<stream id>.<ext> or /series/<episode id>.<ext>: the item's file, when ext is its container.
    private void vodFile(HttpExchange ex, String name, boolean isEpisode) throws IOException {
        int dot = name.lastIndexOf('.');
        if (dot < 0) throw new Fail(404, "expected <id>.<ext>");
        JsonObject item = isEpisode ? episode(name.substring(0, dot)) : find("movies", "stream_id", name.substring(0, dot));
        if (!item.get("container_extension").getAsString().equals(name.substring(dot + 1))) throw new Fail(404, "no ." + name.substring(dot + 1) + " file");
        file(ex, item.get("file").getAsString());
    }

    private static void file(HttpExchange ex, String name) throws IOException {
        Path path = MEDIA.resolve(name).normalize();
        if (!path.startsWith(MEDIA) || !Files.isRegularFile(path)) throw new Fail(404, "no media " + name);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".ts") ? "video/mp2t" : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(path));
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static String media(String base, JsonObject item, String key) {
        return item.has(key) ? base + "/media/" + item.get(key).getAsString() : null;
    }

    private static JsonArray backdrops(String base, JsonObject item) {
        JsonArray urls = new JsonArray();
        if (item.has("backdrop")) urls.add(media(base, item, "backdrop"));
        return urls;
    }

    private static String year(JsonObject item) {
        return item.has("released") ? item.get("released").getAsString().substring(0, 4) : null;
    }

    private static String base64(JsonElement text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getAsString().getBytes(UTF_8));
    }

    private static String required(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isBlank()) throw new Fail(400, key + " required");
        return value;
    }

    /** A JSON object from key/value pairs; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
