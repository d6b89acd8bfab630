/*
 * Fronts the CMS REST services for articles, multimedia galleries, search, comments, related
 * articles and live sports scores. Each public fetch first builds a cache key and asks the
 * inherited tryGet for a stored copy, and only on a miss calls a lazily created remote service
 * with a Request that carries the caller's callback, the key and the shared service cache. The Cms
 * object passed to the constructor supplies that cache, the online flag, the service stubs and the
 * search site filter. Static helpers clean titles, synopses, ad zones and YouTube links on
 * returned items, and a final dispatcher routes a category string to the right fetch by
 * CategoryType.
 */
package com.miritix.cms;

import app.HttpUtil;
import app.StringUtils;

import com.miritix.rest.OfflineError;
import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.AdSettings;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.services.ArticleSearchQueryParam;
import com.miritix.services.ArticlesApi;
import com.miritix.services.ArticlesService;
import com.miritix.services.Comment;
import com.miritix.services.CommentsService;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.LiveScoring.CricketMatch;
import com.miritix.services.LiveScoring.Innings;
import com.miritix.services.LiveScoring.LiveScoringService;
import com.miritix.services.LiveScoring.MatchBase;
import com.miritix.services.LiveSportScoreResult;
import com.miritix.services.LiveUpdateArticleMoreResponse;
import com.miritix.services.LiveUpdateArticleResponse;
import com.miritix.services.MultimediaService;
import com.miritix.services.RecipeArticleService;
import com.miritix.services.RelatedArticle;
import com.miritix.services.RelatedArticleService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;

public class ArticleService extends RestService {

  /**
   * Callback that just keeps the last result so a blocking caller can read it with get(); errors
   * are ignored, so get() stays null after a failure or before any result arrives.
   */
  public static class ValueCallback<T> implements app.Callback<T> {
    T val;
    public T get() {
      return val;
    }

    @Override
    public void onResult(T result) {
      val = result;
    }

    @Override
    public void onError(Throwable t) {
    }
  }
  
    private static final Logger log = LoggerFactory.getLogger(ArticleService.class);

    ArticlesService _articleSvc;
    ArticlesApi _articleApi;
    MultimediaService _multimediaSvc;
    RelatedArticleService _relatedSvc;
    RecipeArticleService _recipeArticleService;
    CommentsService _commentsSvc;
    LiveScoringService _liveScoringService;

    private final Cms cms;

    /**
     * The cache must come from the same Cms whose stubs are used, since tryGet and every Request
     * built below read and write that one cache.
     */
    public ArticleService(Cms cms) {
        setCache(cms.getServiceCache());
        this.cms = cms;
    }

    /**
     * Online state is owned by Cms; the no-cache fetches below check it and report OfflineError
     * instead of calling the network.
     */
    @Override
    public boolean isOnline() {
        return cms.isOnline();
    }

    /**
     * Each service getter builds its stub through cms.svc on first call and returns the same
     * instance afterwards.
     */
    public ArticlesService articleSvc() {
        if (_articleSvc == null)
            _articleSvc = cms.svc("Articles.svc", ArticlesService.class);
        return _articleSvc;
    }

    public ArticlesApi articleApi() {
      if (_articleApi == null)
        _articleApi = cms.svc("", ArticlesApi.class);
      return _articleApi;
    }

    public MultimediaService multimediaSvc() {
        if (_multimediaSvc == null)
            _multimediaSvc = cms.svc("Multimedia.svc", MultimediaService.class);
        return _multimediaSvc;
    }

    public RelatedArticleService relatedSvc() {
        if (_relatedSvc == null)
            _relatedSvc = cms.svc("RelatedArticle.svc", RelatedArticleService.class);
        return _relatedSvc;
    }

    public RecipeArticleService recipeArticleService() {
        if (_recipeArticleService == null)
            _recipeArticleService = cms.svc("RecipeArticle.svc", RecipeArticleService.class);
        return _recipeArticleService;
    }

    public CommentsService commentsSvc() {
        if (_commentsSvc == null) {
            _commentsSvc = cms.svc("Comments.svc", CommentsService.class);
        }
        return _commentsSvc;
    }

