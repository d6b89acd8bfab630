/*
 * Stand-in for the app's content server: the article area. Articles.svc (category lists, article,
 * body, comments, keyword, multi-category, search, most read/popular), Comments.svc (comment
 * actions), RecipeArticle.svc, RelatedArticle.svc, Multimedia.svc, Components.svc and
 * /v1/Categories, all computed from articles.json, multimedia.json, comments.json, components.json,
 * categories.json and sites.json.
 * JSON field names follow the app's model classes (com.miritix.services.Article, EntityList, ...).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class ArticlesHandler {
    static final String ARTICLES = "/Articles.svc";
    static final int DEFAULT_PAGE_SIZE = 20;
    /** The date format of the app's server dates (DateFormatting.serverDateFormat). */
    static final String DATE_FORMAT = "yyyy/MM/dd hh:mm:ss a";
    /** ArticleCommentStatus ordinals that refuse new comments. */
    static final int COMMENTS_DISABLED = 3;
    static final int COMMENTS_CLOSED = 4;

    private final ContentServer server;
    /** Every article and gallery, newest first. */
    private final List<ObjectNode> articles = new ArrayList<>();
    private final Map<String, ObjectNode> byId = new LinkedHashMap<>();
    private final Map<String, ObjectNode> galleries = new LinkedHashMap<>();
    /** Comments by article id, flat (replies carry parentId), oldest first. */
    private final Map<String, List<ObjectNode>> comments = new LinkedHashMap<>();
    private final Map<String, ObjectNode> commentsById = new LinkedHashMap<>();
    private final Set<String> blockedWords = new HashSet<>();
    /** How often each comment was reported. */
    private final Map<String, Integer> reports = new LinkedHashMap<>();
    private final AtomicInteger nextCommentId = new AtomicInteger(1000);

    ArticlesHandler(ContentServer server) {
        this.server = server;
        for (JsonNode a : server.data.get("articles"))
            add((ObjectNode) a.deepCopy());
        for (JsonNode g : server.data.get("multimedia")) {
            ObjectNode gallery = (ObjectNode) g.deepCopy();
            galleries.put(gallery.path("articleId").asText(), gallery);
            add(gallery);
        }
        articles.sort(Comparator.comparing((ObjectNode a) -> date(a.path("publishedDate").asText())).reversed());
        JsonNode c = server.data.get("comments");
        for (JsonNode w : c.path("blockedWords"))
            blockedWords.add(w.asText().toLowerCase());
        c.path("comments").fields().forEachRemaining(e -> {
            for (JsonNode one : e.getValue())
                storeComment(e.getKey(), (ObjectNode) one.deepCopy());
        });
    }

    private void add(ObjectNode a) {
        articles.add(a);
        byId.put(a.path("articleId").asText(), a);
    }

    void register() {
        server.route("GET", ARTICLES + "/mostpopularstories", c -> mostPopular(c, null));
        server.route("GET", ARTICLES + "/mostpopularstories/{group}", c -> mostPopular(c, c.param("group")));
        server.route("POST", ARTICLES + "/multicategory", this::multiCategory);
        server.route("POST", ARTICLES + "/search", this::search);
        server.route("GET", ARTICLES + "/{site}/mostread", this::mostRead);
        server.route("GET", ARTICLES + "/{site}/keyword/{group}/{keyword}", this::keyword);
        server.route("GET", ARTICLES + "/{site}/{id}/body", this::body);
        server.route("GET", ARTICLES + "/{site}/{id}/comments", this::listComments);
        server.route("POST", ARTICLES + "/{site}/{id}/comments", this::postComment);
        server.route("GET", ARTICLES + "/{site}/{crumb}/FirstArticleTitle", this::firstArticleTitle);
        server.route("GET", ARTICLES + "/{site}/{id}", this::article);
        server.route("GET", ARTICLES + "/{site}/{cats...}", this::category);

        server.route("POST", "/Comments.svc/{rest...}", this::commentAction);
        server.route("GET", "/RecipeArticle.svc/{id}", this::recipe);
        server.route("GET", "/RelatedArticle.svc/{rest...}", this::related);
        server.route("GET", "/Multimedia.svc/{rest...}", this::multimedia);
        server.route("GET", "/Components.svc/{rest...}", this::component);
        server.route("GET", "/v1/Categories", c -> categories());
        server.route("GET", "/v1/Categories/{crumb}", c -> categoryDetails(findCategory(c.param("crumb"))));
    }

    // ---- look-ups used by other handlers too ----

    ObjectNode byId(String id) {
        return byId.get(id);
    }

    /** The category entry whose breadcrumb (or url) matches, ignoring case and | or / separators. */
    JsonNode findCategory(String crumbOrPath) {
        String want = crumb(crumbOrPath);
        for (JsonNode c : server.data.get("categories"))
            if (c.path("breadcrumb").asText().equalsIgnoreCase(want) || crumb(c.path("url").asText()).equalsIgnoreCase(want))
                return c;
        return null;
    }

    private ArrayNode categories() {
        ArrayNode out = ContentServer.arr();
        for (JsonNode c : server.data.get("categories"))
            out.add(categoryDetails(c));
        return out;
    }

    /** A category as CategoryDetails: id, breadcrumb, displayName. */
    private static ObjectNode categoryDetails(JsonNode c) {
        if (c == null)
            return null;
        return ContentServer.obj().put("id", c.path("id").asInt()).put("breadcrumb", c.path("breadcrumb").asText())
                .put("displayName", c.path("displayName").asText());
    }

    /** "/News24/Sport/" or "News24|Sport" to "News24|Sport". */
    static String crumb(String path) {
        return String.join("|", ContentServer.split(path.replace('|', '/')));
    }

    // ---- Articles.svc ----

    private Object category(Call c) {
        String crumb = c.param("site") + "|" + c.param("cats").replace('/', '|');
        List<ObjectNode> found = inCategory(crumb);
        if (found.isEmpty() && findCategory(crumb) == null)
            return Reply.notFound("no such category: " + crumb);
        if (c.flag("rankedOnly", false))
            found = found.stream().filter(a -> a.path("rank").asInt(0) > 0).collect(Collectors.toList());
        return page(c, found, c.intQuery(1, "pageNo"), c.intQuery(DEFAULT_PAGE_SIZE, "pageSize"));
    }

    /** Articles in the category or below it, newest first. */
    List<ObjectNode> inCategory(String crumb) {
        String want = crumb.toLowerCase();
        return filter(a -> {
            String have = a.path("categoryBreadCrumb").asText().toLowerCase();
            return have.equals(want) || have.startsWith(want + "|");
        });
    }

    private List<ObjectNode> filter(Predicate<ObjectNode> p) {
        return articles.stream().filter(p).collect(Collectors.toList());
    }

    private Object article(Call c) {
        ObjectNode a = byId.get(c.param("id"));
        if (a == null)
            return Call.PASS;
        ObjectNode out = render(c, a, c.flag("keywords", false));
        out.put("body", a.path("body").asText());
        if (c.flag("related", false))
            out.set("relatedArticleLinks", relatedLinks(c, a));
        return out;
    }

    /** RecipeArticle.svc/{articleId}: the article with its recipe's fields (RecipeArticle). */
    private Object recipe(Call c) {
        ObjectNode a = byId.get(c.param("id"));
        if (a == null || !a.path("recipe").isObject())
            return Reply.notFound("no such recipe: " + c.param("id"));
        ObjectNode out = render(c, a, false);
        out.put("body", a.path("body").asText());
        out.setAll((ObjectNode) a.get("recipe"));
        return out;
    }

    private Object body(Call c) {
        ObjectNode a = byId.get(c.param("id"));
        if (a == null)
            return Reply.notFound("no such article: " + c.param("id"));
        return ContentServer.obj().put("articleId", c.param("id")).put("body", a.path("body").asText());
    }

    private Object firstArticleTitle(Call c) {
        String crumb = crumb(c.param("crumb"));
        if (!crumb.toLowerCase().startsWith(c.param("site").toLowerCase() + "|"))
            crumb = c.param("site") + "|" + crumb;
        List<ObjectNode> found = inCategory(crumb);
        if (found.isEmpty())
            return Reply.notFound("no articles in " + c.param("crumb"));
        return found.get(0).path("title").asText();
    }

    private Object keyword(Call c) {
        String group = c.param("group");
        String keyword = c.param("keyword");
        String site = c.param("site");
        if (articles.stream().noneMatch(a -> siteOf(a).equalsIgnoreCase(site)))
            return Reply.notFound("no such site: " + site);
        List<ObjectNode> found = filter(a -> {
            if (!siteOf(a).equalsIgnoreCase(site))
                return false;
            for (JsonNode k : a.path("keywords").path(group))
                if (k.asText().equalsIgnoreCase(keyword))
                    return true;
            return false;
        });
        return page(c, found, c.intQuery(1, "pageNo"), c.intQuery(DEFAULT_PAGE_SIZE, "pageSize"));
    }

    private Object mostRead(Call c) {
        String site = c.param("site");
        Date from = c.query("fromDate") != null ? parseDateOrNull(c.query("fromDate")) : null;
        List<ObjectNode> found = filter(a -> siteOf(a).equalsIgnoreCase(site)
                && (from == null || !date(a.path("publishedDate").asText()).before(from)));
        if (found.isEmpty() && articles.stream().noneMatch(a -> siteOf(a).equalsIgnoreCase(site)))
            return Reply.notFound("no such site: " + site);
        found.sort(Comparator.comparingInt((ObjectNode a) -> a.path("reads").asInt()).reversed());
        return list(c, found.subList(0, Math.min(10, found.size())));
    }

    /** Most popular: reads plus ten per comment, optionally within a site or category group. */
    private Object mostPopular(Call c, String group) {
        List<ObjectNode> found = group == null ? new ArrayList<>(articles) : filter(a -> {
            for (String part : a.path("categoryBreadCrumb").asText().split("\\|"))
                if (part.equalsIgnoreCase(group))
                    return true;
            return false;
        });
        found.sort(Comparator.comparingInt((ObjectNode a) -> a.path("reads").asInt()
                + 10 * commentCount(a.path("articleId").asText())).reversed());
        return list(c, found.subList(0, Math.min(10, found.size())));
    }

    private Object multiCategory(Call c) {
        JsonNode body = c.json();
        if (!body.isArray())
            throw new Call.BadRequest("expected a list of ArticleInfoParam");
        ArrayNode out = ContentServer.arr();
        for (JsonNode info : body) {
            String category = crumb(info.path("Category").asText());
            String site = info.path("SiteName").asText("");
            if (!site.isEmpty() && !category.toLowerCase().startsWith(site.toLowerCase() + "|"))
                category = site + "|" + category;
            int pageNo = info.path("PageNumber").asInt(1);
            int pageSize = info.path("PageSize").asInt(DEFAULT_PAGE_SIZE);
            out.add(page(c, inCategory(category), pageNo, pageSize));
        }
        return out;
    }

    private Object search(Call c) {
        JsonNode q = c.json();
        String term = q.path("SearchTerm").asText("").trim().toLowerCase();
        String site = q.path("siteName").asText("");
        Date from = parseDateOrNull(q.path("FromDate").asText(null));
        Date to = parseDateOrNull(q.path("ToDate").asText(null));
        // each word of the term must start a word in the title, synopsis or body
        List<Pattern> words = new ArrayList<>();
        for (String w : term.split("\\s+"))
            if (!w.isEmpty())
                words.add(Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(w)));
        List<ObjectNode> found = words.isEmpty() ? new ArrayList<>() : filter(a -> {
            if (!site.isEmpty() && !siteOf(a).equalsIgnoreCase(site))
                return false;
            Date d = date(a.path("publishedDate").asText());
            if ((from != null && d.before(from)) || (to != null && d.after(to)))
                return false;
            for (JsonNode f : q.path("FilterCriteria")) {
                String v = a.path(f.path("key").asText()).asText(null);
                if (v != null && !v.equalsIgnoreCase(f.path("value").asText()))
                    return false;
            }
            String text = (a.path("title").asText() + " " + a.path("synopsis").asText() + " "
                    + a.path("body").asText()).toLowerCase();
            for (Pattern w : words)
                if (!w.matcher(text).find())
                    return false;
            return true;
        });
        return page(c, found, q.path("PageNumber").asInt(1), q.path("PageSize").asInt(DEFAULT_PAGE_SIZE));
    }

    // ---- comments ----

    private Object listComments(Call c) {
        String id = c.param("id");
        if (!byId.containsKey(id))
            return Reply.notFound("no such article: " + id);
        List<ObjectNode> top;
        synchronized (comments) {
            top = comments.getOrDefault(id, new ArrayList<>()).stream()
                    .filter(x -> !x.hasNonNull("parentId")).collect(Collectors.toList());
        }
        // sortOrder 1 (what the app sends) lists the newest first, 0 the oldest first
        if (c.intQuery(1, "sortOrder") != 0)
            top = reversed(top);
        int pageNo = Math.max(1, c.intQuery(1, "pageNo"));
        int pageSize = Math.max(1, c.intQuery(DEFAULT_PAGE_SIZE, "pageSize"));
        ArrayNode entities = ContentServer.arr();
        for (ObjectNode one : slice(top, pageNo, pageSize))
            entities.add(withReplies(id, one));
        return entityList(pageNo, pageSize, top.size(), entities);
    }

    private ObjectNode withReplies(String articleId, ObjectNode comment) {
        ObjectNode out = comment.deepCopy();
        ArrayNode children = ContentServer.arr();
        synchronized (comments) {
            for (ObjectNode x : comments.getOrDefault(articleId, new ArrayList<>()))
                if (comment.path("id").asText().equals(x.path("parentId").asText()))
                    children.add(withReplies(articleId, x));
        }
        out.set("childComments", children);
        return out;
    }

    private Object postComment(Call c) {
        String id = c.param("id");
        ObjectNode article = byId.get(id);
        if (article == null)
            return Reply.notFound("no such article: " + id);
        int status = article.path("commentStatus").asInt(0);
        if (status == COMMENTS_DISABLED || status == COMMENTS_CLOSED)
            return Reply.error(403, "comments are closed for this article");
        JsonNode posted = c.json();
        if (!posted.isObject())
            throw new Call.BadRequest("expected a Comment");
        String text = posted.path("body").asText("").trim();
        if (text.isEmpty())
            return Reply.error(400, "comment is empty");
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+"))
            if (blockedWords.contains(word))
                return Reply.error(400, "comment refused: blocked word");
        String parentId = posted.path("parentId").asText(null);
        if (parentId != null && !commentsById.containsKey(parentId))
            return Reply.error(400, "no such parent comment: " + parentId);
        ObjectNode comment = (ObjectNode) posted.deepCopy();
        comment.put("id", "c" + nextCommentId.getAndIncrement());
        if (!comment.hasNonNull("creationDate"))
            comment.put("creationDate", new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date()));
        comment.remove("token");
        comment.remove("childComments");
        storeComment(id, comment);
        server.records.add("comments", comment.deepCopy().put("articleId", id));
        return Reply.empty(204);
    }

    private void storeComment(String articleId, ObjectNode comment) {
        synchronized (comments) {
            comments.computeIfAbsent(articleId, k -> new ArrayList<>()).add(comment);
            commentsById.put(comment.path("id").asText(), comment);
        }
    }

    int commentCount(String articleId) {
        synchronized (comments) {
            return comments.getOrDefault(articleId, new ArrayList<>()).size();
        }
    }

    /** POST Comments.svc/{commentId}[/action] with a CommentParam body: like, dislike or report. */
    private Object commentAction(Call c) {
        JsonNode param = c.json();
        String id = param.path("id").asText(null);
        if (id == null)
            id = c.param("rest").split("/")[0];
        String action = param.path("action").asText("").toLowerCase();
        server.records.add("commentActions", param.isObject() ? ((ObjectNode) param.deepCopy()).put("id", id)
                : ContentServer.obj().put("id", id));
        synchronized (comments) {
            ObjectNode comment = commentsById.get(id);
            if (comment == null)
                return false;
            boolean down = param.path("decrementlikes").asBoolean(false);
            switch (action) {
            case "like":
                comment.put("likes", Math.max(0, comment.path("likes").asInt() + (down ? -1 : 1)));
                return true;
            case "dislike":
                comment.put("dislikes", Math.max(0, comment.path("dislikes").asInt() + (down ? -1 : 1)));
                return true;
            case "report":
                reports.merge(id, 1, Integer::sum);
                return true;
            default:
                return false;
            }
        }
    }

    // ---- related, multimedia, components ----

    /** RelatedArticle.svc/{articleId}: other articles sharing a keyword or the category. */
    private Object related(Call c) {
        String[] parts = c.param("rest").split("/");
        ObjectNode a = null;
        for (String p : parts)
            if (a == null)
                a = byId.get(p);
        if (a == null)
            return Reply.notFound("no such article: " + c.param("rest"));
        return relatedLinks(c, a);
    }

    private ArrayNode relatedLinks(Call c, ObjectNode a) {
        Set<String> words = new HashSet<>();
        a.path("keywords").forEach(group -> group.forEach(k -> words.add(k.asText().toLowerCase())));
        String crumb = a.path("categoryBreadCrumb").asText();
        List<ObjectNode> scored = filter(o -> o != a);
        Map<ObjectNode, Integer> score = new LinkedHashMap<>();
        for (ObjectNode o : scored) {
            int s = 0;
            for (JsonNode group : o.path("keywords"))
                for (JsonNode k : group)
                    if (words.contains(k.asText().toLowerCase()))
                        s += 2;
            if (o.path("categoryBreadCrumb").asText().equals(crumb))
                s += 1;
            if (s > 0)
                score.put(o, s);
        }
        List<ObjectNode> best = new ArrayList<>(score.keySet());
        best.sort(Comparator.comparingInt((ObjectNode o) -> score.get(o)).reversed());
        ArrayNode out = ContentServer.arr();
        for (ObjectNode o : best.subList(0, Math.min(5, best.size()))) {
            out.add(ContentServer.obj()
                    .put("type", o.path("type").asInt())
                    .put("articleId", o.path("articleId").asText())
                    .put("title", o.path("title").asText())
                    .put("synopsis", o.path("synopsis").asText())
                    .put("publishedDate", o.path("publishedDate").asText())
                    .put("siteName", siteOf(o))
                    .put("thumbnailURL", Images.url(c.baseUrl(), o.path("articleId").asText())));
        }
        return out;
    }

    /**
     * Multimedia.svc: {galleryId}/...?pageNo&page gives that gallery's items (EntityList of
     * GalleryItem), page pageNo with page items a page; {site}/{size}/... gives the galleries of the
     * site, filtered by the breadcrumb query value, paged by pageNo/pageSize (or page/pageNumber).
     */
    private Object multimedia(Call c) {
        String[] parts = c.param("rest").split("/");
        int pageNo = Math.max(1, c.intQuery(1, "pageNo", "page", "pageNumber"));
        ObjectNode gallery = galleries.get(parts[0]);
        if (gallery != null) {
            // GetGalleryArticleItems asks for page pageNo of page items
            pageNo = Math.max(1, c.intQuery(1, "pageNo"));
            List<ObjectNode> items = new ArrayList<>();
            int n = 0;
            for (JsonNode item : gallery.path("items")) {
                n++;
                String itemId = parts[0] + "-" + n;
                ObjectNode out = ((ObjectNode) item.deepCopy()).put("id", itemId);
                String image = Images.url(c.baseUrl(), itemId);
                if (!out.hasNonNull("url"))
                    out.put("url", image);
                out.put("rawUrl", out.path("url").asText());
                out.put("thumbnail", image);
                out.put("size", Images.WIDTH);
                items.add(out);
            }
            int pageSize = Math.max(1, c.intQuery(items.size() == 0 ? 1 : items.size(), "page", "pageSize"));
            ArrayNode entities = ContentServer.arr();
            entities.addAll(slice(items, pageNo, pageSize));
            return entityList(pageNo, pageSize, items.size(), entities);
        }
        ObjectNode article = byId(parts[0]);
        if (article != null) {
            // an article's own gallery: its images
            ArrayNode entities = ContentServer.arr();
            for (JsonNode image : render(c, article, false).path("images"))
                entities.add(ContentServer.obj().put("url", image.path("Url").asText())
                        .put("caption", image.path("Caption").asText()).put("blurb", image.path("Caption").asText()));
            return entityList(1, Math.max(1, entities.size()), entities.size(), entities);
        }
        String site = parts[0];
        String breadcrumb = c.query("breadcrumb", "categoryBreadCrumb", "category");
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode g : galleries.values()) {
            String have = g.path("categoryBreadCrumb").asText().toLowerCase();
            if (!siteOf(g).equalsIgnoreCase(site))
                continue;
            if (breadcrumb != null && !("|" + have + "|").contains("|" + crumb(breadcrumb).toLowerCase() + "|"))
                continue;
            found.add(g);
        }
        if (found.isEmpty() && galleries.values().stream().noneMatch(g -> siteOf(g).equalsIgnoreCase(site)))
            return Reply.notFound("no multimedia for " + c.param("rest"));
        return page(c, found, pageNo, c.intQuery(DEFAULT_PAGE_SIZE, "pageSize"));
    }

    /** Components.svc/[live|preview/]{name}: the component by name (the last path segment). */
    private Object component(Call c) {
        String[] parts = c.param("rest").split("/");
        String name = parts[parts.length - 1];
        for (JsonNode comp : server.data.get("components")) {
            if (!comp.path("name").asText().equalsIgnoreCase(name))
                continue;
            ObjectNode out = comp.deepCopy();
            for (JsonNode item : out.path("items"))
                fillComponentItem(c, comp.path("name").asText(), (ObjectNode) item);
            return out;
        }
        return Reply.notFound("no such component: " + name);
    }

    private void fillComponentItem(Call c, String componentId, ObjectNode item) {
        item.put("componentId", componentId);
        if (!item.hasNonNull("cdnUrl"))
            item.put("cdnUrl", Images.url(c.baseUrl(), "component-" + item.path("itemId").asText()));
        if (!item.has("secondLevelItems"))
            item.set("secondLevelItems", ContentServer.arr());
        for (JsonNode sub : item.path("secondLevelItems"))
            fillComponentItem(c, componentId, (ObjectNode) sub);
    }

    // ---- rendering ----

    /** An article as the lists carry it: with its body (the article page shows the listed article as it
     *  is), keywords only when asked, URLs for this server. */
    ObjectNode render(Call c, ObjectNode a, boolean keywords) {
        ObjectNode out = a.deepCopy();
        String id = a.path("articleId").asText();
        String crumb = a.path("categoryBreadCrumb").asText();
        out.remove("reads");
        out.remove("rank");
        out.remove("items");
        out.remove("recipe");
        if (out.has("accreditation"))
            out.put("accreditationLogoURL", Images.url(c.baseUrl(), out.remove("accreditation").asText()));
        if (!keywords)
            out.remove("keywords");
        // the app reads its HashMap fields as WCF dictionaries: [{"Key": k, "Value": v}, ...]
        for (String field : new String[] {"keywords", "extendedProperties"})
            if (out.path(field).isObject())
                out.set(field, dictionary(out.get(field)));
        String image = Images.url(c.baseUrl(), id);
        out.put("thumbnailURL", image);
        out.put("thumbnailMediumURL", image);
        out.put("thumbnailLargeURL", image);
        ArrayNode images = out.putArray("images");
        images.add(ContentServer.obj().put("Position", 0).put("Rank", 1).put("Caption", a.path("title").asText())
                .put("Url", image).put("Width", Images.WIDTH).put("Height", Images.HEIGHT));
        String path = crumb.replace('|', '/') + "/" + id;
        out.put("articleURL", c.baseUrl() + path);
        out.put("mobileURL", c.baseUrl() + "m/" + path);
        out.put("displayDate", a.path("publishedDate").asText());
        out.put("commentCount", commentCount(id));
        out.put("siteId", server.data.get("sites").path(siteOf(a)).asInt());
        out.set("categoryBreadCrumbs", ContentServer.arr().add(crumb));
        out.set("adSettings", ContentServer.obj().put("dfpZone", crumb.replace('|', '/').toLowerCase()));
        return out;
    }

    /** {"a": 1} to [{"Key": "a", "Value": 1}]. */
    static ArrayNode dictionary(JsonNode object) {
        ArrayNode out = ContentServer.arr();
        object.fields().forEachRemaining(e -> out.add(ContentServer.obj().put("Key", e.getKey()).set("Value", e.getValue())));
        return out;
    }

    private ArrayNode list(Call c, List<ObjectNode> found) {
        ArrayNode out = ContentServer.arr();
        boolean keywords = c.flag("keywords", false);
        for (ObjectNode a : found)
            out.add(render(c, a, keywords));
        return out;
    }

    /** One page of articles as an EntityList: pageNo, pageSize, totalEntities, Entities. */
    ObjectNode page(Call c, List<ObjectNode> found, int pageNo, int pageSize) {
        pageNo = Math.max(1, pageNo);
        pageSize = pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
        return entityList(pageNo, pageSize, found.size(), list(c, slice(found, pageNo, pageSize)));
    }

    static ObjectNode entityList(int pageNo, int pageSize, int total, ArrayNode entities) {
        ObjectNode out = ContentServer.obj().put("pageNo", pageNo).put("pageSize", pageSize).put("totalEntities", total);
        out.set("Entities", entities);
        return out;
    }

    static <T> List<T> slice(List<T> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> out = new ArrayList<>(l);
        java.util.Collections.reverse(out);
        return out;
    }

    static String siteOf(JsonNode a) {
        return a.path("categoryBreadCrumb").asText().split("\\|")[0];
    }

    static Date date(String s) {
        Date d = parseDateOrNull(s);
        return d == null ? new Date(0) : d;
    }

    /** Parses the server date format, or ISO yyyy-MM-dd[THH:mm:ss]; null when neither fits. */
    static Date parseDateOrNull(String s) {
        if (s == null || s.isEmpty())
            return null;
        for (String f : new String[] {DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd"}) {
            try {
                return new SimpleDateFormat(f, Locale.ENGLISH).parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
