// Stands in for the content side of the app's backend: searches, per-profile lists, activity log, rewards, feedback.
package backend;

import static backend.BackendServer.invalid;
import static backend.BackendServer.obj;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Kid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stands in for the content side of the backend (app.service.example/pub, the content and lookup parts of
 * backend.example/pub, feedback on app.childtimer.example/app-pub), the CDN's .mp3/.lipsync files and thumbnails,
 * and the text-to-speech stream: searches and feeds over catalogue.json, the per-profile lists, activity log,
 * rewards, feedback, the utterance tracer, generated sound and plain one-colour thumbnails.
 */
class Library {

    private static final int PAGE = 10;
    private final BackendServer server;
    private final List<JsonObject> catalogue = new ArrayList<>();
    /** Texts by the CDN name of their sound. */
    private final Map<String, String> spoken = new ConcurrentHashMap<>();
    /**
     * A fresh key for each server start, never checked by any route; the version reported is
     * always 1.
     */
    private final String apiKey = "local-" + Long.toHexString(System.nanoTime());

    Library(BackendServer server) {
        this.server = server;
        for (JsonElement e : server.data.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            String id = str(c, "contentId"), source = str(c, "source");
            String type = source.equals("youtube") ? "VIDEO" : source.equals("game") ? "HTML5GAMES" : source.equals("minigame") ? "MINIGAME" : "CONVO";
            // A lesson's or mini-game's description is its JSON (system message, animations, game url), sent as text.
            if (c.get("description").isJsonArray()) c.addProperty("description", c.get("description").toString());
            catalogue.add(merge(c, obj("id", id, "countryId", 3, "contentType", type, "templateType", type.equals("VIDEO") ? "video" : source,
                    "contentUrl", source.equals("youtube") ? "https://www.youtube.com/watch?v=" + id : "kai://" + id)));
        }
        // Each dialog reply gets the name of its generated sound, which the .mp3 and .lipsync
        // routes then serve.
        for (Map.Entry<String, JsonElement> g : server.data.getAsJsonObject("dialogs").entrySet())
            for (JsonElement d : g.getValue().getAsJsonArray()) d.getAsJsonObject().addProperty("audio", voice(str(d.getAsJsonObject(), "reply")));
    }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    void routes() {
        BackendServer s = server;
        String contents = "/api/common/contents/";
        s.route("POST", contents + "explore/async", this::explore);
        s.route("POST", contents + "explore-video/async", c -> search(c, x -> str(x, "contentType").equals("VIDEO"), true));
        s.route("POST", contents + "channel-elastic/(\\d+)", c -> search(c, x -> str(x, "categoryId").equals(c.m.group(1))));
        s.route("POST", contents + "explore/safe-channel", c -> search(c, x -> str(x, "channelId").equals(c.s("channelId"))));
        s.route("POST", "/api/common/(live-search|mashed)-contents/recommended-user-feeds(_v1)?", this::recommended);
        // One entry per channel, as a content item the channel list shows and opens (content type CHANNEL).
        s.route("POST", "/api/common/safe-channel/lists", c -> {
            Map<String, JsonObject> channels = new java.util.LinkedHashMap<>();
            for (JsonObject x : marked(c, visible(c))) channels.putIfAbsent(str(x, "channelId"), obj("contentId", x.get("channelId"), "channelId", x.get("channelId"),
                    "title", x.get("channelTitle"), "channelTitle", x.get("channelTitle"), "source", "channel", "contentType", "CHANNEL",
                    "imageUrls", x.get("imageUrls"), "channelImageUrl", x.get("channelImageUrl")));
            return page(c, new ArrayList<>(channels.values()), null);
        });
        for (String list : new String[]{"favorites", "watchlist", "blocked-content", "safelist"}) {
            s.route("POST", "/api/restricted/" + list + "/list", c -> page(c, marked(c, s.needKid(c).list(list)), null));
            s.route("POST", "/api/restricted/" + list + "/add", c -> add(c, list));
            s.route("POST", "/api/restricted/" + list + "/remove", c -> remove(c, list));
        }
        s.route("DELETE", "/api/restricted/watchlist/(\\d+)/([^/]+)/([^/]+)", c -> {
            c.body = obj("source", c.m.group(2), "contentId", java.net.URLDecoder.decode(c.m.group(3), StandardCharsets.UTF_8));
            return remove(c, "watchlist");
        });
        s.route("POST", "/api/restricted/blocked-text/add", c -> {
            Kid k = s.needKid(c);
            String text = String.valueOf(c.s("text")).trim();
            synchronized (k) {
                for (JsonObject t : k.texts) if (str(t, "message").equalsIgnoreCase(text)) return obj("id", t.get("id"), "response", false, "text", text);
                long id = s.nextId();
                k.texts.add(obj("id", id, "message", text));
                return obj("id", id, "response", true, "text", text);
            }
        });
        s.route("POST", "/api/restricted/blocked-text/list", c -> {
            Kid k = s.needKid(c);
            synchronized (k) { return obj("blockedTextStorage", obj("blockedTextList", k.texts, "searchParams", obj("query", ""))); }
        });
        s.route("POST", "/api/restricted/blocked-text/unblock/single", c -> {
            Kid k = s.needKid(c);
            synchronized (k) { return obj("success", k.texts.removeIf(t -> str(t, "id").equals(c.s("id")))); }
        });
        s.route("POST", "/api/restricted/blocked-text/unblock/all", c -> {
            Kid k = s.needKid(c);
            synchronized (k) { int n = k.texts.size(); k.texts.clear(); return obj("response", n > 0, "count", n); }
        });
        // The item and the rest of its channel; for the child's view a blocked item goes to the blocked list.
        s.route("POST", contents + "details", c -> {
            JsonObject x = need(find(c.s("source"), c.s("contentId")));
            List<JsonObject> found = new ArrayList<>(List.of(x));
            for (JsonObject y : visible(c)) if (y != x && y.get("channelId").equals(x.get("channelId"))) found.add(y);
            if (!"true".equals(c.query.get("parentView")) && isIn(c, "blocked-content", x)) return page(c, marked(c, found.subList(1, found.size())), marked(c, List.of(x)));
            return page(c, marked(c, found), null);
        });
        s.route("POST", contents + "details-list", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : c.raw.getAsJsonArray()) {
                JsonObject x = find(str(e.getAsJsonObject(), "source"), str(e.getAsJsonObject(), "contentId"));
                if (x != null) found.add(x);
            }
            return page(c, marked(c, found), null);
        });
        s.route("GET", contents + "([^/]+)", c -> obj("kaiContent", marked(c, List.of(need(find(null, c.m.group(1))))).get(0)));
        // Clean: a catalogue or safe-listed item that the profile has not blocked.
        s.route("POST", contents + "checkYoutube", c -> {
            JsonObject x = find(c.s("source"), c.s("contentId"));
            // Nothing outside the catalogue and the profile's safelist is looked up, so any other
            // video is not clean.
            boolean safe = x != null || c.kid != null && isIn(c, "safelist", c.body);
            return obj("contentId", c.s("contentId"), "clean", safe && !isIn(c, "blocked-content", c.body));
        });
        // Earlier searches of the profile, then catalogue titles, that hold the typed text.
        s.route("POST", "/api/common/search-suggestion/suggest", c -> {
            String q = String.valueOf(c.s("query")).toLowerCase().trim();
            List<String> texts = new ArrayList<>();
            if (c.kid != null) synchronized (c.kid) { texts.addAll(c.kid.searches); }
            for (JsonObject x : visible(c)) texts.add(str(x, "title"));
            List<JsonObject> out = new ArrayList<>();
            texts.stream().filter(t -> !q.isEmpty() && t.toLowerCase().contains(q)).map(String::toLowerCase).distinct().limit(8)
                    .forEach(t -> out.add(obj("profileId", c.kid == null ? 0 : c.kid.id(), "text", t)));
            return obj("searchSuggestionList", out);
        });
        s.route("GET", "/api/common/lookups/category", c -> obj("categoryBeanList", s.data.get("categories")));
        s.route("GET", "/api/common/lookups/app-dialogs", c -> obj("appDialogStorage", s.data.get("dialogs")));
        // Echoes the asked id; the key is this server's own, whatever id is asked.
        s.route("GET", "/api/common/api-keys/version", c -> obj("id", c.query.get("id"), "key", apiKey, "version", 1));
        s.route("POST", "/api/common/activity", c -> {
            Kid k = s.kid(c.account, c.s("activityUser"), false);
            if (k != null) synchronized (k) { k.activities.add(obj("type", c.s("activityType"), "time", c.s("activityTime"), "data", c.body.get("data"))); }
            return obj("success", k != null);
        });
        s.route("POST", "/api/restricted/activities", this::activities);
        s.route("GET", "/api/restricted/intervals", c -> intervals(s.needKid(c)));
        s.route("POST", "/api/restricted/reward/add", this::reward);
        s.route("POST", "/api/restricted/reward/current-status", c -> {
            Kid k = s.needKid(c);
            JsonObject top = null;
            for (JsonObject r : ranks(k)) if (r.get("achieved").getAsBoolean()) top = r;
            return obj("reward", obj("certificate", top, "lastScore", k.lastScore, "totalScore", k.score));
        });
        s.route("POST", "/api/restricted/reward/all-certificates", c -> obj("reward", obj("certificates", ranks(s.needKid(c)), "totalScore", c.kid.score)));
        s.route("POST", "/api/restricted/feedback/postMessage", c -> {
            String body = c.s("messageBody");
            if (body == null || body.trim().isEmpty()) throw invalid("messageBody", "empty_message");
            JsonObject m = obj("createTime", iso(s.now()), "createdBy", c.account.name, "messageBody", body.trim(), "messageType", "USER");
            synchronized (c.account) { c.account.feedback.add(m); }
            return obj("message", m);
        });
        s.route("POST", "/api/restricted/feedback/explore-messages", c -> {
            JsonObject r;
            synchronized (c.account) { r = page(c, c.account.feedback, null).getAsJsonObject("contentStorage"); }
            return obj("messages", r.get("contentList"), "searchParams", r.get("searchParams"));
        });
        // A placeholder thumbnail: one solid colour per item.
        s.route("GET", "/img/([^/]+)\\.png", c -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
            // The colour comes from the name's hashCode masked with 0xbfbfbf, then ORed with
            // 0x404040. This keeps each channel between 0x40 and 0xff, so no thumbnail is near
            // black.
            for (int i = 0; i < 160 * 90; i++) image.setRGB(i % 160, i / 160, 0x404040 | c.m.group(1).hashCode() & 0xbfbfbf);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            c.type = "image/png";
            return png.toByteArray();
        });
        // A web game's page: a plain page with its title and description.
        s.route("GET", "/games/(\\w+)\\.html", c -> {
            JsonObject x = need(find("game", c.m.group(1)));
            c.type = "text/html";
            // Only the title and description are shown; no game runs on this page.
            return ("<!DOCTYPE html><html><head><title>" + str(x, "title") + "</title></head><body><h1>" + str(x, "title") + "</h1><p>"
                    + str(x, "description") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
        s.route("POST", "/api/common/utterance-tracer/v3", this::utterance);
        // The voice id in the path is ignored, so every voice gives the same tones and not speech.
        s.route("POST", "(/[\\w-]+)*/v1/text-to-speech/([^/]*)/stream", c -> sound(c, String.valueOf(c.s("text"))));
        s.route("GET", "/(\\w+)\\.(mp3|lipsync)", c -> {
            // Only texts that passed through voice() since this server started are known; any
            // other name gives 404.
            String text = need(spoken.get(c.m.group(1)));
            if (c.m.group(2).equals("mp3")) return sound(c, text);
            c.type = "text/plain";
            StringBuilder sync = new StringBuilder();
            // Timings are fixed 60 ms slots per character, not taken from the sound. For "Hi", 'H'
            // gives "0 60 closed" and 'i' gives "60 120 open"; non-letters take a slot but write
            // no line.
            for (int i = 0; i < text.length(); i++)
                if (Character.isLetter(text.charAt(i))) sync.append(i * 60).append(' ').append(i * 60 + 60).append("aeiouAEIOU".indexOf(text.charAt(i)) >= 0 ? " open\n" : " closed\n");
            return sync.toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    private static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    private static <T> T need(T found) {
        if (found == null) throw new Fail(404, obj("errorMessage", "not found"));
        return found;
    }

    private JsonObject find(String source, String contentId) {
        for (JsonObject x : catalogue) if (str(x, "contentId").equals(contentId) && (source == null || str(x, "source").equals(source))) return x;
        return null;
    }

    /** Whether the profile's list holds the content named by the item's contentId. */
    private static boolean isIn(Call c, String list, JsonObject item) {
        if (c.kid == null) return false;
        List<JsonObject> l = c.kid.list(list);
        synchronized (l) { return l.stream().anyMatch(x -> String.valueOf(str(x, "contentId")).equals(str(item, "contentId"))); }
    }

    /** Catalogue items for the profile: its age range (unless its age filter is off), YouTube if allowed, none it blocked. */
    private List<JsonObject> visible(Call c) {
        JsonObject p = c.kid == null ? new JsonObject() : c.kid.p;
        long age = p.has("useAgeFilter") && !p.get("useAgeFilter").getAsBoolean() || !p.has("ageRangeId") ? 0 : p.get("ageRangeId").getAsLong();
        boolean youtube = !p.has("allowYoutube") || p.get("allowYoutube").getAsBoolean();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : catalogue) {
            long a = x.get("ageRangeId").getAsLong();
            if ((age == 0 || a == 0 || a == age) && (youtube || !str(x, "source").equals("youtube")) && !isIn(c, "blocked-content", x)) out.add(x);
        }
        return out;
    }

    /** Copies of the items with the profile's favourite, watched and safe marks, a BLOCKED note on those it blocked, and thumbnails (the item's, its channel's) and a web game's page served here. */
    private List<JsonObject> marked(Call c, List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (items) {
            for (JsonObject x : items) {
                String id = String.valueOf(str(x, "contentId"));
                boolean watched = c.kid != null && c.kid.activities.stream().anyMatch(a -> "WATCH".equals(str(a, "type"))
                        && a.get("data").isJsonObject() && id.equals(str(a.getAsJsonObject("data"), "contentId")));
                out.add(merge(x.deepCopy(), obj("favorite", isIn(c, "favorites", x), "watched", watched, "safe", isIn(c, "safelist", x),
                        "filterNotes", isIn(c, "blocked-content", x) ? List.of("BLOCKED") : List.of(),
                        "imageUrls", List.of("http://" + c.host + "/img/" + id + ".png"), "channelImageUrl", "http://" + c.host + "/img/" + str(x, "channelId") + ".png",
                        "contentUrl", "HTML5GAMES".equals(str(x, "contentType")) ? "http://" + c.host + "/games/" + id + ".html" : x.get("contentUrl"))));
            }
        }
        return out;
    }

    private Object search(Call c, Predicate<JsonObject> filter) { return search(c, filter, false); }

    /**
     * Items whose title, description or channel hold every word of the query; blocked matches are listed apart. A search
     * for related items (the video search) also takes those sharing a word of four letters or more with the query, those
     * sharing more first, then the rest of the best match's category.
     */
    private Object search(Call c, Predicate<JsonObject> filter, boolean related) {
        String q = c.s("query") == null ? "" : c.s("query").toLowerCase(Locale.ROOT).trim();
        List<JsonObject> found = new ArrayList<>(), blocked = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(visible(c));
        if (c.kid != null) all.addAll(c.kid.list("blocked-content"));
        Map<JsonObject, Integer> shared = new java.util.IdentityHashMap<>();
        for (JsonObject x : all) {
            String text = (str(x, "title") + " " + str(x, "description") + " " + str(x, "channelTitle")).toLowerCase(Locale.ROOT);
            boolean match = true;
            int n = 0;
            for (String w : q.split("\\W+")) {
                // Each query word must begin a word of the text, so "cat" matches "catch" but not
                // "bobcat"; the split leaves only word characters for the pattern.
                boolean in = w.isEmpty() || text.matches("(?s).*\\b" + w + ".*");
                match &= in;
                // Only words of four letters or more count toward sharing, so a related search on
                // "the cats" ranks items by "cats" alone.
                n += in && w.length() > 3 ? 1 : 0;
            }
            shared.put(x, n);
            if ((match || related && n > 0) && filter.test(x)) (isIn(c, "blocked-content", x) ? blocked : found).add(x);
        }
        if (related && !found.isEmpty()) {
            found.sort(Comparator.comparing((JsonObject x) -> -shared.get(x)));
            String category = str(found.get(0), "categoryId");
            for (JsonObject x : visible(c)) if (!found.contains(x) && category.equals(str(x, "categoryId")) && filter.test(x)) found.add(x);
        }
        // A search is remembered for suggestions and logged on the profile's activity log.
        if (!q.isEmpty() && c.kid != null) synchronized (c.kid) {
            c.kid.searches.remove(c.s("query"));
            c.kid.searches.add(0, c.s("query"));
            c.kid.activities.add(obj("type", "TEXT_SEARCH", "time", iso(server.now()), "data", obj("type", "TEXT", "value", c.s("query"))));
        }
        JsonObject page = page(c, marked(c, found), q.isEmpty() ? null : marked(c, blocked));
        // A question that the library answers is answered aloud with the description of its first match.
        if (q.matches("(what|why|how|who|where|when)\\b.*") && !found.isEmpty())
            page.getAsJsonObject("contentStorage").add("spokenResult", obj("question", c.s("query"), "answer", str(found.get(0), "description")));
        return page;
    }

    /** Unwatched items first, those of the categories of the profile's favourites before the rest. */
    private Object recommended(Call c) {
        List<JsonObject> items = marked(c, visible(c));
        List<String> liked = new ArrayList<>();
        if (c.kid != null) for (JsonObject f : c.kid.list("favorites")) liked.add(str(f, "categoryId"));
        items.sort(Comparator.comparing((JsonObject x) -> x.get("watched").getAsBoolean()).thenComparing(x -> !liked.contains(str(x, "categoryId"))));
        return page(c, items, null);
    }

    /** One page in the ContentResponse shape; the page tokens carry the start index, the url is the request's path. */
    private JsonObject page(Call c, List<JsonObject> items, List<JsonObject> blocked) {
        int start = 0;
        String dir = c.s("paginationDirection");
        JsonElement token = c.body.has("paginationParams") && c.body.get("paginationParams").isJsonObject() ? c.body.getAsJsonObject("paginationParams").get(dir + "PageToken") : null;
        if (token != null && token.isJsonObject() && token.getAsJsonObject().has("start")) start = token.getAsJsonObject().get("start").getAsInt();
        // A start past the end clamps to the list size, giving an empty page with no next token.
        start = Math.max(0, Math.min(start, items.size()));
        int end = Math.min(items.size(), start + PAGE);
        JsonObject pp = obj("url", c.path, "nextPageToken", end < items.size() ? obj("start", "" + end) : null,
                "prevPageToken", start > 0 ? obj("start", "" + Math.max(0, start - PAGE)) : null);
        return obj("contentStorage", obj("contentList", items.subList(start, end), "blockedContentList", blocked == null ? List.of() : blocked,
                "searchParams", obj("query", c.s("query") == null ? "" : c.s("query"), "paginationParams", pp)));
    }

    /** Puts the content first on the list (blocking takes it off the safe list and the other way round). */
    private Object add(Call c, String list) {
        String id = c.s("contentId");
        if (id == null) throw invalid("contentId", "invalid_content");
        if (list.equals("blocked-content") || list.equals("safelist")) remove(c, list.equals("safelist") ? "blocked-content" : "safelist");
        List<JsonObject> l = server.needKid(c).list(list);
        synchronized (l) {
            l.removeIf(x -> id.equals(str(x, "contentId")));
            JsonObject known = find(c.s("source"), id);
            // An item not in the catalogue is stored as the request body itself, so any video the
            // app names can be listed.
            l.add(0, known != null ? known : c.body.deepCopy());
        }
        return obj("success", true, "contentId", id);
    }

    private Object remove(Call c, String list) {
        List<JsonObject> l = server.needKid(c).list(list);
        synchronized (l) { return obj("success", l.removeIf(x -> String.valueOf(c.s("contentId")).equals(str(x, "contentId"))), "contentId", c.s("contentId")); }
    }

    private static long time(String s) {
        for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"})
            try { return new SimpleDateFormat(f, Locale.ENGLISH).parse(s).getTime(); } catch (Exception ignored) { }
        return 0;
    }

    private static String iso(long t) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(t)); }

    /**
     * The profile's activities of the kinds the parent's log lists (watched, favourites, searches, speech) in the asked
     * time window, sorted by time, one page (start counts pages from 1); navigation and other usage records are kept only.
     */
    private Object activities(Call c) {
        Kid k = server.needKid(c);
        long from = c.s("startTime") == null ? 0 : time(c.s("startTime")), to = c.s("endTime") == null ? Long.MAX_VALUE : time(c.s("endTime"));
        List<JsonObject> in = new ArrayList<>();
        List<String> listed = List.of("WATCH", "FAVORITE", "TEXT_SEARCH", "SPEECH_TO_TEXT");
        synchronized (k) {
            for (JsonObject a : k.activities)
                if (listed.contains(str(a, "type")) && time(str(a, "time")) >= from && time(str(a, "time")) <= to) in.add(a);
        }
        Comparator<JsonObject> byTime = Comparator.comparingLong(a -> time(str(a, "time")));
        in.sort("ASC".equalsIgnoreCase(c.s("sortDirection")) ? byTime : byTime.reversed());
        int length = c.body.has("length") ? c.body.get("length").getAsInt() : 10, page = c.body.has("start") ? c.body.get("start").getAsInt() : 1;
        // The start field counts pages from 1: start 2 with length 10 returns items 10 to 19, and
        // start 0 is read as page 1.
        int first = Math.min(in.size(), Math.max(0, page - 1) * length);
        return in.subList(first, Math.min(in.size(), first + length));
    }

    /** Week-long windows ("start/end" in UTC, the first ending a day from now), newest first, back to the oldest activity. */
    private Object intervals(Kid k) {
        long oldest = Long.MAX_VALUE, week = 7L * 86400000;
        synchronized (k) { for (JsonObject a : k.activities) oldest = Math.min(oldest, time(str(a, "time"))); }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> out = new ArrayList<>();
        // With no activity the list is empty. One activity an hour old gives a single window, from
        // six days ago to a day from now.
        for (long e = server.now() + 86400000; oldest != Long.MAX_VALUE && e > oldest; e -= week) out.add(f.format(new Date(e - week)) + "/" + f.format(new Date(e)));
        return obj("intervals", out);
    }

    /** The reward ranks with the profile's progress. */
    private List<JsonObject> ranks(Kid k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("ranks"))
            out.add(merge(e.getAsJsonObject().deepCopy(), obj("achieved", k.score >= e.getAsJsonObject().get("rankScore").getAsInt())));
        return out;
    }

    /** Points for finished content, one per started minute of it (totalDuration is in ms) and at least one; a rank newly reached is announced. */
    private Object reward(Call c) {
        Kid k = server.needKid(c);
        JsonObject item = find(c.s("source"), c.s("contentId"));
        long seconds = item == null ? 0 : item.get("totalDuration").getAsLong() / 1000;
        JsonObject announcement = null;
        synchronized (k) {
            int before = k.score;
            // A 90000 ms item gives 90 s, and (90 + 59) / 60 = 2 points; an item not in the
            // catalogue still gives 1.
            k.lastScore = (int) Math.max(1, (seconds + 59) / 60);
            k.score += k.lastScore;
            for (JsonObject r : ranks(k))
                if (before < r.get("rankScore").getAsInt() && r.get("achieved").getAsBoolean()) announcement = merge(r, obj("achievedAt", iso(server.now())));
        }
        return obj("reward", obj("announcement", announcement, "lastScore", k.lastScore, "totalScore", k.score));
    }

    /** Answers an utterance as a search of its words (a paid service), a lesson's id by starting it; a blocked phrase is refused. */
    private Object utterance(Call c) {
        // Here a subscribed account is the only requirement, and the answer comes from the
        // catalogue search, not a language service.
        if (c.account == null || !c.account.subscribed) throw new Fail(402, obj("errorMessage", "subscription required"));
        String said = String.valueOf(c.s("userUtterance")).trim();
        String token = c.s("corellaToken") != null ? c.s("corellaToken") : Long.toHexString(server.nextId() * 7919);
        JsonObject refused = refusal(c, said, token);
        if (refused != null) return refused;
        // A lesson's content id (a lesson tapped in a list) starts that lesson: Kai says its title, and the lesson stays
        // the context (previousContext), so the app listens for the child's answer once it is said.
        JsonObject lesson = find(null, said);
        if (lesson != null && str(lesson, "contentType").equals("CONVO")) {
            JsonObject started = convo(said, token, "no_action", str(lesson, "title"), "happy", page(c, marked(c, List.of(lesson)), null).getAsJsonObject("contentStorage"));
            started.getAsJsonObject("corellaResponse").addProperty("previousContext", said);
            started.getAsJsonObject("corellaResponse").addProperty("reference", said);
            return started;
        }
        // Filler words are dropped: "show me a video about cats" searches for "cats".
        String words = said.replaceAll("(?i)\\b(show|me|find|play|an?|the|about|i|want|to|see|watch|please|some|videos?)\\b", " ").trim();
        Call search = new Call();
        search.account = c.account;
        search.kid = c.kid;
        search.host = c.host;
        search.path = "/api/common/contents/explore/async";
        search.body = obj("query", words);
        return answer(said, words, token, ((JsonObject) search(search, x -> true)).getAsJsonObject("contentStorage"));
    }

    /** A typed search: the search of the text, with the answer the utterance tracer gives it (a blocked phrase finds nothing). */
    private Object explore(Call c) {
        String said = c.s("query") == null ? "" : c.s("query").trim(), token = Long.toHexString(server.nextId() * 7919);
        JsonObject refused = refusal(c, said, token);
        JsonObject page = refused != null ? page(c, List.of(), null) : (JsonObject) search(c, x -> true);
        page.add("corellaResponse", (refused != null ? refused : answer(said, said, token, page.getAsJsonObject("contentStorage"))).get("corellaResponse"));
        return page;
    }

    /** The refusal of a text that holds one of the profile's blocked phrases, else null. */
    private JsonObject refusal(Call c, String said, String token) {
        if (c.kid != null) for (JsonObject t : c.kid.texts)
            if (said.toLowerCase().contains(str(t, "message").toLowerCase()))
                return convo(said, token, "BLOCKED_TEXT", "Let's talk about something else than " + str(t, "message"), "sad", null);
        return null;
    }

    /** The answer to a search of the words: find_content naming what was found, else find_answer. */
    private JsonObject answer(String said, String words, String token, JsonObject storage) {
        JsonArray list = storage.getAsJsonArray("contentList");
        // With nothing left after the filler words are dropped, the reply names the whole
        // utterance instead.
        if (words.isEmpty() || list.size() == 0) return convo(said, token, "find_answer", "I don't know anything about " + (words.isEmpty() ? said : words) + " yet", "dumb", storage);
        String first = str(list.get(0).getAsJsonObject(), "title");
        return convo(said, token, "find_content", list.size() == 1 ? "I found " + first : "I found " + list.size() + " things about " + words + ", like " + first, "happy", storage);
    }

    private JsonObject convo(String said, String token, String action, String reply, String emo, JsonObject storage) {
        return obj("corellaResponse", obj("action", action, "userUtterance", said, "reply", reply, "emo", emo, "audio", voice(reply), "corellaToken", token,
                "previousContext", "None", "context", action, "dialogId", "" + server.nextId()), "contentStorage", storage);
    }

    /** The CDN name of the spoken form of a text: its MD5 in hex, remembered so the .mp3 and .lipsync can be served. */
    private String voice(String text) {
        try {
            String name = BackendServer.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
            spoken.put(name, text);
            return name;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 8 kHz mono 16-bit WAV, 60 ms per character: a tone for a letter (pitch by letter), silence for the rest. */
    private static byte[] sound(Call c, String text) {
        c.type = "audio/wav";
        // 480 samples is 60 ms at 8000 Hz; an empty text still gets one silent slot.
        int per = 480, n = Math.max(1, text.length()) * per;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            char ch = text.isEmpty() ? ' ' : Character.toLowerCase(text.charAt(i / per));
            // Pitch is 200 Hz plus 10 per step of ch % 32: 'a' (97 % 32 = 1) sounds at 210 Hz.
            b.putShort((short) (Character.isLetter(ch) ? 3000 * Math.sin(2 * Math.PI * (200 + 10 * (ch % 32)) * i / 8000) : 0));
        }
        return b.array();
    }
}
