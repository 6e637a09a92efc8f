// Stands in for the app's backend servers: the HTTP server, its router, accounts, profiles, timer and payment.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend servers (backend.example/pub, app.service.example/pub, app.example/pub,
 * app.childtimer.example/app-pub, the d.cdn.example CDN and the text-to-speech stream): one in-memory HTTP server
 * on 127.0.0.1. The app reaches it when the system property kai.backend holds its url(); the path prefixes
 * /pub and /app-pub are dropped before routing. This class keeps accounts, sign-up/login/recovery, profiles, the
 * time tracker and payment; {@link Library} keeps content and the per-profile lists.
 */
public class BackendServer {

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A parent account with its child profiles and feedback thread. */
    static final class Account {
        long id;
        String name, email, salt, hash, product;
        boolean subscribed, everSubscribed;
        long subscribedAt;
        final List<Kid> kids = new ArrayList<>();
        final List<JsonObject> feedback = new ArrayList<>();
    }

    /** A child profile (the JSON the app's Profile reads) with its lists, activity log, score and timer. */
    static final class Kid {
        final JsonObject p = new JsonObject();
        final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<>();
        final List<JsonObject> texts = new ArrayList<>(), activities = new ArrayList<>();
        final List<String> searches = new ArrayList<>();
        int score, lastScore;
        boolean trackerOn;
        long limit, usedMs, clockId;
        Long clockStart;

        long id() { return p.get("id").getAsLong(); }

        List<JsonObject> list(String name) { return lists.computeIfAbsent(name, k -> new ArrayList<>()); }
    }

    /** A sign-up, login or recovery in progress, named by the reference in its URIs. */
    static final class Flow {
        String kind, email, name, code, device;
        boolean verified;
    }

    /** One request as the handlers see it. */
    static final class Call {
        String method, path, device, token, pid, host;
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        JsonElement raw;
        JsonObject body = new JsonObject();
        Account account;
        Kid kid;
        Matcher m;
        String type = "application/json";

        String s(String k) { JsonElement e = body.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    }

    /** An answer other than 200. */
    static final class Fail extends RuntimeException {
        final int status;
        final Object body;
        Fail(int status, Object body) { super(null, null, false, false); this.status = status; this.body = body; }
    }

    interface Handler { Object handle(Call c) throws Exception; }

    private final List<Object[]> routes = new ArrayList<>();
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Flow> flows = new ConcurrentHashMap<>();
    /**
     * Nothing is mailed: each code replaces the previous one for that lowercased address, and
     * tests read it back with lastCode.
     */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final Map<String, Account> storePurchases = new ConcurrentHashMap<>();
    final JsonObject data;
    final Library library;
    /**
     * Only now() adds this offset, so advance moves the tracker clock, token expiry and activity
     * times, but not the month that age ranges are counted from.
     */
    private long ids = 100, offsetMs;
    private HttpServer http;

    public BackendServer() throws IOException {
        this(Paths.get("stubs/backend/backend/catalogue.json"));
    }

    public BackendServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        library = new Library(this);
        accountRoutes();
        profileRoutes();
        timerRoutes();
        paymentRoutes();
        library.routes();
    }

    /** Starts listening on 127.0.0.1 at the port given (0 picks a free one). */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() { http.stop(0); }

    /** The url to put in the kai.backend system property. */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** The last code mailed to this address (the mail stand-in). */
    public String lastCode(String email) { return outbox.get(email.toLowerCase()); }

    /** Seeds a signed-up account with one child profile and returns a session token for it. */
    public String addAccount(String name, String email, String password) throws Exception {
        Flow f = new Flow();
        f.email = email.toLowerCase();
        f.name = name;
        // Runs the end of a sign-up without the code steps; the empty reference removes no flow.
        return finishFlow(f, "", password).getAsJsonObject("authToken").get("value").getAsString();
    }

    /** Records a store purchase for this account; the only way anything becomes paid. */
    public void setSubscription(String email, String productId) {
        Account a = byEmail(email);
        a.subscribed = a.everSubscribed = true;
        a.product = productId;
        a.subscribedAt = now();
        // The purchase token is fixed per account as "store-" followed by the account id, not one
        // issued by a store.
        storePurchases.put("store-" + a.id, a);
    }

