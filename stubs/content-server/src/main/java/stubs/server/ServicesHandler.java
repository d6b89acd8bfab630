/*
 * Stand-in for the app's content server: the smaller areas. App config (AppConfig.svc, with the
 * config-hash header), UGC (UGCUploadImage.ashx multipart uploads, UGC.svc, UGCUserProfile.svc),
 * push sync, feedback, Scoop event log, votes, load shedding (LoadShedding.svc), stock exchange
 * (StockExchange.svc), elections (ElectionsPartyResults.svc), the URL resolver (v1/resolve), the
 * upgrade check (v1/app/version) and traffic incidents (Traffic.svc). Data from services.json;
 * whatever the app posts is kept in memory and shown by ContentServer's accessors.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ServicesHandler {
    /** The value AppConfigManager.NO_CONFIG: "no config for this app". */
    static final String NO_CONFIG = "NO CONFIG";
    static final String APP_CONFIG_PROPERTY = "content.server.appconfig";

    private final ContentServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Uploaded images by id: the bytes and their record. */
    private final Map<String, byte[]> uploadBytes = new LinkedHashMap<>();
    private final List<ObjectNode> pictures = new ArrayList<>();
    private final List<ObjectNode> userArticles = new ArrayList<>();
    /** Load-shedding locations saved per user id. */
    private final Map<String, List<ObjectNode>> userLocations = new LinkedHashMap<>();
    /** Votes by article id: option id to count. */
    private final Map<String, Map<String, Integer>> voteCounts = new LinkedHashMap<>();

    ServicesHandler(ContentServer server) {
        this.server = server;
    }

    private JsonNode data() {
        return server.data.get("services");
    }

    void register() {
        server.route("GET", "/AppConfig.svc/android/{app}/{version}", this::appConfig);

        server.route("POST", "/UGCUploadImage.ashx", this::upload);
        server.route("GET", "/uploads/{id}", this::uploaded);
        server.route("GET", "/UGC.svc/LatestPictures/{site}", c -> pictures(c, null));
        server.route("GET", "/UGC.svc/UserPictures/{site}/{userId}", c -> pictures(c, c.param("userId")));
        server.route("GET", "/UGC.svc/UserArticles/{site}/{userId}", this::userArticles);
        server.route("POST", "/UGC.svc/SubmitPicture/{site}", this::submitPicture);
        server.route("POST", "/UGC.svc/SubmitArticle/{site}", this::submitArticle);
        server.route("GET", "/UGCUserProfile.svc/available/{name}", this::profileNameAvailable);
        server.route("POST", "/UGCUserProfile.svc", c -> profile(c.json().path("id").asText("")));
        server.route("GET", "/UGCUserProfile.svc/{userId}", c -> profile(c.param("userId")));

        server.route("POST", "/v1/push/Sync", c -> record(c, "pushSyncs"));
        server.route("POST", "/v1/feedback", this::feedback);
        server.route("POST", "/v1/event/log", this::events);
        server.route("GET", "/v1/vote/{articleId}", c -> voteResult(c.param("articleId")));
        server.route("POST", "/v1/vote/{articleId}", this::vote);

        server.route("POST", "/Vote.svc/demographic", c -> record(c, "votes"));
        server.route("GET", "/Vote.svc/{articleId}", c -> voteResult(c.param("articleId")));
        server.route("POST", "/Vote.svc/{optionId}", c -> voteForOption(c.param("optionId")));

        server.route("GET", "/LoadShedding.svc/stage", c -> stage());
        server.route("GET", "/LoadShedding.svc/supplier", c -> data().path("loadShedding").path("suppliers"));
        server.route("GET", "/LoadShedding.svc/supplier/{supplierId}/zones/{pageNo}/{pageSize}",
                c -> zones(c.param("supplierId"), null, c.param("pageNo"), c.param("pageSize")));
        server.route("GET", "/LoadShedding.svc/supplier/{supplierId}/zones/{filter}/{pageNo}/{pageSize}",
                c -> zones(c.param("supplierId"), c.param("filter"), c.param("pageNo"), c.param("pageSize")));
        server.route("GET", "/LoadShedding.svc/search/{query}/{pageNo}/{pageSize}",
                c -> zones(null, c.param("query"), c.param("pageNo"), c.param("pageSize")));
        server.route("GET", "/LoadShedding.svc/zone/{zoneId}/schedule/effective/today", c -> calendar(c.param("zoneId"), 1));
        server.route("GET", "/LoadShedding.svc/zone/{zoneId}/calendar", c -> calendar(c.param("zoneId"), 7));
        server.route("GET", "/LoadShedding.svc/zone/{zoneId}/schedule", c -> schedule(c.param("zoneId")));
        server.route("GET", "/LoadShedding.svc/zone/{zoneId}", c -> zone(c.param("zoneId")));
        server.route("GET", "/LoadShedding.svc/user/locations/{userId}", this::locations);
        server.route("POST", "/LoadShedding.svc/user/locations/add", c -> changeLocation(c, true));
        server.route("POST", "/LoadShedding.svc/user/locations/remove", c -> changeLocation(c, false));

        for (String list : new String[] {"JSEindices", "currencies", "internationalindices", "commodities"})
            server.route("GET", "/StockExchange.svc/" + list, c -> stocks(list));
        server.route("GET", "/ElectionsPartyResults.svc/liveTicker", c -> liveTicker());

        server.route("GET", "/v1/resolve", this::resolve);
        server.route("GET", "/v1/app/version/{app}/{version}", this::checkVersion);
        server.route("GET", "/Traffic.svc/incidents", c -> incidents());
    }

    // ---- app config ----

    private File appConfigFile() {
        String p = System.getProperty(APP_CONFIG_PROPERTY);
        if (p != null)
            return new File(p);
        File root = server.dataDir().getAbsoluteFile().getParentFile().getParentFile().getParentFile();
        return new File(root, "src/main/res/raw/appconfig.json");
    }

    /**
     * The app's config file (read on each request), its Scoop event endpoint pointed at this
     * server, with its SHA-1 as config-hash; else 404.
     */
    private Object appConfig(Call c) throws Exception {
        File f = appConfigFile();
        if (!f.isFile())
            return Reply.notFound("no config for " + c.param("app") + " " + c.param("version"))
                    .header("config-hash", NO_CONFIG);
        JsonNode config = ContentServer.JSON.readTree(f);
        if (config.path("scoopEventLogger").isObject())
            ((ObjectNode) config.get("scoopEventLogger")).put("apiUrl", c.baseUrl());
        byte[] bytes = ContentServer.JSON.writeValueAsBytes(config);
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
            hash.append(String.format("%02x", b));
        return new Reply(200, "application/json; charset=utf-8", bytes).header("config-hash", hash.toString());
    }

    // ---- UGC ----

    /** A multipart/form-data body as field name to (filename, bytes). */
    static Map<String, Object[]> multipart(Call c) {
        String type = c.header("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";\\s]+)").matcher(type);
        if (bm == null || !bm.find())
            throw new Call.BadRequest("expected multipart/form-data");
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object[]> parts = new LinkedHashMap<>();
        byte[] body = c.body;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find())
                parts.put(name.group(1), new Object[] {file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end))});
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static String field(Map<String, Object[]> parts, String name) {
        Object[] p = parts.get(name);
        return p == null ? "" : new String((byte[]) p[1], StandardCharsets.UTF_8);
    }

    /** UGCUploadImage.ashx: stores the "file" part; it is listed by UGC.svc afterwards. */
    private Object upload(Call c) {
        Map<String, Object[]> parts = multipart(c);
        Object[] file = parts.get("file");
        if (file == null || ((byte[]) file[1]).length == 0)
            return Reply.error(400, "no image in the upload");
        String id = "u" + nextId.getAndIncrement();
        String userId = field(parts, "rapUserId");
        String url = c.baseUrl() + "uploads/" + id;
        ObjectNode picture = ContentServer.obj()
                .put("id", id).put("url", url).put("rawUrl", url).put("thumbnail", url)
                .put("caption", field(parts, "caption")).put("blurb", field(parts, "topic"))
                .put("size", ((byte[]) file[1]).length)
                .put("createdOn", new SimpleDateFormat(ArticlesHandler.DATE_FORMAT, Locale.ENGLISH).format(new Date()))
                .put("userId", userId).put("userName", userId).put("displayName", userId)
                .put("avatarUrl", Images.url(c.baseUrl(), "avatar-" + userId));
        synchronized (pictures) {
            uploadBytes.put(id, (byte[]) file[1]);
            pictures.add(0, picture);
        }
        server.records.add("uploads", ContentServer.obj().put("id", id).put("fileName", (String) file[0])
                .put("size", ((byte[]) file[1]).length).put("rapUserId", userId)
                .put("caption", field(parts, "caption")).put("siteName", field(parts, "siteName")));
        return ContentServer.obj().put("success", true).put("id", id).put("url", url);
    }

    private Object uploaded(Call c) {
        byte[] bytes;
        synchronized (pictures) {
            bytes = uploadBytes.get(c.param("id"));
        }
        return bytes == null ? Reply.notFound("no such upload") : new Reply(200, "application/octet-stream", bytes);
    }

    private Object pictures(Call c, String userId) {
        List<ObjectNode> found = new ArrayList<>();
        synchronized (pictures) {
            for (ObjectNode p : pictures)
                if (userId == null || p.path("userId").asText().equals(userId))
                    found.add(p);
        }
        return paged(c, found);
    }

    private Object userArticles(Call c) {
        List<ObjectNode> found = new ArrayList<>();
        synchronized (userArticles) {
            for (ObjectNode a : userArticles)
                if (a.path("userId").asText().equals(c.param("userId")))
                    found.add(a);
        }
        return paged(c, found);
    }

    private static ObjectNode paged(Call c, List<ObjectNode> found) {
        int pageNo = Math.max(1, c.intQuery(1, "pageNo"));
        int pageSize = Math.max(1, c.intQuery(ArticlesHandler.DEFAULT_PAGE_SIZE, "pageSize"));
        ArrayNode entities = ContentServer.arr();
        entities.addAll(ArticlesHandler.slice(found, pageNo, pageSize));
        return ArticlesHandler.entityList(pageNo, pageSize, found.size(), entities);
    }

    /** SubmitPicture: gives an uploaded image its caption and topic. */
    private Object submitPicture(Call c) {
        JsonNode p = c.json();
        if (p.path("imageFileName").asText("").isEmpty())
            return Reply.error(400, "imageFileName missing");
        server.records.add("submissions", ((ObjectNode) p.deepCopy()).put("kind", "picture").put("siteName", c.param("site")));
        synchronized (pictures) {
            for (JsonNode u : server.uploads())
                if (p.path("imageFileName").asText().equals(u.path("fileName").asText()))
                    for (ObjectNode pic : pictures)
                        if (pic.path("id").asText().equals(u.path("id").asText()))
                            pic.put("caption", p.path("caption").asText(pic.path("caption").asText()))
                                    .put("blurb", p.path("topic").asText(""));
        }
        return Reply.empty(204);
    }

    /** SubmitArticle: the story is kept and listed by UserArticles as an Article. */
    private Object submitArticle(Call c) {
        JsonNode p = c.json();
        String title = p.path("title").asText("").trim();
        String story = p.path("story").asText("").trim();
        if (title.isEmpty() || story.isEmpty())
            return Reply.error(400, "title and story are required");
        server.records.add("submissions", ((ObjectNode) p.deepCopy()).put("kind", "article").put("siteName", c.param("site")));
        String id = "ugc" + nextId.getAndIncrement();
        ObjectNode a = ContentServer.obj().put("articleId", id).put("type", 2).put("title", title)
                .put("synopsis", story.length() > 120 ? story.substring(0, 120) : story).put("body", "<p>" + story + "</p>")
                .put("userId", p.path("rapUserId").asText("")).put("author", p.path("rapUserId").asText(""))
                .put("publishedDate", new SimpleDateFormat(ArticlesHandler.DATE_FORMAT, Locale.ENGLISH).format(new Date()))
                .put("categoryBreadCrumb", c.param("site") + "|MyNews|" + p.path("topic").asText("General"));
        synchronized (userArticles) {
            userArticles.add(0, a);
        }
        return Reply.empty(204);
    }

    private Object profileNameAvailable(Call c) {
        for (JsonNode p : data().path("profiles"))
            if (p.path("UserName").asText().equalsIgnoreCase(c.param("name")))
                return false;
        return true;
    }

    /** UGCUserProfile by Id or user name, with stats counted from what was submitted. */
    private Object profile(String userId) {
        ObjectNode out = null;
        for (JsonNode p : data().path("profiles"))
            if (p.path("Id").asText().equalsIgnoreCase(userId) || p.path("UserName").asText().equalsIgnoreCase(userId))
                out = ((ObjectNode) p.deepCopy()).put("HasProfile", true);
        if (out == null)
            out = ContentServer.obj().put("HasProfile", false).put("UserName", userId);
        if (!out.has("AvatarUrl"))
            out.put("AvatarUrl", Images.url(server.baseUrl(), "avatar-" + userId));
        int pics = 0;
        int arts = 0;
        for (JsonNode u : server.uploads())
            if (u.path("rapUserId").asText().equals(userId))
                pics++;
        for (JsonNode s : server.submissions())
            if ("article".equals(s.path("kind").asText()) && s.path("rapUserId").asText().equals(userId))
                arts++;
        out.set("Stats", ContentServer.obj().put("PicturesAccepted", pics).put("PicturesUsed", 0).put("PictureViews", 0)
                .put("ArticlesAccepted", arts).put("ArticlesUsed", 0).put("ArticleViews", 0)
                .put("ArticleLikes", 0).put("ArticleComments", 0));
        return out;
    }

    // ---- recorded posts ----

    private Object record(Call c, String kind) {
        JsonNode body = c.json();
        if (!body.isObject())
            throw new Call.BadRequest("expected a JSON object");
        server.records.add(kind, body);
        return true;
    }

    /** v1/feedback: FeedbackResult; a feedback without any text is refused. */
    private Object feedback(Call c) {
        JsonNode body = c.json();
        if (!body.isObject())
            throw new Call.BadRequest("expected a JSON object");
        boolean hasText = false;
        for (JsonNode v : body)
            hasText |= v.isTextual() && !v.asText().trim().isEmpty();
        if (!hasText)
            return Reply.error(400, "feedback is empty");
        server.records.add("feedback", body);
        return ContentServer.obj().put("success", true);
    }

    /** v1/event/log: a list of events, each recorded. */
    private Object events(Call c) {
        JsonNode body = c.json();
        if (!body.isArray())
            throw new Call.BadRequest("expected a list of events");
        for (JsonNode e : body)
            server.records.add("events", e);
        return true;
    }

    private Map<String, Integer> votesFor(String articleId) {
        return voteCounts.computeIfAbsent(articleId, id -> {
            Map<String, Integer> m = new LinkedHashMap<>();
            for (JsonNode o : data().path("votes").path(id))
                m.put(o.path("CmsArticleVoteOptionId").asText(), o.path("VoteCount").asInt());
            return m;
        });
    }

    /** VoteResult: the options of the article's poll with counts and percentages. */
    private synchronized Object voteResult(String articleId) {
        JsonNode options = data().path("votes").path(articleId);
        if (!options.isArray())
            return Reply.notFound("no poll for " + articleId);
        Map<String, Integer> counts = votesFor(articleId);
        int total = 0;
        for (int n : counts.values())
            total += n;
        ArrayNode items = ContentServer.arr();
        for (JsonNode o : options) {
            int n = counts.get(o.path("CmsArticleVoteOptionId").asText());
            items.add(ContentServer.obj().put("CmsArticleVoteOptionId", o.path("CmsArticleVoteOptionId").asText())
                    .put("Title", o.path("Title").asText()).put("VoteCount", n)
                    .put("VotePercentage", total == 0 ? 0.0 : Math.round(1000.0 * n / total) / 10.0));
        }
        ObjectNode out = ContentServer.obj().put("TotalVoteCount", total);
        out.set("Items", items);
        return out;
    }

    /** A vote names one of the poll's option ids anywhere in its body. */
    private synchronized Object vote(Call c) {
        String articleId = c.param("articleId");
        if (!data().path("votes").path(articleId).isArray())
            return Reply.notFound("no poll for " + articleId);
        String text = c.bodyText();
        Map<String, Integer> counts = votesFor(articleId);
        for (String option : counts.keySet()) {
            if (text.contains(option)) {
                counts.merge(option, 1, Integer::sum);
                server.records.add("votes", ContentServer.obj().put("articleId", articleId).put("option", option));
                return voteResult(articleId);
            }
        }
        return Reply.error(400, "no such option in the vote");
    }

    /** Vote.svc/{voteItemId}: one vote for that option of whichever poll has it. */
    private synchronized Object voteForOption(String optionId) {
        for (java.util.Iterator<String> it = data().path("votes").fieldNames(); it.hasNext(); ) {
            String articleId = it.next();
            Map<String, Integer> counts = votesFor(articleId);
            if (counts.containsKey(optionId)) {
                counts.merge(optionId, 1, Integer::sum);
                server.records.add("votes", ContentServer.obj().put("articleId", articleId).put("option", optionId));
                return Reply.empty(204);
            }
        }
        return Reply.notFound("no such vote option: " + optionId);
    }

    // ---- load shedding ----

    /** DateUTC as the app parses it: {"ISO8601": "yyyy-MM-ddTHH:mm:ss.0000000+02:00"}. */
    static ObjectNode dateUtc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.0000000+02:00'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT+2"));
        return ContentServer.obj().put("ISO8601", f.format(d));
    }

    private Object stage() {
        JsonNode ls = data().path("loadShedding");
        ObjectNode out = ContentServer.obj()
                .put("CurrentStage", String.valueOf(ls.path("stage").asInt()))
                .put("NextStage", String.valueOf(ls.path("nextStage").asInt()));
        // the next stage starts on the hour, so polls within one hour see the same time
        out.set("NextStageStartTime", dateUtc(new Date((System.currentTimeMillis() / 3600000L + ls.path("nextStageInHours").asLong()) * 3600000L)));
        return out;
    }

    private JsonNode findZone(String zoneId) {
        for (JsonNode z : data().path("loadShedding").path("zones"))
            if (z.path("ZoneId").asText().equals(zoneId))
                return z;
        return null;
    }

    private ObjectNode zoneOut(JsonNode z) {
        ObjectNode out = z.deepCopy();
        for (JsonNode s : data().path("loadShedding").path("suppliers"))
            if (s.path("SupplierId").asInt() == z.path("SupplierId").asInt())
                out.put("SupplierName", s.path("SupplierName").asText()).put("SupplierUrl", s.path("SupplierUrl").asText());
        out.put("UrlSegment", z.path("ZoneName").asText().toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        out.set("ScheduleLastUpdated", dateUtc(dayStart(0).getTime()));
        return out;
    }

    private Object zone(String zoneId) {
        JsonNode z = findZone(zoneId);
        return z == null ? Reply.notFound("no such zone: " + zoneId) : zoneOut(z);
    }

    /** Zones of a supplier (or all) whose name, suburbs or place contain the filter, paged. */
    private Object zones(String supplierId, String filter, String pageNo, String pageSize) {
        List<ObjectNode> found = new ArrayList<>();
        String f = filter == null ? null : filter.toLowerCase();
        for (JsonNode z : data().path("loadShedding").path("zones")) {
            if (supplierId != null && !z.path("SupplierId").asText().equals(supplierId))
                continue;
            String text = (z.path("ZoneName").asText() + " " + z.path("Suburbs").asText() + " "
                    + z.path("MainPlaceName").asText()).toLowerCase();
            if (f == null || text.contains(f))
                found.add(zoneOut(z));
        }
        int no;
        int size;
        try {
            no = Math.max(1, Integer.parseInt(pageNo));
            size = Math.max(1, Integer.parseInt(pageSize));
        } catch (NumberFormatException e) {
            throw new Call.BadRequest("page numbers must be numbers");
        }
        ArrayNode out = ContentServer.arr();
        out.addAll(ArticlesHandler.slice(found, no, size));
        return out;
    }

    /**
     * The stage at which a zone is off in a 2-hour slot of a day: each stage adds two slots a
     * day, shifted by zone and day (5 = never).
     */
    static int slotStage(int zoneId, int day, int slot) {
        int offset = Math.floorMod(slot + zoneId + 2 * day, 12);
        switch (offset) {
        case 0: case 6: return 1;
        case 3: case 9: return 2;
        case 1: case 7: return 3;
        case 4: case 10: return 4;
        default: return 5;
        }
    }

    private static Calendar dayStart(int plusDays) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, plusDays);
        return day;
    }

    /** CalenderEntry list: the zone's off slots at the current stage for the next `days` days. */
    private Object calendar(String zoneId, int days) {
        JsonNode z = findZone(zoneId);
        if (z == null)
            return Reply.notFound("no such zone: " + zoneId);
        int stage = data().path("loadShedding").path("stage").asInt();
        ArrayNode out = ContentServer.arr();
        for (int d = 0; d < days; d++) {
            Calendar day = dayStart(d);
            int dayIndex = (int) (day.getTimeInMillis() / 86400000L);
            for (int slot = 0; slot < 12; slot++) {
                if (stage == 0 || slotStage(z.path("ZoneId").asInt(), dayIndex, slot) > stage)
                    continue;
                long start = day.getTimeInMillis() + slot * 2 * 3600000L;
                ObjectNode e = ContentServer.obj().put("ZoneId", z.path("ZoneId").asInt())
                        .put("Stage", String.valueOf(stage)).put("StageDisplayName", "Stage " + stage)
                        .put("Supplier", String.valueOf(z.path("SupplierId").asInt()));
                e.set("Date", dateUtc(day.getTime()));
                e.set("StartTime", dateUtc(new Date(start)));
                e.set("EndTime", dateUtc(new Date(start + 2 * 3600000L - 30 * 60000L)));
                out.add(e);
            }
        }
        return out;
    }

    /** ScheduleResult: 7 days of slots with the stages at which each is off, and the stage names. */
    private Object schedule(String zoneId) {
        JsonNode z = findZone(zoneId);
        if (z == null)
            return Reply.notFound("no such zone: " + zoneId);
        ArrayNode days = ContentServer.arr();
        for (int d = 0; d < 7; d++) {
            Calendar day = dayStart(d);
            int dayIndex = (int) (day.getTimeInMillis() / 86400000L);
            ObjectNode sd = ContentServer.obj();
            sd.set("Date", dateUtc(day.getTime()));
            ArrayNode entries = sd.putArray("Entries");
            for (int slot = 0; slot < 12; slot++) {
                int s = slotStage(z.path("ZoneId").asInt(), dayIndex, slot);
                if (s > 4)
                    continue;
                long start = day.getTimeInMillis() + slot * 2 * 3600000L;
                ObjectNode e = ContentServer.obj().put("Stage1", s <= 1).put("Stage2", s <= 2).put("Stage3", s <= 3).put("Stage4", true);
                e.set("StartTime", dateUtc(new Date(start)));
                e.set("EndTime", dateUtc(new Date(start + 2 * 3600000L - 30 * 60000L)));
                entries.add(e);
            }
            days.add(sd);
        }
        ArrayNode stages = ContentServer.arr();
        for (int s = 1; s <= 4; s++)
            stages.add(ContentServer.obj().put("Stage", String.valueOf(s)).put("DisplayName", "Stage " + s));
        ObjectNode out = ContentServer.obj();
        out.set("Schedule", days);
        out.set("Stages", stages);
        return out;
    }

    private Object locations(Call c) {
        synchronized (userLocations) {
            ArrayNode out = ContentServer.arr();
            out.addAll(userLocations.getOrDefault(c.param("userId"), new ArrayList<>()));
            return out;
        }
    }

    /** UserLocation add/remove: true when the list changed. */
    private Object changeLocation(Call c, boolean add) {
        JsonNode l = c.json();
        String user = l.path("UserId").asText("");
        if (user.isEmpty() || !l.has("ZoneId"))
            throw new Call.BadRequest("UserId and ZoneId are required");
        if (add && findZone(l.path("ZoneId").asText()) == null)
            return false;
        synchronized (userLocations) {
            List<ObjectNode> list = userLocations.computeIfAbsent(user, k -> new ArrayList<>());
            boolean had = list.removeIf(x -> x.path("ZoneId").asInt() == l.path("ZoneId").asInt());
            if (add)
                list.add((ObjectNode) l.deepCopy());
            return add ? !had : had;
        }
    }

    // ---- stock exchange, elections ----

    /** The list's quotes with their prices and movements as the data file gives them. */
    private Object stocks(String list) {
        ArrayNode out = ContentServer.arr();
        for (JsonNode s : data().path("stocks").path(list))
            out.add(((ObjectNode) s.deepCopy()).put("Type", list));
        return out;
    }

    /** LiveTickerResult list: vote shares and change from the previous election worked out. */
    private Object liveTicker() {
        ArrayNode out = ContentServer.arr();
        String now = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH).format(new Date());
        for (JsonNode area : data().path("elections")) {
            ObjectNode r = ContentServer.obj().put("LastUpdated", now).put("AreaName", area.path("AreaName").asText())
                    .put("ProvinceId", area.path("ProvinceId").asText()).put("ProvinceName", area.path("ProvinceName").asText())
                    .put("MunicipalityId", area.path("MunicipalityId").asText());
            double total = area.path("totalVotes").asDouble(1);
            for (String which : new String[] {"WinningParty", "OtherParty"}) {
                JsonNode p = area.path(which);
                double perc = Math.round(1000.0 * p.path("votes").asInt() / total) / 10.0;
                r.set(which, ContentServer.obj().put("party", p.path("party").asText())
                        .put("partyDisplayAbbreviation", p.path("partyDisplayAbbreviation").asText())
                        .put("votes", p.path("votes").asInt()).put("electionYear", p.path("electionYear").asInt())
                        .put("percOfVotes", perc)
                        .put("percentageChange", Math.round(10.0 * (perc - p.path("previousPerc").asDouble())) / 10.0));
            }
            out.add(r);
        }
        return out;
    }

    // ---- resolver, upgrade, traffic ----

    /**
     * v1/resolve?url=: a URL whose last path segment is an article id resolves to that article,
     * a path naming a category to that category, anything else is external.
     */
    private Object resolve(Call c) {
        String url = c.query("url");
        if (url == null || url.isEmpty())
            throw new Call.BadRequest("url missing");
        String path;
        try {
            path = new URI(url.trim()).getPath();
        } catch (Exception e) {
            return ContentServer.obj().put("type", "external");
        }
        String[] segs = ContentServer.split(path == null ? "" : path);
        if (segs.length > 0) {
            String last = segs[segs.length - 1].replaceAll("\\.html?$", "");
            Matcher id = Pattern.compile("(\\d{5,})$").matcher(last);
            if (server.articles.byId(last) != null || (id.find() && server.articles.byId(id.group(1)) != null))
                return ContentServer.obj().put("type", "article")
                        .put("articleId", server.articles.byId(last) != null ? last : id.group(1));
            int from = segs[0].equalsIgnoreCase("m") ? 1 : 0;
            JsonNode cat = server.articles.findCategory(String.join("/", Arrays.copyOfRange(segs, from, segs.length)));
            if (cat != null) {
                ObjectNode out = ContentServer.obj().put("type", "category");
                out.set("category", ContentServer.obj().put("id", cat.path("breadcrumb").asText())
                        .put("name", cat.path("displayName").asText()).put("url", cat.path("url").asText())
                        .put("mobileUrl", c.baseUrl() + "m/" + cat.path("url").asText())
                        .put("adZone", cat.path("adZone").asText()));
                return out;
            }
        }
        return ContentServer.obj().put("type", "external");
    }

    /** v1/app/version/{app}/{version}: shouldUpgrade when the version is older than the latest. */
    private Object checkVersion(Call c) {
        String latest = data().path("appVersions").path(c.param("app")).asText(null);
        boolean older = latest != null && compareVersions(c.param("version").replace('_', '.'), latest) < 0;
        return ContentServer.obj().put("shouldUpgrade", older);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[.\\-]");
        String[] y = b.split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        Matcher m = Pattern.compile("^\\d+").matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    /** Incident list, most recent first, with lastUpdated worked out from minutesAgo. */
    private Object incidents() {
        List<JsonNode> list = new ArrayList<>();
        data().path("traffic").forEach(list::add);
        list.sort((a, b) -> Integer.compare(a.path("minutesAgo").asInt(), b.path("minutesAgo").asInt()));
        ArrayNode out = ContentServer.arr();
        // the traffic feed's own date form, which TrafficItemView parses
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
        for (JsonNode i : list)
            out.add(ContentServer.obj().put("type", i.path("type").asText())
                    .put("description", i.path("road").asText() + ": " + i.path("description").asText())
                    .put("direction", i.path("direction").asText()).put("town", i.path("town").asText())
                    .put("severity", i.path("severity").asText())
                    .put("lastUpdated", f.format(new Date(System.currentTimeMillis() - i.path("minutesAgo").asLong() * 60000L))));
        return out;
    }
}