    public LiveScoringService liveScoringSvc() {
        if (_liveScoringService == null) {
            _liveScoringService = cms.svc("LiveScoring.svc", LiveScoringService.class);
        }
        return _liveScoringService;
    }

    /**
     * Thin pass-throughs to the live-update API; nothing is cached and the retrofit callback
     * receives the raw response.
     */
    public void getLiveUpdatesForArticle(String siteName, String articleExternalId, Callback<LiveUpdateArticleResponse> callback){
      
        articleApi().GetLiveUpdatesForArticle(siteName, articleExternalId, callback);
    }
    
    public void loadMoreLiveUpdatesForArticle(String siteName, String eventId, Callback<LiveUpdateArticleMoreResponse> callback){
      articleApi().LoadMoreLiveUpdatesForArticle(siteName, eventId, callback);
    }

    /**
     * Picks the remote call by sport name; an unknown sport returns null and a null sport throws
     * NullPointerException from the string switch. Only cricket passes true, which
     * createLiveScoreResult relies on before casting to CricketMatch.
     */
    public LiveSportScoreResult getLiveScore(String sport, String matchId) {
        switch (sport) {
            case "cricket":
                return createLiveScoreResult(liveScoringSvc().GetCricketMatchById(matchId),true);
            case "football":
                return createLiveScoreResult(liveScoringSvc().GetFootballMatchById(matchId),false);
            case "rugby":
                return createLiveScoreResult(liveScoringSvc().GetRugbyMatchById(matchId),false);
            default:
                return null;
        }
    }

    /**
     * Copies team names, images, scores and venue into a flat result, then decides the winner: by
     * comparing numeric scores for football and rugby, or by reading the match status text for
     * cricket.
     */
    public LiveSportScoreResult createLiveScoreResult(MatchBase matchBase, boolean isCricket) {
        LiveSportScoreResult result = new LiveSportScoreResult();
        result.setActive(matchBase.getActive());
        result.setAwayImageUrl(matchBase.getAwayImageUrl());
        result.setAwayTeam(matchBase.getAwayTeam().getTeamName());
        result.setAwayTeamScore(matchBase.getAwayTeamScore());

        result.setHomeImageUrl(matchBase.getHomeImageUrl());
        result.setHomeTeam(matchBase.getHomeTeam().getTeamName());
        result.setHomeTeamScore(matchBase.getHomeTeamScore());
        result.setVenueName(matchBase.getMatchDetail().getVenueName());
        // The match date is expected as "yyyy-MM-dd HH:mm" and reformatted as abbreviated weekday,
        // day and abbreviated month followed by ", " and the venue; if parsing fails only the
        // venue is shown.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date matchDate = dateFormat.parse(matchBase.getMatchDate());
            String matchDateStr = new SimpleDateFormat("EEE d MMM").format(matchDate);
            result.setDateAndVenue(matchDateStr + ", " + result.getVenueName());
        } catch (ParseException e) {
            log.error("Could not parse match date : " + e.getMessage());
            result.setDateAndVenue(result.getVenueName());
        }
        // Status is normalised to an empty string so the cricket branch can lower-case it and test
        // isEmpty without a null check.
        result.setMatchStatus(matchBase.getMatchStatus() != null ? matchBase.getMatchStatus() : "");

