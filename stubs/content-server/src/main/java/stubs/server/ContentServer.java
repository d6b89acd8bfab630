/*
 * Stand-in for the app's content server (the REST services under the service URL). The real
 * server can't be had, so this small HTTP server answers the paths and JSON shapes that the app's
 * own Retrofit interfaces and model classes declare, from the JSON files in
 * stubs/content-server/data/ that it loads at start. It listens on 127.0.0.1 only.
 *
 * In a test (this folder is a test source root of pom.xml):
 *     ContentServer server = new ContentServer(0).start();   // 0 = any free port
 *     String svcUrl = server.baseUrl();                       // http://127.0.0.1:PORT/
 *     ... point the app at it (AppConfigActivity.PREFS_SVCURL_OVERRIDE) ...
 *     server.postedComments(); server.pushSyncs(); server.events(); ...  // what got recorded
 *     server.stop();
 *
 * From a shell (port from -Dcontent.server.port or the first argument; 0 or none = free port):
 *     mvn -q test-compile exec:java -Dexec.mainClass=stubs.server.ContentServer \
 *         -Dexec.classpathScope=test -Dcontent.server.port=8024
 * The data folder defaults to stubs/content-server/data under the working directory (or a parent
 * of it); the system property content.server.data names another one. App config comes from
 * src/main/res/raw/appconfig.json (or -Dcontent.server.appconfig=FILE).
 *
 * Paths (relative to baseUrl(); repeated or trailing slashes don't matter):
 *   Articles.svc/{site}/{cat1}[/{cat2}..{cat5}]/?pageNo&pageSize&rankedOnly&keywords  EntityList<Article>
 *   Articles.svc/{site}/{articleId}?related&keywords        Article (with body)
 *   Articles.svc/{site}/{articleId}/body/                   ArticleBody
 *   Articles.svc/{site}/{articleId}/comments/  GET ?pageNo&pageSize&sortOrder, POST Comment
 *   Articles.svc/{site}/keyword/{group}/{keyword}/, {site}/mostread/?fromDate, mostpopularstories[/{group}]
 *   Articles.svc/multicategory (POST), search (POST), {site}/{breadcrumb}/FirstArticleTitle/
 *   Comments.svc/{commentId}/action (POST), RelatedArticle.svc/{articleId},
 *   Multimedia.svc/{site}/{size}/?pageNo&pageSize&breadcrumb, Multimedia.svc/{galleryId}/{size}/?pageNo&page,
 *   Components.svc/live/{name}, Components.svc/preview/{name}, v1/Categories[/{breadcrumb}]
 *   images/{id}.png (solid colour per id), uploads/{uploadId}
 *   Weather/cities/[{locale}], Weather/{country}/cities/[{locale}], Weather/{city}/{1day|7day}/[{locale}]
 *   v1/livescoring/{live/summary?sportTypes | results/{sport}/summary?days | upcoming/{sport}/summary
 *       | match/{football|rugby}/{matchId}} (need a Validation-Key header),
 *   LiveScoring.svc/{sport}/match/{matchId}/commentary
 *   AppConfig.svc/android/{app}/{version} (config-hash header; 404 + "NO CONFIG" without a file)
 *   UGCUploadImage.ashx (POST multipart), UGC.svc/{LatestPictures/{site} | UserPictures/{site}/{user}
 *       | UserArticles/{site}/{user} | SubmitPicture/{site} (POST) | SubmitArticle/{site} (POST)}
 *   UGCUserProfile.svc/{userId}, UGCUserProfile.svc/available/{name}/, UGCUserProfile.svc/ (POST)
 *   v1/push/Sync, v1/feedback/, v1/event/log (POST, recorded); v1/vote/{articleId}/ GET/POST,
 *   Vote.svc/{articleId} GET, Vote.svc/{optionId} POST, Vote.svc/demographic POST
 *   LoadShedding.svc/{stage | supplier | supplier/{id}/zones/[{filter}/]{pageNo}/{pageSize}
 *       | search/{q}/{pageNo}/{pageSize} | zone/{id}[/schedule | /calendar | /schedule/effective/today]
 *       | user/locations/{userId} | user/locations/add (POST) | user/locations/remove (POST)}
 *   StockExchange.svc/{JSEindices|currencies|internationalindices|commodities}/,
 *   ElectionsPartyResults.svc/liveTicker, v1/resolve?url=, v1/app/version/{app}/{version},
 *   Traffic.svc/incidents
 *   IBM MCE (MceHandler, data mce.json): 3.0/registration/gcm/{appKey} POST (new user and channel)
 *       and PUT (push token), and under 3.0/apps/{appKey}/users/{userId}/channels/{channelId}/:
 *       admin (phone-home), events (POST), timezoneId (PUT), locations/sync (POST),
 *       attributes/{set|update|delete}; 3.0/apps/{appKey}/users/{userId}/attributes/{operation}
 * Routes live in the handlers' register() methods; add one line there for a new path.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

    public static final String PORT_PROPERTY = "content.server.port";
    public static final String DATA_PROPERTY = "content.server.data";

    static final ObjectMapper JSON = new ObjectMapper();

    private final int requestedPort;
    private final File dataDir;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    final Data data;
    final Records records = new Records();
    final ArticlesHandler articles;

    /** Port from the system property content.server.port, else any free port. */
    public ContentServer() throws IOException {
        this(Integer.getInteger(PORT_PROPERTY, 0));
    }

    public ContentServer(int port) throws IOException {
        this(port, defaultDataDir());
    }

    public ContentServer(int port, File dataDir) throws IOException {
        this.requestedPort = port;
        this.dataDir = dataDir;
        this.data = new Data(dataDir);
        articles = new ArticlesHandler(this);
        articles.register();
        new WeatherHandler(this).register();
        new LiveScoringHandler(this).register();
        new ServicesHandler(this).register();
        new MceHandler(this).register();
        route("GET", "/images/{name}", call -> Images.png(call.param("name")));
    }

    static File defaultDataDir() {
        String dir = System.getProperty(DATA_PROPERTY);
        if (dir != null)
            return new File(dir);
        File f = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (; f != null; f = f.getParentFile()) {
            File d = new File(f, "stubs/content-server/data");
            if (d.isDirectory())
                return d;
        }
        return new File("stubs/content-server/data");
    }

    public ContentServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The service URL for the app: http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public File dataDir() {
        return dataDir;
    }

    // ---- what the app sent (for tests to assert on) ----

    /** Every request as "METHOD /path?query", in arrival order. */
    public List<String> requests() { return records.list("requests"); }
    /** Comments that were accepted by POST .../comments/ (the stored comment objects). */
    public List<JsonNode> postedComments() { return records.list("comments"); }
    /** Comment actions (like, dislike, report) posted to Comments.svc. */
    public List<JsonNode> commentActions() { return records.list("commentActions"); }
    /** Bodies posted to /v1/push/Sync. */
    public List<JsonNode> pushSyncs() { return records.list("pushSyncs"); }
    /** Bodies posted to /v1/feedback. */
    public List<JsonNode> feedback() { return records.list("feedback"); }
    /** Bodies posted to /v1/event/log. */
    public List<JsonNode> events() { return records.list("events"); }
    /** Images uploaded to UGCUploadImage.ashx (id, name, contentType, size). */
    public List<JsonNode> uploads() { return records.list("uploads"); }
    /** Pictures and articles submitted through the UGC service. */
    public List<JsonNode> submissions() { return records.list("submissions"); }
    /** Votes and competition entries posted. */
    public List<JsonNode> votes() { return records.list("votes"); }
    /** IBM MCE channels as registered and kept since (userId, channelId, registrationId, attributes, ...). */
    public List<JsonNode> mceChannels() { return records.list("mceChannels"); }
    /** Events that the MCE SDK sent, each with its channelId. */
    public List<JsonNode> mceEvents() { return records.list("mceEvents"); }
    /** Attribute operations that the MCE SDK sent, each with the attributes kept after it. */
    public List<JsonNode> mceAttributes() { return records.list("mceAttributes"); }

    // ---- routing ----

    interface Action {
        Object handle(Call call) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] parts;
        final Action action;

        Route(String method, String pattern, Action action) {
            this.method = method;
            this.parts = split(pattern);
            this.action = action;
        }

        /** Fills params and returns true when the path matches. {name...} takes the rest (1+ segments). */
        boolean match(List<String> segs, Map<String, String> params) {
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.startsWith("{") && p.endsWith("...}")) {
                    if (segs.size() <= i)
                        return false;
                    params.put(p.substring(1, p.length() - 4), String.join("/", segs.subList(i, segs.size())));
                    return true;
                }
                if (i >= segs.size())
                    return false;
                if (p.startsWith("{"))
                    params.put(p.substring(1, p.length() - 1), segs.get(i));
                else if (!p.equalsIgnoreCase(segs.get(i)))
                    return false;
            }
            return parts.length == segs.size();
        }
    }

    /** Adds a route; routes are tried in the order added, so add fixed paths before open ones. */
    void route(String method, String pattern, Action action) {
        routes.add(new Route(method, pattern, action));
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty())
                out.add(s);
        return out.toArray(new String[0]);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            records.add("requests", ex.getRequestMethod() + " " + rawPath + (rawQuery != null ? "?" + rawQuery : ""));
            List<String> segs = new ArrayList<>();
            for (String s : split(rawPath))
                segs.add(decode(s.replace("+", "%2B")));
            Call call = new Call(this, ex, segs, parseQuery(rawQuery), readAll(ex.getRequestBody()));
            reply = Reply.notFound("no such path: " + rawPath);
            for (Route r : routes) {
                Map<String, String> params = new LinkedHashMap<>();
                if (r.method.equalsIgnoreCase(ex.getRequestMethod()) && r.match(segs, params)) {
                    call.params = params;
                    Object result = r.action.handle(call);
                    if (result == Call.PASS)
                        continue;
                    reply = result instanceof Reply ? (Reply) result
                            : result == null ? Reply.notFound("not found: " + rawPath) : Reply.json(200, result);
                    break;
                }
            }
        } catch (Call.BadRequest e) {
            reply = Reply.error(400, e.getMessage());
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().add("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null)
            return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty())
                continue;
            int i = kv.indexOf('=');
            String k = decode(i < 0 ? kv : kv.substring(0, i));
            q.put(k.toLowerCase(), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Thread-safe lists of what the app posted, by kind. */
    static final class Records {
        private final Map<String, List<Object>> lists = new LinkedHashMap<>();

        synchronized void add(String kind, Object value) {
            lists.computeIfAbsent(kind, k -> new ArrayList<>()).add(value);
        }

        @SuppressWarnings("unchecked")
        synchronized <T> List<T> list(String kind) {
            List<Object> l = lists.get(kind);
            return l == null ? Collections.emptyList() : (List<T>) new ArrayList<>(l);
        }
    }

    static ObjectNode obj() {
        return JSON.createObjectNode();
    }

    static ArrayNode arr() {
        return JSON.createArrayNode();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, 0);
        ContentServer server = new ContentServer(port).start();
        System.out.println("Content server stand-in at " + server.baseUrl() + " (data: "
                + server.dataDir().getAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
