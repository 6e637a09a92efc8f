package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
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

import static backend.BackendServer.obj;

/**
 * Stands in for the content side of the backend (app.service.example/pub, the content and lookup parts of
 * backend.example/pub, feedback on app.childtimer.example/app-pub), the CDN's .mp3/.lipsync files and the
 * text-to-speech stream: searches and feeds over catalogue.json, the per-profile lists, activity log, rewards,
 * feedback, the utterance tracer and generated sound.
 */
class Library {

    private static final int PAGE = 10;
    private static final String FAVORITES = "favorites", WATCHLIST = "watchlist", BLOCKED = "blocked", SAFE = "safe";
    private final BackendServer server;
    private final List<JsonObject> catalogue = new ArrayList<>();
    private final Map<String, String> spoken = new ConcurrentHashMap<>();
    private final String apiKey = "local-" + Long.toHexString(System.nanoTime());

    Library(BackendServer server) {
        this.server = server;
        for (JsonElement e : server.data.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            String id = c.get("contentId").getAsString();
            c.addProperty("id", id);
            c.addProperty("countryId", 3);
            c.addProperty("contentUrl", c.get("source").getAsString().equals("youtube") ? "https://www.youtube.com/watch?v=" + id : "kai://" + id);
            JsonArray images = new JsonArray();
            images.add("https://d.cdn.example/img/" + id + ".jpg");
            c.add("imageUrls", images);
            catalogue.add(c);
        }
        for (Map.Entry<String, JsonElement> g : server.data.getAsJsonObject("dialogs").entrySet())
            for (JsonElement d : g.getValue().getAsJsonArray()) d.getAsJsonObject().addProperty("audio", voice(d.getAsJsonObject().get("reply").getAsString()));
    }