    /** Moves the tracker's clock forward, as if the seconds had passed. */
    public void advance(long seconds) { offsetMs += seconds * 1000; }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    long now() { return System.currentTimeMillis() + offsetMs; }

    synchronized long nextId() { return ++ids; }

    void route(String method, String pattern, Handler h) { routes.add(new Object[]{method, Pattern.compile(pattern), h}); }

    /** A 412 with one validation error, as SynchronousHttpRequest reads it. */
    static Fail invalid(String field, String code) {
        return new Fail(412, obj("validationErrors", List.of(obj("errorField", field, "errorCode", code))));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        Call c = new Call();
        Object out;
        int status = 200;
        try {
            c.method = ex.getRequestMethod();
            c.path = ex.getRequestURI().getRawPath().replaceFirst("^/(pub|app-pub)(?=/)", "");
            String q = ex.getRequestURI().getRawQuery();
            form(q, c.query);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json") && !text.isEmpty()) c.raw = JsonParser.parseString(text);
            else form(text, c.form);
            c.form.forEach(c.body::addProperty);
            if (c.raw != null && c.raw.isJsonObject()) c.body = c.raw.getAsJsonObject();
            c.device = ex.getRequestHeaders().getFirst("X-DEVICE-ID");
            c.token = String.valueOf(ex.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
            c.account = tokens.get(c.token);
            c.pid = ex.getRequestHeaders().getFirst("X-PROFILE-ID");
            c.host = ex.getRequestHeaders().getFirst("Host");
            c.kid = kid(c.account, c.pid, true);
            out = dispatch(c);
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = obj("errorMessage", String.valueOf(e));
        }
        sessionHeaders(c, ex);
        byte[] bytes = out instanceof byte[] ? (byte[]) out : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", c.type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Object dispatch(Call c) throws Exception {
        boolean pathKnown = false;
        for (Object[] r : routes) {
            Matcher m = ((Pattern) r[1]).matcher(c.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r[0].equals("*") && !r[0].equals(c.method)) continue;
            if (c.path.startsWith("/api/restricted/") && c.account == null) throw new Fail(403, obj("errorMessage", "no session"));
            c.m = m;
            return ((Handler) r[2]).handle(c);
        }
        throw new Fail(pathKnown ? 405 : 404, obj("errorMessage", c.method + " " + c.path));
    }

    /** The headers SessionInterceptor reads, for the profile the request was made for. */
    private void sessionHeaders(Call c, HttpExchange ex) {
        if (c.account == null || c.kid == null) return;
        Kid k = c.kid;
        // X-API-PERMIT only repeats the subscription flag, and X-TRACKER-ON is true only while the
        // tracker is on and its time is used up.
        Object[] h = {"X-PROFILE-ID", k.id(), "X-SUBSCRIPTION", c.account.subscribed, "X-API-PERMIT", c.account.subscribed,
                "X-AGE-RANGE-ID", k.p.get("ageRangeId").getAsLong(), "X-COUNTRY-ID", k.p.get("countryId").getAsLong(),
                "X-TIMER-ON", k.trackerOn ? 1 : 0, "X-TRACKER-ON", k.trackerOn && remaining(k) == 0};
        for (int i = 0; i < h.length; i += 2) ex.getResponseHeaders().set((String) h[i], String.valueOf(h[i + 1]));
    }

    /** Reads "a=1&b=2" into the map. */
    private static void form(String s, Map<String, String> into) {
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            into.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** The account's profile with this id, else (with orFirst) its first one. */
    Kid kid(Account a, String id, boolean orFirst) {
        if (a == null) return null;
        synchronized (a) {
            for (Kid k : a.kids) if (String.valueOf(k.id()).equals(id)) return k;
            return a.kids.isEmpty() || !orFirst ? null : a.kids.get(0);
        }
    }

    Kid needKid(Call c) {
        if (c.kid == null) throw new Fail(404, obj("errorMessage", "no profile"));
        return c.kid;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(String.valueOf(email).trim())) return a;
        return null;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String hash(String salt, String password) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private void setPassword(Account a, String password) throws Exception {
        // The only password rule here is at least four characters after trimming; any other
        // content is accepted.
        if (password == null || password.trim().length() < 4) throw invalid("password", "invalid_password");
        a.salt = random(8);
        a.hash = hash(a.salt, password);
    }

    private boolean passwordOk(Account a, String password) throws Exception {
        return a != null && password != null && a.hash.equals(hash(a.salt, password));
    }

    /** A new session token for the account, in the AuthToken shape. */
    private JsonObject login(Account a) {
        String token = random(16);
        tokens.put(token, a);
        // The expiry is reported but never checked here: a token stays valid until logout or
        // account deletion.
        return obj("authToken", obj("value", token, "expiry", now() + 30L * 86400000));
    }

    /** Starts a flow and mails its code; the reply points at the URI where the code goes. */
    private JsonObject startFlow(String kind, String email, String name, String device) {
        Flow f = new Flow();
        f.kind = kind;
        f.email = email.trim().toLowerCase();
        f.name = name;
        f.device = device;
        // Codes here never expire and wrong tries are not counted; a flow ends only when a login
        // is verified or a sign-up or recovery is finished.
        f.code = String.format("%06d", RANDOM.nextInt(1000000));
        String ref = random(8);
        flows.put(ref, f);
        outbox.put(f.email, f.code);
        return ref("/" + kind + "/" + ref + "/verify");
    }

    /** A ReferenceResponse: the URI of the flow's next step, to be used at once (period 0). */
    private static JsonObject ref(String uri) { return obj("ref", obj("period", 0, "uri", uri)); }

    private Flow flow(Call c) {
        Flow f = flows.get(c.m.group(2));
        if (f == null || !f.kind.equals(c.m.group(1))) throw new Fail(404, obj("errorMessage", "unknown reference"));
        return f;
    }

    private JsonObject person(Account a) { return obj("person", obj("id", a.id, "name", a.name, "email", a.email)); }

    private static JsonObject success(String message) { return obj("response", obj("success", true, "message", message)); }

    private void accountRoutes() {
        route("POST", "/signup/process", c -> {
            String email = c.s("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("email", "invalid_email");
            if (byEmail(email) != null) throw invalid("email", "email_exists");
            return startFlow("signup", email, c.s("name"), c.device);
        });
        Handler login = c -> {
            Account a = byEmail(c.s("username"));
            if (a == null) throw invalid("username", "unregistered_account");
            if (!passwordOk(a, c.s("password"))) throw invalid("password", "invalid_password");
            return startFlow("login", a.email, a.name, c.device);
        };
        route("POST", "/login/process", login);
        route("POST", "/account-login/process", login);
        route("POST", "/recover/process", c -> {
            Account a = byEmail(c.s("username"));
            if (a == null) throw invalid("username", "unregistered_account");
            return startFlow("recover", a.email, a.name, c.device);
        });
        route("GET", "/(signup|login|recover)/(\\w+)/(verify|password)", c -> {
            flow(c);
            return ref(c.path);
        });
        // The mailed code: a login gets its session, sign-up and recovery go on to the password step.
        route("POST", "/(signup|login|recover)/(\\w+)/verify", c -> {
            Flow f = flow(c);
            if (!f.code.equals(c.s("code"))) throw invalid("code", "invalid_code");
            f.verified = true;
            if (f.kind.equals("login")) {
                flows.remove(c.m.group(2));
                return login(byEmail(f.email));
            }
            return ref("/" + f.kind + "/" + c.m.group(2) + "/password");
        });
        route("POST", "/(signup|recover)/(\\w+)/password", c -> {
            Flow f = flow(c);
            if (!f.verified) throw invalid("code", "invalid_code");
            return finishFlow(f, c.m.group(2), c.s("password"));
        });
        route("POST", "/recover/submit-password", c -> {
            for (Map.Entry<String, Flow> e : flows.entrySet()) {
                Flow f = e.getValue();
                // Takes the first verified recovery with the same device id, since this request
                // names no reference; without one, it falls back to the signed-in account.
                if (f.kind.equals("recover") && f.verified && f.device != null && f.device.equals(c.device)) return finishFlow(f, e.getKey(), c.s("password"));
            }
            if (c.account == null) throw invalid("password", "invalid_password");
            setPassword(c.account, c.s("password"));
            return login(c.account);
        });
        route("POST", "/api/restricted/account/check-credentials", c -> obj("ok", passwordOk(c.account, c.s("password"))));
        route("POST", "/api/restricted/account/update-credentials", c -> {
            setPassword(c.account, c.s("password"));
            return obj("ok", true);
        });
        route("POST", "/api/restricted/account/update-name", c -> {
            String name = c.s("name");
            if (name == null || name.trim().isEmpty()) throw invalid("name", "invalid_name");
            c.account.name = name.trim();
            return person(c.account);
        });
        route("GET", "/api/restricted/account/user-details", c -> person(c.account));
        route("POST", "/api/restricted/account/logout/current", c -> {
            tokens.remove(c.token);
            return obj("success", true);
        });
        route("POST", "/api/restricted/privacy/deleteUsage", c -> {
            synchronized (c.account) { for (Kid k : c.account.kids) { k.activities.clear(); k.searches.clear(); } }
            return success("usage deleted");
        });
        route("POST", "/api/restricted/privacy/deleteAccount", c -> {
            accounts.remove(c.account.id);
            tokens.values().removeIf(a -> a == c.account);
            return success("account deleted");
        });
        route("POST", "/api/restricted/privacy/deleteProfile", c -> {
            // Only the profile the header names; a request naming none deletes none.
            Kid k = kid(c.account, c.pid, false);
            if (k == null) throw new Fail(404, obj("errorMessage", "no profile"));
            synchronized (c.account) { c.account.kids.remove(k); }
            return success("profile deleted");
        });
        route("POST", "/api/restricted/search-suggestion/clear-history", c -> {
            // Profile id 0 (the account screen's call) clears every profile's history.
            synchronized (c.account) { for (Kid k : "0".equals(c.pid) ? c.account.kids : List.of(needKid(c))) k.searches.clear(); }
            return obj("success", true);
        });
    }

    /** Sets the password at the end of sign-up (creating the account) or recovery, and opens a session. */
    private JsonObject finishFlow(Flow f, String ref, String password) throws Exception {
        Account a = byEmail(f.email);
        if (a == null) {
            a = new Account();
            a.id = nextId();
            a.email = f.email;
            a.name = f.name;
            newKid(a, a.name + "'s child");
        }
        setPassword(a, password);
        accounts.put(a.id, a);
        flows.remove(ref);
        return login(a);
    }

    private void profileRoutes() {
        route("GET", "/api/restricted/profile/list", c -> {
            List<JsonObject> a = new ArrayList<>();
            synchronized (c.account) { for (Kid k : c.account.kids) a.add(profile(c.account, k)); }
            return obj("profiles", a);
        });
        route("POST", "/api/restricted/profile/create-default", c -> {
            Kid k = newKid(c.account, "Child " + (c.account.kids.size() + 1));
            return obj("profile", profile(c.account, k));
        });
        route("POST", "/api/restricted/profile/update", c -> {
            Kid k = own(c);
            for (String f : new String[]{"name", "timeLimit", "ageRangeId", "allowYoutube", "countryId"})
                if (c.body.has(f)) k.p.add(f, c.body.get(f));
            if (k.p.get("ageRangeId").isJsonNull()) k.p.addProperty("ageRangeId", 0);
            if (k.p.get("countryId").isJsonNull()) k.p.addProperty("countryId", 3);
            return success("profile updated");
        });
        route("POST", "/api/restricted/profile/update-v2", c -> {
            Kid k = own(c);
            for (String f : new String[]{"name", "profileIconUrl", "useAgeFilter", "birthYearMonth"})
                if (c.body.has(f) && !c.body.get(f).isJsonNull()) k.p.add(f, c.body.get(f));
            // With the age filter off the profile has no age range; with it on the range comes from the birth month.
            String birth = c.s("birthYearMonth");
            if (!k.p.get("useAgeFilter").getAsBoolean()) k.p.addProperty("ageRangeId", 0);
            else if (birth != null) k.p.addProperty("ageRangeId", ageRange(birth));
            return obj("profile", profile(c.account, k));
        });
        // A fixed list of three ranges, the same ids that ageRange returns.
        route("GET", "/api/common/lookups/age-range", c -> obj("ageRangeList",
                List.of(obj("id", 0, "name", "Everyone"), obj("id", 1, "name", "4-6"), obj("id", 2, "name", "6-8"))));
        route("GET", "/api/common/lookups/profile-icons", c -> {
            List<JsonObject> a = new ArrayList<>();
            // Five fixed icon names; their images are the generated one-colour thumbnails served
            // by the /img route.
            for (String n : new String[]{"bear", "cat", "fox", "owl", "robot"}) a.add(obj("imageUrl", "http://" + c.host + "/img/icon-" + n + ".png"));
            return obj("profileIconsList", a);
        });
    }

    /** A child profile with the defaults: all ages, country 3, YouTube allowed, the first avatar. */
    private Kid newKid(Account a, String name) {
        Kid k = new Kid();
        k.p.addProperty("id", nextId());
        k.p.addProperty("name", name);
        k.p.addProperty("ageRangeId", 0);
        k.p.addProperty("countryId", 3);
        k.p.addProperty("allowYoutube", true);
        k.p.addProperty("useAgeFilter", true);
        k.p.addProperty("profileIconUrl", url() + "/img/icon-bear.png");
        synchronized (a) { a.kids.add(k); }
        return k;
    }

    /** The profile of this account whose id the body names. */
    private Kid own(Call c) {
        Kid k = kid(c.account, c.s("id"), false);
        if (k == null) throw invalid("id", "profile_not_found");
        return k;
    }

    /** 4-6 years is range 1, 6-8 is range 2, any other age 0 (everyone); birthYearMonth reads "yyyy-MM". */
    private long ageRange(String birthYearMonth) {
        java.time.YearMonth born = java.time.YearMonth.parse(birthYearMonth.substring(0, 7));
        // Counts whole months up to the real current month. For example, born 60 months ago gives
        // range 1, and 80 months gives range 2.
        long months = born.until(java.time.YearMonth.now(), java.time.temporal.ChronoUnit.MONTHS);
        return months >= 48 && months < 72 ? 1 : months >= 72 && months < 108 ? 2 : 0;
    }

    private JsonObject profile(Account a, Kid k) {
        JsonObject p = k.p.deepCopy();
        p.addProperty("subscribed", a.subscribed);
        p.addProperty("trackerOn", k.trackerOn);
        if (k.trackerOn) p.addProperty("timeLimit", k.limit);
        return p;
    }

    private void timerRoutes() {
        route("POST", "/api/restricted/time-tracker/startTracker", c -> {
            Kid k = needKid(c);
            synchronized (k) {
                // Starting again, even while the tracker is on, resets the used time to zero and
                // drops a running clock.
                k.limit = c.body.get("timeLimit").getAsLong();
                k.trackerOn = true;
                k.usedMs = 0;
                k.clockStart = null;
                k.p.addProperty("timeLimit", k.limit);
                k.p.addProperty("timezone", c.s("timezone"));
            }
            return status(k);
        });
        route("POST", "/api/restricted/time-tracker/stopTracker", c -> {
            Kid k = needKid(c);
            synchronized (k) { stopClock(k); k.trackerOn = false; }
            return status(k);
        });
        route("POST", "/api/restricted/time-tracker/startClock", c -> {
            Kid k = needKid(c);
            synchronized (k) {
                if (k.trackerOn && k.clockStart == null && remaining(k) > 0) {
                    k.clockId = nextId();
                    // The clock runs on now(), so a test's advance counts as time used.
                    k.clockStart = now();
                }
            }
            return status(k, true);
        });
        route("POST", "/api/restricted/time-tracker/stopClock/(\\w+)", c -> {
            Kid k = needKid(c);
            // A stale or unknown clock id is ignored, and the running clock keeps going.
            synchronized (k) { if (String.valueOf(k.clockId).equals(c.m.group(1))) stopClock(k); }
            return status(k, true);
        });
        route("POST", "/api/restricted/time-tracker/currentStatus", c -> status(needKid(c)));
    }

    private void stopClock(Kid k) {
        if (k.clockStart != null) k.usedMs += now() - k.clockStart;
        k.clockStart = null;
    }

    /** Seconds left of the limit, counting a running clock. */
    long remaining(Kid k) {
        long used = k.usedMs + (k.clockStart == null ? 0 : now() - k.clockStart);
        // Used time counts whole seconds: 1999 ms used of a 60-second limit leaves 60 - 1 = 59.
        return Math.max(0, k.limit - used / 1000);
    }

    private JsonObject status(Kid k) { return status(k, false); }

    /**
     * The tracker state; timerInfo carries the clock id while a clock runs. While no tracker runs it says so with the
     * profile's limit, but the clock's answers (start and stop clock) leave it out: there is no clock to run.
     */
    private JsonObject status(Kid k, boolean clock) {
        synchronized (k) {
            // A clock that has run out is stopped here, when the status is read, and not at the
            // moment the limit passes.
            if (k.clockStart != null && remaining(k) == 0) stopClock(k);
            JsonObject info = k.trackerOn ? obj("remainingDuration", remaining(k), "totalDuration", k.limit, "trackerOn", true)
                    : obj("remainingDuration", 0, "totalDuration", k.p.has("timeLimit") ? k.p.get("timeLimit") : 0, "trackerOn", false);
            if (k.clockStart != null) info.addProperty("id", k.clockId);
            JsonObject s = obj("success", true);
            if (k.trackerOn || !clock) s.add("timerInfo", info);
            return obj("response", s);
        }
    }

    /** Adds the bought product's period and profile count, and the end of the period bought (in ms), to the purchase. */
    private JsonObject plan(JsonObject purchase, Account a) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("productId").getAsString().equals(a.product)) continue;
            String period = p.get("subscriptionPeriod").getAsString();
            java.time.ZonedDateTime from = java.time.Instant.ofEpochMilli(a.subscribedAt).atZone(java.time.ZoneOffset.UTC);
            purchase.add("subscriptionPeriod", p.get("subscriptionPeriod"));
            purchase.add("profileCount", p.get("profileCount"));
            // Any period other than YEARLY counts as one calendar month, in UTC, from the recorded
            // purchase time.
            purchase.addProperty("expireDate", (period.equals("YEARLY") ? from.plusYears(1) : from.plusMonths(1)).toInstant().toEpochMilli());
        }
        return purchase;
    }