        // Scores must parse as plain integers here; a non-numeric score such as "12/3" throws
        // NumberFormatException out of this method.
        if (!isCricket) {
            if (Integer.parseInt(result.getHomeTeamScore()) > Integer.parseInt(result.getAwayTeamScore()))
                result.setHomeTeamVictory(true);
            else
                result.setAwayTeamVictory(true);

            if (Integer.parseInt(result.getHomeTeamScore()) == Integer.parseInt(result.getAwayTeamScore()))
                result.setDraw(true);
        } else {
            result.setCricket(true);
            String home = result.getHomeTeam().toLowerCase();
            String away = result.getAwayTeam().toLowerCase();
            String status = result.getMatchStatus().toLowerCase();
            // Cricket status is free text, so the winner is found by looking for "won" together
            // with a team name, home checked first. For example, home "Lions" and status "Lions
            // won by 5 wickets" sets home victory.
            if (status.contains("won") && status.contains(home)) {
                result.setHomeTeamVictory(true);
            } else if (status.contains("won") && status.contains(away)) {
                result.setAwayTeamVictory(true);
            }

            if(!status.isEmpty())
              result.setShowCricketStatus(true);
            
            // Only the last two innings are used: the latest one is decorated first, then the one
            // before it, so in a normal two-team match each side gets its own overs appended once.
            List<Innings> inningsList = ((CricketMatch)matchBase).getInningsList();
            if(inningsList != null && inningsList.size() > 0) {
                setCricketTeamScoreWithOvers(result, inningsList.get(inningsList.size()-1));
                if(inningsList.size() > 1){
                    setCricketTeamScoreWithOvers(result, inningsList.get(inningsList.size()-2));
                }
            }
        }
        return result;
    }

    /**
     * Appends the innings overs in brackets to the score of whichever team the innings heading
     * names, e.g. home score "250/6" with overs "50" becomes "250/6 (50)". A heading that does not
     * contain the home team name, in any case, is treated as the away team's.
     */
    public void setCricketTeamScoreWithOvers(LiveSportScoreResult result, Innings innings){
        String overs = innings.getOvers();
        if(innings.getHeading().toLowerCase().contains(result.getHomeTeam().toLowerCase())) {
                result.setHomeTeamScore(result.getHomeTeamScore()+" ("+overs+")");
        } else{
                result.setAwayTeamScore(result.getAwayTeamScore()+" ("+overs+")");
        }
    }

    /**
     * Reads a stored list without expiry checks, using a key made from category, page, pageSize
     * and latestOnly; returns null when nothing is stored under that key.
     */
    public EntityList<Article> getArticlesFromCache(String category, int page, int pageSize, boolean latestOnly) {
        String key = cacheKey(category, page, pageSize, latestOnly);
        @SuppressWarnings("unchecked")
        EntityList<Article> x = cache.getNoExpire(key, null, null,
                new TypeReference<EntityList<Article>>() {
                });
        if (x != null) {
            return x;
        }
        return null;
    }

    /**
     * Ranked fetch is the full getArticles with hasvideo and includeVideoGallery both true.
     */
    public void getRankedArticles(String category, int page, int pageSize, boolean latestOnly, boolean useCache,
            app.Callback<EntityList<Article>> callback) {
         getArticles(category, page, pageSize, latestOnly, true, useCache, true, callback);
    }    
    
    /**
     * Shortest overload: hasvideo defaults to true, then the next overload adds
     * includeVideoGallery false.
     */
    public void getArticles(String category, int page, int pageSize, boolean latestOnly, boolean useCache,
            app.Callback<EntityList<Article>> callback) {
        getArticles(category,page,pageSize,latestOnly, true, useCache,callback);
    }

    public void getArticles(String category, int page, int pageSize, boolean latestOnly, boolean hasvideo,
            boolean useCache,
            app.Callback<EntityList<Article>> callback) {
        getArticles(category, page, pageSize, latestOnly, hasvideo, useCache, false, callback);
    }    
    
    public void getArticles(String category, int page, int pageSize, boolean latestOnly, boolean hasvideo,
                            boolean useCache, boolean includeVideoGallery, app.Callback<EntityList<Article>> callback) {
        // The cache key combines category, pageSize, latestOnly and hasvideo, and ArticleCacheKey
        // appends the page, so every page of a listing is cached separately.
        ArticleCacheKey key = new ArticleCacheKey(cacheKey(category, pageSize, latestOnly, hasvideo), page);
        log.info("getArticles {} useCache:{}", key, useCache);
        // When tryGet returns true the request is skipped entirely and the callback is left to
        // tryGet.
        if (tryGet(key.toString(), useCache, callback, new TypeReference<EntityList<Article>>() {
        })) {
            return;
        }
        ArticleCollectionRequest req = new ArticleCollectionRequest(callback, key, 900000L, cache)
                .collectionId(category);
        if (page == 1) {
            req.collectionId(category);
        }
        // The category path selects the remote call by segment count, each segment passed
        // positionally. For example "news/sport" uses the two-part call and
        // "news/sport/cricket/t20" the four-part call. String.split drops trailing empty segments,
        // so "news/sport/" still counts as two; one segment or more than six reports an "invalid
        // url" error.
        String parts[] = category.split("/");
        switch (parts.length) {
        case 2:
            articleSvc().GetArticlesForSiteByCategory(parts[0], parts[1], page, pageSize, latestOnly,
                    hasvideo,
                    includeVideoGallery,
                    req);
            break;
        case 3:
            articleSvc().GetArticlesForSiteBySubCategories2(parts[0], parts[1], parts[2], page, pageSize, latestOnly,
                    hasvideo,
                    includeVideoGallery,
                    req);
            break;
        case 4:
            articleSvc().GetArticlesForSiteBySubCategories3(parts[0], parts[1], parts[2], parts[3], page, pageSize,
                    latestOnly,
                    hasvideo,
                    includeVideoGallery,
                    req);
            break;
        case 5:
            articleSvc().GetArticlesForSiteBySubCategories4(parts[0], parts[1], parts[2], parts[3], parts[4], page,
                    pageSize, latestOnly,
                    hasvideo,
                    includeVideoGallery,
                    req);
            break;
        case 6:
            articleSvc().GetArticlesForSiteBySubCategories5(parts[0], parts[1], parts[2], parts[3], parts[4],
                    parts[5], page, pageSize,
                    latestOnly,
                    hasvideo,
                    includeVideoGallery,
                    req);
            break;
        default:
            callback.onError(new Exception("invalid url: " + category));
        }
    }

    public void getArticleBody(String site, String articleId, boolean useCache, app.Callback<ArticleBody> callback)
    {
      // The body is keyed only by article id, so the site argument does not affect cache lookups.
      String cacheKey = cacheKey("articleBody", articleId);
      if (tryGet(cacheKey, useCache, callback, ArticleBody.class ))
        return;
      
      // A null key is given when useCache is false, so the reply is handed to the request without
      // the body's key.
      articleSvc().GetArticleBodyForSiteByArticleId(site,
                                                  articleId,
                                                  false, 
                                                  new Request<ArticleBody>(callback, !useCache ? null : cacheKey, 900000L, cache));    
    }
    
    /**
     * Same path dispatch as getArticles, but without any cache read or key, and it refuses to call
     * out when offline. hasvideo is always true here and the overloads without includeVideoGallery
     * are used.
     */
    public void getArticlesNoCache(String category, int page, int pageSize, boolean latestOnly,
            app.Callback<EntityList<Article>> callback) {
        if (!isOnline()) {
            callback.onError(new OfflineError());
            return;
        }
        ArticleCollectionRequest req = new ArticleCollectionRequest(callback);
        if (page == 1) {
            req.collectionId(category);
        }
        String parts[] = category.split("/");
        switch (parts.length) {
        case 2:
            articleSvc().GetArticlesForSiteByCategory(parts[0], parts[1], page, pageSize, latestOnly, true, req);
            break;
        case 3:
            articleSvc().GetArticlesForSiteBySubCategories2(parts[0], parts[1], parts[2], page, pageSize, latestOnly,
                    true,
                    req);
            break;
        case 4:
            articleSvc().GetArticlesForSiteBySubCategories3(parts[0], parts[1], parts[2], parts[3], page, pageSize,
                    latestOnly,
                    true,
                    req);
            break;
        case 5:
            articleSvc().GetArticlesForSiteBySubCategories4(parts[0], parts[1], parts[2], parts[3], parts[4], page,
                    pageSize, latestOnly,
                    true,
                    req);
            break;
        case 6:
            articleSvc().GetArticlesForSiteBySubCategories5(parts[0], parts[1], parts[2], parts[3], parts[4],
                    parts[5], page, pageSize,
                    latestOnly,
                    true,
                    req);
            break;
        default:
            callback.onError(new Exception("invalid url: " + category));
        }
    }

    /**
     * Related articles are never cached; offline callers get OfflineError immediately.
     */
    public void related(String id, app.Callback<ArrayList<RelatedArticle>> callback) {
        if (!isOnline()) {
            callback.onError(new OfflineError());
            return;
        }
        RelatedArticleListRequest req = new RelatedArticleListRequest(callback);
        relatedSvc().GetRelatedArticlesByArticleId(id, req);
    }

    /**
     * Pairs a base cache key with a page number; toString, used as the real cache key, appends the
     * page with no separator, so base "k" and page 12 yield "k12".
     */
    public static class ArticleCacheKey {
        final String key;
        final int page;

        public ArticleCacheKey(String key, int page) {
            this.key = key;
            this.page = page;
        }

        public final String key(int page) {
            return key + page;
        }

        public final int pageNo() {
            return page;
        }

        @Override
        public String toString() {
            return key(pageNo());
        }
    }

    public void getMultiMediaArticles(String category, String breadcrumb, int page, int pageSize, boolean useCache,
            app.Callback<EntityList<Article>> callback) {
        // The key is built from the raw breadcrumb before the "multimedia" default below is
        // applied, so an empty breadcrumb is cached under a different key than an explicit
        // "multimedia".
        ArticleCacheKey key = new ArticleCacheKey(cacheKey(category, pageSize, breadcrumb), page);
        if (tryGet(key.toString(), useCache, callback, new TypeReference<EntityList<Article>>() {
        }))
            return;
        ArticleCollectionRequest req = new ArticleCollectionRequest(callback, key, 900000L, cache);
        String sizePath = "original";
        String site = category;

        // A category of exactly two segments is read as site and size, e.g. "news/original";
        // anything else is sent whole as the site with size "original", after a warning.
        String[] s1 = category.split("/");
        if (s1.length != 2) {
            log.warn("multimedia url should be in the form: site/size eg. news/original - currentUrl");
        } else {
            site = s1[0];
            sizePath = s1[1];
        }
        if (StringUtils.isEmpty(breadcrumb)) {
            log.warn("multimedia breadcrumb is empty... multimedia assumed");
            breadcrumb = "multimedia";
        }
        multimediaSvc().GetMultimediaArticles(site, sizePath, page, pageSize, breadcrumb, req);
    }

    /**
     * Gallery items are always looked up in cache first; the key is the article identifier plus
     * page and the remote call always asks for "Original" images.
     */
    public void getMultiMediaItem(String articleIdentifer, int page, app.Callback<EntityList<GalleryItem>> callback) {
        String key = cacheKey(articleIdentifer, page);

        if(tryGet(key, true, callback, new TypeReference<EntityList<GalleryItem>>() {}))return;

        GalleryRequest req = new GalleryRequest(callback, key, 900000L, cache);
        multimediaSvc().GetGalleryArticleItems(articleIdentifer,"Original",1,page,req);

    }

    /**
     * Companion cache read for multimedia lists, keyed by category, page, pageSize and breadcrumb;
     * returns null on a miss.
     */
    public EntityList<Article> getMultiMediaArticlesFromCache(String category, String breadcrumb, int page,
            int pageSize) {
        String key = cacheKey(category, page, pageSize, breadcrumb);
        @SuppressWarnings("unchecked")
        EntityList<Article> x = cache.getNoExpire(key, null, null,
                new TypeReference<EntityList<Article>>() {
                });
        if (x != null) {
            return x;
        }
        return null;
    }

    /**
     * Two flags with different jobs: local decides whether a cached copy may be served, while
     * cache decides whether the request receives a key. The parameter named cache hides the field,
     * hence this.cache below.
     */
    public void search(String term, int page, int pageSize, boolean local, boolean cache,
            app.Callback<EntityList<Article>> callback) {
        ArticleCacheKey key = new ArticleCacheKey(cacheKey("search", term, pageSize), page);

        boolean useCache = local;
        if (useCache) {
            if (tryGet(key.toString(), local, callback, new TypeReference<EntityList<Article>>() {
            }))
                return;
        }

        Request<EntityList<Article>> req = new ArticleCollectionRequest(callback, !cache ? null : key,
                900000L, this.cache);
        ArticleSearchQueryParam param = new ArticleSearchQueryParam();
        param.setSearchTerm(term);
        param.setPageNumber(page);
        param.setPageSize(pageSize);
        // The search is narrowed to one site only when Cms provides a non-empty site filter; an
        // empty filter list is always sent.
        if (StringUtils.isNotEmpty(cms.getSearchSiteFilter()))
            param.setSiteName(cms.getSearchSiteFilter());
        param.setFilterCriteria(new ArrayList<>());
        articleSvc().Search(param, false, req);
    }

    /**
     * Keyword results have no paging, so the cache key always uses page 1; the same local and
     * cache flags as search apply.
     */
    public void keywordSearch(String keywordType, String keywordName, String val, boolean local,
            boolean cache, app.Callback<EntityList<Article>> callback) {
        ArticleCacheKey key = new ArticleCacheKey(cacheKey("kw.search", keywordType, keywordName, val), 1);

        boolean useCache = local;
        if (useCache) {
            if (tryGet(key.toString(), local, callback, new TypeReference<EntityList<Article>>() {
            }))
                return;
        }

        Request<EntityList<Article>> req = new ArticleCollectionRequest(callback, !cache ? null : key,
                900000L, this.cache);
        articleSvc().GetArticlesByKeyword(keywordType, keywordName, val, req);
    }

    /**
     * Reads a cached search page keyed by term, page and pageSize; returns null on a miss.
     */
    public EntityList<Article> getSearchArticlesFromCache(String text, int page, int pageSize) {
        String key = cacheKey("search", text, page, pageSize);
        @SuppressWarnings("unchecked")
        EntityList<Article> x = cache.getNoExpire(key, null, null,
                new TypeReference<EntityList<Article>>() {
                });
        if (x != null) {
            return x;
        }
        return null;
    }

    /**
     * Reads a cached keyword search keyed by type, name and value; returns null on a miss.
     */
    public EntityList<Article> getKeywordSearchArticlesFromCache(String keywordType, String keywordName, String val) {
        String key = cacheKey("kw.search", keywordType, keywordName, val);
        @SuppressWarnings("unchecked")
        EntityList<Article> x = cache.getNoExpire(key, null, null,
                new TypeReference<EntityList<Article>>() {
                });
        if (x != null) {
            return x;
        }
        return null;
    }

    /**
     * Comments are fetched 20 per page, matching the slicing that updateCommentCache assumes. The
     * key includes site, article and page.
     */
    public void getComments(String siteName, String externalId, int page, boolean local,
            app.Callback<EntityList<Comment>> callback) {
        String key = cacheKey("comment", siteName, externalId, page);
        if (tryGet(key, local, callback, new TypeReference<EntityList<Comment>>() {
        })) {
            return;
        }
        // The key is only passed when local is false; with local true the request gets a null key.
        CommentListRequest req = new CommentListRequest(callback, local ? null : key, 900000L, cache);
        articleSvc().GetArticleCommentsForSiteByArticleId(siteName, externalId, new Integer(page),
                20, new Integer(1), true, req);
    }

    /**
     * Rewrites already cached comment pages 1 to count from a full comment list, without creating
     * missing pages. With 45 comments and count 3, page 1 takes 0 to 20, page 2 takes 20 to 40 and
     * page 3 takes 40 to 45.
     */
    public void updateCommentCache(String articleIdentifier, String siteName, int count, List<Comment> comments) {
        log.debug("updating comemnt cache: {} {} {} {}", articleIdentifier, siteName, count, comments.size());
        for (int i = 1; i <= count; i++) {
            String key =  cacheKey("comment", siteName, articleIdentifier, i);
            EntityList<Comment> cacheObject = (EntityList<Comment>) cache.get(key,
                    new TypeReference<EntityList<Comment>>() {
                    });
            if (cacheObject != null) {
                // pages hold 20 comments each
                int start = (i - 1) * 20;
                int end = Math.min(i * 20, comments.size());
                // A page whose start lies beyond the list is left untouched, e.g. page 3 with 35
                // comments starts at 40 and is skipped. The start 0, end 0 case lets page 1 be
                // emptied when the list has no comments.
                if ((start >= 0 && start < comments.size()) && (end > start && end <= comments.size()) || 
                    start == 0 && end == 0 ) {
                    log.debug("updating comemnt cache entry: {} start:{} end: {}", key, start, end);
                    ArrayList<Comment> setValues = new ArrayList<>(comments.subList(start, end));
                    cacheObject.setEntities(setValues);
                    cache.add(key, cacheObject, 900000L);
                }
                else{
                    log.debug("updating comemnt cache - invalid page entry: {} start:{} end: {}", key, start, end);
                }
            }
            else{
                log.debug("updating comemnt cache - entry not in cache: {}", key);
            }
        }
    }

    /**
     * Mutates the article in place: HTML is stripped from synopsis and title, and an ad zone is
     * derived when none is set.
     */
    public static void cleanArticle(Article a) {
        if (a == null)
            return;
        log.info("clean article: {}", a.getTitle());
        if (StringUtils.isNotEmpty(a.getSynopsis()))
            a.setSynopsis(Cms.stripHtml(a.getSynopsis()).toString());
        if (StringUtils.isNotEmpty(a.getTitle()))
            a.setTitle(Cms.stripHtml(a.getTitle()).toString());
        // The zone comes from the breadcrumb with "|" turned into "/", e.g. "News|Sport" becomes
        // "News/Sport". A new AdSettings replaces the old one, so other settings on an existing
        // object with an empty zone are dropped.
        if ((a.getAdSettings() == null || StringUtils.isEmpty(a.getAdSettings().getDfpZone()))
                && StringUtils.isNotEmpty(a.getCategoryBreadCrumb())) {
            AdSettings s = new AdSettings();
            s.setDfpZone(a.getCategoryBreadCrumb().replace("|", "/"));
            a.setAdSettings(s);
        }
    }

    /**
     * Same HTML stripping as cleanArticle, without the ad zone step.
     */
    public static void cleanRelatedArticle(RelatedArticle a) {
        if (a == null)
            return;
        if (StringUtils.isNotEmpty(a.getSynopsis()))
            a.setSynopsis(Cms.stripHtml(a.getSynopsis()).toString());
        if (StringUtils.isNotEmpty(a.getTitle()))
            a.setTitle(Cms.stripHtml(a.getTitle()).toString());
    }

    /**
     * Strips HTML from the blurb and rewrites YouTube watch or short links to embed form; links
     * already containing "embed" are left alone.
     */
    public static void cleanGalleryItem(GalleryItem item)
    {
      if(item == null)
        return;
      
      if(StringUtils.isNotEmpty(item.getBlurb()))
        item.setBlurb(Cms.stripHtml(item.getBlurb()).toString());

      // The catch covers a null URL and any failure in the rewrite, so one bad item only logs a
      // warning and keeps its original URL.
      try {
        String url = item.getUrl();
        if((url.contains("youtube.com") || url.contains("youtu.be")) && !url.contains("embed"))
          item.setUrl(cleanYoutubeUrl(item.getUrl())); 

      }
      catch(Throwable e) {
        log.warn("cleanGallery#youtube", e);
      }

    }

  /**
   * Finds a video id and returns an embed URL, or the input unchanged when no id is found or
   * parsing throws.
   */
  public static String cleanYoutubeUrl(String youtubeUrl)
  {
    try {
      URI u = new URI(youtubeUrl);
      String videoId = null;

      // A single "v" query value wins, e.g. "watch?v=abc" gives "abc"; zero or several values fall
      // through to the path rules.
      if(!StringUtils.isEmpty(u.getQuery()))
      {
        Map<String, List<String>> paramList = HttpUtil.parseQueryString(u.getQuery());
        List<String> videoIdList = paramList.get("v");
        if(videoIdList!=null && videoIdList.size() == 1) {
          videoId = videoIdList.get(0);
        }
      }

      if(videoId == null && u.getPath() != null) {

        // The leading "/" is dropped before splitting. A one-segment path is the id, as in
        // "youtu.be/abc"; otherwise the segment after a "v" segment is used, as in "/v/abc". An
        // empty path makes substring throw, which the outer catch turns into returning the input.
        String path[] = u.getPath().substring(1).split("/");

        if(path.length==1)
          videoId = path[0];
        else if (u.getPath().contains("v/")) {
          for(int i = 0; i <path.length; i++) {
            if("v".equalsIgnoreCase(path[i]))
              if(i < path.length -1) {
                videoId = path[i+1];
                break;
              }
          }
        }
      }
      
      if(videoId != null)
        return "https://www.youtube.com/embed/"+videoId;

    } catch (Throwable e) {
      log.warn("cleanGallery#youtube", e);
    }
    return youtubeUrl;
  }
    
    /**
     * Asynchronous fetch with no cache read or write; it always asks for the "News" site and
     * refuses to call out when offline.
     */
    public void getArticle(final String externalId, final app.Callback<Article> callback) {
      
      if(!isOnline()) {
        callback.onError(new OfflineError());
        return;
      }
      
      ArticlesService svc = articleSvc();

        String site = "News";

        svc.GetArticleForSiteByArticleId(site,
                externalId,
                true,
                true, 
                true, new ArticleRequest(callback));
    }

    /**
     * Blocking fetch for the "News" site.
     */
    public Article getArticle(final String externalId) {
        return getArticle(externalId,"News");
    }
    
    /**
     * Blocking fetch: the cache key uses only the external id, so the same id on two sites shares
     * one entry. ValueCallback captures a cache hit synchronously; on a miss the remote call runs
     * on the calling thread.
     */
    public Article getArticle(final String externalId, final String site) {
        String key = cache.key("article", externalId);
        ArticleService.ValueCallback<Article> callback = new ArticleService.ValueCallback<Article>();

        if(tryGet(key, true, callback, Article.class))
          return callback.get();

        Article a = articleSvc().GetArticleForSiteByArticleId(site,
                externalId,
                true,
                true, 
                true);
        // The fetched article is passed through the request's success handler, built with the key
        // and cache, so it takes the same path as an asynchronous reply; the same article is then
        // returned directly.
        new ArticleRequest(callback, key, 900000L, cache).success(a, null);
        return a;
    }

    /**
     * Routes one category string to the matching fetch by type; offline is passed on as the
     * cache-use flag. Article and Home lists always request latest only.
     */
    public void getArticles(final CategoryType type, final String category, final int page, final int count,
            boolean offline, app.Callback<EntityList<Article>> callback) {

        if (type == CategoryType.Article || type == CategoryType.Home) {
            getArticles(category, page, count, true, offline, callback);
        } else if (type == CategoryType.Multimedia) {
            // Multimedia categories carry the breadcrumb after "?breadcrumb=", e.g.
            // "news/original?breadcrumb=photos" splits into "news/original" and "photos"; without
            // it the breadcrumb is empty.
            String[] sp = category.split("\\?breadcrumb=");
            getMultiMediaArticles(sp[0], sp.length > 1 ? sp[1] : "", page,
                    count, offline, callback);
        } else if (type == CategoryType.Search) {
            search(category, page, count, offline, true, callback);
        } else if (type == CategoryType.KeywordSearch) {
          // Keyword categories must be "type/name/value"; fewer than three segments throws
          // ArrayIndexOutOfBoundsException.
          String[] parts = category.split("/");
          log.debug("keyword search {}",category);
          keywordSearch(parts[0], parts[1], parts[2], offline, true, callback);
        } else {
            // Unhandled types only log a warning, and the callback is never called.
            log.warn("getArticles  Unknown Article Type: {} - getArticles ignored", type);
        }

    }
}