    void routes() {
        BackendServer s = server;
        s.route("POST", "/api/common/contents/explore/async", c -> search(c, "/api/common/contents/explore/async", x -> true));
        s.route("POST", "/api/common/contents/explore-video/async", c -> search(c, "/api/common/contents/explore-video/async", x -> x.get("contentType").getAsString().equals("VIDEO")));
        s.route("POST", "/api/common/contents/channel-elastic/(\\d+)", c -> search(c, c.path, x -> x.get("categoryId").getAsString().equals(c.m.group(1))));
        s.route("POST", "/api/common/contents/explore/safe-channel", c -> search(c, c.path, x -> x.get("channelId").getAsString().equals(c.s("channelId"))));
        s.route("POST", "/api/common/(live-search|mashed)-contents/recommended-user-feeds(_v1)?", c -> recommended(c));
        s.route("POST", "/api/common/safe-channel/lists", c -> {
            List<JsonObject> channels = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JsonObject x : visible(c)) if (!seen.contains(x.get("channelId").getAsString())) {
                seen.add(x.get("channelId").getAsString());
                channels.add(obj("contentId", x.get("channelId"), "channelId", x.get("channelId"), "title", x.get("channelTitle"),
                        "channelTitle", x.get("channelTitle"), "source", "channel", "contentType", "CHANNEL", "imageUrls", x.get("imageUrls")));
            }
            return page(c, c.path, channels, null);
        });
        for (String list : new String[]{FAVORITES, WATCHLIST, BLOCKED})
            s.route("POST", "/api/restricted/" + (list.equals(BLOCKED) ? "blocked-content" : list) + "/list", c -> page(c, c.path, marked(c, s.needKid(c).list(list)), null));
        s.route("POST", "/api/restricted/favorites/add", c -> add(c, FAVORITES));
        s.route("POST", "/api/restricted/favorites/remove", c -> remove(c, FAVORITES));
        s.route("POST", "/api/restricted/watchlist/add", c -> add(c, WATCHLIST));
        s.route("DELETE", "/api/restricted/watchlist/(\\d+)/([^/]+)/([^/]+)", c -> {
            c.body = obj("source", c.m.group(2), "contentId", java.net.URLDecoder.decode(c.m.group(3), StandardCharsets.UTF_8));
            return remove(c, WATCHLIST);
        });
        s.route("POST", "/api/restricted/blocked-content/add", c -> { remove(c, SAFE); return add(c, BLOCKED); });
        s.route("POST", "/api/restricted/blocked-content/remove", c -> remove(c, BLOCKED));
        s.route("POST", "/api/restricted/safelist/add", c -> { remove(c, BLOCKED); return add(c, SAFE); });
        s.route("POST", "/api/restricted/safelist/remove", c -> remove(c, SAFE));
        s.route("POST", "/api/restricted/blocked-text/add", c -> {
            BackendServer.Kid k = s.needKid(c);
            String text = c.s("text").trim();
            synchronized (k) {
                for (JsonObject t : k.texts) if (t.get("message").getAsString().equalsIgnoreCase(text)) return obj("id", t.get("id"), "response", false, "text", text);
                long id = s.nextId();
                k.texts.add(obj("id", id, "message", text));
                return obj("id", id, "response", true, "text", text);
            }
        });
        s.route("POST", "/api/restricted/blocked-text/list", c -> {
            BackendServer.Kid k = s.needKid(c);
            synchronized (k) { return obj("blockedTextStorage", obj("blockedTextList", new ArrayList<>(k.texts), "searchParams", obj("query", ""))); }
        });
        s.route("POST", "/api/restricted/blocked-text/unblock/single", c -> {
            BackendServer.Kid k = s.needKid(c);
            synchronized (k) { return obj("success", k.texts.removeIf(t -> t.get("id").getAsString().equals(c.s("id")))); }
        });
        s.route("POST", "/api/restricted/blocked-text/unblock/all", c -> {
            BackendServer.Kid k = s.needKid(c);
            synchronized (k) { int n = k.texts.size(); k.texts.clear(); return obj("response", n > 0, "count", n); }
        });
        s.route("POST", "/api/common/contents/details", c -> {
            JsonObject x = find(c.s("source"), c.s("contentId"));
            if (x == null) throw new BackendServer.Fail(404, obj("errorMessage", "no such content"));
            List<JsonObject> found = new ArrayList<>();
            found.add(x);
            for (JsonObject y : visible(c)) if (y != x && y.get("channelId").equals(x.get("channelId"))) found.add(y);
            return page(c, "/api/common/contents/details", marked(c, found), "true".equals(c.query.get("parentView")) ? null : blockedOf(c));
        });
        s.route("POST", "/api/common/contents/details-list", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : c.raw.getAsJsonArray()) {
                JsonObject x = find(str(e.getAsJsonObject(), "source"), str(e.getAsJsonObject(), "contentId"));
                if (x != null) found.add(x);
            }
            return page(c, c.path, marked(c, found), blockedOf(c));
        });
        s.route("GET", "/api/common/contents/([^/]+)", c -> {
            JsonObject x = find(null, c.m.group(1));
            if (x == null) throw new BackendServer.Fail(404, obj("errorMessage", "no such content"));
            return obj("kaiContent", marked(c, List.of(x)).get(0));
        });
        s.route("POST", "/api/common/contents/checkYoutube", c -> {
            String id = c.s("contentId");
            boolean blocked = c.kid != null && has(c.kid.list(BLOCKED), id);
            boolean known = find(c.s("source"), id) != null || c.kid != null && has(c.kid.list(SAFE), id);
            return obj("contentId", id, "clean", known && !blocked);
        });
        s.route("POST", "/api/common/search-suggestion/suggest", c -> {
            String q = String.valueOf(c.s("query")).toLowerCase().trim();
            List<JsonObject> out = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            if (c.kid != null) synchronized (c.kid) { texts.addAll(c.kid.searches); }
            for (JsonObject x : visible(c)) texts.add(x.get("title").getAsString());
            for (String t : texts) if (!q.isEmpty() && t.toLowerCase().contains(q) && out.size() < 8 && out.stream().noneMatch(o -> o.get("text").getAsString().equalsIgnoreCase(t)))
                out.add(obj("profileId", c.kid == null ? 0 : c.kid.id(), "text", t));
            return obj("searchSuggestionList", out);
        });
        s.route("GET", "/api/common/lookups/category", c -> obj("categoryBeanList", s.data.get("categories")));
        s.route("GET", "/api/common/lookups/app-dialogs", c -> obj("appDialogStorage", s.data.get("dialogs")));
        s.route("GET", "/api/common/api-keys/version", c -> obj("id", c.query.get("id"), "key", apiKey, "version", 1));
        s.route("POST", "/api/common/activity", c -> {
            BackendServer.Kid k = kidById(c, str(c.body, "activityUser"));
            if (k != null) synchronized (k) {
                k.activities.add(obj("type", c.s("activityType"), "time", c.s("activityTime"), "data", c.body.get("data")));
            }
            return obj("success", k != null);
        });
        s.route("POST", "/api/restricted/activities", c -> activities(c));
        s.route("GET", "/api/restricted/intervals", c -> intervals(s.needKid(c)));
        s.route("POST", "/api/restricted/reward/add", c -> reward(c));
        s.route("POST", "/api/restricted/reward/current-status", c -> {
            BackendServer.Kid k = s.needKid(c);
            JsonObject top = null;
            for (JsonObject r : ranks(k)) if (r.get("achieved").getAsBoolean()) top = r;
            return obj("reward", obj("certificate", top, "lastScore", k.lastScore, "totalScore", k.score));
        });
        s.route("POST", "/api/restricted/reward/all-certificates", c -> obj("reward", obj("certificates", ranks(s.needKid(c)), "totalScore", s.needKid(c).score)));
        s.route("POST", "/api/restricted/feedback/postMessage", c -> {
            String body = c.s("messageBody");
            if (body == null || body.trim().isEmpty()) throw BackendServer.invalid("messageBody", "empty_message");
            JsonObject m = obj("createTime", iso(server.now()), "createdBy", c.account.name, "messageBody", body.trim(), "messageType", "USER");
            synchronized (c.account) { c.account.feedback.add(m); }
            return obj("message", m);
        });
        s.route("POST", "/api/restricted/feedback/explore-messages", c -> {
            List<JsonObject> all = new ArrayList<>();
            synchronized (c.account) { for (JsonElement e : c.account.feedback) all.add(e.getAsJsonObject()); }
            JsonObject r = page(c, c.path, all, null).getAsJsonObject("contentStorage");
            return obj("messages", r.get("contentList"), "searchParams", r.get("searchParams"));
        });
        s.route("POST", "/api/common/utterance-tracer/v3", c -> utterance(c));
        s.route("POST", "(/[\\w-]+)*/v1/text-to-speech/([^/]+)/stream", c -> {
            c.type = "audio/wav";
            return wav(String.valueOf(c.s("text")));
        });
        s.route("GET", "/(\\w+)\\.(mp3|lipsync)", c -> {
            String text = spoken.get(c.m.group(1));
            if (text == null) throw new BackendServer.Fail(404, obj("errorMessage", "no such asset"));
            if (c.m.group(2).equals("mp3")) {
                c.type = "audio/wav";
                return wav(text);
            }
            c.type = "text/plain";
            return lipsync(text);
        });
    }

    private static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    private JsonObject find(String source, String contentId) {
        for (JsonObject x : catalogue) if (x.get("contentId").getAsString().equals(contentId) && (source == null || x.get("source").getAsString().equals(source))) return x;
        return null;
    }

    private static boolean has(List<JsonObject> list, String contentId) {
        synchronized (list) { return list.stream().anyMatch(x -> String.valueOf(str(x, "contentId")).equals(contentId)); }
    }

    private BackendServer.Kid kidById(BackendServer.Call c, String id) {
        if (c.account == null) return null;
        synchronized (c.account) { for (BackendServer.Kid k : c.account.kids) if (String.valueOf(k.id()).equals(id)) return k; }
        return null;
    }

    /** The age range of the request: its profile's when it uses the age filter, else none. */
    private long age(BackendServer.Call c) {
        if (c.kid == null) return 0;
        JsonElement filter = c.kid.p.get("useAgeFilter");
        return filter != null && !filter.getAsBoolean() ? 0 : c.kid.p.get("ageRangeId").getAsLong();
    }

    /** Catalogue items for the request's age range, without the profile's blocked items. */
    private List<JsonObject> visible(BackendServer.Call c) {
        long age = age(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : catalogue) {
            long a = x.get("ageRangeId").getAsLong();
            boolean youtube = c.kid == null || c.kid.p.get("allowYoutube") == null || c.kid.p.get("allowYoutube").getAsBoolean() || !x.get("source").getAsString().equals("youtube");
            if ((age == 0 || a == 0 || a == age) && youtube && (c.kid == null || !has(c.kid.list(BLOCKED), x.get("contentId").getAsString()))) out.add(x);
        }
        return out;
    }

    private List<JsonObject> blockedOf(BackendServer.Call c) {
        return c.kid == null ? null : marked(c, c.kid.list(BLOCKED));
    }

    /** Copies of the items with the profile's favourite and watched marks. */
    private List<JsonObject> marked(BackendServer.Call c, List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (items) {
            for (JsonObject x : items) {
                JsonObject y = x.deepCopy();
                String id = String.valueOf(str(x, "contentId"));
                y.addProperty("favorite", c.kid != null && has(c.kid.list(FAVORITES), id));
                y.addProperty("watched", c.kid != null && c.kid.activities.stream().anyMatch(a -> "WATCH".equals(str(a, "type"))
                        && a.get("data").isJsonObject() && id.equals(str(a.getAsJsonObject("data"), "contentId"))));
                y.addProperty("safe", c.kid != null && has(c.kid.list(SAFE), id));
                out.add(y);
            }
        }
        return out;
    }

    /** Items whose title, description or channel hold every word of the query. */
    private Object search(BackendServer.Call c, String url, Predicate<JsonObject> filter) {
        String q = c.s("query") == null ? "" : c.s("query").toLowerCase(Locale.ROOT).trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject x : visible(c)) {
            String text = (x.get("title").getAsString() + " " + x.get("description").getAsString() + " " + x.get("channelTitle").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : q.split("\\W+")) if (!w.isEmpty() && !text.matches("(?s).*\\b" + w + ".*")) all = false;
            if (all && filter.test(x)) found.add(x);
        }
        if (!q.isEmpty() && c.kid != null) synchronized (c.kid) {
            c.kid.searches.remove(c.s("query"));
            c.kid.searches.add(0, c.s("query"));
        }
        List<JsonObject> blocked = new ArrayList<>();
        if (c.kid != null) for (JsonObject x : c.kid.list(BLOCKED)) if (!q.isEmpty() && String.valueOf(str(x, "title")).toLowerCase().contains(q)) blocked.add(x);
        return page(c, url, marked(c, found), marked(c, blocked));
    }

    /** Unwatched items first, those from the categories of the profile's favourites before the rest. */
    private Object recommended(BackendServer.Call c) {
        List<JsonObject> items = marked(c, visible(c));
        List<String> liked = new ArrayList<>();
        if (c.kid != null) for (JsonObject f : c.kid.list(FAVORITES)) liked.add(String.valueOf(str(f, "categoryId")));
        items.sort(Comparator.comparing((JsonObject x) -> x.get("watched").getAsBoolean())
                .thenComparing(x -> !liked.contains(x.get("categoryId").getAsString())));
        return page(c, c.path, items, null);
    }

    /** One page of a list in the ContentResponse shape; the page tokens carry the start index. */
    private JsonObject page(BackendServer.Call c, String url, List<JsonObject> items, List<JsonObject> blocked) {
        int start = 0;
        JsonElement params = c.body.get("paginationParams");
        String dir = c.s("paginationDirection");
        if (params != null && params.isJsonObject() && ("next".equals(dir) || "prev".equals(dir))) {
            JsonElement token = params.getAsJsonObject().get(dir + "PageToken");
            if (token != null && token.isJsonObject() && token.getAsJsonObject().has("start")) start = token.getAsJsonObject().get("start").getAsInt();
        }
        start = Math.max(0, Math.min(start, items.size()));
        int end = Math.min(items.size(), start + PAGE);
        JsonObject pp = obj("url", url);
        if (end < items.size()) pp.add("nextPageToken", obj("start", "" + end));
        if (start > 0) pp.add("prevPageToken", obj("start", "" + Math.max(0, start - PAGE)));
        JsonObject sp = obj("query", c.s("query") == null ? "" : c.s("query"), "paginationParams", pp);
        return obj("contentStorage", obj("contentList", items.subList(start, end), "blockedContentList", blocked == null ? List.of() : blocked, "searchParams", sp));
    }

    private Object add(BackendServer.Call c, String list) {
        BackendServer.Kid k = server.needKid(c);
        String id = c.s("contentId");
        if (id == null) throw BackendServer.invalid("contentId", "invalid_content");
        List<JsonObject> l = k.list(list);
        synchronized (l) {
            l.removeIf(x -> id.equals(str(x, "contentId")));
            JsonObject known = find(c.s("source"), id);
            l.add(0, known != null ? known : c.body.deepCopy());
        }
        return obj("success", true, "contentId", id);
    }

    private Object remove(BackendServer.Call c, String list) {
        List<JsonObject> l = server.needKid(c).list(list);
        synchronized (l) { return obj("success", l.removeIf(x -> String.valueOf(c.s("contentId")).equals(str(x, "contentId"))), "contentId", c.s("contentId")); }
    }

    private static long time(String s) {
        for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"})
            try { return new SimpleDateFormat(f, Locale.ENGLISH).parse(s).getTime(); } catch (Exception ignored) { }
        return 0;
    }

    private static String iso(long t) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(t)); }

    /** The profile's activities in the asked time window, sorted, one page (start counts pages from 1). */
    private Object activities(BackendServer.Call c) {
        BackendServer.Kid k = server.needKid(c);
        long from = c.s("startTime") == null ? 0 : time(c.s("startTime")), to = c.s("endTime") == null ? Long.MAX_VALUE : time(c.s("endTime"));
        List<JsonObject> in = new ArrayList<>();
        synchronized (k) { for (JsonObject a : k.activities) { long t = time(str(a, "time")); if (t >= from && t <= to) in.add(a); } }
        Comparator<JsonObject> byTime = Comparator.comparingLong(a -> time(str(a, "time")));
        in.sort("ASC".equalsIgnoreCase(c.s("sortDirection")) ? byTime : byTime.reversed());
        int length = c.body.has("length") ? c.body.get("length").getAsInt() : 10, page = c.body.has("start") ? c.body.get("start").getAsInt() : 1;
        int from2 = Math.min(in.size(), Math.max(0, page - 1) * length);
        return in.subList(from2, Math.min(in.size(), from2 + length));
    }

    /** Week-long windows ("start/end" in UTC), newest first, back to the profile's oldest activity. */
    private Object intervals(BackendServer.Kid k) {
        long oldest = Long.MAX_VALUE;
        synchronized (k) { for (JsonObject a : k.activities) oldest = Math.min(oldest, time(str(a, "time"))); }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> out = new ArrayList<>();
        long week = 7L * 86400000, end = server.now() + 60000;
        for (long e = end; oldest != Long.MAX_VALUE && e > oldest; e -= week) out.add(f.format(new Date(e - week)) + "/" + f.format(new Date(e)));
        return obj("intervals", out);
    }

    /** The reward ranks with the profile's progress. */
    private List<JsonObject> ranks(BackendServer.Kid k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("ranks")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("achieved", k.score >= r.get("rankScore").getAsInt());
            out.add(r);
        }
        return out;
    }

    /** Points for finished content: one per started minute of it, at least one; a newly reached rank is announced. */
    private Object reward(BackendServer.Call c) {
        BackendServer.Kid k = server.needKid(c);
        JsonObject item = find(c.s("source"), c.s("contentId"));
        long seconds = item == null ? 0 : item.get("totalDuration").getAsLong();
        JsonObject announcement = null;
        synchronized (k) {
            int before = k.score;
            k.lastScore = (int) Math.max(1, (seconds + 59) / 60);
            k.score += k.lastScore;
            for (JsonObject r : ranks(k)) {
                int need = r.get("rankScore").getAsInt();
                if (before < need && k.score >= need) {
                    announcement = r;
                    announcement.addProperty("achievedAt", iso(server.now()));
                }
            }
        }
        return obj("reward", obj("announcement", announcement, "lastScore", k.lastScore, "totalScore", k.score));
    }

    /** Answers an utterance as a search of its words; a blocked phrase is refused. */
    private Object utterance(BackendServer.Call c) {
        if (c.account != null && !c.account.subscribed) throw new BackendServer.Fail(402, obj("errorMessage", "subscription required"));
        String said = String.valueOf(c.s("userUtterance")).trim();
        String token = c.s("corellaToken") != null ? c.s("corellaToken") : Long.toHexString(server.nextId() * 7919);
        if (c.kid != null) for (JsonObject t : c.kid.texts)
            if (said.toLowerCase().contains(t.get("message").getAsString().toLowerCase()))
                return convo(said, token, "BLOCKED_TEXT", "Let's talk about something else than " + t.get("message").getAsString(), "sad", null);
        String words = said.replaceAll("(?i)\\b(show|me|find|play|a|an|the|about|i|want|to|see|watch|please|some|video|videos)\\b", " ").trim();
        BackendServer.Call search = new BackendServer.Call();
        search.account = c.account;
        search.kid = c.kid;
        search.body = obj("query", words);
        JsonObject found = (JsonObject) search(search, "/api/common/contents/explore/async", x -> true);
        JsonArray list = found.getAsJsonObject("contentStorage").getAsJsonArray("contentList");
        if (words.isEmpty() || list.size() == 0) return convo(said, token, "find_answer", "I don't know anything about " + (words.isEmpty() ? said : words) + " yet", "dumb", null);
        String first = list.get(0).getAsJsonObject().get("title").getAsString();
        String reply = list.size() == 1 ? "I found " + first : "I found " + list.size() + " things about " + words + ", like " + first;
        return convo(said, token, "find_content", reply, "happy", found.getAsJsonObject("contentStorage"));
    }

    private JsonObject convo(String said, String token, String action, String reply, String emo, JsonObject storage) {
        JsonObject r = obj("action", action, "userUtterance", said, "reply", reply, "emo", emo, "audio", voice(reply),
                "corellaToken", token, "previousContext", storage == null ? "None" : "search", "context", action, "dialogId", "" + server.nextId());
        return obj("corellaResponse", r, "contentStorage", storage);
    }

    /** The CDN name of the spoken form of a text: its MD5, kept so that the .mp3 and .lipsync can be served. */
    private String voice(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            spoken.put(sb.toString(), text);
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 8 kHz mono 16-bit WAV: a soft tone per letter, 60 ms each, silence for other characters. */
    static byte[] wav(String text) {
        int per = 480, n = Math.max(1, text.length()) * per;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            char ch = text.isEmpty() ? ' ' : text.charAt(i / per);
            double hz = Character.isLetter(ch) ? 200 + (Character.toLowerCase(ch) - 'a') * 10 : 0;
            b.putShort((short) (hz == 0 ? 0 : 3000 * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        return b.array();
    }

    /** Mouth timings for the sound of wav(text): "startMs endMs mouth" per letter, mouth open on vowels. */
    private static byte[] lipsync(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++)
            if (Character.isLetter(text.charAt(i))) out.writeBytes(((i * 60) + " " + (i * 60 + 60) + " " + ("aeiou".indexOf(Character.toLowerCase(text.charAt(i))) >= 0 ? "open" : "closed") + "\n").getBytes());
        return out.toByteArray();
    }
}
