// Stand-in for the app's own web service (POST <host>web-services.php/<name>, form-encoded, JSON answers),
// which can't be had. A small working replacement on 127.0.0.1: users and sessions, today's candidates
// filtered by each user's preferences, likes and the one current mutual match, profiles and the
// questionnaire, chat, photo upload, and the images it hands out. State is kept in memory and starts from
// stubs/backend/seed.json; images are served from stubs/backend/images/ (both relative to the working
// directory, the project root).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {

    private static final String SEED_FILE = "stubs/backend/seed.json";
    private static final String IMAGE_DIR = "stubs/backend/images";
    private static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final int port;

    // State, rebuilt from the seed by reset().
    private Seed seed;
    private Map<String, User> users;
    private Map<String, Session> sessions;
    private Map<String, List<Message>> conversations;
    private Map<String, byte[]> uploads;
    private int uploadCount;

    // ---- seed and state shapes (seed field names as in seed.json) ----

    static class Seed {
        int dailyMatches;
        int sessionHours;
        Defaults defaults;
        List<Map<String, Object>> questionnaire;
        Map<String, String> flags;
        Map<String, Person> people;
        Map<String, Social> facebook;
        List<User> users;
    }

    static class Defaults {
        int prLAge, prUAge, prRad, accountStatus;
    }

    static class Person {
        String name, pic;
    }

    static class Social {
        List<String> friends, likes;
        List<Map<String, String>> education, work;
    }

    static class User {
        String fbId, firstName, birthday, city, state, country, persDesc, profilePic, coverPic;
        int sex, accountStatus;
        Double lat, lon;
        Integer prSex, prLAge, prUAge, prRad;
        String[] images;
        List<Map<String, String>> education, work;
        Map<String, String> answers;
        List<String> liked;
        // Runtime state.
        transient boolean signedInBefore, deactivated;
        transient String fbToken, deviceId, pushToken;
        transient Set<String> passed, excluded;
        transient String deliveredDay;
        transient Set<String> delivered;
        transient String matchWith;
        transient boolean matchIsNew, matchFirstEver;
        transient int matchesEver;
    }

    static class Session {
        String fbId;
        long expires;
    }

    static class Message {
        String sender, receiver, text;
        long time;
        boolean read;
    }

    // ---- entry points ----

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        reset();
        server.createContext("/web-services.php/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext("/images/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Backend could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads the seed file and drops every session, message, upload and action. */
    public synchronized void reset() {
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(SEED_FILE), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + new File(SEED_FILE).getAbsolutePath(), e);
        }
        users = new LinkedHashMap<String, User>();
        for (User u : seed.users) {
            prepare(u);
            u.signedInBefore = true;
            users.put(u.fbId, u);
        }
        sessions = new HashMap<String, Session>();
        conversations = new HashMap<String, List<Message>>();
        uploads = new HashMap<String, byte[]>();
        uploadCount = 0;
    }

    public static void main(String[] a) {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 18089;
        start(port);
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/web-services.php/");
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/web-services.php/".length());
        Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
        p.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        Object answer;
        int status = 200;
        try {
            synchronized (this) {
                answer = dispatch(name, p);
            }
            if (answer == null) {
                status = 404;
                answer = envelope(1, 404, "Unknown service " + name);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = envelope(1, 500, "Server error: " + e);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        String file = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] data = null;
        if (file.matches("[A-Za-z0-9_.-]+")) {
            synchronized (this) {
                data = uploads.get(file);
            }
            File onDisk = new File(IMAGE_DIR, file);
            if (data == null && onDisk.isFile()) {
                data = Files.readAllBytes(onDisk.toPath());
            }
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = file.endsWith(".png") ? "image/png" : file.endsWith(".gif") ? "image/gif"
                : file.endsWith(".webp") ? "image/webp" : "image/jpeg";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    private Object dispatch(String name, Map<String, String> p) {
        switch (name) {
            case "login": return login(p);
            case "updateSession": return updateSession(p);
            case "findMatches": return findMatches(p);
        }
        User u = userFor(p.get("token"));
        if (u == null) {
            return isService(name) ? envelope(1, 31, "Invalid session token. Please sign in again.") : null;
        }
        switch (name) {
            case "logout": return logout(u);
            case "deactivateAccount": return deactivate(u);
            case "getAccountStatus": return accountStatus(u);
            case "updateLocation": return updateLocation(u, p);
            case "getPreferences": return preferences(u, envelope(0, 0, "Preferences"));
            case "updatePreferences": return updatePreferences(u, p);
            case "inviteAction": return inviteAction(u, p);
            case "getProfileMatches": return currentMatch(u);
            case "deleteMatch": return endMatch(u, p.get("fbId"), "Match deleted");
            case "reportUser": return endMatch(u, p.get("fbId"), "User reported");
            case "blockUser": return endMatch(u, p.get("fbId"), "User blocked");
            case "getProfile": return profile(u, p.get("fbId"));
            case "getExtendedUserProfile": return extendedProfile(p.get("fbId"));
            case "getEditExtendedProfile": return editExtendedProfile(u);
            case "editExtendedProfile": return saveAnswers(u, p);
            case "editProfile": return editProfile(u, p);
            case "getFlag": return flag(p.get("ethnicity"));
            case "uploadImage": return uploadImage(u, p);
            case "sendMessage": return sendMessage(u, p);
            case "getChatHistory": return chat(u, p.get("fbId"));
            case "setChatMessageRead": return markRead(u, p.get("fbId"));
            default: return null;
        }
    }

    private static boolean isService(String name) {
        return name.matches("logout|deactivateAccount|getAccountStatus|updateLocation|getPreferences|updatePreferences"
                + "|inviteAction|getProfileMatches|deleteMatch|reportUser|blockUser|getProfile|getExtendedUserProfile"
                + "|getEditExtendedProfile|editExtendedProfile|editProfile|getFlag|uploadImage|sendMessage"
                + "|getChatHistory|setChatMessageRead");
    }

    // ---- users and sessions ----

    private void prepare(User u) {
        if (u.images == null) {
            u.images = new String[] {"", "", "", "", ""};
        }
        if (u.profilePic == null) {
            u.profilePic = "";
        }
        if (u.coverPic == null) {
            u.coverPic = "";
        }
        if (u.country == null) {
            u.country = "";
        }
        if (u.education == null) {
            u.education = new ArrayList<Map<String, String>>();
        }
        if (u.work == null) {
            u.work = new ArrayList<Map<String, String>>();
        }
        if (u.answers == null) {
            u.answers = new HashMap<String, String>();
        }
        if (u.liked == null) {
            u.liked = new ArrayList<String>();
        }
        if (u.prSex == null) {
            u.prSex = u.sex == 1 ? 2 : 1;
        }
        if (u.prLAge == null) {
            u.prLAge = seed.defaults.prLAge;
        }
        if (u.prUAge == null) {
            u.prUAge = seed.defaults.prUAge;
        }
        if (u.prRad == null) {
            u.prRad = seed.defaults.prRad;
        }
        u.passed = new HashSet<String>();
        u.excluded = new HashSet<String>();
        u.delivered = new LinkedHashSet<String>();
    }

    private User userFor(String token) {
        if (token == null) {
            return null;
        }
        Session s = sessions.get(token);
        if (s != null && s.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            s = null;
        }
        return s == null ? null : users.get(s.fbId);
    }

    private String newSession(User u) {
        dropSessions(u);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Session s = new Session();
        s.fbId = u.fbId;
        s.expires = System.currentTimeMillis() + seed.sessionHours * 3600000L;
        sessions.put(token.toString(), s);
        return token.toString();
    }

    private void dropSessions(User u) {
        Iterator<Session> it = sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().fbId.equals(u.fbId)) {
                it.remove();
            }
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        String fbId = p.get("fbId");
        if (empty(fbId) || empty(p.get("fbToken"))) {
            return envelope(1, 1, "A Facebook id and access token are required.");
        }
        User u = users.get(fbId);
        boolean first = u == null || !u.signedInBefore;
        if (u == null) {
            u = new User();
            u.fbId = fbId;
            u.sex = "female".equalsIgnoreCase(p.get("gender")) ? 2 : 1;
            u.accountStatus = seed.defaults.accountStatus;
            Social fb = seed.facebook.get(fbId);
            if (fb != null) {
                u.education = fb.education;
                u.work = fb.work;
            }
            prepare(u);
            users.put(fbId, u);
        } else if (!empty(p.get("gender"))) {
            u.sex = "female".equalsIgnoreCase(p.get("gender")) ? 2 : 1;
        }
        if (!empty(p.get("firstName"))) {
            u.firstName = p.get("firstName");
        }
        if (!empty(p.get("birthday"))) {
            u.birthday = p.get("birthday");
        }
        if (!empty(p.get("location"))) {
            String[] parts = p.get("location").split("\\s*,\\s*");
            u.city = parts[0];
            u.state = parts.length > 2 ? parts[1] : "";
            u.country = parts.length > 1 ? parts[parts.length - 1] : "";
        }
        u.fbToken = p.get("fbToken");
        u.deviceId = p.get("deviceId");
        u.pushToken = p.get("pushToken");
        u.deactivated = false;
        u.signedInBefore = true;

        Map<String, Object> r = envelope(0, 0, "Signed in");
        r.put("token", newSession(u));
        r.put("fbId", u.fbId);
        r.put("firstName", u.firstName);
        r.put("age", age(u));
        r.put("sex", u.sex);
        r.put("persDesc", u.persDesc == null ? "" : u.persDesc);
        r.put("city", u.city);
        r.put("state", u.state);
        r.put("country", u.country);
        r.put("education", u.education);
        r.put("work", u.work);
        r.put("profilePic", url(u.profilePic));
        r.put("coverPic", url(u.coverPic));
        String[] slots = new String[5];
        for (int i = 0; i < 5; i++) {
            slots[i] = url(u.images[i]);
        }
        r.put("images", slots);
        r.put("isFirstLogin", first);
        return r;
    }

    private Map<String, Object> updateSession(Map<String, String> p) {
        User u = users.get(p.get("fbId"));
        if (u == null || u.deactivated || u.fbToken == null || !same(u.deviceId, p.get("deviceId"))) {
            return envelope(1, 60, "A valid Facebook sign-in is required. Please sign in again.");
        }
        Map<String, Object> r = envelope(0, 59, "Session refreshed");
        r.put("token", newSession(u));
        return r;
    }

    private Map<String, Object> logout(User u) {
        dropSessions(u);
        u.fbToken = null;
        u.pushToken = null;
        return envelope(0, 41, "Signed out");
    }

    private Map<String, Object> deactivate(User u) {
        if (u.matchWith != null) {
            endMatch(u, u.matchWith, "");
        }
        dropSessions(u);
        u.fbToken = null;
        u.pushToken = null;
        u.deactivated = true;
        return envelope(0, 0, "Account deactivated");
    }

    private Map<String, Object> accountStatus(User u) {
        Map<String, Object> r = envelope(0, 0, "Account status");
        r.put("accountStatus", u.accountStatus);
        return r;
    }

    private Map<String, Object> updateLocation(User u, Map<String, String> p) {
        try {
            double lat = Double.parseDouble(p.get("lat"));
            double lon = Double.parseDouble(p.get("lon"));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                return envelope(1, 1, "Position out of range");
            }
            u.lat = lat;
            u.lon = lon;
            return envelope(0, 0, "Location updated");
        } catch (RuntimeException e) {
            return envelope(1, 1, "Latitude and longitude are required");
        }
    }

    private Map<String, Object> preferences(User u, Map<String, Object> r) {
        r.put("sex", u.sex);
        r.put("prSex", u.prSex);
        r.put("prLAge", u.prLAge);
        r.put("prUAge", u.prUAge);
        r.put("prRad", u.prRad);
        return r;
    }

    private Map<String, Object> updatePreferences(User u, Map<String, String> p) {
        int sex, prSex, low, high, radius;
        try {
            sex = Integer.parseInt(p.get("sex"));
            prSex = Integer.parseInt(p.get("prSex"));
            low = Integer.parseInt(p.get("prLAge"));
            high = Integer.parseInt(p.get("prUAge"));
            radius = Integer.parseInt(p.get("prRad"));
        } catch (RuntimeException e) {
            return preferences(u, envelope(1, 1, "sex, prSex, prLAge, prUAge and prRad must be numbers"));
        }
        if ((sex != 1 && sex != 2) || (prSex != 1 && prSex != 2) || low < 18 || high < low || radius <= 0) {
            return preferences(u, envelope(1, 1, "Preferences out of range"));
        }
        u.sex = sex;
        u.prSex = prSex;
        u.prLAge = low;
        u.prUAge = high;
        u.prRad = radius;
        return preferences(u, envelope(0, 0, "Preferences saved"));
    }

    // ---- matching ----

    private Map<String, Object> findMatches(Map<String, String> p) {
        String token = p.get("token");
        User u = userFor(token);
        if (u == null) {
            // No token at all is an invalid session; an unknown or expired one can be refreshed.
            Map<String, Object> r = empty(token) ? envelope(1, 31, "Invalid session token. Please sign in again.")
                    : envelope(1, 9, "Session expired");
            r.put("matches", new ArrayList<Object>());
            return r;
        }
        String today = LocalDate.now().toString();
        if (!today.equals(u.deliveredDay)) {
            u.deliveredDay = today;
            u.delivered.clear();
        }
        List<User> eligible = new ArrayList<User>();
        for (User c : users.values()) {
            if (isCandidate(u, c)) {
                eligible.add(c);
            }
        }
        List<Object> matches = new ArrayList<Object>();
        for (User c : eligible) {
            if (u.delivered.contains(c.fbId) || u.delivered.size() < seed.dailyMatches) {
                u.delivered.add(c.fbId);
                matches.add(card(u, c));
            }
        }
        Map<String, Object> r;
        if (!matches.isEmpty()) {
            r = envelope(0, 0, "Matches found");
        } else if (eligible.isEmpty()) {
            r = envelope(1, 21, "No more matches in your area");
        } else {
            r = envelope(1, 61, "Daily matches reached");
        }
        r.put("matches", matches);
        return r;
    }

    private boolean isCandidate(User u, User c) {
        if (c == u || c.deactivated || !c.signedInBefore || c.sex != u.prSex || c.lat == null || c.lon == null) {
            return false;
        }
        if (u.liked.contains(c.fbId) || u.passed.contains(c.fbId) || u.excluded.contains(c.fbId)
                || c.excluded.contains(u.fbId) || c.fbId.equals(u.matchWith)) {
            return false;
        }
        int age = age(c);
        if (age < u.prLAge || age > u.prUAge) {
            return false;
        }
        // Without a reported position of his own the user is not limited by distance.
        return u.lat == null || miles(u.lat, u.lon, c.lat, c.lon) <= u.prRad;
    }

    private Map<String, Object> card(User u, User c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("fbId", c.fbId);
        m.put("firstName", c.firstName);
        m.put("age", age(c));
        m.put("sex", c.sex);
        m.put("pPic", url(c.profilePic));
        m.put("imageCount", String.valueOf(gallery(c).size()));
        m.put("sharedFriends", String.valueOf(shared(u.fbId, c.fbId, "friends").size()));
        m.put("education", c.education);
        m.put("work", c.work);
        return m;
    }

    private Map<String, Object> inviteAction(User u, Map<String, String> p) {
        User t = users.get(p.get("fbId"));
        if (t == null || t == u || t.deactivated) {
            return envelope(1, 1, "User not found");
        }
        String action = p.get("action");
        if ("2".equals(action)) {
            u.liked.remove(t.fbId);
            u.passed.add(t.fbId);
            return envelope(0, 54, "Passed");
        }
        if (!"1".equals(action)) {
            return envelope(1, 1, "Unknown action");
        }
        u.passed.remove(t.fbId);
        if (!u.liked.contains(t.fbId)) {
            u.liked.add(t.fbId);
        }
        if (t.liked.contains(u.fbId) && u.matchWith == null && t.matchWith == null) {
            startMatch(u, t);
            startMatch(t, u);
            return envelope(0, 55, "It's a match!");
        }
        return envelope(0, 53, "Liked");
    }

    private void startMatch(User u, User t) {
        u.matchWith = t.fbId;
        u.matchIsNew = true;
        u.matchFirstEver = u.matchesEver == 0;
        u.matchesEver++;
    }

    private Map<String, Object> currentMatch(User u) {
        User m = u.matchWith == null ? null : users.get(u.matchWith);
        if (m == null) {
            return envelope(1, 51, "No current match");
        }
        List<Message> talk = conversation(u.fbId, m.fbId);
        int unread = 0;
        for (Message msg : talk) {
            if (msg.sender.equals(m.fbId) && !msg.read) {
                unread++;
            }
        }
        Map<String, Object> r = envelope(0, 0, "Current match");
        r.put("facebookId", m.fbId);
        r.put("userName", m.firstName);
        r.put("profileImage", url(m.profilePic));
        r.put("coverImage", url(m.coverPic));
        r.put("age", age(m));
        r.put("city", m.city);
        r.put("state", m.state);
        r.put("country", m.country);
        String status = answerText(m, "1");
        r.put("relationshipStatus", status == null ? "" : status);
        r.put("messageCount", unread);
        r.put("lastMessage", talk.isEmpty() ? "" : talk.get(talk.size() - 1).text);
        r.put("isNewMatch", u.matchIsNew);
        r.put("isFirstMatchEver", u.matchFirstEver);
        return r;
    }

    /** Ends the match with that user, if any, and keeps the two apart from now on. */
    private Map<String, Object> endMatch(User u, String fbId, String message) {
        User t = users.get(fbId);
        if (t == null) {
            return envelope(1, 1, "User not found");
        }
        if (t.fbId.equals(u.matchWith)) {
            u.matchWith = null;
            t.matchWith = null;
            conversations.remove(pair(u.fbId, t.fbId));
        }
        u.excluded.add(t.fbId);
        t.excluded.add(u.fbId);
        return envelope(0, 0, message);
    }

    // ---- profiles ----

    private Map<String, Object> profile(User u, String fbId) {
        User t = fbId == null ? null : users.get(fbId);
        if (t == null || t.deactivated) {
            return envelope(1, 1, "User not found");
        }
        Map<String, Object> r = envelope(0, 0, "Profile");
        r.put("fbId", t.fbId);
        r.put("firstName", t.firstName);
        r.put("age", age(t));
        r.put("sex", t.sex);
        r.put("city", t.city);
        r.put("state", t.state);
        r.put("country", t.country);
        r.put("persDesc", t.persDesc == null ? "" : t.persDesc);
        r.put("profilePic", url(t.profilePic));
        r.put("coverPic", url(t.coverPic));
        r.put("likedMe", t.liked.contains(u.fbId) ? "true" : "false");
        r.put("images", gallery(t));
        r.put("mutualFriends", shared(u.fbId, t.fbId, "friends"));
        r.put("mutualLikes", shared(u.fbId, t.fbId, "likes"));
        r.put("education", t.education);
        r.put("work", t.work);
        return r;
    }

    /** The gallery photo URLs in slot order, empty slots left out. */
    private List<String> gallery(User u) {
        List<String> list = new ArrayList<String>();
        for (String image : u.images) {
            if (!empty(image)) {
                list.add(url(image));
            }
        }
        return list;
    }

    /** Friends or liked pages both users have on Facebook, as {id, name, picUrl}. */
    private List<Map<String, String>> shared(String a, String b, String kind) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        List<String> mine = socialList(a, kind);
        List<String> theirs = socialList(b, kind);
        for (String id : mine) {
            Person person = seed.people.get(id);
            if (theirs.contains(id) && person != null) {
                Map<String, String> entry = new LinkedHashMap<String, String>();
                entry.put("id", id);
                entry.put("name", person.name);
                entry.put("picUrl", url(person.pic));
                list.add(entry);
            }
        }
        return list;
    }

    private List<String> socialList(String fbId, String kind) {
        Social s = seed.facebook.get(fbId);
        List<String> list = s == null ? null : "friends".equals(kind) ? s.friends : s.likes;
        return list == null ? new ArrayList<String>() : list;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> questions(Map<String, Object> section) {
        return (List<Map<String, Object>>) section.get("questions");
    }

    private Map<String, Object> question(String id) {
        for (Map<String, Object> section : seed.questionnaire) {
            for (Map<String, Object> q : questions(section)) {
                if (q.get("id").equals(id)) {
                    return q;
                }
            }
        }
        return null;
    }

    /** The display text of a user's answer: the option's text for a select, the text itself otherwise. */
    @SuppressWarnings("unchecked")
    private String answerText(User u, String questionId) {
        String answer = u.answers.get(questionId);
        Map<String, Object> q = question(questionId);
        if (answer == null || q == null || !"select".equals(q.get("controlType"))) {
            return answer;
        }
        for (Map<String, String> option : (List<Map<String, String>>) q.get("options")) {
            if (answer.equals(option.get("optionId"))) {
                return option.get("optionText");
            }
        }
        return null;
    }

    private Map<String, Object> extendedProfile(String fbId) {
        User t = fbId == null ? null : users.get(fbId);
        if (t == null || t.deactivated) {
            return envelope(1, 1, "User not found");
        }
        List<Object> sections = new ArrayList<Object>();
        for (Map<String, Object> section : seed.questionnaire) {
            List<Object> preferences = new ArrayList<Object>();
            for (Map<String, Object> q : questions(section)) {
                String text = answerText(t, (String) q.get("id"));
                if (text != null) {
                    Map<String, Object> pref = new LinkedHashMap<String, Object>();
                    pref.put("type", q.get("controlType"));
                    pref.put("id", q.get("id"));
                    pref.put("question", q.get("question"));
                    pref.put("options", text);
                    preferences.add(pref);
                }
            }
            sections.add(section(section, "preferences", preferences));
        }
        Map<String, Object> r = envelope(0, 0, "Extended profile");
        r.put("sections", sections);
        return r;
    }

    private Map<String, Object> editExtendedProfile(User u) {
        List<Object> sections = new ArrayList<Object>();
        for (Map<String, Object> section : seed.questionnaire) {
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> q : questions(section)) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(q);
                List<String> userpref = new ArrayList<String>();
                if (u.answers.containsKey(q.get("id"))) {
                    userpref.add(u.answers.get(q.get("id")));
                }
                copy.put("userpref", userpref);
                list.add(copy);
            }
            sections.add(section(section, "questions", list));
        }
        Map<String, Object> r = envelope(0, 0, "Questionnaire");
        r.put("sections", sections);
        return r;
    }

    private static Map<String, Object> section(Map<String, Object> source, String key, List<Object> items) {
        Map<String, Object> section = new LinkedHashMap<String, Object>();
        section.put("SectionId", source.get("SectionId"));
        section.put("SectionName", source.get("SectionName"));
        section.put(key, items);
        return section;
    }

    /** Stores the <questionId>=<value> pairs: an option id for a select, text (up to maxlength) otherwise. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> saveAnswers(User u, Map<String, String> p) {
        int saved = 0;
        for (Map.Entry<String, String> e : p.entrySet()) {
            Map<String, Object> q = question(e.getKey());
            String value = e.getValue().trim();
            if (q == null) {
                continue;
            }
            if ("select".equals(q.get("controlType"))) {
                for (Map<String, String> option : (List<Map<String, String>>) q.get("options")) {
                    if (value.equals(option.get("optionId"))) {
                        u.answers.put(e.getKey(), value);
                        saved++;
                    }
                }
            } else if (value.isEmpty()) {
                u.answers.remove(e.getKey());
            } else {
                int max = Integer.parseInt((String) q.get("maxlength"));
                u.answers.put(e.getKey(), value.length() > max ? value.substring(0, max) : value);
                saved++;
            }
        }
        return envelope(0, 0, saved + " answers saved");
    }

    private Map<String, Object> editProfile(User u, Map<String, String> p) {
        String text = p.get("persDesc");
        if (text == null) {
            return envelope(1, 1, "persDesc is required");
        }
        if (text.length() > 500) {
            return envelope(1, 1, "The description may have at most 500 characters");
        }
        u.persDesc = text.trim();
        return envelope(0, 0, "Profile updated");
    }

    /** A JSON string literal with the flag image URL for the ethnicity, or JSON null when none is known. */
    private Object flag(String ethnicity) {
        if (ethnicity != null) {
            for (Map.Entry<String, String> e : seed.flags.entrySet()) {
                if (e.getKey().equalsIgnoreCase(ethnicity.trim())) {
                    return url(e.getValue());
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    private Map<String, Object> uploadImage(User u, Map<String, String> p) {
        int slot;
        byte[] data;
        try {
            slot = Integer.parseInt(p.get("imageIndex"));
            data = Base64.getMimeDecoder().decode(p.get("image"));
        } catch (RuntimeException e) {
            return envelope(1, 1, "imageIndex and a base64 image are required");
        }
        if (slot < 0 || slot > 6 || data.length == 0) {
            return envelope(1, 1, "No image, or slot out of range");
        }
        String name = "upload_" + u.fbId + "_" + slot + "_" + (++uploadCount) + "." + extension(data);
        uploads.put(name, data);
        setSlot(u, slot, name);
        Map<String, Object> r = envelope(0, 0, "Image uploaded");
        r.put("imageUrl", url(name));
        return r;
    }

    /** Slot 0 is the profile picture, 1-5 the gallery, 6 the cover photo. */
    private static void setSlot(User u, int slot, String name) {
        if (slot == 0) {
            u.profilePic = name;
        } else if (slot == 6) {
            u.coverPic = name;
        } else {
            u.images[slot - 1] = name;
        }
    }

    private static String extension(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "png";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "gif";
        }
        if (d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E') {
            return "webp";
        }
        return "jpg";
    }

    // ---- chat ----

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private List<Message> conversation(String a, String b) {
        List<Message> list = conversations.get(pair(a, b));
        return list == null ? new ArrayList<Message>() : list;
    }

    private Map<String, Object> sendMessage(User u, Map<String, String> p) {
        String to = p.get("fbId");
        String text = p.get("message");
        if (to == null || !to.equals(u.matchWith)) {
            return envelope(1, 71, "You can only message your current match");
        }
        if (empty(text) || text.trim().isEmpty()) {
            return envelope(1, 72, "The message is empty");
        }
        Message m = new Message();
        m.sender = u.fbId;
        m.receiver = to;
        m.text = text;
        m.time = System.currentTimeMillis();
        String key = pair(u.fbId, to);
        if (!conversations.containsKey(key)) {
            conversations.put(key, new ArrayList<Message>());
        }
        conversations.get(key).add(m);
        u.matchIsNew = false;
        List<Message> sent = new ArrayList<Message>();
        sent.add(m);
        return messages(sent, "Message sent");
    }

    private Map<String, Object> chat(User u, String friend) {
        if (friend == null) {
            return envelope(1, 1, "fbId is required");
        }
        return messages(conversation(u.fbId, friend), "Chat history");
    }

    private Map<String, Object> messages(List<Message> list, String text) {
        List<Object> out = new ArrayList<Object>();
        for (Message m : list) {
            Map<String, String> c = new LinkedHashMap<String, String>();
            c.put("strSenderId", m.sender);
            c.put("strMessage", m.text);
            c.put("strTime", String.valueOf(m.time));
            out.add(c);
        }
        Map<String, Object> r = envelope(0, 0, text);
        r.put("messages", out);
        return r;
    }

    private Map<String, Object> markRead(User u, String friend) {
        if (friend == null) {
            return envelope(1, 1, "fbId is required");
        }
        for (Message m : conversation(u.fbId, friend)) {
            if (m.sender.equals(friend)) {
                m.read = true;
            }
        }
        if (friend.equals(u.matchWith)) {
            u.matchIsNew = false;
        }
        return envelope(0, 0, "Messages read");
    }

    // ---- helpers ----

    private static Map<String, Object> envelope(int flag, int num, String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("errFlag", flag);
        r.put("errNum", num);
        r.put("errMsg", message);
        return r;
    }

    private String url(String file) {
        return empty(file) ? "" : "http://127.0.0.1:" + port + "/images/" + file;
    }

    /** Age in years from the MM/dd/yyyy birthday; 0 when it is missing or has no year. */
    private static int age(User u) {
        try {
            return Period.between(LocalDate.parse(u.birthday, BIRTHDAY), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(h));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean same(String a, String b) {
        return (empty(a) && empty(b)) || (a != null && a.equals(b));
    }
}
