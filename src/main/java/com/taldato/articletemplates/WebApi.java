/*
 * Routes a RequestContext by its path: the prefix and one trailing slash are cut off first. The
 * "open" and "liveUpdates" calls answer at once with an ApiAction. The "related" and "vote" calls
 * go to the Cms services and answer through a ContextCallback. Ids come from the "id" argument,
 * falling back to "articleId", and any exception thrown while routing becomes a failure of the
 * context.
 */
package com.taldato.articletemplates;

import app.Callback;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.cms.ApiVoteService;
import com.miritix.cms.Cms;
import com.miritix.services.RelatedArticle;
import com.miritix.services.VoteResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Answers the article page's calls to /app/api/...:
 * <ul>
 * <li>/app/api/open/{article|gallery|embeddedGallery|keyword|comments|competition}?id=..
 * (keyword: &amp;keyword=..&amp;group=..; embeddedGallery: &amp;images=[{url,caption}..]) and
 * /app/api/liveUpdates?id=.. give an {@link ApiAction} for the native side to carry out;</li>
 * <li>/app/api/related?articleId=.. lists the related articles;</li>
 * <li>/app/api/vote?articleId=..&amp;optionId=.. votes.</li>
 * </ul>
 * Async contexts with a "callback" argument are answered at once with an empty object and later
 * through that JavaScript function.
 */
public class WebApi {

    public static final String PREFIX = "/app/api/";

    /**
     * One shared Jackson mapper parses the JSON images argument of embeddedGallery calls.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public enum ActionType {
        Article,
        Gallery,
        EmbeddedGallery,
        Keyword,
        LiveUpdateRefresh,
        ViewComments,
        Competition
    }

    public static class ApiAction {
        private final ActionType type;
        private final String objectId;
        /**
         * Starts false and changes only through setHandled.
         */
        private boolean handled;

        public ApiAction(ActionType type, String objectId) {
            this.type = type;
            this.objectId = objectId;
        }

        public ActionType getType() {
            return type;
        }

        public String getObjectId() {
            return objectId;
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }
    }

    /**
     * Carries the images parsed from the page, and its type is fixed to EmbeddedGallery.
     */
    public static class GalleryAction extends ApiAction {
        private final List<GalleryImage> images;

        public GalleryAction(String objectId, List<GalleryImage> images) {
            super(ActionType.EmbeddedGallery, objectId);
            this.images = images;
        }

        public List<GalleryImage> getImages() {
            return images;
        }
    }

    public static class KeywordAction extends ApiAction {
        private final String keyword;
        private final String group;

        /**
         * The keyword also serves as the object id.
         */
        public KeywordAction(String keyword, String group) {
            super(ActionType.Keyword, keyword);
            this.keyword = keyword;
            this.group = group;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getGroup() {
            return group;
        }
    }

    public static void process(final RequestContext rq) {
        String path = rq.getPath();
        // Only one trailing slash is dropped, so "/app/api/related/" still matches "related".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // A path without the prefix is used whole, so a bare "related" also routes.
        String call = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        try {
            if (call.startsWith("open")) {
                // For "open/gallery" (length 12) the type is substring(5), "gallery". A plain
                // "open", including "open/" after trimming, takes its type from the "type"
                // argument instead.
                rq.success(openAction(call.length() > 5 ? call.substring(5) : rq.getStringArg("type"), rq));
                return;
            }
            if (call.startsWith("liveUpdates")) {
                rq.success(new ApiAction(ActionType.LiveUpdateRefresh, id(rq)));
                return;
            }
            // Only slow calls reach this point, because the open and liveUpdates calls have
            // already returned. They get an empty map at once, and the real answer later goes
            // through executeAsyncCallback.
            if (rq.hasAsyncCallback()) {
                rq.getCallback().onResult(Collections.emptyMap());
            }
            if (call.equals("related")) {
                Cms.instance().articleService().related(id(rq), new ContextCallback<ArrayList<RelatedArticle>>(rq));
            } else if (call.equals("vote")) {
                new ApiVoteService(Cms.instance()).addVote(id(rq), rq.getStringArg("optionId"),
                        new ContextCallback<VoteResult>(rq));
            } else {
                // An unknown call fails with the trimmed path in its message.
                rq.failure(new IllegalArgumentException("unknown api call: " + path));
            }
        } catch (Exception e) {
            rq.failure(e);
        }
    }

    private static String id(RequestContext rq) {
        String id = rq.getStringArg("id");
        // When both arguments are set, "id" wins over "articleId".
        return id != null ? id : rq.getStringArg("articleId");
    }

    /**
     * Matches the type case-insensitively, and any other value, including null, gives an Article
     * action. A keyword action uses the keyword and group, not the id. With no images argument, an
     * embedded gallery gets an empty list. Malformed JSON throws, and process turns that into a
     * failure.
     */
    private static ApiAction openAction(String type, RequestContext rq) throws Exception {
        String id = id(rq);
        if ("gallery".equalsIgnoreCase(type)) {
            return new ApiAction(ActionType.Gallery, id);
        } else if ("embeddedGallery".equalsIgnoreCase(type)) {
            String images = rq.getStringArg("images");
            List<GalleryImage> list = images == null ? new ArrayList<GalleryImage>()
                    : Arrays.asList(mapper.readValue(images, GalleryImage[].class));
            return new GalleryAction(id, list);
        } else if ("keyword".equalsIgnoreCase(type)) {
            return new KeywordAction(rq.getStringArg("keyword"), rq.getStringArg("group"));
        } else if ("comments".equalsIgnoreCase(type)) {
            return new ApiAction(ActionType.ViewComments, id);
        } else if ("competition".equalsIgnoreCase(type)) {
            return new ApiAction(ActionType.Competition, id);
        }
        return new ApiAction(ActionType.Article, id);
    }

    /**
     * Bridges a service callback to the context, so results and errors take the same sync-or-async
     * path as direct answers.
     */
    private static class ContextCallback<T> implements Callback<T> {
        private final RequestContext rq;

        ContextCallback(RequestContext rq) {
            this.rq = rq;
        }

        @Override
        public void onResult(T result) {
            rq.success(result);
        }

        @Override
        public void onError(Throwable t) {
            rq.failure(t);
        }
    }
}