    private void paymentRoutes() {
        route("GET", "/api/restricted/payment/check-subscription", c -> {
            Account a = c.account;
            JsonObject r = obj("subscribed", a.subscribed, "hasNeverSubscribed", !a.everSubscribed);
            // Status is always ACTIVE and platform always ANDROID; a past expireDate changes
            // nothing, because only setSubscription sets subscribed.
            if (a.subscribed) r.add("subscriptionPurchaseBean", plan(obj("kmUserId", a.id, "platform", "ANDROID",
                    "purchaseId", "store-" + a.id, "status", "ACTIVE", "subscriptionId", a.product, "purchaseDate", a.subscribedAt), a));
            return obj("response", r);
        });
        route("GET", "/api/restricted/payment/get-subscription-products/(\\w+)", c -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("products"))
                if (e.getAsJsonObject().get("platform").getAsString().equals(c.m.group(1))) list.add(e);
            return obj("response", obj("subscriptionProductBeanList", list, "hasNeverSubscribed", !c.account.everSubscribed));
        });
        // A store purchase token already tied to another account may not be bought again (status code 1).
        route("POST", "/api/restricted/payment/check-subscription-validity", c -> {
            Account owner = storePurchases.get(String.valueOf(c.s("purchaseToken")));
            boolean ok = owner == null || owner == c.account;
            return obj("response", obj("subscriptionStatus", ok, "subscriptionStatusCode", ok ? 0 : 1));
        });
        // The store stand-in knows only purchases a test recorded with setSubscription; any other token is unpaid.
        route("POST", "/api/restricted/payment/purchase", c -> {
            Account owner = storePurchases.get(String.valueOf(c.s("token")));
            return obj("response", obj("status", owner == c.account && owner.subscribed));
        });
    }
}
