// Stand-in for the app's server, which can't be had here: a small HTTP server (JDK HttpServer + Gson) that answers the endpoints the app and its pick-up library call, from stubs/server/data.json, keeping changes in memory.
// Beside it, the school-bus socket (netty-socketio) on the next port, which sends the registered guardians where their travels' buses are.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Serves the app's HTTP endpoints from one in-memory JSON tree (data) and runs a socket.io server
 * that pushes bus positions. serve turns each request into a Req and finds a Route by path. It
 * then runs the handler while holding this object's lock. The socket listeners, the bus ticker and
 * the public query methods take the same lock, so only one thread at a time reads or changes the
 * tree, outbox, codes, revoked, calls and followers. Nothing is written back to the data file.
 */
public class StubServer {

    /**
     * The socket.io server listens on the next port, so 8090 by default.
     */
    public static final int DEFAULT_PORT = 8089;
    /** returnID for a token that was valid but has been logged off (session expired). */
    public static final int SESSION_EXPIRED = -10;
    /**
     * A login code stays valid for 300000 ms after it is sent; another code for the same address
     * is refused for 30000 ms after the last one.
     */
    private static final long CODE_VALID_MS = 5 * 60 * 1000, CODE_RESEND_MS = 30 * 1000;
    /**
     * Call hours, covid report dates and bus update stamps are read in this zone; schedule uses
     * the JVM's default zone and insideHours uses each waiting area's own zone.
     */
    private static final ZoneId SCHOOL_ZONE = ZoneId.of("America/Sao_Paulo");
    /**
     * GSON turns plain values into trees in obj and writes the 500 reply; JSON_OUT writes every
     * other JSON reply with HTML escaping off, so '<', '=' and '&' in URLs and HTML text go out as
     * written.
     */
    private static final Gson GSON = new Gson(), JSON_OUT = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The handler's result picks the reply type in serve: a String is sent as HTML, a byte[] as it
     * is, and anything else is cast to JsonElement, where a failed cast ends as a 500.
     */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /**
     * p holds the query and body parameters merged, token comes from the Bearer header or the
     * "token" parameter, and serve sets user before the handler runs.
     */
    static class Req {
        final Map<String, String> p;
        final String token;
        JsonObject user;

        Req(Map<String, String> p, String token) {
            this.p = p;
            this.token = token;
        }

        /**
         * An absent parameter reads as "" and values are trimmed, so handlers test isEmpty rather
         * than null.
         */
        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        /**
         * An absent or unparsable value gives def: "abc" gives def, and " 7 " gives 7 because get
         * trims it.
         */
        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /**
     * With auth set, the handler runs only once a user has been found for the token, so such
     * handlers use r.user without a null check.
     */
    private static class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    /**
     * Four threads take HTTP requests, but their handlers queue on the server's lock.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    /**
     * Keyed by the path from "v1/" on (or the path without leading slashes), as serve computes it.
     */
    private final Map<String, Route> routes = new HashMap<>();
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** Messages sent (SMS to a phone's digits, e-mail to an address), oldest first. */
    private final Map<String, List<String>> outbox = new HashMap<>();
    /** Pending login codes by phone digits or e-mail: {code, sentAt, expiresAt}. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** Logged-off tokens and the user they belonged to. */
    private final Map<String, String> revoked = new HashMap<>();
    /**
     * Queued pick-up calls, emergencies, QR reads and sent logs. callStudent scans it for earlier
     * "call" entries of a student.
     */
    private final List<JsonObject> calls = new ArrayList<>();
    /** Pictures sent by the app, by file name. */
    private final Map<String, byte[]> photos = new HashMap<>();
    /** The bus-tracking socket (socket.io), on the port after the HTTP one (the app's schoolbus_socket_url). */
    private final SocketIOServer socket;
    /**
     * One thread moves the buses, so ticks never overlap each other.
     */
    private final ScheduledExecutorService buses = Executors.newSingleThreadScheduledExecutor();
    /** Each socket client and the travels its guardian registered for. */
    private final Map<SocketIOClient, List<JsonObject>> followers = new HashMap<>();
    /** The last id given to a map stop the app sent new (id 0). */
    private int lastStopID = 100;
    /** While set, every reply is cut short: the connection drops halfway through its body. */
    private volatile boolean cutReplies;

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        addRoutes();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port + 1);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.addEventListener("message", String.class, (client, message, ack) -> client.sendEvent("message", register(client, message)));
        socket.addDisconnectListener(client -> forget(client));
    }

