// Stand-in for the app's backend, the SMS gateway its login uses and Google's geocoding web API:
// an HTTPS server on 127.0.0.1:443 (shared/api-contract.md) whose state lives in memory, seeded
// from seed.json, and whose every reply is computed from that state and the request.
// stub.p12 (password stubpass) is its key store and the test JVM's trust store, made once with:
// keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stub -ext SAN=dns:localhost,dns:accounts.example,dns:accounts.crm-backend.example,dns:accounts.fieldapp.example,dns:accounts.fieldroute.example,dns:accounts.fieldvisit.example,dns:accounts.profile-host.example,dns:accounts.tracker.example,dns:accounts.vendor.example,dns:api.example,dns:api.fieldapp.example,dns:api.fieldtrack.example,dns:maps.googleapis.com,dns:sms.example,ip:127.0.0.1 -keystore stub.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {
    static final String DIR = System.getProperty("stubserver.dir", "stubs/server");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String[] MEETING_KEYS = {"MeetingID", "Status", "OnDate", "OnTime", "FullName", "Phone", "Location", "Latitude", "Longitude"};
    static final String NO_USER = "Unknown user", NO_MEETING = "Unknown meeting", NO_LATLNG = "Latitude and Longitude must be numbers";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // what was received, read by tests through /stub/requests and /stub/sms
    final List<Map<String, String>> requests = new ArrayList<>(), sms = new ArrayList<>();
    JsonObject seed;
    JsonArray users, clients, meetings, leaves, attendance, points, business;
    int nextId;

    /**
     * Starts the server once per JVM. Robolectric may load this class once per sandbox, so the
     * started flag is a system property, set under the lock of the JVM-wide properties object.
     */
    public static void start() {
        Properties p = System.getProperties();
        synchronized (p) {
            if (p.getProperty("stubserver.started") != null) return;
            try {
                StubServer stub = new StubServer();
                stub.reset();
                char[] pass = "stubpass".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(DIR + "/stub.p12")) {
                    ks.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", stub);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread, so that its dispatcher thread is a daemon too and
                // never keeps the test JVM alive
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                p.setProperty("stubserver.started", "true");
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** Reloads the seed (dates counted from today) and forgets everything received. */
    synchronized void reset() {
        requests.clear();
        sms.clear();
        try {
            seed = JsonParser.parseString(Files.readString(Path.of(DIR, "seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDate today = LocalDate.now();
        users = seed.getAsJsonArray("Users").deepCopy();
        clients = seed.getAsJsonArray("Clients").deepCopy();
        meetings = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("Meetings")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("OnDate", DATE.format(today.plusDays(m.remove("Day").getAsLong())));
            meetings.add(m);
        }
        leaves = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("Leaves")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            LocalDate from = today.plusDays(l.remove("FromDay").getAsLong()), to = today.plusDays(l.remove("ToDay").getAsLong());
            addLeaveDates(l, from, to, find(seed.getAsJsonArray("LeaveTypes"), "TypeID", str(l, "TypeID")));
            leaves.add(l);
        }
        attendance = new JsonArray();
        points = new JsonArray();
        business = new JsonArray();
        nextId = 1000;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            Map<String, String> f = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), f);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("application/json")) form(body, f);
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            int[] code = {200};
            Object reply;
            synchronized (this) {
                if (path.startsWith("/stub/")) {
                    reply = admin(path.substring(6));
                } else {
                    Map<String, String> seen = new LinkedHashMap<>();
                    seen.put("@method", ex.getRequestMethod());
                    seen.put("@host", host == null ? "" : host.replaceFirst(":\\d+$", ""));
                    seen.put("@path", path);
                    seen.put("@body", body);
                    seen.putAll(f);
                    requests.add(seen);
                    reply = reply(path, f, code);
                }
            }
            byte[] out;
            if (reply == null) {
                code[0] = 404;
                out = "Not found".getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain");
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                ex.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                out = GSON.toJson(reply).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(code[0], out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // test access: GET /stub/requests, GET /stub/sms, POST /stub/reset
    Object admin(String what) {
        switch (what) {
            case "requests": return GSON.toJsonTree(requests);
            case "sms": return GSON.toJsonTree(sms);
            case "reset": reset(); return msg(1, "Reset");
            default: return null;
        }
    }

    Object reply(String path, Map<String, String> f, int[] code) {
        if (path.equals("/maps/api/geocode/json")) return geocode(f);
        if (path.equals("/api/send/") || path.equals("/api/send")) return sendSms(f, code);
        if (path.startsWith("/standard/images/ProfileIcon/")) return image(path.substring(29));
        if (!path.startsWith("/standard/api/user/")) return null;
        JsonObject u = find(users, "UserId", s(f, "UserId")), m = find(meetings, "MeetingID", s(f, "MeetingID"));
        String uid = s(f, "UserId"), today = DATE.format(LocalDate.now());
        switch (path.substring(19).replace("/", "")) {
            case "PostCheckUser":
                return userByPhone(s(f, "Phone"), s(f, "CountryCode")) == null ? msg(0, "This mobile number is not registered") : msg(1, "User found");
            case "PostLogin": {
                u = userByPhone(s(f, "Phone"), "");
                if (u == null) return msg(0, "This mobile number is not registered");
                if (!"1".equals(str(u, "EnableStatus"))) return msg(0, "Account disabled");
                if (s(f, "AppSession").isEmpty()) return msg(0, "AppSession is required");
                for (String k : new String[]{"AppSession", "DeviceName", "Model", "Version", "RegistrationID", "AppVersion"})
                    u.addProperty(k, s(f, k));
                u.addProperty("LoggedIn", "1");
                JsonObject o = msg(1, "Login successful");
                for (String k : new String[]{"UserId", "FullName", "Email", "Mobile", "ProfilePic", "RoleId", "RoleName", "SubscriptionID"})
                    o.add(k, u.get(k));
                o.addProperty("DaysLeft", "0");
                return o;
            }
            case "PostExpiryCheck": {
                // the subscription is always answered as ended
                JsonArray a = new JsonArray();
                if (u != null) {
                    JsonObject o = pick(u, "AppSession", "EnableStatus");
                    o.add("AppVersion", seed.get("AppVersion"));
                    o.addProperty("DaysLeft", 0);
                    a.add(o);
                }
                return a;
            }
            case "PostLogout":
                if (u == null) return msg(0, NO_USER);
                u.addProperty("LoggedIn", "0");
                return msg(1, "Logged out successfully");
            case "PostSaveOfflineCords": {
                // the app reads only the status here, so a refusal is a 400
                if (u == null) { code[0] = 400; return msg(0, NO_USER); }
                JsonArray cords;
                try {
                    cords = JsonParser.parseString(s(f, "OfflineCords")).getAsJsonArray();
                } catch (RuntimeException e) {
                    code[0] = 400;
                    return msg(0, "OfflineCords must be a JSON array");
                }
                int saved = 0;
                for (JsonElement e : cords) {
                    Map<String, String> c = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> k : e.getAsJsonObject().entrySet())
                        c.put(k.getKey(), k.getValue().isJsonNull() ? "" : k.getValue().getAsString());
                    c.put("UserId", uid);
                    long t;
                    try {
                        t = Long.parseLong(s(c, "UnixTimeStamp"));
                    } catch (NumberFormatException x) {
                        t = Instant.now().toEpochMilli();
                    }
                    if (addPoint(c, t, routeAt(uid, t))) saved++;
                }
                return msg(1, saved + " locations saved");
            }
            case "PostCheckIn": {
                if (u == null) return msg(0, NO_USER);
                if (num(f, "Latitude") == null || num(f, "Longitude") == null) return msg(0, NO_LATLNG);
                for (JsonElement e : attendance)
                    if (uid.equals(str(e.getAsJsonObject(), "UserId")) && !e.getAsJsonObject().has("OutTime")) return msg(0, "Already checked in");
                JsonObject a = new JsonObject();
                a.addProperty("AttendanceID", String.valueOf(nextId++));
                a.addProperty("UserId", uid);
                a.addProperty("InLatitude", s(f, "Latitude"));
                a.addProperty("InLongitude", s(f, "Longitude"));
                a.addProperty("InLocation", s(f, "location"));
                a.addProperty("InTime", Instant.now().toEpochMilli());
                attendance.add(a);
                JsonObject o = msg(1, "Checked in successfully");
                o.add("AttendanceID", a.get("AttendanceID"));
                return o;
            }
            case "PostCheckOut": {
                JsonObject a = find(attendance, "AttendanceID", s(f, "AttendanceID"));
                if (a == null) return msg(0, "Unknown attendance");
                if (a.has("OutTime")) return msg(0, "Already checked out");
                if (num(f, "Latitude") == null || num(f, "Longitude") == null) return msg(0, NO_LATLNG);
                a.addProperty("OutLatitude", s(f, "Latitude"));
                a.addProperty("OutLongitude", s(f, "Longitude"));
                a.addProperty("OutLocation", s(f, "location"));
                a.addProperty("OutTime", Instant.now().toEpochMilli());
                return msg(1, "Checked out successfully");
            }
            case "PostMeetingCount": {
                JsonArray a = new JsonArray();
                String on = s(f, "FromDate").isEmpty() ? today : s(f, "FromDate");
                if (u == null || date(on) == null) {
                    a.add(msg(0, u == null ? NO_USER : "FromDate must be dd/MM/yyyy"));
                    return a;
                }
                for (JsonElement e : meetings) {
                    JsonObject o = e.getAsJsonObject();
                    if (uid.equals(str(o, "UserId")) && on.equals(str(o, "OnDate"))) {
                        JsonObject r = pick(o, MEETING_KEYS);
                        r.addProperty("Success", 1);
                        r.addProperty("Msg", "");
                        a.add(r);
                    }
                }
                return a;
            }
            case "PostScheduleMeeting": {
                if (u == null) return msg(0, NO_USER);
                if (!"Pending".equals(s(f, "Status"))) return msg(0, "A new meeting must be Pending");
                LocalDate d = date(s(f, "OnDate"));
                if (d == null) return msg(0, "OnDate must be dd/MM/yyyy");
                if (d.isBefore(LocalDate.now())) return msg(0, "The meeting date has passed");
                if (s(f, "FullName").isEmpty() || s(f, "OnTime").isEmpty()) return msg(0, "FullName and OnTime are required");
                addMeeting(uid, "Pending", s(f, "OnDate"), s(f, "OnTime"), s(f, "FullName"), s(f, "Phone"), s(f, "Location"), s(f, "Latitude"), s(f, "Longitude"));
                return msg(1, "Meeting scheduled successfully");
            }
            case "PostUpdateExpenseNStatus": {
                if (m == null) return msg(0, NO_MEETING);
                String st = s(f, "Status"), cur = str(m, "Status");
                if (!List.of("Completed", "Follow up", "Cancelled").contains(st)) return msg(0, "Status must be Completed, Follow up or Cancelled");
                if (!cur.equals("Pending") && !cur.equals("Started")) return msg(0, "This meeting is already " + cur);
                if (st.equals("Follow up")) {
                    if (date(s(f, "OnDate")) == null || s(f, "OnTime").isEmpty()) return msg(0, "A follow up needs OnDate (dd/MM/yyyy) and OnTime");
                    addMeeting(str(m, "UserId"), "Pending", s(f, "OnDate"), s(f, "OnTime"), str(m, "FullName"), str(m, "Phone"), str(m, "Location"), str(m, "Latitude"), str(m, "Longitude"));
                }
                m.addProperty("Status", st);
                for (String k : new String[]{"Remarks", "Attachment", "ModeOfTravel", "MotID"}) m.addProperty(k, s(f, k));
                if ("Started".equals(str(m, "Route"))) m.addProperty("Route", "Ended");
                return msg(1, "Meeting marked " + st);
            }
            case "PostMeetingCheckIn":
                if (m == null) return msg(0, NO_MEETING);
                if (!"Started".equals(str(m, "Route"))) return msg(0, "No started route for this meeting");
                m.addProperty("CheckInTime", Instant.now().toEpochMilli());
                return msg(1, "Reached " + str(m, "FullName"));
            case "PostMeetingCheckOut":
                if (m == null) return msg(0, NO_MEETING);
                if (!m.has("Route")) return msg(0, "No route was started for this meeting");
                m.addProperty("CheckOutTime", Instant.now().toEpochMilli());
                return msg(1, "Meeting checked out");
            case "PostUserGetCordinates": {
                if (u == null) return msg(0, NO_USER);
                if (num(f, "Latitude") == null || num(f, "Longitude") == null) return msg(0, NO_LATLNG);
                long now = Instant.now().toEpochMilli();
                if ("Yes".equals(s(f, "StartPoint"))) {
                    if (m == null || !uid.equals(str(m, "UserId"))) return msg(0, NO_MEETING);
                    if (openRoute(uid) != null) return msg(0, "Finish the started route first");
                    if (!"Pending".equals(str(m, "Status"))) return msg(0, "This meeting is " + str(m, "Status"));
                    if (!s(f, "Status").isEmpty() && !"Started".equals(s(f, "Status"))) return msg(0, "Status must be Started");
                    m.addProperty("Status", "Started");
                    m.addProperty("Route", "Started");
                    addPoint(f, now, str(m, "MeetingID"));
                    return msg(1, "Route started");
                }
                if ("Yes".equals(s(f, "EndPoint"))) {
                    if (m == null || !uid.equals(str(m, "UserId")) || !"Started".equals(str(m, "Route"))) return msg(0, "No started route for this meeting");
                    addPoint(f, now, str(m, "MeetingID"));
                    m.addProperty("Route", "Ended");
                    return msg(1, "Route ended");
                }
                JsonObject route = openRoute(uid);
                addPoint(f, now, route == null ? "" : str(route, "MeetingID"));
                return msg(1, "Location saved");
            }
            case "PostUpdateDistance": {
                if (m == null) return msg(0, NO_MEETING);
                if (!"Ended".equals(str(m, "Route"))) return msg(0, m.has("Route") ? "The route has not ended yet" : "No route was started for this meeting");
                List<JsonObject> route = routePoints(str(m, "MeetingID"));
                double km = 0;
                for (int i = 1; i < route.size(); i++) km += greatCircleKm(route.get(i - 1), route.get(i));
                long secs = (route.get(route.size() - 1).get("Time").getAsLong() - route.get(0).get("Time").getAsLong()) / 1000;
                JsonObject o = msg(1, "");
                o.addProperty("DistanceTravelled", String.format(Locale.US, "%.2f km", km));
                o.addProperty("TimeTaken", String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60));
                m.add("DistanceTravelled", o.get("DistanceTravelled"));
                m.add("TimeTaken", o.get("TimeTaken"));
                return o;
            }
            case "PostUpdateGPSStatus":
                if (u == null) return msg(0, NO_USER);
                if (!List.of("On", "Off").contains(s(f, "GPS"))) return msg(0, "GPS must be On or Off");
                u.addProperty("GPS", s(f, "GPS"));
                return msg(1, "GPS status updated");
            case "PostTravelByList": {
                JsonArray a = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("ModesOfTravel")) {
                    JsonObject o = new JsonObject();
                    o.add("ModeOfTravel", e);
                    a.add(o);
                }
                return list(a, "ErrorMessage");
            }
            case "PostLeaveTypeList":
                return list(seed.getAsJsonArray("LeaveTypes").deepCopy(), "Msg");
            case "PostAddLeaves": {
                if (u == null) return msg(0, NO_USER);
                JsonObject type = find(seed.getAsJsonArray("LeaveTypes"), "TypeID", s(f, "TypeID"));
                if (type == null) return msg(0, "Unknown leave type");
                LocalDate from = date(s(f, "FromDate")), to = date(s(f, "ToDate"));
                if (from == null || to == null) return msg(0, "FromDate and ToDate must be dd/MM/yyyy");
                if (to.isBefore(from)) return msg(0, "ToDate is before FromDate");
                if (!"Requested".equals(s(f, "Status"))) return msg(0, "A new leave must be Requested");
                for (JsonElement e : leaves) {
                    JsonObject l = e.getAsJsonObject();
                    if (uid.equals(str(l, "UserId")) && List.of("Requested", "Approved").contains(str(l, "Status"))
                            && !to.isBefore(date(str(l, "FromDate"))) && !from.isAfter(date(str(l, "ToDate"))))
                        return msg(0, "Leave already applied for these dates");
                }
                JsonObject l = new JsonObject();
                l.addProperty("LeaveID", String.valueOf(nextId++));
                l.addProperty("UserId", uid);
                l.addProperty("Remarks", s(f, "Remarks"));
                l.addProperty("Status", "Requested");
                addLeaveDates(l, from, to, type);
                leaves.add(l);
                return msg(1, "Leave applied successfully");
            }
            case "PostLeaveList": {
                if (u == null) return fail(NO_USER, "ErrorMsg");
                JsonArray a = new JsonArray();
                for (int i = leaves.size() - 1; i >= 0; i--) {
                    JsonObject l = leaves.get(i).getAsJsonObject();
                    if (uid.equals(str(l, "UserId"))) a.add(pick(l, "LeaveID", "FromDate", "ToDate", "Type", "Remarks", "Status", "DaysOnLeave"));
                }
                return list(a, "ErrorMsg");
            }
            case "PostCancelLeave": {
                JsonObject l = find(leaves, "LeaveID", s(f, "LeaveID"));
                if (l == null) return msg(0, "Unknown leave");
                if (!"Requested".equals(str(l, "Status"))) return msg(0, "Only a requested leave can be cancelled");
                l.addProperty("Status", "Cancelled");
                return msg(1, "Leave cancelled");
            }
            case "PostAddClients": {
                if (u == null) return msg(0, NO_USER);
                if (s(f, "FullName").isEmpty() || s(f, "Phone").isEmpty()) return msg(0, "FullName and Phone are required");
                for (JsonElement e : clients)
                    if (str(u, "SubscriptionID").equals(str(e.getAsJsonObject(), "SubscriptionID"))
                            && s(f, "FullName").equalsIgnoreCase(str(e.getAsJsonObject(), "CustomerName")))
                        return msg(0, "A client with this name already exists");
                JsonObject c = new JsonObject();
                c.addProperty("CustomerID", nextId++);
                c.add("SubscriptionID", u.get("SubscriptionID"));
                c.addProperty("CustomerName", s(f, "FullName"));
                c.addProperty("Mobile", s(f, "Phone"));
                for (String k : new String[]{"Email", "Latitude", "Longitude", "Location", "Status", "ContactPerson", "UserId"}) c.addProperty(k, s(f, k));
                clients.add(c);
                return msg(1, "Client added successfully");
            }
            case "PostClientDetails": {
                if (u == null || !str(u, "SubscriptionID").equals(s(f, "SubscriptionID"))) {
                    JsonObject o = fail("Unknown user or subscription", "ErrorMsg");
                    o.addProperty("Success", "0");
                    return o;
                }
                // EnableStatus "2" lists every client, "1" or "0" only clients in that state
                JsonArray a = new JsonArray();
                for (JsonElement e : clients) {
                    JsonObject c = e.getAsJsonObject();
                    if (str(u, "SubscriptionID").equals(str(c, "SubscriptionID")) && (s(f, "EnableStatus").equals("2") || s(f, "EnableStatus").equals(str(c, "Status"))))
                        a.add(pick(c, "CustomerID", "CustomerName", "Mobile", "Email", "Latitude", "Longitude", "Location"));
                }
                JsonObject o = list(a, "ErrorMsg");
                o.addProperty("Success", "1");
                return o;
            }
            case "PostTagClient": {
                JsonObject c = find(clients, "CustomerID", s(f, "ClientID"));
                if (c == null) return msg(0, "Unknown client");
                if (num(f, "Latitude") == null || num(f, "Longitude") == null) return msg(0, NO_LATLNG);
                c.addProperty("Latitude", s(f, "Latitude"));
                c.addProperty("Longitude", s(f, "Longitude"));
                if (!s(f, "Location").isEmpty()) c.addProperty("Location", s(f, "Location"));
                return msg(1, "Client location tagged");
            }
            case "PostDirectVisit": {
                if (u == null) return msg(0, NO_USER);
                if (s(f, "FullName").isEmpty() || s(f, "Status").isEmpty()) return msg(0, "FullName and Status are required");
                if (date(s(f, "OnDate")) == null) return msg(0, "OnDate must be dd/MM/yyyy");
                boolean followUp = !s(f, "FollowUpDate").isEmpty();
                if (followUp && (date(s(f, "FollowUpDate")) == null || s(f, "FollowUpTime").isEmpty()))
                    return msg(0, "A follow up needs FollowUpDate (dd/MM/yyyy) and FollowUpTime");
                JsonObject v = addMeeting(uid, s(f, "Status"), s(f, "OnDate"), s(f, "OnTime"), s(f, "FullName"), s(f, "Phone"), s(f, "Location"), s(f, "Latitude"), s(f, "Longitude"));
                for (String k : new String[]{"Remarks", "Attachment", "CurrentAddress", "IsMockLocEnabled"}) v.addProperty(k, s(f, k));
                if (followUp)
                    addMeeting(uid, "Pending", s(f, "FollowUpDate"), s(f, "FollowUpTime"), s(f, "FullName"), s(f, "Phone"), s(f, "Location"), s(f, "Latitude"), s(f, "Longitude"));
                return msg(1, "Visit saved successfully");
            }
            case "PostAddBusiness": {
                if (u == null) return msg(0, NO_USER);
                String sub = str(u, "SubscriptionID");
                JsonObject c = find(clients, "CustomerID", s(f, "ClientID"));
                if (c == null || !sub.equals(str(c, "SubscriptionID"))) return msg(0, "Select a client from the list");
                if (s(f, "Purpose").isEmpty()) return msg(0, "Purpose is required");
                if (f.containsKey("ProductID")) {
                    JsonObject p = find(seed.getAsJsonArray("Products"), "ProductID", s(f, "ProductID"));
                    if (p == null || !sub.equals(str(p, "SubscriptionID"))) return msg(0, "Select a product from the list");
                    if (!s(f, "Qty").matches("[1-9][0-9]*")) return msg(0, "Qty must be a whole number");
                } else if (s(f, "MOP").isEmpty()) return msg(0, "MOP is required");
                if (!s(f, "Amount").isEmpty() && num(f, "Amount") == null) return msg(0, "Amount must be a number");
                if (!s(f, "OnDate").isEmpty()) {
                    if (date(s(f, "OnDate")) == null || s(f, "OnTime").isEmpty()) return msg(0, "A follow up needs OnDate (dd/MM/yyyy) and OnTime");
                    addMeeting(uid, "Pending", s(f, "OnDate"), s(f, "OnTime"), str(c, "CustomerName"), str(c, "Mobile"), str(c, "Location"), str(c, "Latitude"), str(c, "Longitude"));
                }
                JsonObject b = GSON.toJsonTree(f).getAsJsonObject();
                b.addProperty("EntryID", nextId++);
                business.add(b);
                return msg(1, s(f, "Purpose") + " saved successfully");
            }
            case "PostProductList": {
                if (find(users, "SubscriptionID", s(f, "SubscriptionID")) == null) return fail("Unknown subscription", "Msg");
                JsonArray a = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("Products"))
                    if (s(f, "SubscriptionID").equals(str(e.getAsJsonObject(), "SubscriptionID")))
                        a.add(pick(e.getAsJsonObject(), "ProductID", "ProductName", "Price"));
                return list(a, "Msg");
            }
            default:
                return null;
        }
    }

    // Google-style reverse geocoding: the nearest named place within GeocodeRadiusKm
    JsonObject geocode(Map<String, String> f) {
        JsonObject o = new JsonObject();
        o.add("results", new JsonArray());
        String[] ll = s(f, "latlng").split(",");
        // Any non-empty key is accepted here, whereas Google's service also answers REQUEST_DENIED
        // for a key that is invalid or not enabled for the Geocoding API.
        if (s(f, "key").isEmpty()) {
            o.addProperty("status", "REQUEST_DENIED");
            o.addProperty("error_message", "You must use an API key to authenticate each request.");
            return o;
        }
        JsonObject here = new JsonObject();
        try {
            here.addProperty("Lat", Double.parseDouble(ll[0]));
            here.addProperty("Lng", Double.parseDouble(ll[1]));
        } catch (RuntimeException e) {
            o.addProperty("status", "INVALID_REQUEST");
            return o;
        }
        // Google reverse-geocodes any point to real addresses, usually giving several results from
        // most to least specific. Here only the seeded Places within GeocodeRadiusKm count. The
        // nearest one wins, and a later place at an equal distance replaces an earlier one. At
        // most one result is returned, and a point far from every seeded place gets ZERO_RESULTS.
        JsonObject best = null;
        double bestKm = seed.get("GeocodeRadiusKm").getAsDouble();
        for (JsonElement e : seed.getAsJsonArray("Places")) {
            double km = greatCircleKm(here, e.getAsJsonObject());
            if (km <= bestKm) {
                best = e.getAsJsonObject();
                bestKm = km;
            }
        }
        o.addProperty("status", best == null ? "ZERO_RESULTS" : "OK");
        if (best != null) {
            // A result here carries only formatted_address and geometry.location, without the
            // address_components, place_id, types and location_type that Google's results hold.
            JsonObject r = new JsonObject(), loc = new JsonObject(), geometry = new JsonObject();
            r.add("formatted_address", best.get("Name"));
            loc.add("lat", best.get("Lat"));
            loc.add("lng", best.get("Lng"));
            geometry.add("location", loc);
            r.add("geometry", geometry);
            o.getAsJsonArray("results").add(r);
        }
        return o;
    }

    // the SMS gateway: keeps each message; a request without recipient or message is refused
    JsonObject sendSms(Map<String, String> f, int[] code) {
        JsonObject o = new JsonObject();
        if ((s(f, "recipient").isEmpty() && s(f, "dmobile").isEmpty()) || s(f, "message").isEmpty()) {
            code[0] = 400;
            o.addProperty("Status", "Failed");
            o.addProperty("Error", "recipient (or dmobile) and message are required");
            return o;
        }
        sms.add(new LinkedHashMap<>(f));
        o.addProperty("Status", "Sent");
        o.addProperty("MessageID", sms.size());
        return o;
    }

    byte[] image(String name) {
        for (JsonElement e : seed.getAsJsonArray("Images")) {
            if (e.getAsString().equals(name)) {
                try {
                    return Files.readAllBytes(Path.of(DIR, name));
                } catch (IOException x) {
                    return null;
                }
            }
        }
        return null;
    }

    JsonObject userByPhone(String phone, String countryCode) {
        String d = phone.replaceAll("\\D", ""), cc = countryCode.replaceAll("\\D", "");
        for (JsonElement e : users) {
            String mobile = str(e.getAsJsonObject(), "Mobile");
            // the number alone, with the given country code, or with a country code of up to 3 digits
            if (!d.isEmpty() && (d.equals(mobile) || d.equals(cc + mobile) || (d.endsWith(mobile) && d.length() - mobile.length() <= 3)))
                return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject addMeeting(String uid, String status, String onDate, String onTime, String name, String phone, String location, String lat, String lng) {
        JsonObject m = new JsonObject();
        String[] values = {String.valueOf(nextId++), status, onDate, onTime, name, phone, location, lat, lng};
        for (int i = 0; i < MEETING_KEYS.length; i++) m.addProperty(MEETING_KEYS[i], values[i]);
        m.addProperty("UserId", uid);
        meetings.add(m);
        return m;
    }

    void addLeaveDates(JsonObject l, LocalDate from, LocalDate to, JsonObject type) {
        l.addProperty("FromDate", DATE.format(from));
        l.addProperty("ToDate", DATE.format(to));
        l.add("TypeID", type.get("TypeID"));
        l.add("Type", type.get("TypeName"));
        l.addProperty("DaysOnLeave", ChronoUnit.DAYS.between(from, to) + 1);
    }

    // a point keeps every field it was sent with, its time and the route (meeting id) it belongs to
    boolean addPoint(Map<String, String> fields, long time, String routeId) {
        if (num(fields, "Latitude") == null || num(fields, "Longitude") == null) return false;
        JsonObject p = GSON.toJsonTree(fields).getAsJsonObject();
        p.addProperty("Lat", num(fields, "Latitude"));
        p.addProperty("Lng", num(fields, "Longitude"));
        p.addProperty("Time", time);
        p.addProperty("Route", routeId);
        points.add(p);
        return true;
    }

    JsonObject openRoute(String uid) {
        for (JsonElement e : meetings)
            if (uid.equals(str(e.getAsJsonObject(), "UserId")) && "Started".equals(str(e.getAsJsonObject(), "Route"))) return e.getAsJsonObject();
        return null;
    }

    List<JsonObject> routePoints(String meetingId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : points)
            if (meetingId.equals(str(e.getAsJsonObject(), "Route"))) r.add(e.getAsJsonObject());
        r.sort(Comparator.comparingLong(p -> p.get("Time").getAsLong()));
        return r;
    }

    // the user's route (meeting id) whose time span holds t, "" for none
    String routeAt(String uid, long t) {
        for (JsonElement e : meetings) {
            JsonObject m = e.getAsJsonObject();
            if (!uid.equals(str(m, "UserId")) || !m.has("Route")) continue;
            List<JsonObject> r = routePoints(str(m, "MeetingID"));
            long end = "Ended".equals(str(m, "Route")) ? r.get(r.size() - 1).get("Time").getAsLong() : Long.MAX_VALUE;
            if (t >= r.get(0).get("Time").getAsLong() && t <= end) return str(m, "MeetingID");
        }
        return "";
    }

    static double greatCircleKm(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(a.get("Lat").getAsDouble()), la2 = Math.toRadians(b.get("Lat").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(b.get("Lng").getAsDouble() - a.get("Lng").getAsDouble());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static JsonObject msg(int success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", success);
        o.addProperty("Msg", msg);
        return o;
    }

    // list replies: Success 1, Data and the model's empty error key
    static JsonObject list(JsonArray data, String errorKey) {
        JsonObject o = msg(1, "");
        o.add("Data", data);
        o.addProperty(errorKey, "");
        return o;
    }

    static JsonObject fail(String message, String errorKey) {
        JsonObject o = msg(0, message);
        o.addProperty(errorKey, message);
        return o;
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a)
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String s(Map<String, String> f, String key) {
        return f.get(key) == null ? "" : f.get(key).trim();
    }

    static Double num(Map<String, String> f, String key) {
        try {
            return Double.valueOf(s(f, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static LocalDate date(String d) {
        try {
            return LocalDate.parse(d, DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static void form(String raw, Map<String, String> f) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            f.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }
}