    /**
     * Reads the data file as a UTF-8 JSON object, starts HTTP and socket.io, then moves the buses
     * every 500 ms after a first 500 ms wait. An I/O failure is rethrown as IllegalStateException
     * naming the port.
     */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port, JsonParser.parseString(
                    new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            s.http.start();
            s.socket.start();
            s.buses.scheduleAtFixedRate(s::moveBuses, 500, 500, TimeUnit.MILLISECONDS);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    /**
     * HTTP stops with no grace period, worker threads are interrupted, bus ticks end and the
     * socket closes; every change made while running is lost.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        buses.shutdownNow();
        socket.stop();
    }

    /** Plays a connection that drops halfway through each reply (true), or a sound one again (false). */
    public void cutReplies(boolean on) {
        // Volatile, so HTTP threads see the switch at once without taking the lock.
        cutReplies = on;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last message sent to a phone (digits, e.g. "5511912345678") or an e-mail address, or null. */
    public synchronized String lastMessage(String to) {
        // The address is normalized as send stored it: "+55 (11) 91234-5678" and "5511912345678"
        // reach the same list, and e-mails are matched in lower case.
        List<String> l = outbox.get(key(to));
        return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The pick-up calls queued so far (callStudent, callEmergency, QR reads), oldest first. */
    public synchronized List<JsonObject> calls() {
        // Deep copies, so a caller that changes them leaves the server's queue untouched.
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject c : calls) copy.add(c.deepCopy());
        return copy;
    }

    /** A copy of a user's stored record, found by e-mail. */
    public synchronized JsonObject user(String email) {
        // The e-mail is matched without regard to case, through userBy.
        JsonObject u = userBy("userEmail", email);
        return u == null ? null : u.deepCopy();
    }

    public static void main(String[] args) {
        // The only argument is the port; a non-numeric one throws NumberFormatException before
        // anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("Stub server answering on " + s.baseUrl());
    }

    /**
     * The stubserver.data system property wins. Otherwise each folder from the working directory
     * up is tried for stubs/server/data.json. The last fallback is a relative path, whose read
     * fails in start when it does not exist.
     */
    private static File dataFile() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return new File(prop);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) return f;
        }
        return new File("stubs/server/data.json");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        // Any failure below replaces this status with 500 in the catch block.
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            int v1 = path.indexOf("/v1/");
            // "/api/v1/user/login" gives "v1/user/login"; with no "/v1/" the leading slashes go,
            // so "/oauth/authorize" gives "oauth/authorize" and "/" gives "".
            String key = v1 >= 0 ? path.substring(v1 + 1) : path.replaceFirst("^/+", "");
            Map<String, String> params = new LinkedHashMap<>();
            // Query and body go into one map; a body parameter with the same name as a query one
            // replaces it.
            parseForm(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // The header wins over the "token" parameter; substring(7) skips "Bearer ".
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : params.get("token");
            Route route = routes.get(key);
            Object out;
            // Checked before the route table. A non-png name comes back as a String, and the
            // String branch below then resets the type to HTML.
            if (key.startsWith("files/")) {
                out = file(key.substring(6));
                type = key.endsWith(".jpg") ? "image/jpeg" : "image/png";
            } else if (route == null) {
                status = 404;
                out = reply(-404, "Not found: " + key, null);
            } else {
                // Lock held while the user is resolved and the handler runs, so each request sees
                // and leaves the tree whole.
                synchronized (this) {
                    Req r = new Req(params, token);
                    // A request without a token gets no user, so an auth route then answers 401.
                    r.user = token == null ? null : userByToken(token);
                    if (route.auth && r.user == null) {
                        // A logged-off token still names its former user, so the reply can say the
                        // session expired instead of refusing the request.
                        if (token != null && revoked.containsKey(token)) {
                            // an ended session: a call lists the students asked for, each refused with -3; other answers
                            // carry an empty info, as the app's handlers read it whatever the code
                            r.user = userBy("userID", revoked.get(token));
                            out = key.equals("v1/user/callStudent") ? callStudent(r, -3) : reply(SESSION_EXPIRED, "Session expired", new JsonObject());
                        } else {
                            // An unknown token gets HTTP 401; the session-expired branch above
                            // keeps status 200.
                            status = 401;
                            out = reply(-3, "Unauthorized", null);
                        }
                    } else {
                        out = route.handler.handle(r);
                    }
                }
            }
            // Only a String result is sent as HTML; a byte[] keeps the type set above (JSON, or
            // image for files).
            if (out instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) out).getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof byte[]) {
                body = (byte[]) out;
            } else {
                body = JSON_OUT.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            }
            System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + key + " -> " + status);
        } catch (Exception e) {
            // Any exception, from parsing or from a handler, becomes HTTP 500 with returnID -99
            // and the exception text as returnDescr.
            status = 500;
            body = GSON.toJson(reply(-99, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
            System.out.println("[stub-server] " + ex.getRequestURI() + " -> 500 " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close"); // no kept-alive connection outlives stop(): a stopped server refuses at once
        if (cutReplies) { // the headers and half the body go out, then the connection drops
            // A length of 0 asks for chunked encoding, so the client never gets the end of the
            // body.
            ex.sendResponseHeaders(status, 0);
            ex.getResponseBody().write(body, 0, body.length / 2);
            ex.getResponseBody().flush();
            // The exception leaves serve, so the exchange is never closed normally.
            throw new IOException("reply cut short");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * "a=1&b&a=2" stores a="2" and b="": a pair without '=' gets an empty value, and a later
     * duplicate replaces an earlier one. Keys and values are URL-decoded, so '+' becomes a space.
     */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Keeps a sent picture (base64) and gives the address it is served at. */
    private String keepPhoto(String prefix, String base64) {
        // The name is the prefix, a dash, six random digits and ".jpg". Text that is not valid
        // base64 throws IllegalArgumentException, which serve turns into a 500.
        String name = prefix + "-" + newCode(6) + ".jpg";
        photos.put(name, java.util.Base64.getDecoder().decode(base64));
        return baseUrl() + "files/" + name;
    }

    private Object file(String name) throws IOException {
        // Kept photos come first. Other names give a small HTML page, with '<' replaced by a
        // space. A ".png" name gives a 64×64 square of one colour whose hue is the name hash's low
        // 8 bits over 255; for example, 128 gives a hue of about 0.502.
        if (photos.containsKey(name)) return photos.get(name);
        if (!name.endsWith(".png")) {
            return "<html><body><h2>" + name.replace('<', ' ') + "</h2><p>Escola Exemplo</p></body></html>";
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject reply(int id, String descr, JsonElement info) {
        // Most replies share this shape:
        // {"infoReturn":{"returnID":..,"returnDescr":..},"info":..}, with info left out when null.
        JsonObject r = new JsonObject();
        JsonObject ir = new JsonObject();
        ir.addProperty("returnID", id);
        ir.addProperty("returnDescr", descr);
        r.add("infoReturn", ir);
        if (info != null) r.add("info", info);
        return r;
    }

    /**
     * Arguments come in key/value pairs, and each value becomes a tree through Gson. An odd count
     * fails with an index out of bounds.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private JsonArray arr(String name) {
        // A collection missing from the data file is created empty, so lookups see no entries and
        // later adds are kept.
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    private static String str(JsonObject o, String k) {
        // An absent or JSON-null field reads as "". A number reads as its text, so 12 compares
        // equal to "12" in find.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String digits(String s) {
        // "(11) 9123-4567" gives "1191234567"; null gives "".
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String key(String to) {
        // The key is an e-mail when it has '@' (trimmed, lower case), otherwise only the digits.
        return to.contains("@") ? to.trim().toLowerCase() : digits(to);
    }

    /**
     * Returns the first entry whose field, read as text by str, equals the value exactly.
     */
    private JsonObject find(String array, String field, String value) {
        for (JsonElement e : arr(array)) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userBy(String field, String value) {
        // An empty or null value finds no one, so records whose field is empty, such as a
        // logged-off user's token, never match.
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, field).equalsIgnoreCase(value)) return u;
        }
        return null;
    }

    private JsonObject userByPhone(String phone) {
        String d = digits(phone);
        // Fewer than 8 digits finds no one. A match needs equal digits, or one number ending the
        // other, so "11912345678" finds a stored "+55 11 91234-5678". The first such user in file
        // order wins.
        if (d.length() < 8) return null;
        for (JsonElement e : arr("users")) {
            String mine = digits(str(e.getAsJsonObject(), "userPhone"));
            if (!mine.isEmpty() && (mine.equals(d) || mine.endsWith(d) || d.endsWith(mine))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userByToken(String token) {
        return token.isEmpty() ? null : userBy("token", token);
    }

    private static String firstStudent(JsonObject user) {
        // Throws when the user has no students; loginReply refuses such users before they get a
        // token.
        return user.getAsJsonArray("studentIDs").get(0).getAsString();
    }

    private boolean ownsStudent(JsonObject user, String studentID) {
        // The id is compared as a JSON string, so it matches only string entries in the user's
        // studentIDs.
        return user.getAsJsonArray("studentIDs").contains(GSON.toJsonTree(studentID));
    }

    /** The user as the beans read it: stored secrets left out, students, waiting areas and the chosen vehicle filled in. */
    private JsonObject publicUser(JsonObject u) {
        // Works on a copy: the stored record keeps its password, tokens and vehicles, and only the
        // reply loses them.
        JsonObject out = u.deepCopy();
        for (String k : new String[]{"password", "loginTokens", "studentIDs", "vehicles", "forgetPasswordUrl", "gcm"}) out.remove(k);
        JsonArray students = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("studentIDs")) {
            JsonObject s = find("students", "studentID", id.getAsString());
            // Student ids with no record in "students" are left out of the list.
            if (s != null) students.add(withReport(s));
        }
        out.add("students", students);
        out.add("waitingArea", arr("waitingAreas").deepCopy());
        for (JsonElement v : u.getAsJsonArray("vehicles")) {
            // vehiclesParent is the vehicle flagged is_default 1; with several flagged the last
            // wins, and with none it is absent.
            if (v.getAsJsonObject().get("is_default").getAsInt() == 1) out.add("vehiclesParent", v.deepCopy());
        }
        return out;
    }

    /** The student as sent: its last covid report, kept as days before now ("covidReportDaysAgo", 0 if absent), as the date the beans read. */
    private JsonObject withReport(JsonObject s) {
        JsonObject c = s.deepCopy();
        // A student with covidReportDaysAgo 3 gets a report dated now minus 3 days in the school
        // zone; without the field the report is dated now.
        int days = c.has("covidReportDaysAgo") ? c.remove("covidReportDaysAgo").getAsInt() : 0;
        c.add("lastCovidReport", obj("date", java.time.ZonedDateTime.now(SCHOOL_ZONE).minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "timezone", SCHOOL_ZONE.getId(), "timezone_type", "3"));
        return c;
    }

    private String newCode(int digits) {
        StringBuilder b = new StringBuilder();
        // Each digit is drawn on its own, so leading zeros stay: "0042" is a possible 4-digit
        // code.
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private void send(String to, String text) {
        // Stored under key(to), so lastMessage finds it whatever phone format the caller uses.
        outbox.computeIfAbsent(key(to), k -> new ArrayList<>()).add(text);
        System.out.println("[stub-server] message to " + to + ": " + text);
    }

    /** Sends a login code to a phone or an e-mail address; false when one was sent less than 30 s ago. */
    private boolean sendCode(String to) {
        long now = System.currentTimeMillis();
        String[] old = codes.get(key(to));
        // A code sent at t=0 blocks requests until t=30000; a request at t=31000 replaces it with
        // a new code that expires at 31000+300000.
        if (old != null && now - Long.parseLong(old[1]) < CODE_RESEND_MS) return false;
        String code = newCode(4);
        codes.put(key(to), new String[]{code, "" + now, "" + (now + CODE_VALID_MS)});
        send(to, "Your code is " + code);
        return true;
    }

    /** 0 when the code matches (it is used up), -94 when none is pending or it expired, -4 (as a wrong password) when it differs. */
    private int checkCode(String to, String code) {
        String[] c = codes.get(key(to));
        // An expired code is not removed here; it stays until a new one replaces it.
        if (c == null || System.currentTimeMillis() > Long.parseLong(c[2])) return -94;
        if (!c[0].equals(code)) return -4;
        // Removed only on a match, so a code works once and a wrong try leaves it pending.
        codes.remove(key(to));
        return 0;
    }

    private JsonObject loginReply(JsonObject u, Req r) {
        // A user without students is refused with -2 even after a right password or code.
        if (u.getAsJsonArray("studentIDs").size() == 0) return reply(-2, "User without students", null);
        // The token is made once as "tok-<userID>-<8 digits>" and reused on later logins until a
        // logoff clears it.
        if (str(u, "token").isEmpty()) u.addProperty("token", "tok-" + str(u, "userID") + "-" + newCode(8));
        // The push id is kept only when the request sends one, so a login without gcm leaves the
        // stored one as it is.
        if (!r.get("gcm").isEmpty()) u.addProperty("gcm", r.get("gcm"));
        return reply(0, "OK", publicUser(u));
    }

    /** The token the app sends with smsLogin: SHA-256 (hex) of the send time as ddyyyyMMHHmmss joined to the shared secret. */
    private static String smsToken(String generatedAt) throws Exception {
        String text;
        try {
            // generated_at must be "yyyy-MM-dd HH:mm:ss". It is reordered as day, year, month,
            // hour, minute, second before the secret is appended, and an unparsable value gives
            // "-".
            text = java.time.LocalDateTime.parse(generatedAt, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).format(DateTimeFormatter.ofPattern("ddyyyyMMHHmmss")) + "_@@_YOUR_SMS_TOKEN_SECRET";
        } catch (java.time.format.DateTimeParseException e) {
            return "-";
        }
        StringBuilder hex = new StringBuilder();
        // Two lower-case hex digits per byte give a 64-character string, compared exactly with the
        // "token" parameter.
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private String now(String pattern, ZoneId zone) {
        return java.time.ZonedDateTime.now(zone).format(DateTimeFormatter.ofPattern(pattern));
    }

    // ---------------------------------------------------------------- endpoints

    private void route(String path, boolean auth, Handler h) {
        // A later route on the same path replaces an earlier one.
        routes.put(path, new Route(auth, h));
    }

    /**
     * Routes with auth false run even without a known token, so their handlers either ignore
     * r.user or check it for null.
     */
    private void addRoutes() {
        route("v1/getSchools/searchSchools", false, this::searchSchools);
        route("v1/user/login", false, this::login);
        Handler sso = r -> { // the school's sign-in page: the guardian's e-mail and password give a link back with the guardian's OAuth code
            JsonObject u = userBy("userEmail", r.get("email"));
            if (u == null || r.get("password").isEmpty() || !r.get("password").equals(str(u, "password"))) {
                return "<html><body><h2>Escola SSO</h2><form method=\"post\"><input name=\"email\"/><input type=\"password\" name=\"password\"/><button>Entrar</button></form></body></html>";
            }
            String code = "";
            // The code is the user's last login token that starts with "oauth-"; with none, the
            // link carries an empty code.
            for (JsonElement t : u.getAsJsonArray("loginTokens")) if (t.getAsString().startsWith("oauth-")) code = t.getAsString();
            return "<html><body><a id=\"login\" href=\"http://oauth-login.example/callback?code=" + code + "\">Entrar</a></body></html>";
        };
        // The empty key is the path "/" (see serve), so the site root shows the same sign-in page.
        route("", false, sso);
        route("oauth/authorize", false, sso);
        route("v1/user/smsLogin", false, r -> {
            // The time-based token is checked before the phone, so a bad token gives -3 whether or
            // not the phone exists.
            if (!smsToken(r.get("generated_at")).equals(r.get("token"))) return reply(-3, "Invalid token", null);
            if (userByPhone(r.get("phone")) == null) return reply(-1, "Phone not found", null);
            // 0 when a code was sent, 1 while the previous code to that phone is under 30 s old.
            return sendCode(r.get("phone")) ? reply(0, "SMS sent", null) : reply(1, "Wait before asking again", null);
        });
        route("v1/user/userHasPassword", false, r -> {
            // An e-mail, when given, wins over the phone.
            boolean byMail = !r.get("email").isEmpty();
            JsonObject u = byMail ? userBy("userEmail", r.get("email")) : userByPhone(r.get("phone"));
            if (u == null) return reply(-1, "User not found", null);
            // A user who already has a password gets 1 and no code; otherwise a code goes to the
            // same address used for the lookup.
            if (!str(u, "password").isEmpty()) return reply(1, "User has password", null);
            sendCode(byMail ? r.get("email") : r.get("phone"));
            return reply(0, "Code sent", null);
        });
        route("v1/user/forgetPassword", false, r -> {
            JsonObject u = userBy("userEmail", r.get("email"));
            if (u == null) return reply(-1, "User not found", null);
            String url = str(u, "forgetPasswordUrl");
            // A user with forgetPasswordUrl gets code 1 and the school's address with
            // indSingleSignOn 1; the others get an e-mail with a reset link and code 0.
            if (!url.isEmpty()) {
                return reply(1, "Reset on the school's site", obj("textForgetPassword", "Altere sua senha no site da escola.",
                        "textForgetPasswordEn", "Change your password on the school's site.", "urlForgetPass", url, "indSingleSignOn", 1));
            }
            send(str(u, "userEmail"), "Reset your password: " + baseUrl() + "files/reset.html?user=" + str(u, "userID"));
            return reply(0, "E-mail sent", obj("textForgetPassword", "", "textForgetPasswordEn", "", "urlForgetPass", "", "indSingleSignOn", 0));
        });
        route("v1/user/agreeTerms", true, r -> {
            // The user's record must hold a settings object; the flag stays until the server
            // stops.
            r.user.getAsJsonObject("settings").addProperty("agreeTerms", 1);
            return reply(0, "OK", null);
        });
        route("v1/guardian/registerGuardian", false, this::registerGuardian);
        Handler logoff = r -> {
            if (r.user != null) {
                // The old token is kept with the userID, so later requests with it get the
                // session-expired reply; clearing the stored token makes the next login issue a
                // new one.
                revoked.put(r.token, str(r.user, "userID"));
                r.user.addProperty("token", "");
            }
            return reply(0, "OK", null);
        };
        // Both paths run without auth, so an unknown token still gets 0 and changes nothing.
        route("v1/user/doLogoff", false, logoff);
        route("v1/user/logout", false, logoff);
        route("v1/user/unregisterDevice", false, r -> { // the menu's logout sends it beside doLogoff, which may come first
            // When doLogoff came first the token no longer finds the user, so the revoked map
            // gives the user back.
            JsonObject u = r.user != null ? r.user : userBy("userID", revoked.get(r.token));
            if (u != null) u.remove("gcm");
            return reply(0, "OK", null);
        });
        route("v1/user/getUserInfo", true, r -> reply(0, "OK", publicUser(r.user)));
        route("v1/user/sendLogs", true, r -> {
            // Logs go to the calls queue with type "logs"; the reply code is 1, not 0.
            calls.add(obj("type", "logs", "userID", str(r.user, "userID"), "logs", r.get("logs")));
            return reply(1, "Logs received", null);
        });
        route("v1/user/changePasswordPage", true, r -> "<html><body><h2>" + str(r.user, "userName") + "</h2><form method=\"post\"><input type=\"password\" name=\"password\"/></form></body></html>");
        route("v1/survey/surveyPage", true, r -> "<html><body><h2>" + str(r.user, "userName") + "</h2><p>Survey</p></body></html>");
        route("v1/schedule/getSchedule", true, this::schedule);
        route("v1/bulletin/getBulletin", true, r -> reply(0, "OK", obj("bulletin", arr("bulletin"))));
        route("v1/banner/getBanner", true, r -> {
            JsonObject s = r.user.getAsJsonObject("settings");
            // A banner is refused only when allowBanner is present and 0.
            if (s.has("allowBanner") && s.get("allowBanner").getAsInt() == 0) return reply(-1, "No banner", null);
            JsonObject banner = data.getAsJsonObject("banner").deepCopy(); // the image made for the screen's size (0..5)
            // "banner.png" with size=3 becomes "banner-3.png", which file then serves as a
            // coloured square; an absent or bad size gives "-0".
            banner.addProperty("banner", str(banner, "banner").replace(".png", "-" + r.num("size", 0) + ".png"));
            return reply(0, "OK", obj("banner", banner));
        });
        route("v1/banner/addViews", true, r -> count("bannerViews"));
        route("v1/banner/addClicks", true, r -> count("bannerClicks"));

        route("v1/user/callStudent", true, r -> callStudent(r, 0));
        route("v1/user/callEmergency", true, r -> {
            // An empty studentsIDs gives -2; otherwise the ids are queued as the one string sent,
            // with the time in the school zone.
            if (r.get("studentsIDs").isEmpty()) return reply(-2, "No call to follow up", null);
            JsonObject call = obj("type", "emergency", "userID", str(r.user, "userID"), "studentsIDs", r.get("studentsIDs"), "time", now("HH:mm", SCHOOL_ZONE));
            calls.add(call);
            return reply(0, "Emergency sent", null);
        });
        route("v1/student/setVaccineProofInfo", true, r -> {
            // Only the proof's length is kept, with the student and dose; the proof itself is
            // dropped.
            if (!ownsStudent(r.user, r.get("studentID")) || r.get("proof").isEmpty()) return reply(-1, "Invalid proof", null);
            arr("vaccineProofs").add(obj("studentID", r.get("studentID"), "dose", r.get("dose"), "size", r.get("proof").length()));
            return reply(0, "OK", null);
        });
        route("v1/gamification/getInfoGamification", true, r -> "<html><body><h2>" + str(r.user, "userName") + "</h2>" // the school's page: its covid form and vaccine proof, for the user's first student, call the app's bridges
                + "<button onclick='fsfStudentHandler.postMessage(JSON.stringify({type: 0, students: [{student: " + firstStudent(r.user) + ", covidStatus: 1, restriction: 0}]}))'>Covid</button>"
                + "<button onclick='chooseVaccine.postMessage(\"" + firstStudent(r.user) + "\", \"1\")'>Vaccine</button><p id='proof'></p>"
                + "<script>function setReturnVaccineSend(code) { document.getElementById('proof').innerText = code == '0' ? 'Sent' : 'Not sent (' + code + ')'; }</script></body></html>");
        route("v1/guardian/findGuardian", true, r -> {
            if (!ownsStudent(r.user, r.get("studentID"))) return reply(-1, "Student not found", null);
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("guardians")) {
                // A copy, so removing its studentIDs and filling in photo fields leaves the stored
                // guardian as it was.
                JsonObject g = e.getAsJsonObject().deepCopy();
                if (g.getAsJsonArray("studentIDs").contains(GSON.toJsonTree(r.get("studentID")))) {
                    g.remove("studentIDs");
                    JsonObject u = userBy("guardianID", str(g, "id")); // a guardian with an account: its photo state is the user's
                    if (u != null) {
                        g.add("photo", u.get("userPhoto"));
                        g.add("statusPhoto", u.get("statusPhoto"));
                    }
                    list.add(g);
                }
            }
            return reply(1, "OK", obj("guardians", list));
        });
        route("v1/guardian/unlinkGuardian", true, r -> {
            JsonObject g = find("guardians", "id", r.get("unlinkGuardianID"));
            // A guardian who is not linked to the student makes remove return false, so the reply
            // is -2 without any change.
            if (!ownsStudent(r.user, r.get("studentID")) || g == null
                    || !g.getAsJsonArray("studentIDs").remove(GSON.toJsonTree(r.get("studentID")))) {
                return reply(-2, "Guardian not linked to the student", null);
            }
            // The link was already removed above, so unlinking oneself adds the student back (now
            // last in the list) before answering -6.
            if (str(g, "id").equals(str(r.user, "guardianID"))) {
                g.getAsJsonArray("studentIDs").add(r.get("studentID"));
                return reply(-6, "A guardian cannot unlink himself", null);
            }
            return reply(1, "OK", null);
        });
        route("v1/guardian/newTemporaryAuthorizarion", true, r -> {
            if (!ownsStudent(r.user, r.get("studentID"))) return reply(-1, "Student not found", null);
            arr("temporaryAuthorizations").add(obj("studentID", r.get("studentID"), "title", r.get("title"), "text", r.get("text"), "guardianID", str(r.user, "guardianID")));
            return reply(1, "OK", null);
        });
        route("v1/guardian/addGuardian", true, r -> {
            if (!ownsStudent(r.user, r.get("studentID")) || r.get("name").isEmpty()) return reply(-1, "Invalid data", null);
            // Guardians are matched by the document's digits; with no digits a new guardian is
            // always made.
            JsonObject g = digits(r.get("document")).isEmpty() ? null : find("guardians", "doc", digits(r.get("document")));
            if (g == null) {
                // The new id is 300 plus the guardian count, so with 4 guardians it is "304".
                g = obj("id", "" + (300 + arr("guardians").size()), "name", r.get("name"), "doc", digits(r.get("document")),
                        "email", r.get("email"), "photo", "", "statusPhoto", 0, "studentIDs", new JsonArray());
                arr("guardians").add(g);
                if (!r.get("photo").isEmpty()) { // a new guardian's photo waits for the school's approval
                    g.addProperty("photo", keepPhoto("guardian-" + str(g, "id"), r.get("photo")));
                    g.addProperty("statusPhoto", 2);
                }
            }
            // The student is linked only once, so repeated calls leave a single entry.
            if (!g.getAsJsonArray("studentIDs").contains(GSON.toJsonTree(r.get("studentID")))) g.getAsJsonArray("studentIDs").add(r.get("studentID"));
            return reply(1, "OK", null);
        });
        route("v1/student/addStudentPhoto", true, r -> {
            JsonObject s = ownsStudent(r.user, r.get("studentID")) ? find("students", "studentID", r.get("studentID")) : null;
            if (s == null || r.get("photo").isEmpty()) return reply(-1, "Invalid photo", null);
            // Only the picture's length is stored; the reply's path_photo is empty.
            s.addProperty("photoSize", r.get("photo").length());
            return reply(1, "OK", obj("path_photo", ""));
        });
        route("v1/guardian/addGuardianPhoto", true, r -> {
            if (r.get("photo").isEmpty()) return reply(-1, "Invalid photo", null);
            // The photo is served from files/ with statusPhoto 2, the same pending state given to
            // a new guardian's photo.
            r.user.addProperty("userPhoto", keepPhoto("guardian-" + str(r.user, "guardianID"), r.get("photo")));
            r.user.addProperty("statusPhoto", 2);
            return reply(1, "OK", obj("path_photo", str(r.user, "userPhoto")));
        });
        route("v1/user/changePhone", true, r -> {
            if (digits(r.get("phone")).isEmpty()) return reply(-1, "Invalid phone", null);
            // Stored as sent, formatting included; userByPhone compares digits only, so lookups
            // still match.
            r.user.addProperty("userPhone", r.get("phone"));
            return reply(0, "OK", null);
        });
        route("v1/student/getNoticeRecords", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("noticeRecords")) {
                // The ownership test is inside the loop, so a student the user doesn't own gives
                // an empty list rather than an error.
                if (str(e.getAsJsonObject(), "studentID").equals(r.get("studentID")) && ownsStudent(r.user, r.get("studentID"))) list.add(e);
            }
            return reply(0, "OK", obj("records", list));
        });

        route("v1/vehicle/getVehicles", true, r -> reply(0, "OK", obj("colors", arr("vehicleColors"), "vehiclesParent", r.user.getAsJsonArray("vehicles"))));
        route("v1/vehicle/setVehicle", true, this::setVehicle);
        route("v1/vehicle/selectVehicle", true, r -> {
            JsonObject v = vehicle(r);
            if (v == null) return reply(-1, "Vehicle not found", null);
            // e == v compares the very element that vehicle returned, so exactly that vehicle gets
            // 1 and all others 0.
            for (JsonElement e : r.user.getAsJsonArray("vehicles")) e.getAsJsonObject().addProperty("is_default", e == v ? 1 : 0);
            return reply(0, "OK", null);
        });
        route("v1/vehicle/deleteVehicle", true, r -> {
            JsonObject v = vehicle(r);
            if (v == null) return reply(-1, "Vehicle not found", null);
            r.user.getAsJsonArray("vehicles").remove(v);
            return reply(0, "OK", null);
        });

        route("v1/studentApp/getStudentDevices", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : r.user.getAsJsonArray("studentIDs")) {
                JsonObject s = find("students", "studentID", id.getAsString());
                JsonObject d = find("studentDevices", "studentID", id.getAsString());
                // A student with no device record, or a device without a student, is left out.
                if (s == null || d == null) continue;
                JsonObject item = d.deepCopy();
                item.remove("studentID");
                item.addProperty("id", str(s, "studentID"));
                item.addProperty("name", str(s, "name"));
                item.addProperty("photo", str(s, "photo"));
                list.add(item);
            }
            // studentAppSelectionMode must be in the data file; without it this line throws and
            // the reply is a 500.
            return reply(0, "OK", obj("selectionMode", data.get("studentAppSelectionMode").getAsInt(), "students", list));
        });
        route("v1/studentApp/useCode", false, r -> { // the student app's side: the student's device links itself with the shared code
            JsonObject d = r.get("code").isEmpty() ? null : find("studentDevices", "code", r.get("code"));
            if (d == null) return reply(-1, "Invalid code", null);
            // The code is removed once used, so a second device can't link with it.
            d.remove("code");
            // The device gets a random id from 1 to 9999 and status 2.
            d.add("device", obj("id", 1 + random.nextInt(9999), "device_info", r.get("device_info"), "status", 2));
            return reply(0, "OK", null);
        });
        route("v1/studentApp/sendCode", true, r -> {
            JsonObject d = device(r);
            if (d == null) return reply(-1, "Student not found", null);
            // The device object must already exist; it goes to status 1 while the new 6-digit code
            // waits for useCode.
            d.getAsJsonObject("device").addProperty("status", 1);
            d.addProperty("code", newCode(6));
            return reply(0, "OK", obj("url", baseUrl() + "files/studentapp.html?code=" + str(d, "code")));
        });
        route("v1/studentApp/resetDevice", true, r -> {
            JsonObject d = device(r);
            if (d == null) return reply(-1, "Student not found", null);
            d.add("device", obj("id", 0, "device_info", "", "status", 0));
            return reply(0, "OK", null);
        });
        route("v1/studentApp/setGoOutAlone", true, r -> {
            JsonObject d = device(r);
            if (d == null) return reply(-1, "Student not found", null);
            // An absent or unparsable allow stores 0; the expiration date is stored as sent.
            d.addProperty("studentAllowedToGoOutAlone", r.num("allow", 0));
            d.addProperty("goOutAloneExpirationDate", r.get("expirationDate"));
            return reply(0, "OK", null);
        });

        route("v1/qrcode/getQrCodeGenerator", true, r -> {
            JsonObject o = reply(0, "OK", null);
            // webviewQrCode sits at the top level beside infoReturn, not inside info.
            o.addProperty("webviewQrCode", baseUrl() + "files/qrcode.html?guardian=" + str(r.user, "guardianID"));
            return o;
        });
        route("v1/qrcode/readQrCode", true, r -> {
            JsonObject q = find("qrCodes", "code", r.get("qrCode"));
            if (q == null) return reply(-1, "Unknown QR code", null);
            calls.add(obj("type", "qrcode", "userID", str(r.user, "userID"), "gate", str(q, "gate"), "time", now("HH:mm", SCHOOL_ZONE)));
            // The reply's description carries the gate name, and the read is queued with type
            // "qrcode".
            return reply(0, str(q, "gate"), null);
        });

        route("v1/guardianSB/getSchoolBuslines", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("buslineStops")) {
                // Only the lines whose isReturn equals the parameter are listed, so a request
                // without isReturnBuslines gets the going lines (0).
                if (e.getAsJsonObject().get("isReturn").getAsInt() == r.num("isReturnBuslines", 0)) list.add(e);
            }
            return reply(1, "OK", obj("busStop", list));
        });
        route("v1/guardianSB/setBuslinesChoosed", true, r -> {
            // infoData is a JSON object whose "students" array holds idFSF, buslineStopIDGoing and
            // buslineStopIDReturn.
            JsonArray students = JsonParser.parseString(r.get("infoData")).getAsJsonObject().getAsJsonArray("students");
            for (JsonElement e : students) {
                JsonObject s = e.getAsJsonObject();
                JsonObject stops = find("studentStops", "idFSF", str(s, "idFSF"));
                // The first unknown or unowned student ends the call with -1; students handled
                // before it keep their new lines.
                if (stops == null || !ownsStudent(r.user, str(s, "idFSF"))) return reply(-1, "Student not found", null);
                // A stop id that isn't found gives null, and chooseLine then clears that leg.
                chooseLine(stops, "board", "stopGoing", find("buslineStops", "id", str(s, "buslineStopIDGoing")));
                chooseLine(stops, "land", "stopReturn", find("buslineStops", "id", str(s, "buslineStopIDReturn")));
            }
            return reply(1, "OK", null);
        });
        route("v1/guardianSB/getTravels", true, r -> reply(1, "OK", obj("travels", mine(r, "travels", "studentID"))));
        route("v1/guardianSB/getStudentStops", true, r -> reply(1, "OK", obj("student", mine(r, "studentStops", "idFSF"))));
        route("v1/guardianSB/getDrivers", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr("drivers")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                d.addProperty("isCurrentInStudent", 0);
                // students is a comma list; a driver gets isCurrentInStudent 1 when any owned
                // student in it has that driver.
                for (String id : r.get("students").split(",")) {
                    JsonObject stops = find("studentStops", "idFSF", id.trim());
                    if (stops != null && ownsStudent(r.user, id.trim()) && str(stops, "driverID").equals(str(d, "id"))) d.addProperty("isCurrentInStudent", 1);
                }
                list.add(d);
            }
            return reply(1, "OK", obj("driver", list));
        });
        route("v1/guardianSB/setBusStop", true, r -> {
            JsonObject driver = find("drivers", "id", r.get("driverID"));
            // driverID -1 with a driver JSON registers a new driver whose id is the driver count
            // plus one, for example 4 with three drivers.
            if (driver == null && r.num("driverID", 0) == -1 && !r.get("driver").isEmpty()) { // a driver the guardian registered
                driver = JsonParser.parseString(r.get("driver")).getAsJsonObject();
                driver.addProperty("id", arr("drivers").size() + 1);
                arr("drivers").add(driver);
            }
            if (driver == null) return reply(-1, "Driver not found", null);
            return chooseDriver(r, driver, r.get("boardingStop"), r.get("dropOffStop"));
        });
        // Clears the driver fields and both map stops of each listed student.
        route("v1/guardianSB/setNoTransport", true, r -> chooseDriver(r, null, "", ""));
    }

    /** The students' driver (none: no transport) and map stops (JSON of BusStop, "" when skipped). */
    private JsonObject chooseDriver(Req r, JsonObject driver, String boarding, String dropOff) {
        // When both stops are the same JSON text, one object is kept for both legs: two new stops
        // with id 0 share a single new id, 101, rather than getting 101 and 102.
        JsonObject going = keepStop(boarding), back = dropOff.equals(boarding) ? going : keepStop(dropOff);
        // Same early -1 as setBuslinesChoosed: students before a bad id keep their changes.
        for (String id : r.get("students").split(",")) {
            JsonObject stops = find("studentStops", "idFSF", id.trim());
            if (stops == null || !ownsStudent(r.user, id.trim())) return reply(-1, "Student not found", null);
            stops.addProperty("driverID", driver == null ? 0 : driver.get("id").getAsInt());
            stops.addProperty("driverName", driver == null ? "" : str(driver, "name"));
            stops.addProperty("driverPhone", driver == null ? "" : str(driver, "phone"));
            stops.addProperty("driverMail", driver == null ? "" : str(driver, "email"));
            stops.add("stopGoing", going);
            stops.add("stopReturn", back);
        }
        return reply(1, "OK", null);
    }

    /** A map stop as kept ("": none): a new one (id 0) gets an id of its own. */
    private JsonObject keepStop(String json) {
        // An empty string gives null, which JsonObject.add stores as JSON null.
        if (json.isEmpty()) return null;
        JsonObject stop = JsonParser.parseString(json).getAsJsonObject();
        // A missing or 0 id takes the next number after lastStopID, so the first new stop gets
        // 101.
        if (stop.get("id") == null || stop.get("id").getAsInt() == 0) stop.addProperty("id", ++lastStopID);
        return stop;
    }

    /** A student's leg ("board" going, "land" return) set to a bus-line stop, or to none (the -1 row). */
    private static void chooseLine(JsonObject stops, String leg, String stopField, JsonObject stop) {
        // A null stop sets the leg's id to 0, its names to "" and the stop field to JSON null.
        stops.addProperty(leg + "BuslineID", stop == null ? 0 : stop.get("buslineID").getAsInt());
        stops.addProperty(leg + "BuslineName", stop == null ? "" : str(stop, "buslineName"));
        stops.addProperty(leg + "BuslineNameID", stop == null ? "" : str(stop, "name"));
        // The bus-line row's stopID is sent as the stop's id; its own row id is not.
        stops.add(stopField, stop == null ? null : obj("id", stop.get("stopID"), "name", stop.get("name"), "address", stop.get("address")));
    }

    // ---------------------------------------------------------------- bus socket

    /** A guardian registers for travels ({"action":"registerGuardian","token":..,"travelID":"12, 15"}); the answer is sent back on "message". */
    private synchronized String register(SocketIOClient client, String message) {
        JsonObject m = JsonParser.parseString(message).getAsJsonObject();
        JsonObject user = userByToken(str(m, "token"));
        // An unknown token, or an action other than registerGuardian, is answered with -3 and
        // registers nothing.
        if (user == null || !str(m, "action").equals("registerGuardian")) return JSON_OUT.toJson(reply(-3, "Unauthorized", null));
        List<JsonObject> travels = new ArrayList<>();
        // travelID is a comma list, spaces allowed; unknown travels and travels of students the
        // guardian doesn't own are left out.
        for (String id : str(m, "travelID").split(",")) {
            JsonObject t = find("travels", "travelID", id.trim());
            if (t != null && ownsStudent(user, str(t, "studentID"))) travels.add(t);
        }
        // A later registration from the same client replaces its list rather than adding to it.
        followers.put(client, travels);
        System.out.println("[stub-server] socket registerGuardian " + str(m, "travelID") + " -> " + travels.size());
        return JSON_OUT.toJson(reply(1, "OK", null));
    }

    private synchronized void forget(SocketIOClient client) {
        followers.remove(client);
    }

    /** Every half second each travel's bus goes to the next point of its route, and its followers hear where it is. */
    private synchronized void moveBuses() {
        for (JsonElement e : arr("travels")) {
            JsonObject t = e.getAsJsonObject();
            JsonArray route = t.getAsJsonArray("route");
            if (route == null || route.size() == 0) continue;
            // The step wraps: a route of 3 points goes 0, 1, 2, 0. A travel's first tick starts at
            // 0, and travels without a route are skipped.
            int step = t.has("routeStep") ? (t.get("routeStep").getAsInt() + 1) % route.size() : 0;
            t.addProperty("routeStep", step);
            // Each route point is a [latitude, longitude] pair.
            t.add("lastLatitudeBus", route.get(step).getAsJsonArray().get(0));
            t.add("lastLongitudeBus", route.get(step).getAsJsonArray().get(1));
            t.add("lastUpdate", obj("date", now("yyyy-MM-dd HH:mm:ss", SCHOOL_ZONE), "timezone", SCHOOL_ZONE.getId(), "timezone_type", "3"));
        }
        // Followers hold the same travel objects as the data tree, so they send the positions just
        // moved. Each client gets one "update" event per travel it follows, every tick.
        for (Map.Entry<SocketIOClient, List<JsonObject>> f : followers.entrySet()) {
            for (JsonObject t : f.getValue()) {
                f.getKey().sendEvent("update", JSON_OUT.toJson(obj("travelID", t.get("travelID"), "latitude", t.get("lastLatitudeBus"), "longitude", t.get("lastLongitudeBus"))));
            }
        }
    }

    private JsonObject count(String name) {
        // The counter starts at 1 on its first call and lives in the data tree.
        data.addProperty(name, (data.has(name) ? data.get(name).getAsInt() : 0) + 1);
        return reply(0, "OK", null);
    }

    private JsonArray mine(Req r, String array, String studentField) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(array)) {
            // Keeps only the entries whose student field names one of the user's students.
            if (ownsStudent(r.user, str(e.getAsJsonObject(), studentField))) list.add(e);
        }
        return list;
    }

    private JsonObject device(Req r) {
        return ownsStudent(r.user, r.get("studentID")) ? find("studentDevices", "studentID", r.get("studentID")) : null;
    }

    private JsonObject vehicle(Req r) {
        for (JsonElement e : r.user.getAsJsonArray("vehicles")) {
            // Without vehicleID the wanted id is -1, which matches no vehicle unless one has that
            // id.
            if (e.getAsJsonObject().get("id").getAsInt() == r.num("vehicleID", -1)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object searchSchools(Req r) {
        // The school code is matched as a substring without regard to case, so an empty code lists
        // every school.
        String code = r.get("codEscola").toLowerCase();
        boolean tests = "1".equals(r.get("showTestSchools"));
        int page = Math.max(0, r.num("page", 0));
        JsonArray found = new JsonArray();
        for (JsonElement e : arr("schools")) {
            JsonObject s = e.getAsJsonObject();
            // Test schools are left out unless showTestSchools is "1", and the test flag is
            // removed from those listed.
            if ((tests || s.get("test").getAsInt() == 0) && str(s, "codigo").toLowerCase().contains(code)) {
                JsonObject c = s.deepCopy();
                c.remove("test");
                found.add(c);
            }
        }
        JsonObject retorno = new JsonObject();
        JsonObject info = new JsonObject();
        // Unlike reply, this endpoint answers with retorno/infoRetorno/idRetorno: -1 when nothing
        // matched, else 0.
        info.addProperty("idRetorno", found.size() == 0 ? -1 : 0);
        info.addProperty("descrRetorno", found.size() == 0 ? "No school found" : "OK");
        retorno.add("infoRetorno", info);
        if (found.size() > 0) {
            JsonArray pageList = new JsonArray();
            // Pages hold 10 schools: page 1 gives matches 10 to 19. A page past the end gives an
            // empty escola list with idRetorno 0.
            for (int i = page * 10; i < Math.min(found.size(), page * 10 + 10); i++) pageList.add(found.get(i));
            JsonObject informacao = new JsonObject();
            informacao.add("escola", pageList);
            retorno.add("informacao", informacao);
        }
        JsonObject out = new JsonObject();
        out.add("retorno", retorno);
        return out;
    }

    private Object login(Req r) {
        JsonObject u;
        // The login is chosen in this order: tokenLogin, then SMS code, then document, then e-mail
        // or phone with a password.
        if (!r.get("tokenLogin").isEmpty()) {
            String t = r.get("tokenLogin");
            // tpTokenFP "1" looks up the tokenFP field. Otherwise the session token is tried
            // first, then the first user whose loginTokens hold it.
            if ("1".equals(r.get("tpTokenFP"))) {
                u = userBy("tokenFP", t);
            } else {
                u = userByToken(t);
                for (JsonElement e : arr("users")) {
                    if (u == null && e.getAsJsonObject().getAsJsonArray("loginTokens").contains(GSON.toJsonTree(t))) u = e.getAsJsonObject();
                }
            }
            return u == null ? reply(-1, "Invalid token", null) : loginReply(u, r);
        }
        if ("1".equals(r.get("isSMSLogin"))) {
            u = userByPhone(r.get("phone"));
            if (u == null) return reply(-1, "Phone not found", null);
            // The code is checked against the phone as sent, so it must match the address smsLogin
            // used, after normalizing.
            int check = checkCode(r.get("phone"), r.get("smsCode"));
            return check == 0 ? loginReply(u, r) : reply(check, check == -94 ? "SMS code expired" : "Invalid code", null);
        }
        if (!r.get("document").isEmpty()) { // the pick-up library's login (AccountManager): guardian document and device
            // The document is compared by its digits with guardianDocument, without regard to
            // case.
            u = userBy("guardianDocument", digits(r.get("document")));
            return u == null ? reply(-1, "Unknown document", null) : loginReply(u, r);
        }
        String email = r.get("email");
        // Without '@' the "email" field is taken as a phone number.
        u = email.contains("@") ? userBy("userEmail", email) : userByPhone(email);
        // An empty password always fails, so a user whose stored password is "" can't log in this
        // way.
        if (u == null || r.get("password").isEmpty()) return reply(-4, "Invalid e-mail or password", null);
        // A code login is tried only while a code is pending for that address; otherwise the sent
        // code is compared with the password.
        if ("1".equals(r.get("loginByCode")) && codes.containsKey(key(email))) {
            int check = checkCode(email, r.get("password"));
            return check == 0 ? loginReply(u, r) : reply(check, check == -94 ? "Code expired" : "Invalid code", null);
        }
        if (!r.get("password").equals(str(u, "password"))) return reply(-4, "Invalid e-mail or password", null);
        return loginReply(u, r);
    }

    private Object registerGuardian(Req r) {
        String doc = digits(r.get("document"));
        String email = r.get("email");
        // A name and an address containing '@' are required; otherwise -99.
        if (r.get("name").isEmpty() || !email.contains("@")) return reply(-99, "Missing data", null);
        // -1 when a user already has this document or e-mail.
        if ((!doc.isEmpty() && userBy("guardianDocument", doc) != null) || userBy("userEmail", email) != null) return reply(-1, "User already exists", null);
        JsonObject g = doc.isEmpty() ? find("guardians", "email", email) : find("guardians", "doc", doc); // the app hides the document field
        if (g == null) return reply(-2, "No guardian with this document", null);
        // The document comes from the guardian record, so a guardian found by e-mail still gets
        // its document on the account.
        doc = str(g, "doc");
        if (g.getAsJsonArray("studentIDs").size() == 0) return reply(-3, "Guardian without students", null);
        // The first user in the file lends its settings and texts, so the data must hold at least
        // one user.
        JsonObject model = arr("users").get(0).getAsJsonObject();
        // The new userID is 100 plus the user count plus one, so with 3 users it is "104"; the
        // empty password leaves only code logins.
        JsonObject u = obj("userID", "" + (100 + arr("users").size() + 1), "guardianID", str(g, "id"), "userName", r.get("name"),
                "userEmail", email, "password", "", "userPhone", "", "guardianDocument", doc, "userPhoto", str(g, "photo"), "token", "",
                "tokenFP", "fp-" + newCode(8), "loginTokens", new JsonArray(), "activityTellMe", "", "sendLogs", 0, "fsfUser", 1,
                "statusPhoto", g.has("statusPhoto") ? g.get("statusPhoto") : 0, "studentIDs", g.getAsJsonArray("studentIDs").deepCopy(), "vehicles", new JsonArray());
        u.add("settings", model.getAsJsonObject("settings").deepCopy());
        // agreeTerms starts at 0 whatever the first user's setting is.
        u.getAsJsonObject("settings").addProperty("agreeTerms", 0);
        u.add("texts", model.getAsJsonObject("texts").deepCopy());
        arr("users").add(u);
        send(email, "Welcome " + r.get("name") + ": set your password at " + baseUrl() + "files/reset.html");
        return reply(1, "Registered", null);
    }

    private Object schedule(Req r) {
        // Each schedule entry's "day" is an offset from today, so the data stays current on any
        // day.
        LocalDate today = LocalDate.now();
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.get("startDate"));
            // finishDate plus a month is the exclusive end: a finishDate on the 10th lets in days
            // before the 10th of the next month. If either date fails to parse, all entries are
            // listed.
            to = LocalDate.parse(r.get("finishDate")).plusMonths(1);
        } catch (Exception e) {
            from = LocalDate.MIN;
            to = LocalDate.MAX;
        }
        TreeMap<LocalDate, JsonArray> byDay = new TreeMap<>();
        for (JsonElement e : arr("schedule")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            LocalDate d = today.plusDays(s.remove("day").getAsInt());
            // A TreeMap keeps the days in order, so the months built below also come out in
            // ascending order.
            if (!d.isBefore(from) && d.isBefore(to)) byDay.computeIfAbsent(d, k -> new JsonArray()).add(s);
        }
        LinkedHashMap<String, JsonArray> byMonth = new LinkedHashMap<>();
        for (Map.Entry<LocalDate, JsonArray> day : byDay.entrySet()) {
            byMonth.computeIfAbsent(day.getKey().format(DateTimeFormatter.ofPattern("yyyy-MM")), k -> new JsonArray())
                    .add(obj("date", day.getKey().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                            "compareDate", day.getKey().toString(), "schedule", day.getValue()));
        }
        JsonArray months = new JsonArray();
        for (Map.Entry<String, JsonArray> m : byMonth.entrySet()) months.add(obj("month", m.getKey(), "days", m.getValue()));
        return reply(0, "OK", obj("monthSchedule", months));
    }

    private boolean insideHours(JsonObject area) {
        // The clock is read in the zone of the area's startTimeM, and that zone serves for both
        // spans.
        LocalTime t = LocalTime.now(ZoneId.of(str(area.getAsJsonObject("startTimeM"), "timezone")));
        for (String[] span : new String[][]{{"startTimeM", "finishTimeM"}, {"startTimeV", "finishTimeV"}}) {
            // The dates are "yyyy-MM-dd HH:mm:ss", and from index 11 only the time is left.
            LocalTime a = LocalTime.parse(str(area.getAsJsonObject(span[0]), "date").substring(11));
            LocalTime b = LocalTime.parse(str(area.getAsJsonObject(span[1]), "date").substring(11));
            // Both ends count, and the morning (M) and afternoon (V) spans are tried in turn.
            if (!t.isBefore(a) && !t.isAfter(b)) return true;
        }
        return false;
    }

    /**
     * Each student is checked against its waiting area: outside the area's call hours (when it restricts them) gives -5,
     * a student already queued gives -4 with the hour of that call, otherwise the call is queued with code 0; a refusal
     * code other than 0 (an ended session's -3) is given to every student instead. The reply's returnID is 0 when at
     * least one student was called, else the first student's code.
     */
    private Object callStudent(Req r, int refusal) {
        JsonArray asked = new JsonArray();
        // With isJsonInfo "1", studentsIDs is a JSON object whose studentBeans may also carry an
        // area and gate; otherwise it is a comma list of ids.
        if ("1".equals(r.get("isJsonInfo"))) {
            asked = JsonParser.parseString(r.get("studentsIDs")).getAsJsonObject().getAsJsonArray("studentBeans");
        } else {
            for (String id : r.get("studentsIDs").split(",")) asked.add(obj("studentID", id.trim()));
        }
        JsonArray result = new JsonArray();
        // Stays -1 when no asked student exists and is owned, since those are skipped and give no
        // result entry.
        int returnID = -1;
        String hour = now("HH:mm", SCHOOL_ZONE);
        for (JsonElement e : asked) {
            JsonObject a = e.getAsJsonObject();
            JsonObject s = find("students", "studentID", str(a, "studentID"));
            if (s == null || !ownsStudent(r.user, str(s, "studentID"))) continue;
            // The waiting area in the request wins over the student's own.
            String areaID = str(a, "studentWaitingAreaID").isEmpty() ? str(s, "studentWaitingAreaID") : str(a, "studentWaitingAreaID");
            JsonObject area = find("waitingAreas", "id", areaID);
            int gate = a.has("gateSelectedID") ? a.get("gateSelectedID").getAsInt() : 0;
            int code = 0;
            String at = hour;
            // A student already called keeps -4 and the time of its last earlier call.
            for (JsonObject c : calls) {
                if ("call".equals(str(c, "type")) && str(c, "studentID").equals(str(s, "studentID"))) {
                    code = -4;
                    at = str(c, "time");
                }
            }
            // Area checks come after the duplicate check: a missing area gives -99, and a
            // restricted area outside hours gives -5 even for a student already called.
            if (area == null) {
                code = -99;
            } else if (area.get("restringeHorarioChamada").getAsInt() == 1 && !insideHours(area)) {
                code = -5;
            }
            // An ended session's refusal replaces every code, so nothing is queued.
            if (refusal != 0) code = refusal;
            JsonObject called = withReport(s);
            called.addProperty("code", "" + code);
            called.addProperty("studentWaitingAreaID", areaID);
            called.addProperty("gateSelectedID", gate);
            called.addProperty("gateSelectedName", str(a, "gateSelectedName"));
            called.addProperty("exitHour", at);
            result.add(called);
            // Codes [-4, 0] give returnID 0; codes [-5, -4] give -5, the first one.
            if (code == 0) {
                calls.add(obj("type", "call", "userID", str(r.user, "userID"), "studentID", str(s, "studentID"), "waitingAreaID", areaID,
                        "gateID", gate, "is_driving", r.get("is_driving"), "vehicle_parents_id", r.get("vehicle_parents_id"), "time", hour));
                returnID = 0;
            } else if (returnID == -1) {
                returnID = code;
            }
        }
        JsonObject out = reply(returnID, returnID == 0 ? "Called" : "Not called", obj("infoTimeCall", hour));
        out.add("infoStudentCall", result);
        return out;
    }

    private Object setVehicle(Req r) {
        if (r.get("model").isEmpty() || r.get("plate").isEmpty()) return reply(-1, "Missing data", null);
        JsonObject color = find("vehicleColors", "id", r.get("colorID"));
        JsonObject v = vehicle(r);
        JsonArray list = r.user.getAsJsonArray("vehicles");
        if (v == null) {
            int id = 1;
            // A new vehicle gets one more than the highest id, at least 1: ids 1 and 4 give 5.
            for (JsonElement e : list) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            // isDefault applies only to a new vehicle and leaves the other vehicles' flags as they
            // are.
            v = obj("id", id, "is_default", r.num("isDefault", 0));
            list.add(v);
        }
        v.addProperty("model", r.get("model"));
        v.addProperty("plate", r.get("plate"));
        // An unknown colorID leaves the colour name and code empty, while color_id keeps the
        // number sent (0 when unparsable).
        v.addProperty("color", color == null ? "" : str(color, "name"));
        v.addProperty("color_id", r.num("colorID", 0));
        v.addProperty("color_code", color == null ? "" : str(color, "code"));
        return reply(0, "OK", obj("vehicle", v));
    }
}
